/*
 * Gives screens a per-shop view of products. Every read forwards the fixed shop id to the product
 * DAO and returns its LiveData. Insert, update and delete are queued on the shared write executor,
 * so they never run on the caller's thread. Delete also writes a pending-delete row in the same
 * transaction as the product removal.
 */
package com.example.tradezasystem.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.dao.PendingDeleteDao;
import com.example.tradezasystem.data.local.dao.ProductDao;
import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;

import java.util.List;

/**
 * Repository layer for Product operations.
 * Delegates to ProductDao and manages threading for write operations.
 */
public class ProductRepository {

    private final ProductDao productDao;
    private final PendingDeleteDao pendingDeleteDao;
    private final TradezaDatabase db;
    /**
     * Set once in the constructor and used by every query and every tombstone, so one instance
     * only ever reads and records deletes for this shop.
     */
    private final String shopId;

    public ProductRepository(Application application, String shopId) {
        this.shopId = shopId;
        db = TradezaDatabase.getDatabase(application);
        productDao = db.productDao();
        pendingDeleteDao = db.pendingDeleteDao();
    }

    public LiveData<List<ProductEntity>> getAllProducts() {
        return productDao.getAllProducts(shopId);
    }

    public LiveData<List<ProductEntity>> searchProducts(String query) {
        return productDao.searchProducts(shopId, query);
    }

    public LiveData<Integer> getProductCount() {
        return productDao.getProductCount(shopId);
    }

    public LiveData<Integer> getLowStockCount(double threshold) {
        return productDao.getLowStockCount(shopId, threshold);
    }

    public LiveData<List<ProductEntity>> getLowStockProducts(double threshold) {
        return productDao.getLowStockProducts(shopId, threshold);
    }

    public void insert(ProductEntity product) {
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            productDao.insert(product);
        });
    }

    /**
     * Like insert and delete, this returns at once; callers that need the change already applied
     * must observe the LiveData reads.
     */
    public void update(ProductEntity product) {
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            productDao.update(product);
        });
    }

    public void delete(ProductEntity product) {
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            // Both writes share one transaction, so either the product is removed and its
            // tombstone stored, or neither change is kept.
            db.runInTransaction(() -> {
                // Remove locally
                productDao.delete(product);
                // Record a pending-delete tombstone for the removed product
                PendingDeleteEntity tombstone = new PendingDeleteEntity(
                        "products:" + product.getId(),
                        "products",
                        product.getId(),
                        shopId,
                        System.currentTimeMillis()
                );
                pendingDeleteDao.insert(tombstone);
            });
        });
    }
}
