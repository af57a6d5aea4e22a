/*
 * Declares the operations on sale lines: the lines of one sale, the shop's best sellers, and
 * sync-state tracking.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.data.local.model.TopSellerInfo;

import java.util.List;

@Dao
public interface SaleItemDao {
    @Query("SELECT * FROM sale_items WHERE saleId = :saleId")
    List<SaleItemEntity> getItemsForSale(String saleId);

    /** The shop's products by quantity sold, most first; lines reach the shop through their sale. */
    @Query("SELECT sale_items.productName AS productName, SUM(sale_items.quantity) AS totalQuantitySold "
            + "FROM sale_items INNER JOIN sales ON sales.id = sale_items.saleId "
            + "WHERE sales.shopId = :shopId GROUP BY sale_items.productId "
            + "ORDER BY totalQuantitySold DESC LIMIT :limit")
    LiveData<List<TopSellerInfo>> getTopSellingProducts(String shopId, int limit);

    @Query("DELETE FROM sale_items WHERE saleId = :saleId")
    void deleteItemsForSale(String saleId);

    @Query("SELECT * FROM sale_items WHERE syncStatus != 0")
    List<SaleItemEntity> getUnsyncedSaleItemsList();

    @Query("UPDATE sale_items SET syncStatus = 0 WHERE id = :itemId")
    void markAsSynced(String itemId);
}
