/*
 * One row of the expenses table: money the shop spent, with what it was for and when.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * ExpenseDao sums the amount column per shop from a start time and lists rows newest first by
 * createdAt.
 */
@Entity(tableName = "expenses")
public class ExpenseEntity {
    @PrimaryKey
    @NonNull
    private String id;
    private String shopId;
    private String description;
    private double amount;
    private long createdAt;
    /**
     * ExpenseDao treats any value other than 0 as unsynced, and markAsSynced sets it to 0.
     */
    private int syncStatus;

    /**
     * The class has no setters. A stored expense changes only when a row with the same id is
     * inserted, which ExpenseDao.insertExpense does by replacing it.
     */
    public ExpenseEntity(@NonNull String id, String shopId, String description, double amount,
                         long createdAt, int syncStatus) {
        this.id = id;
        this.shopId = shopId;
        this.description = description;
        this.amount = amount;
        this.createdAt = createdAt;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public String getId() { return id; }
    public String getShopId() { return shopId; }
    public String getDescription() { return description; }
    public double getAmount() { return amount; }
    public long getCreatedAt() { return createdAt; }
    public int getSyncStatus() { return syncStatus; }
}
