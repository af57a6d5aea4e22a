/*
 * Builds the reports screen by binding a ReportsViewModel to a financial summary, a top-sellers
 * list, a sales history list and an expenses list, and redrawing each one whenever its LiveData
 * emits. Period chips only pass a choice to the view model, while segment chips switch which of
 * three containers is visible. A bottom sheet collects a new expense, checks it and hands it to
 * the view model. Tapping a sale opens SaleDetailsActivity with that sale's id. Every observer is
 * bound to the view lifecycle, so it runs only while the inflated view exists.
 */
package com.example.tradezasystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.ui.dashboard.TopSellerAdapter;
import com.example.tradezasystem.ui.reports.ExpenseAdapter;
import com.example.tradezasystem.ui.reports.ReportsViewModel;
import com.example.tradezasystem.ui.reports.SaleDetailsActivity;
import com.example.tradezasystem.ui.reports.SalesAdapter;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.TradezaSyncManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * The fragment is its own SalesAdapter click listener, so taps on sale rows come back into
 * onSaleClick.
 */
public class ReportsFragment extends Fragment implements SalesAdapter.OnSaleClickListener {

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and kept across
     * configuration changes, not shared with the host activity.
     */
    private ReportsViewModel viewModel;
    private SalesAdapter salesAdapter;
    private TopSellerAdapter topSellerAdapter;
    private ExpenseAdapter expenseAdapter;

    /**
     * Written only by the observers in onCreateView; each shows a formatted zero when its LiveData
     * value is null.
     */
    private TextView textRevenue;
    private TextView textCogs;
    private TextView textProfit;
    private TextView textExpenses;
    private TextView textNetProfit;

    /**
     * After any segment chip tap exactly one of these is visible; before the first tap their
     * visibility is whatever fragment_reports declares.
     */
    private LinearLayout containerOverview;
    private LinearLayout containerSalesLedger;
    private LinearLayout containerExpenses;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        // Created before any listener or observer below, because the chip lambdas and observers
        // all read this field.
        viewModel = new ViewModelProvider(this).get(ReportsViewModel.class);

        // Header User Profile Initials Setup
        TextView textShopName = view.findViewById(R.id.text_reports_shop_name);
        TextView textAvatarInitials = view.findViewById(R.id.text_reports_avatar);
        TextView textSyncStatus = view.findViewById(R.id.text_reports_sync_status);
        // Read once when the view is created, so this label does not change while the screen stays
        // open.
        textSyncStatus.setText(TradezaSyncManager.getFormattedLastSync(requireContext()));
        String shopName = SessionManager.getShopName(requireContext());
        textShopName.setText(shopName);
        // Only the first character is used, so "mama shop" shows "M"; for a null or empty name the
        // avatar keeps the text set in the layout.
        if (shopName != null && !shopName.isEmpty()) {
            textAvatarInitials.setText(String.valueOf(shopName.charAt(0)).toUpperCase());
        }

        // Containers for Segmented Control
        containerOverview = view.findViewById(R.id.container_overview);
        containerSalesLedger = view.findViewById(R.id.container_sales_ledger);
        containerExpenses = view.findViewById(R.id.container_expenses);

        // Overview Financial Summary
        textRevenue = view.findViewById(R.id.text_report_revenue);
        textCogs = view.findViewById(R.id.text_report_cogs);
        textProfit = view.findViewById(R.id.text_report_profit);
        textExpenses = view.findViewById(R.id.text_report_expenses);
        textNetProfit = view.findViewById(R.id.text_report_net_profit);

        // Time Period Chips
        Chip chipToday = view.findViewById(R.id.chip_today);
        Chip chipWeek = view.findViewById(R.id.chip_week);
        Chip chipMonth = view.findViewById(R.id.chip_month);
        Chip chipAll = view.findViewById(R.id.chip_all);

        // These chips only tell the view model the chosen period; the totals and lists on screen
        // change only through the observers further down.
        chipToday.setOnClickListener(v -> viewModel.setTimePeriod(ReportsViewModel.TimePeriod.TODAY));
        chipWeek.setOnClickListener(v -> viewModel.setTimePeriod(ReportsViewModel.TimePeriod.WEEK));
        chipMonth.setOnClickListener(v -> viewModel.setTimePeriod(ReportsViewModel.TimePeriod.MONTH));
        chipAll.setOnClickListener(v -> viewModel.setTimePeriod(ReportsViewModel.TimePeriod.ALL));

        // Segmented Navigation Chips
        Chip chipOverview = view.findViewById(R.id.chip_seg_overview);
        Chip chipSales = view.findViewById(R.id.chip_seg_sales);
        Chip chipExpenses = view.findViewById(R.id.chip_seg_expenses);

        // Add Expense Inline Button (may be absent from the layout)
        MaterialButton btnAddExpense = view.findViewById(R.id.btn_add_expense_inline);
        // Every other view lookup in this method is used without a null check, so those ids must
        // exist in fragment_reports or the first use throws a NullPointerException.
        if (btnAddExpense != null) {
            btnAddExpense.setOnClickListener(v -> showAddExpenseBottomSheet());
        }

        // Each segment listener sets all three containers, showing one and hiding the other two,
        // so no earlier state can leave two visible at once.
        chipOverview.setOnClickListener(v -> {
            containerOverview.setVisibility(View.VISIBLE);
            containerSalesLedger.setVisibility(View.GONE);
            containerExpenses.setVisibility(View.GONE);
        });
        chipSales.setOnClickListener(v -> {
            containerOverview.setVisibility(View.GONE);
            containerSalesLedger.setVisibility(View.VISIBLE);
            containerExpenses.setVisibility(View.GONE);
        });
        chipExpenses.setOnClickListener(v -> {
            containerOverview.setVisibility(View.GONE);
            containerSalesLedger.setVisibility(View.GONE);
            containerExpenses.setVisibility(View.VISIBLE);
        });

        // Top Sellers RecyclerView
        RecyclerView recyclerViewTopSellers = view.findViewById(R.id.recycler_view_report_top_sellers);
        recyclerViewTopSellers.setLayoutManager(new LinearLayoutManager(requireContext()));
        topSellerAdapter = new TopSellerAdapter();
        recyclerViewTopSellers.setAdapter(topSellerAdapter);

        // Sales History RecyclerView
        RecyclerView recyclerViewSales = view.findViewById(R.id.recycler_view_sales_history);
        recyclerViewSales.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Passing this fragment lets each sale row report a tap back through onSaleClick.
        salesAdapter = new SalesAdapter(this);
        recyclerViewSales.setAdapter(salesAdapter);

        // Expenses RecyclerView
        RecyclerView recyclerViewExpenses = view.findViewById(R.id.recycler_view_expenses);
        recyclerViewExpenses.setLayoutManager(new LinearLayoutManager(requireContext()));
        expenseAdapter = new ExpenseAdapter();
        recyclerViewExpenses.setAdapter(expenseAdapter);

        // Observe Financial Breakup
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        viewModel.getRevenue().observe(getViewLifecycleOwner(), rev -> 
            textRevenue.setText(formatter.format(rev != null ? rev : 0.0))
        );
        // Costs are shown with a leading minus sign, so a value of 2500 becomes "−2,500"; the sign
        // is added here, not taken from the value.
        viewModel.getCogs().observe(getViewLifecycleOwner(), cogs -> 
            textCogs.setText("−" + formatter.format(cogs != null ? cogs : 0.0))
        );
        viewModel.getGrossProfit().observe(getViewLifecycleOwner(), profit -> 
            textProfit.setText(formatter.format(profit != null ? profit : 0.0))
        );
        viewModel.getExpensesSum().observe(getViewLifecycleOwner(), exp -> 
            textExpenses.setText("−" + formatter.format(exp != null ? exp : 0.0))
        );
        // Only net profit carries the "UGX " prefix; a null value shows as "UGX 0".
        viewModel.getNetProfit().observe(getViewLifecycleOwner(), net -> 
            textNetProfit.setText("UGX " + formatter.format(net != null ? net : 0.0))
        );

        // Observe Top Sellers
        viewModel.getTopSellers().observe(getViewLifecycleOwner(), topSellers -> 
            topSellerAdapter.submitList(topSellers)
        );

        // Observe Sales List and Empty State
        TextView textSalesEmpty = view.findViewById(R.id.text_reports_empty_state);
        // The list goes to the adapter first, then the empty-state text and the list swap
        // visibility, so a null or empty result shows only the empty message.
        viewModel.getFilteredSales().observe(getViewLifecycleOwner(), sales -> {
            salesAdapter.submitList(sales);
            if (sales == null || sales.isEmpty()) {
                textSalesEmpty.setVisibility(View.VISIBLE);
                recyclerViewSales.setVisibility(View.GONE);
            } else {
                textSalesEmpty.setVisibility(View.GONE);
                recyclerViewSales.setVisibility(View.VISIBLE);
            }
        });

        // Observe Expenses List and Empty State
        TextView textExpensesEmpty = view.findViewById(R.id.text_expenses_empty_state);
        // Same rule as the sales list: a null or empty expense list hides the RecyclerView and
        // shows the empty-state text.
        viewModel.getAllExpenses().observe(getViewLifecycleOwner(), expList -> {
            expenseAdapter.submitList(expList);
            if (expList == null || expList.isEmpty()) {
                textExpensesEmpty.setVisibility(View.VISIBLE);
                recyclerViewExpenses.setVisibility(View.GONE);
            } else {
                textExpensesEmpty.setVisibility(View.GONE);
                recyclerViewExpenses.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Builds a new dialog on every call, so no field text carries over from an earlier sheet. Save
     * validates the input, builds an ExpenseEntity and passes it to the view model; the sheet
     * closes only after a successful save.
     */
    private void showAddExpenseBottomSheet() {
        BottomSheetDialog bottomSheetDialog =
                new BottomSheetDialog(requireContext());
        // Inflated without a parent; setContentView then places it inside the dialog.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_expense, null);
        bottomSheetDialog.setContentView(sheetView);
        // Resize mode makes the window shrink when the keyboard opens, so the fields and the save
        // button stay reachable; the null check skips this when the dialog has no window.
        if (bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextInputEditText editDesc = sheetView.findViewById(R.id.edit_expense_desc);
        TextInputEditText editAmount = sheetView.findViewById(R.id.edit_expense_amount);
        MaterialButton btnSave = sheetView.findViewById(R.id.btn_save_expense);

        btnSave.setOnClickListener(v -> {
            // A null Editable is treated as empty text, and trimming makes input of only spaces
            // count as empty too.
            String desc = editDesc.getText() != null ? editDesc.getText().toString().trim() : "";
            String amountStr = editAmount.getText() != null ? editAmount.getText().toString().trim() : "";

            // On this check and each check below the method returns early and the sheet stays
            // open, so the user can correct the input.
            if (desc.isEmpty() || amountStr.isEmpty()) {
                Toast.makeText(requireContext(), "Please enter a description and amount", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Input such as "abc" throws NumberFormatException, which the catch turns into a
                // toast; "1500" parses to 1500.0 and passes on.
                double amount = Double.parseDouble(amountStr);
                // Zero and negative amounts such as "0" or "-50" are refused here.
                if (amount <= 0.0) {
                    Toast.makeText(requireContext(), "Amount must be greater than zero", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The expense is tagged with the shop id of the current session.
                String shopId = SessionManager.getShopId(requireContext());
                // Each save gets a fresh random UUID as its id, so two saves with the same text
                // become two separate records; the timestamp is the device clock in epoch
                // milliseconds.
                ExpenseEntity expense = new ExpenseEntity(
                        UUID.randomUUID().toString(),
                        shopId,
                        desc,
                        amount,
                        System.currentTimeMillis(),
                        1
                );

                viewModel.insertExpense(expense);
                Toast.makeText(requireContext(), "Expense recorded", Toast.LENGTH_SHORT).show();
                // The dismiss comes after insertExpense, so the sheet closes only once the expense
                // has been handed to the view model.
                bottomSheetDialog.dismiss();
            } catch (NumberFormatException e) {
                // A bad number leaves the sheet open with the fields as typed.
                Toast.makeText(requireContext(), "Please enter a valid amount", Toast.LENGTH_SHORT).show();
            }
        });

        // The sheet is only displayed here, after every listener has been attached.
        bottomSheetDialog.show();
    }

    @Override
    public void onSaleClick(SaleEntity sale) {
        // The id travels under SaleDetailsActivity's own key, which it reads to find the sale.
        Intent intent = new Intent(requireContext(), SaleDetailsActivity.class);
        intent.putExtra(SaleDetailsActivity.EXTRA_SALE_ID, sale.getId());
        startActivity(intent);
    }
}
