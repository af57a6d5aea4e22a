/*
 * Shows the items of one sale as rows, each holding the product name with its quantity and a
 * locale-formatted line total. As a ListAdapter it takes whole lists through submitList, and the
 * DiffUtil callback decides which rows changed. The nested holder looks up its two text views
 * once, when the row is created, and fills them on every bind.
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
import com.example.tradezasystem.data.local.entity.SaleItemEntity;

import java.text.NumberFormat;
import java.util.Locale;

public class SaleItemDetailAdapter extends ListAdapter<SaleItemEntity, SaleItemDetailAdapter.SaleItemViewHolder> {

    /**
     * Rows match by item id, and a matched row counts as changed only when quantity, line total or
     * unit price differs; the product name is not compared.
     */
    private static final DiffUtil.ItemCallback<SaleItemEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<SaleItemEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull SaleItemEntity oldItem, @NonNull SaleItemEntity newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull SaleItemEntity oldItem, @NonNull SaleItemEntity newItem) {
            return oldItem.getQuantity() == newItem.getQuantity() &&
                    oldItem.getLineTotal() == newItem.getLineTotal() &&
                    oldItem.getUnitPrice() == newItem.getUnitPrice();
        }
    };

    public SaleItemDetailAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public SaleItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_detail, parent, false);
        return new SaleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SaleItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    static class SaleItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView textName;
        private final TextView textLineTotal;

        public SaleItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_detail_item_name);
            textLineTotal = itemView.findViewById(R.id.text_detail_item_line_total);
        }

        public void bind(SaleItemEntity item) {
            // Name x quantity
            textName.setText(item.getProductName() + " ×" + item.getQuantity());

            // Format line total for the current locale
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
            // Shows the bare grouped number with no currency prefix, e.g. 4500 becomes "4,500"
            // under an English locale.
            textLineTotal.setText(formatter.format(item.getLineTotal()));
        }
    }
}
