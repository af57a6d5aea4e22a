/*
 * Shows expense records in a RecyclerView, one row per expense with its description, creation time
 * and amount. ListAdapter diffs each submitted list in the background with the callback below and
 * rebinds only rows whose identity or compared fields changed.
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
import com.example.tradezasystem.data.local.entity.ExpenseEntity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpenseAdapter extends ListAdapter<ExpenseEntity, ExpenseAdapter.ExpenseViewHolder> {

    private static final DiffUtil.ItemCallback<ExpenseEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<ExpenseEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ExpenseEntity oldItem, @NonNull ExpenseEntity newItem) {
            // Rows are matched by expense id, so an edited expense keeps its row and is updated in
            // place.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ExpenseEntity oldItem, @NonNull ExpenseEntity newItem) {
            // Only amount and description are compared, so a change to createdAt alone does not
            // rebind the row and the shown date stays as it was.
            return oldItem.getAmount() == newItem.getAmount() && 
                   oldItem.getDescription().equals(newItem.getDescription());
        }
    };

    public ExpenseAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_expense, parent, false);
        return new ExpenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseViewHolder holder, int position) {
        ExpenseEntity expense = getItem(position);
        holder.bind(expense);
    }

    static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        private final TextView textDesc;
        private final TextView textDate;
        private final TextView textAmount;

        public ExpenseViewHolder(@NonNull View itemView) {
            super(itemView);
            textDesc = itemView.findViewById(R.id.text_expense_desc);
            textDate = itemView.findViewById(R.id.text_expense_date);
            textAmount = itemView.findViewById(R.id.text_expense_amount);
        }

        public void bind(ExpenseEntity expense) {
            textDesc.setText(expense.getDescription());

            // Format Date
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.getDefault());
            textDate.setText(sdf.format(new Date(expense.getCreatedAt())));

            // Format Amount
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
            textAmount.setText("− UGX " + formatter.format(expense.getAmount()));
        }
    }
}
