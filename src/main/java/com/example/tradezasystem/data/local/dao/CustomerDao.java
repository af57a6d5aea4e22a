/*
 * Declares the operations on locally stored customer records: an observable per-shop list, lookups
 * by id, debt and payment changes, and sync-state tracking.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.tradezasystem.data.local.entity.CustomerEntity;

import java.util.List;

@Dao
public interface CustomerDao {
    @Query("SELECT * FROM customers WHERE shopId = :shopId ORDER BY name COLLATE NOCASE")
    LiveData<List<CustomerEntity>> getCustomersForShop(String shopId);

    @Query("SELECT * FROM customers WHERE id = :customerId")
    CustomerEntity getCustomerById(String customerId);

    /**
     * The boxed Integer return type lets an implementation report no value, which a plain int
     * could not.
     */
    @Query("SELECT syncStatus FROM customers WHERE id = :customerId")
    Integer getSyncStatus(String customerId);

    @Query("SELECT * FROM customers WHERE syncStatus != 0")
    List<CustomerEntity> getUnsyncedCustomersList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCustomer(CustomerEntity customer);

    @Delete
    void deleteCustomer(CustomerEntity customer);

    @Query("DELETE FROM customers WHERE id = :customerId")
    void deleteById(String customerId);

    /** Both debt changes mark the customer updated (2), so the next sync sends the new debt. */
    @Query("UPDATE customers SET totalDebt = totalDebt + :amount, syncStatus = 2 WHERE id = :customerId")
    void addDebt(String customerId, double amount);

    @Query("UPDATE customers SET totalDebt = totalDebt - :amount, syncStatus = 2 WHERE id = :customerId")
    void recordPayment(String customerId, double amount);

    @Query("UPDATE customers SET syncStatus = 0 WHERE id = :customerId")
    void markAsSynced(String customerId);
}
