/*
 * Builds the dashboard figures for the session's shop. At construction it reads the shop id and
 * names from the session and creates the three repositories. It then requests today's revenue,
 * cost, profit and expense totals, the stock counts, and short recent-sale and top-seller lists. A
 * mediator merges gross profit and expenses into net profit and recomputes it whenever either
 * source emits. The shop and the day start are fixed when the ViewModel is created; only the shop
 * and owner names can be reloaded later, through refreshProfile.
 */
package com.example.tradezasystem.ui.dashboard;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.model.TopSellerInfo;
import com.example.tradezasystem.repository.ExpenseRepository;
import com.example.tradezasystem.repository.ProductRepository;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.utils.SessionManager;

import java.util.Calendar;
import java.util.List;

public class DashboardViewModel extends AndroidViewModel {

    /**
     * Passed to both low-stock queries (widened to double), so the count and the list always use
     * the same cutoff.
     */
    private static final int LOW_STOCK_THRESHOLD = 5;

    private final ProductRepository productRepository;
    private final SaleRepository saleRepository;
    private final ExpenseRepository expenseRepository;

    // ── LiveData fields ────────────────────────────────────────────────────
    private final LiveData<Double> todayRevenue;
    private final LiveData<Double> todayCogs;
    private final LiveData<Double> todayGrossProfit;
    private final LiveData<Double> todayExpenses;
    private final MediatorLiveData<Double> todayNetProfit = new MediatorLiveData<>();

    private final LiveData<Integer> productCount;
    private final LiveData<Integer> lowStockCount;
    private final LiveData<List<ProductEntity>> lowStockProducts;
    private final LiveData<List<SaleEntity>> recentSales;
    private final LiveData<List<TopSellerInfo>> topSellers;

    // Session identity
    private String shopName;
    /**
     * Plain strings rather than LiveData, so a screen must call the getters again after
     * refreshProfile to see updated names.
     */
    private String ownerName;

    public DashboardViewModel(@NonNull Application application) {
        super(application);
        String shopId = SessionManager.getShopId(application);

        // Called with the Application here; screens can call it again later with any Context to
        // reload the names.
        refreshProfile(application);

        productRepository = new ProductRepository(application, shopId);
        saleRepository = new SaleRepository(application, shopId);
        expenseRepository = new ExpenseRepository(application, shopId);

        // Computed once. If the ViewModel outlives midnight, these totals keep counting from the
        // previous day's start until a new ViewModel is created.
        long todayStart = getTodayStartTime();
        todayRevenue = saleRepository.getRevenueSince(todayStart);
        todayCogs = saleRepository.getCogsSince(todayStart);
        todayGrossProfit = saleRepository.getGrossProfitSince(todayStart);
        todayExpenses = expenseRepository.getExpensesSince(todayStart);

        // Mediator to combine Gross Profit and Expenses into Net Profit
        todayNetProfit.addSource(todayGrossProfit, profit -> updateNetProfit());
        // Either source triggers a full recompute from both current values, so the order of
        // emissions doesn't matter. The sources are only observed while the mediator itself has an
        // active observer.
        todayNetProfit.addSource(todayExpenses, expense -> updateNetProfit());

        productCount = productRepository.getProductCount();
        lowStockCount = productRepository.getLowStockCount(LOW_STOCK_THRESHOLD);
        lowStockProducts = productRepository.getLowStockProducts(LOW_STOCK_THRESHOLD);
        recentSales = saleRepository.getRecentSales(5); // Get top 5 recent sales feed
        topSellers = saleRepository.getTopSellingProducts(3); // Get top 3 top sellers
    }

    /**
     * Reloads the shop and owner names from the session.
     */
    public void refreshProfile(Context context) {
        shopName  = SessionManager.getShopName(context);
        ownerName = SessionManager.getOwnerName(context);
    }

    /**
     * A source that has not produced a value counts as zero. For example, gross profit 120.0 with
     * no expense value yet gives 120.0, and a later expense total of 30.0 updates it to 90.0.
     * setValue needs the main thread, and the mediator delivers source changes there.
     */
    private void updateNetProfit() {
        double profit = todayGrossProfit.getValue() != null ? todayGrossProfit.getValue() : 0.0;
        double expense = todayExpenses.getValue() != null ? todayExpenses.getValue() : 0.0;
        todayNetProfit.setValue(profit - expense);
    }

    public void insertExpense(ExpenseEntity expense) {
        expenseRepository.insertExpense(expense);
    }

    // ── Accessors ──────────────────────────────────────────────────────────

    public String getShopName()  { return shopName;  }

    public String getOwnerName() { return ownerName; }

    public LiveData<Double> getTodayRevenue() {
        return todayRevenue;
    }

    public LiveData<Double> getTodayCogs() {
        return todayCogs;
    }

    public LiveData<Double> getTodayGrossProfit() {
        return todayGrossProfit;
    }

    public LiveData<Double> getTodayExpenses() {
        return todayExpenses;
    }

    public LiveData<Double> getTodayNetProfit() {
        return todayNetProfit;
    }

    public LiveData<Integer> getProductCount() {
        return productCount;
    }

    public LiveData<Integer> getLowStockCount() {
        return lowStockCount;
    }

    public LiveData<List<ProductEntity>> getLowStockProducts() {
        return lowStockProducts;
    }

    public LiveData<List<SaleEntity>> getRecentSales() {
        return recentSales;
    }

    public LiveData<List<TopSellerInfo>> getTopSellers() {
        return topSellers;
    }

    /**
     * Uses the device's default time zone, so at 14:35 local time this returns the millisecond
     * timestamp of 00:00:00.000 on that same local day.
     */
    private long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
