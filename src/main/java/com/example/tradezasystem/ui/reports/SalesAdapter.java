/*
 * Lists sales as clickable rows showing a fixed title, the sale time, and a locale-formatted total
 * and gross profit. Taps are reported through the OnSaleClickListener given at construction. As a
 * ListAdapter it diffs each new list by sale id. The holder rebinds both the text and the click
 * handler on every bind, so a recycled row always reports the sale it currently shows.
 */
package com.example.tradezasystem.ui.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;
import com.example.tradezasystem.data.local.entity.SaleEntity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SalesAdapter extends ListAdapter<SaleEntity, SalesAdapter.SaleViewHolder> {

    /**
     * Receives the SaleEntity bound to the row that was tapped.
     */
    public interface OnSaleClickListener {
        void onSaleClick(SaleEntity sale);
    }

    /**
     * May be null, in which case taps on rows are ignored.
     */
    private final OnSaleClickListener listener;

    public SalesAdapter(OnSaleClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    /**
     * Sales match by id, and a matched row is rebound only when the total, gross profit or
     * creation time differs.
     */
    private static final DiffUtil.ItemCallback<SaleEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<SaleEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull SaleEntity oldItem, @NonNull SaleEntity newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull SaleEntity oldItem, @NonNull SaleEntity newItem) {
            return oldItem.getTotalAmount() == newItem.getTotalAmount() &&
                   oldItem.getGrossProfit() == newItem.getGrossProfit() &&
                   oldItem.getCreatedAt() == newItem.getCreatedAt();
        }
    };

    @NonNull
    @Override
    public SaleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale, parent, false);
        return new SaleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SaleViewHolder holder, int position) {
        SaleEntity sale = getItem(position);
        holder.bind(sale, listener);
    }

    static class SaleViewHolder extends RecyclerView.ViewHolder {
        private final TextView textSaleId;
        private final TextView textDate;
        private final TextView textTotalAmount;
        private final TextView textGrossProfit;

        public SaleViewHolder(@NonNull View itemView) {
            super(itemView);
            textSaleId = itemView.findViewById(R.id.text_sale_id_ref);
            textDate = itemView.findViewById(R.id.text_sale_date);
            textTotalAmount = itemView.findViewById(R.id.text_sale_total_amount);
            textGrossProfit = itemView.findViewById(R.id.text_sale_gross_profit);
        }

        public void bind(SaleEntity sale, OnSaleClickListener listener) {
            // Every row shows the same title; the sale id itself is never displayed.
            textSaleId.setText("POS Sale Transaction");

            // Format date/time
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.getDefault());
            // Produces month, two-digit day, year and 12-hour time with AM/PM, using the device
            // locale.
            String dateStr = sdf.format(new Date(sale.getCreatedAt()));
            textDate.setText(dateStr);

            // Format amounts for the current locale
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
            textTotalAmount.setText("UGX " + formatter.format(sale.getTotalAmount()));
            // Both amounts use the locale's grouping, e.g. a profit of 2500 shows as "UGX 2,500"
            // under an English locale.
            textGrossProfit.setText("UGX " + formatter.format(sale.getGrossProfit()));

            // Replaces the listener set by any earlier bind, so a recycled view never reports the
            // sale it showed before.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSaleClick(sale);
                }
            });
        }
    }
}
