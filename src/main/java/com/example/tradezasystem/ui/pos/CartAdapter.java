/*
 * Lists the cart's lines in the cart sheet: name, unit price, quantity and line total, with minus,
 * plus and remove buttons. A quantity typed into a row is handed on when the keyboard's done key
 * is pressed. PosViewModel changes CartItem objects in place and publishes a new list holding the
 * same objects, so old and new items always look alike: every submitted list rebinds its rows.
 */
package com.example.tradezasystem.ui.pos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;

import java.text.NumberFormat;
import java.util.Locale;

public class CartAdapter extends ListAdapter<CartItem, CartAdapter.CartViewHolder> {

    public interface CartActionListener {
        void onIncreaseQuantityClick(CartItem item);
        void onDecreaseQuantityClick(CartItem item);
        void onRemoveItemClick(CartItem item);
        void onCustomQuantitySet(CartItem item, double newQuantity);
    }

    private static final DiffUtil.ItemCallback<CartItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<CartItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull CartItem oldItem, @NonNull CartItem newItem) {
            return oldItem.getProduct().getId().equals(newItem.getProduct().getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull CartItem oldItem, @NonNull CartItem newItem) {
            // The same object may have changed since it was bound, so it is never taken as unchanged.
            return false;
        }
    };

    private final CartActionListener listener;

    public CartAdapter(CartActionListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        CartItem item = getItem(position);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        double quantity = item.getQuantity();

        holder.textName.setText(item.getProduct().getName());
        holder.textPrice.setText("UGX " + formatter.format(item.getProduct().getSellingPrice()));
        // Whole quantities drop the decimal part, as the cart summary does: 3.0 shows as "3".
        holder.editQuantity.setText(quantity % 1 == 0 ? String.valueOf((int) quantity) : String.valueOf(quantity));
        holder.textTotal.setText("UGX " + formatter.format(item.getLineTotal()));

        holder.btnMinus.setOnClickListener(v -> listener.onDecreaseQuantityClick(item));
        holder.btnPlus.setOnClickListener(v -> listener.onIncreaseQuantityClick(item));
        holder.btnRemove.setOnClickListener(v -> listener.onRemoveItemClick(item));
        holder.editQuantity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            try {
                listener.onCustomQuantitySet(item, Double.parseDouble(v.getText().toString().trim()));
            } catch (NumberFormatException e) {
                notifyItemChanged(holder.getBindingAdapterPosition());
            }
            return true;
        });
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textPrice;
        final EditText editQuantity;
        final TextView textTotal;
        final View btnMinus;
        final View btnPlus;
        final View btnRemove;

        CartViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_cart_product_name);
            textPrice = itemView.findViewById(R.id.text_cart_product_price);
            editQuantity = itemView.findViewById(R.id.text_cart_quantity);
            textTotal = itemView.findViewById(R.id.text_cart_item_total);
            btnMinus = itemView.findViewById(R.id.btn_cart_minus);
            btnPlus = itemView.findViewById(R.id.btn_cart_plus);
            btnRemove = itemView.findViewById(R.id.btn_cart_remove);
        }
    }
}
