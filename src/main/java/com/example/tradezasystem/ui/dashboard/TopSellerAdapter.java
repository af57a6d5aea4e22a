/*
 * Lists the dashboard's top-selling products. Each submitted list is diffed by product name and
 * quantity. Every row is inflated from one layout and shows the product name and how many units
 * were sold.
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
import com.example.tradezasystem.data.local.model.TopSellerInfo;

public class TopSellerAdapter extends ListAdapter<TopSellerInfo, TopSellerAdapter.TopSellerViewHolder> {

    private static final DiffUtil.ItemCallback<TopSellerInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<TopSellerInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull TopSellerInfo oldItem, @NonNull TopSellerInfo newItem) {
            // The product name is the only identity key, so two entries with the same name are
            // treated as the same row across updates.
            return oldItem.getProductName().equals(newItem.getProductName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull TopSellerInfo oldItem, @NonNull TopSellerInfo newItem) {
            // Only the sold quantity decides whether a matched row is rebound, since names are
            // already equal once areItemsTheSame has matched them.
            return oldItem.getTotalQuantitySold() == newItem.getTotalQuantitySold();
        }
    };

    public TopSellerAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public TopSellerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without attaching it, because RecyclerView attaches the holder's
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_seller, parent, false);
        return new TopSellerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopSellerViewHolder holder, int position) {
        TopSellerInfo item = getItem(position);
        holder.bind(item);
    }

    static class TopSellerViewHolder extends RecyclerView.ViewHolder {
        private final TextView textName;
        private final TextView textQty;

        public TopSellerViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_top_seller_name);
            textQty = itemView.findViewById(R.id.text_top_seller_qty);
        }

        public void bind(TopSellerInfo info) {
            textName.setText(info.getProductName());
            // Appends " sold" to the total, so a total of 12 shows as "12 sold".
            textQty.setText(info.getTotalQuantitySold() + " sold");
        }
    }
}
