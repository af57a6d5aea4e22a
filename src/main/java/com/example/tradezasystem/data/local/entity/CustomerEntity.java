/*
 * One row of the customers table: a customer who may buy on credit, with what they owe.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "customers")
public class CustomerEntity {
    @PrimaryKey
    @NonNull
    private String id;
    private String shopId;
    private String name;
    private String phone;
    /** Grows with each credit sale and falls with each payment or refunded credit sale. */
    private double totalDebt;
    private long createdAt;
    private int syncStatus;

    public CustomerEntity(@NonNull String id, String shopId, String name, String phone,
                          double totalDebt, long createdAt, int syncStatus) {
        this.id = id;
        this.shopId = shopId;
        this.name = name;
        this.phone = phone;
        this.totalDebt = totalDebt;
        this.createdAt = createdAt;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public String getId() { return id; }
    public String getShopId() { return shopId; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public double getTotalDebt() { return totalDebt; }
    public long getCreatedAt() { return createdAt; }
    public int getSyncStatus() { return syncStatus; }
}
