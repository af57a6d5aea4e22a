/*
 * Lists the inventory: each row shows a product's name, category, stock with its unit, selling
 * price and a stock badge with a bar. A tap on the row opens the product; its options button
 * offers adjusting the stock, editing and deleting. InventoryFragment changes a ProductEntity in
 * place before saving it, so the old list already holds the new values when Room emits: every
 * submitted list rebinds its rows.
 */
package com.example.tradezasystem.ui.inventory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;
import com.example.tradezasystem.data.local.entity.ProductEntity;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductAdapter extends ListAdapter<ProductEntity, ProductAdapter.ProductViewHolder> {

    /** Stock at or below this counts as low, as in InventoryFragment's low-stock chip. */
    private static final double LOW_STOCK_THRESHOLD = 5.0;

    public interface OnProductClickListener {
        void onAdjustStockClick(ProductEntity product);
        void onEditClick(ProductEntity product);
        void onDeleteClick(ProductEntity product);
    }

    private static final DiffUtil.ItemCallback<ProductEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<ProductEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ProductEntity oldItem, @NonNull ProductEntity newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProductEntity oldItem, @NonNull ProductEntity newItem) {
            // The old item may have been changed in place after it was bound.
            return false;
        }
    };

    private final OnProductClickListener listener;

    public ProductAdapter(OnProductClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductEntity product = getItem(position);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        double stock = product.getStockQuantity();

        holder.textName.setText(product.getName());
        holder.textCategory.setText(product.getCategory());
        holder.textStock.setText(formatter.format(stock) + " " + product.getUnit());
        holder.textPrice.setText("UGX " + formatter.format(product.getSellingPrice()));

        int color;
        if (stock <= 0) {
            holder.textBadge.setText("Out of stock");
            color = R.color.error;
        } else if (stock <= LOW_STOCK_THRESHOLD) {
            holder.textBadge.setText("Low stock");
            color = R.color.warning;
        } else {
            holder.textBadge.setText("In stock");
            color = R.color.success;
        }
        holder.textBadge.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        // The bar is full from four times the low-stock level up.
        holder.progressStock.setProgress((int) Math.min(100, Math.max(0, stock * 100 / (4 * LOW_STOCK_THRESHOLD))));

        holder.itemView.setOnClickListener(v -> listener.onEditClick(product));
        holder.btnOptions.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.getMenu().add(0, 0, 0, "Adjust Stock");
            menu.getMenu().add(0, 1, 1, "Edit");
            menu.getMenu().add(0, 2, 2, "Delete");
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == 0) listener.onAdjustStockClick(product);
                else if (item.getItemId() == 1) listener.onEditClick(product);
                else listener.onDeleteClick(product);
                return true;
            });
            menu.show();
        });
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textCategory;
        final TextView textStock;
        final TextView textPrice;
        final TextView textBadge;
        final ProgressBar progressStock;
        final View btnOptions;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_product_name);
            textCategory = itemView.findViewById(R.id.text_product_category);
            textStock = itemView.findViewById(R.id.text_stock_quantity);
            textPrice = itemView.findViewById(R.id.text_selling_price);
            textBadge = itemView.findViewById(R.id.text_status_badge);
            progressStock = itemView.findViewById(R.id.progress_stock);
            btnOptions = itemView.findViewById(R.id.btn_product_options);
        }
    }
}
