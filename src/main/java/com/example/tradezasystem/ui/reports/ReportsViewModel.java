/*
 * Supplies the reports screen with sales, revenue, cost, gross profit, expense totals and net
 * profit for a chosen time window, plus all expenses and the top sellers. One selectedPeriod value
 * drives every period-bound query. Each is a switchMap that recomputes a start time and queries
 * the repositories again when the period changes. Net profit is derived in memory from the gross
 * profit and expense sources, so it follows whichever of them emitted last.
 */
package com.example.tradezasystem.ui.reports;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.model.TopSellerInfo;
import com.example.tradezasystem.repository.ExpenseRepository;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.utils.SessionManager;

import java.util.Calendar;
import java.util.List;

public class ReportsViewModel extends AndroidViewModel {

    private final SaleRepository saleRepository;
    private final ExpenseRepository expenseRepository;

    public enum TimePeriod {
        TODAY, WEEK, MONTH, ALL
    }

    /**
     * Starts at TODAY, so the period-bound queries load at once when observed; setTimePeriod uses
     * setValue and must be called on the main thread.
     */
    private final MutableLiveData<TimePeriod> selectedPeriod = new MutableLiveData<>(TimePeriod.TODAY);

    // Time-filtered flows
    private final LiveData<List<SaleEntity>> filteredSales;
    private final LiveData<List<ExpenseEntity>> allExpenses;
    
    private final LiveData<Double> revenue;
    private final LiveData<Double> cogs;
    private final LiveData<Double> grossProfit;
    private final LiveData<Double> expensesSum;
    /**
     * Has no query of its own and is filled only by updateNetProfit whenever either source emits.
     */
    private final MediatorLiveData<Double> netProfit = new MediatorLiveData<>();

    private final LiveData<List<TopSellerInfo>> topSellers;

    public ReportsViewModel(@NonNull Application application) {
        super(application);
        String shopId = SessionManager.getShopId(application);
        saleRepository = new SaleRepository(application, shopId);
        expenseRepository = new ExpenseRepository(application, shopId);

        // Reactive time queries using switchMap
        filteredSales = Transformations.switchMap(selectedPeriod, period -> 
                saleRepository.getSalesForShopSince(getStartTime(period)));
        
        // All expenses, not limited to the selected period
        allExpenses = expenseRepository.getAllExpenses();
        
        revenue = Transformations.switchMap(selectedPeriod, period -> 
                saleRepository.getRevenueSince(getStartTime(period)));
        
        cogs = Transformations.switchMap(selectedPeriod, period -> 
                saleRepository.getCogsSince(getStartTime(period)));
        
        grossProfit = Transformations.switchMap(selectedPeriod, period -> 
                saleRepository.getGrossProfitSince(getStartTime(period)));
        
        expensesSum = Transformations.switchMap(selectedPeriod, period -> 
                expenseRepository.getExpensesSince(getStartTime(period)));

        // Combine Gross Profit and Sum Expenses to get Net Profit
        netProfit.addSource(grossProfit, profit -> updateNetProfit());
        netProfit.addSource(expensesSum, exp -> updateNetProfit());

        // Top three selling products
        topSellers = saleRepository.getTopSellingProducts(3);
    }

    private void updateNetProfit() {
        // A source that has not emitted yet, or a null sum, counts as 0; e.g. gross profit 50000
        // with no expense sum yet gives 50000, then 50000 − 12000 = 38000 once expenses arrive.
        double profit = grossProfit.getValue() != null ? grossProfit.getValue() : 0.0;
        double exp = expensesSum.getValue() != null ? expensesSum.getValue() : 0.0;
        netProfit.setValue(profit - exp);
    }

    public void insertExpense(ExpenseEntity expense) {
        expenseRepository.insertExpense(expense);
    }

    public void setTimePeriod(TimePeriod period) {
        selectedPeriod.setValue(period);
    }

    // Getters
    public LiveData<List<SaleEntity>> getFilteredSales() { return filteredSales; }
    public LiveData<List<ExpenseEntity>> getAllExpenses() { return allExpenses; }
    public LiveData<Double> getRevenue() { return revenue; }
    public LiveData<Double> getCogs() { return cogs; }
    public LiveData<Double> getGrossProfit() { return grossProfit; }
    public LiveData<Double> getExpensesSum() { return expensesSum; }
    public LiveData<Double> getNetProfit() { return netProfit; }
    public LiveData<List<TopSellerInfo>> getTopSellers() { return topSellers; }

    /**
     * Returns a lower bound in epoch milliseconds, in the device time zone, for the period-bound
     * queries.
     */
    private long getStartTime(TimePeriod period) {
        Calendar calendar = Calendar.getInstance();
        switch (period) {
            case TODAY:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            case WEEK:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Midnight today minus seven days, so the window covers the past seven days plus
                // today so far; e.g. on a Thursday it starts at midnight on the previous Thursday.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                return calendar.getTimeInMillis();
            case MONTH:
                // Day 1 of the current month at midnight; e.g. on the 17th the bound is 16 days
                // before midnight today.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            case ALL:
            default:
                // 0 is the epoch start, so every record with a later timestamp falls in range; the
                // default branch also catches any value not listed.
                return 0;
        }
    }
}
