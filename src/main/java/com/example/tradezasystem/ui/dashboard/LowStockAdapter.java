/*
 * Shows the dashboard's low-stock products in a RecyclerView. Each submitted list is diffed
 * against the previous one. Rows are inflated from one layout, and each holder writes the product
 * name and remaining stock into its two text views.
 */
package com.example.tradezasystem.ui.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;
import com.example.tradezasystem.data.local.entity.ProductEntity;

/**
 * RecyclerView adapter for the low-stock list on the Dashboard.
 * Shows each product's name and remaining stock.
 */
public class LowStockAdapter extends ListAdapter<ProductEntity, LowStockAdapter.LowStockViewHolder> {

    /**
     * Rows are matched by product id. A matched row is rebound only when its stock quantity or
     * name changed, so edits to any other product field leave the shown row as it was.
     */
    private static final DiffUtil.ItemCallback<ProductEntity> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ProductEntity>() {
                @Override
                public boolean areItemsTheSame(@NonNull ProductEntity oldItem,
                                               @NonNull ProductEntity newItem) {
                    return oldItem.getId().equals(newItem.getId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull ProductEntity oldItem,
                                                  @NonNull ProductEntity newItem) {
                    return oldItem.getStockQuantity() == newItem.getStockQuantity()
                            && oldItem.getName().equals(newItem.getName());
                }
            };

    public LowStockAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public LowStockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view itself. The parent is
        // still passed so the layout's parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_low_stock, parent, false);
        return new LowStockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LowStockViewHolder holder, int position) {
        ProductEntity product = getItem(position);
        holder.bind(product);
    }

    static class LowStockViewHolder extends RecyclerView.ViewHolder {
        private final TextView textName;
        private final TextView textCount;

        /**
         * The two views are looked up once per holder and reused each time the holder is rebound
         * to a different product.
         */
        public LowStockViewHolder(@NonNull View itemView) {
            super(itemView);
            textName  = itemView.findViewById(R.id.text_low_stock_name);
            textCount = itemView.findViewById(R.id.text_low_stock_count);
        }

        public void bind(ProductEntity product) {
            textName.setText(product.getName());
            // Shows the quantity followed by " left". The number's text comes from string
            // concatenation of whatever getStockQuantity returns.
            textCount.setText(product.getStockQuantity() + " left");
        }
    }
}
