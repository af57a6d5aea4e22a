/*
 * Declares insert, update and delete for `ProductEntity` records, plus observable per-shop lists,
 * counts and searches, the stock changes that sales and refunds make, and sync-state tracking.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.tradezasystem.data.local.entity.ProductEntity;

import java.util.List;

@Dao
public interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ProductEntity product);

    @Update
    void update(ProductEntity product);

    @Delete
    void delete(ProductEntity product);

    @Query("SELECT * FROM products WHERE shopId = :shopId ORDER BY name COLLATE NOCASE")
    LiveData<List<ProductEntity>> getAllProducts(String shopId);

    @Query("SELECT * FROM products WHERE shopId = :shopId AND name LIKE '%' || :query || '%' ORDER BY name COLLATE NOCASE")
    LiveData<List<ProductEntity>> searchProducts(String shopId, String query);

    @Query("SELECT COUNT(*) FROM products WHERE shopId = :shopId")
    LiveData<Integer> getProductCount(String shopId);

    @Query("SELECT COUNT(*) FROM products WHERE shopId = :shopId AND stockQuantity <= :threshold")
    LiveData<Integer> getLowStockCount(String shopId, double threshold);

    @Query("SELECT * FROM products WHERE shopId = :shopId AND stockQuantity <= :threshold ORDER BY stockQuantity")
    LiveData<List<ProductEntity>> getLowStockProducts(String shopId, double threshold);

    /** Adds delta (negative for a sale) to the stock and marks the product updated (2). */
    @Query("UPDATE products SET stockQuantity = stockQuantity + :delta, updatedAt = :updatedAt, syncStatus = 2 WHERE id = :productId")
    void changeStock(String productId, double delta, long updatedAt);

    @Query("SELECT * FROM products WHERE syncStatus != 0")
    List<ProductEntity> getUnsyncedProductsList();

    @Query("UPDATE products SET syncStatus = 0 WHERE id = :productId")
    void markAsSynced(String productId);
}
