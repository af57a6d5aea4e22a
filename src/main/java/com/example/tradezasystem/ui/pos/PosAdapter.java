/*
 * Fills the point-of-sale product grid: each card shows a product's name, its price and its stock
 * with its unit, and a tap hands the product to the listener, which adds it to the cart.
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
import com.example.tradezasystem.data.local.entity.ProductEntity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows ProductEntity rows handed in through submitList, and uses DIFF_CALLBACK to rebind only the
 * cards whose shown fields changed.
 */
public class PosAdapter extends ListAdapter<ProductEntity, PosAdapter.PosViewHolder> {

    public interface OnPosProductClickListener {
        void onPosProductClick(ProductEntity product);
    }

    /**
     * Products are matched by id. A card is redrawn only when name, selling price or stock
     * changes, so a change to the unit alone leaves the old unit on screen.
     */
    private static final DiffUtil.ItemCallback<ProductEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<ProductEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ProductEntity oldItem, @NonNull ProductEntity newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProductEntity oldItem, @NonNull ProductEntity newItem) {
            // Calls equals on the old product's name, so this assumes names are never null. Price
            // and stock are compared exactly as doubles.
            return oldItem.getName().equals(newItem.getName())
                    && oldItem.getSellingPrice() == newItem.getSellingPrice()
                    && oldItem.getStockQuantity() == newItem.getStockQuantity();
        }
    };

    private final OnPosProductClickListener listener;

    public PosAdapter(OnPosProductClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public PosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pos_product, parent, false);
        return new PosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosViewHolder holder, int position) {
        ProductEntity product = getItem(position);
        // The number format groups digits and drops trailing zeros. For example, a price of 3500
        // shows as "UGX 3,500", and 2.5 kg of stock shows as "2.5 kg". By default it rounds to at
        // most three decimals.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        holder.textName.setText(product.getName());
        holder.textPrice.setText("UGX " + formatter.format(product.getSellingPrice()));
        holder.textStock.setText(formatter.format(product.getStockQuantity()) + " " + product.getUnit());
        // Set again on every bind because holders are recycled, so each tap passes the product
        // bound now.
        holder.itemView.setOnClickListener(v -> listener.onPosProductClick(product));
    }

    static class PosViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textPrice;
        final TextView textStock;

        /**
         * Looks up the card's views once, using the ids from item_pos_product.
         */
        PosViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_pos_product_name);
            textPrice = itemView.findViewById(R.id.text_pos_product_price);
            textStock = itemView.findViewById(R.id.text_pos_product_stock);
        }
    }
}
