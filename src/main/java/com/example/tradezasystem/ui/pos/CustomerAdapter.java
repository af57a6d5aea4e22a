/*
 * Lists the shop's customers with their phone and what they owe; a tap picks the customer.
 */
package com.example.tradezasystem.ui.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;
import com.example.tradezasystem.data.local.entity.CustomerEntity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows CustomerEntity rows handed in through submitList, and uses DIFF_CALLBACK to rebind only
 * the rows whose shown fields changed.
 */
public class CustomerAdapter extends ListAdapter<CustomerEntity, CustomerAdapter.CustomerViewHolder> {

    public interface OnCustomerClickListener {
        void onCustomerClick(CustomerEntity customer);
        void onRecordPaymentClick(CustomerEntity customer);
    }

    /**
     * Two rows are the same customer when their ids match, and they show the same content when
     * debt, name and phone all match. A change only in some other field does not rebind the row.
     */
    private static final DiffUtil.ItemCallback<CustomerEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<CustomerEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull CustomerEntity oldItem, @NonNull CustomerEntity newItem) {
            // Assumes every customer has a non-null id, since equals is called on the old one.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull CustomerEntity oldItem, @NonNull CustomerEntity newItem) {
            // Debt is compared exactly with ==, so any change to the amount rebinds the row.
            // String.valueOf on both phones makes two null phones compare equal.
            return oldItem.getTotalDebt() == newItem.getTotalDebt()
                    && String.valueOf(oldItem.getName()).equals(newItem.getName())
                    && String.valueOf(oldItem.getPhone()).equals(String.valueOf(newItem.getPhone()));
        }
    };

    private final OnCustomerClickListener listener;

    public CustomerAdapter(OnCustomerClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer, parent, false);
        return new CustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {
        CustomerEntity customer = getItem(position);
        // Uses the device locale's digit grouping: with an English locale, a debt of 25000 shows
        // as "Owes UGX 25,000".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        holder.textName.setText(customer.getName());
        // A null or empty phone shows the placeholder "No phone" rather than a blank line.
        holder.textPhone.setText(customer.getPhone() != null && !customer.getPhone().isEmpty() ? customer.getPhone() : "No phone");
        holder.textDebt.setText("Owes UGX " + formatter.format(customer.getTotalDebt()));
        // The click listener is set again on every bind because holders are recycled. It captures
        // the customer bound now, not the one the holder showed before.
        holder.itemView.setOnClickListener(v -> listener.onCustomerClick(customer));
    }

    /**
     * Holds the row's three text views, looked up once when the holder is created instead of on
     * every bind.
     */
    static class CustomerViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textPhone;
        final TextView textDebt;

        CustomerViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_customer_name);
            textPhone = itemView.findViewById(R.id.text_customer_phone);
            textDebt = itemView.findViewById(R.id.text_customer_debt);
        }
    }
}
