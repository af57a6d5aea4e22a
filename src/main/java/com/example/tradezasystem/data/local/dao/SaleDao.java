/*
 * Declares the operations on sales: per-shop lists and money sums since a time, lookups by id,
 * sync-state tracking, and the two transactions that complete and refund a sale together with
 * the stock, debt and deletion-queue changes that go with them.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;

import java.util.List;

@Dao
public interface SaleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSale(SaleEntity sale);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSaleItems(List<SaleItemEntity> items);

    @Query("SELECT * FROM sales WHERE shopId = :shopId ORDER BY createdAt DESC")
    LiveData<List<SaleEntity>> getSalesForShop(String shopId);

    @Query("SELECT * FROM sales WHERE shopId = :shopId AND createdAt >= :startTime ORDER BY createdAt DESC")
    LiveData<List<SaleEntity>> getSalesForShopSince(String shopId, long startTime);

    @Query("SELECT * FROM sales WHERE shopId = :shopId ORDER BY createdAt DESC LIMIT :limit")
    LiveData<List<SaleEntity>> getRecentSales(String shopId, int limit);

    @Query("SELECT * FROM sales WHERE id = :saleId")
    SaleEntity getSaleById(String saleId);

    /** The sums are null while the shop has no sale since the start time. */
    @Query("SELECT SUM(totalAmount) FROM sales WHERE shopId = :shopId AND createdAt >= :startTime")
    LiveData<Double> getRevenueSince(String shopId, long startTime);

    @Query("SELECT SUM(totalCost) FROM sales WHERE shopId = :shopId AND createdAt >= :startTime")
    LiveData<Double> getCogsSince(String shopId, long startTime);

    @Query("SELECT SUM(grossProfit) FROM sales WHERE shopId = :shopId AND createdAt >= :startTime")
    LiveData<Double> getGrossProfitSince(String shopId, long startTime);

    @Query("DELETE FROM sales WHERE id = :saleId")
    void deleteSaleById(String saleId);

    @Query("SELECT * FROM sales WHERE syncStatus != 0")
    List<SaleEntity> getUnsyncedSalesList();

    @Query("UPDATE sales SET syncStatus = 0 WHERE id = :saleId")
    void markAsSynced(String saleId);

    /**
     * Stores the sale and its items, takes each item's quantity off its product's stock and, for a
     * "Credit" sale with a customer, adds the total to that customer's debt; all or nothing.
     */
    @Transaction
    default void insertSaleWithCreditTransaction(SaleEntity sale, List<SaleItemEntity> items,
                                                 ProductDao productDao, CustomerDao customerDao) {
        insertSale(sale);
        insertSaleItems(items);
        for (SaleItemEntity item : items) {
            productDao.changeStock(item.getProductId(), -item.getQuantity(), sale.getCreatedAt());
        }
        if ("Credit".equals(sale.getPaymentMethod()) && sale.getCustomerId() != null) {
            customerDao.addDebt(sale.getCustomerId(), sale.getTotalAmount());
        }
    }

    /**
     * Undoes a sale: the stock goes back, a credit sale's total comes off the debt, the sale and
     * its items are deleted and the deletion is queued for the next sync; all or nothing.
     */
    @Transaction
    default void cancelSaleTransaction(String saleId, SaleItemDao saleItemDao, ProductDao productDao,
                                       CustomerDao customerDao, PendingDeleteDao pendingDeleteDao,
                                       String shopId) {
        SaleEntity sale = getSaleById(saleId);
        long now = System.currentTimeMillis();
        for (SaleItemEntity item : saleItemDao.getItemsForSale(saleId)) {
            productDao.changeStock(item.getProductId(), item.getQuantity(), now);
        }
        if ("Credit".equals(sale.getPaymentMethod()) && sale.getCustomerId() != null) {
            customerDao.recordPayment(sale.getCustomerId(), sale.getTotalAmount());
        }
        saleItemDao.deleteItemsForSale(saleId);
        deleteSaleById(saleId);
        pendingDeleteDao.insert(new PendingDeleteEntity("sales:" + saleId, "sales", saleId, shopId, now));
    }
}
