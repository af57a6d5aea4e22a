/*
 * Declares the operations on locally stored customer records: an observable per-shop list, lookups
 * by id, debt and payment changes, and sync-state tracking.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;

import com.example.tradezasystem.data.local.entity.CustomerEntity;

import java.util.List;

public interface CustomerDao {
    LiveData<List<CustomerEntity>> getCustomersForShop(String shopId);

    CustomerEntity getCustomerById(String customerId);

    /**
     * The boxed Integer return type lets an implementation report no value, which a plain int
     * could not.
     */
    Integer getSyncStatus(String customerId);

    List<CustomerEntity> getUnsyncedCustomersList();

    void insertCustomer(CustomerEntity customer);

    void deleteCustomer(CustomerEntity customer);

    void deleteById(String customerId);

    void addDebt(String customerId, double amount);

    void recordPayment(String customerId, double amount);

    void markAsSynced(String customerId);
}
