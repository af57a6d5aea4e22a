/*
 * Exposes one shop's sales to the UI. List and money queries forward the fixed shop id to the sale
 * and sale-item DAOs. Completing or cancelling a sale is queued on the shared write executor and
 * handed to a single DAO method along with the other DAOs it needs. Callers learn the outcome only
 * through two optional callbacks, which run on the executor's thread.
 */
package com.example.tradezasystem.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.dao.CustomerDao;
import com.example.tradezasystem.data.local.dao.PendingDeleteDao;
import com.example.tradezasystem.data.local.dao.ProductDao;
import com.example.tradezasystem.data.local.dao.SaleDao;
import com.example.tradezasystem.data.local.dao.SaleItemDao;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.data.local.model.TopSellerInfo;

import java.util.List;

/**
 * Repository layer for Sale and SaleItem operations.
 * Sale completion and cancellation are delegated to the DAO's transaction methods.
 */
public class SaleRepository {

    private final SaleDao saleDao;
    private final SaleItemDao saleItemDao;
    private final ProductDao productDao;
    private final CustomerDao customerDao;
    private final PendingDeleteDao pendingDeleteDao;
    /**
     * Applied to every shop-scoped query and passed into cancellation; the lookups by sale id
     * don't use it.
     */
    private final String shopId;

    public SaleRepository(Application application, String shopId) {
        this.shopId = shopId;
        TradezaDatabase db = TradezaDatabase.getDatabase(application);
        this.saleDao = db.saleDao();
        this.saleItemDao = db.saleItemDao();
        this.productDao = db.productDao();
        this.customerDao = db.customerDao();
        this.pendingDeleteDao = db.pendingDeleteDao();
    }

    public LiveData<List<SaleEntity>> getSalesForShop() {
        return saleDao.getSalesForShop(shopId);
    }

    /** Returns shop-wide sales since the given timestamp. Pass 0 for all time. */
    public LiveData<List<SaleEntity>> getSalesForShopSince(long startTime) {
        // A start of zero selects the unfiltered query instead of a since-query with zero. Any
        // other value, such as today's midnight, uses the filtered query.
        return startTime == 0L
                ? saleDao.getSalesForShop(shopId)
                : saleDao.getSalesForShopSince(shopId, startTime);
    }

    public LiveData<List<SaleEntity>> getRecentSales(int limit) {
        return saleDao.getRecentSales(shopId, limit);
    }

    /**
     * Unlike the LiveData reads, this and getItemsForSale return plain values, so the lookup runs
     * on whichever thread calls them.
     */
    public SaleEntity getSaleById(String saleId) {
        return saleDao.getSaleById(saleId);
    }

    public List<SaleItemEntity> getItemsForSale(String saleId) {
        return saleItemDao.getItemsForSale(saleId);
    }

    public LiveData<Double> getRevenueSince(long startTime) {
        return saleDao.getRevenueSince(shopId, startTime);
    }

    public LiveData<Double> getCogsSince(long startTime) {
        return saleDao.getCogsSince(shopId, startTime);
    }

    public LiveData<Double> getGrossProfitSince(long startTime) {
        return saleDao.getGrossProfitSince(shopId, startTime);
    }

    public LiveData<List<TopSellerInfo>> getTopSellingProducts(int limit) {
        return saleItemDao.getTopSellingProducts(shopId, limit);
    }

    /**
     * Completes a sale by delegating to the DAO's atomic transaction wrapper.
     */
    public void completeSale(SaleEntity sale, List<SaleItemEntity> items, Runnable onSuccess, Runnable onError) {
        // The callbacks are invoked inside this task, so they run on the executor's thread. A
        // caller that touches views must switch to the main thread itself.
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            try {
                saleDao.insertSaleWithCreditTransaction(sale, items, productDao, customerDao);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } catch (Exception e) {
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    /**
     * Cancels and refunds a sale through the DAO's transaction, handing it the
     * item, product, customer and pending-delete DAOs.
     */
    public void cancelAndRefundSale(String saleId, Runnable onSuccess, Runnable onError) {
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            try {
                // The callbacks follow the same rules as completeSale: they run on the executor
                // thread, and any exception is reduced to onError.
                saleDao.cancelSaleTransaction(saleId, saleItemDao, productDao, customerDao, pendingDeleteDao, shopId);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } catch (Exception e) {
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }
}
