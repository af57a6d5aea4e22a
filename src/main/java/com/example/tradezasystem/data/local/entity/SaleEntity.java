/*
 * One row of the sales table: a completed sale's totals, its time, how it was paid and, for a
 * credit sale, the customer who owes it. Its lines are SaleItemEntity rows with its id.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "sales")
public class SaleEntity {
    @PrimaryKey
    @NonNull
    private String id;
    private String shopId;
    private double totalAmount;
    private double totalCost;
    private double grossProfit;
    private long createdAt;
    /** "Cash", "Mobile Money", "Card" or "Credit". */
    private String paymentMethod;
    /** Set only for a credit sale. */
    private String customerId;
    private int syncStatus;

    public SaleEntity(@NonNull String id, String shopId, double totalAmount, double totalCost,
                      double grossProfit, long createdAt, String paymentMethod, String customerId,
                      int syncStatus) {
        this.id = id;
        this.shopId = shopId;
        this.totalAmount = totalAmount;
        this.totalCost = totalCost;
        this.grossProfit = grossProfit;
        this.createdAt = createdAt;
        this.paymentMethod = paymentMethod;
        this.customerId = customerId;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public String getId() { return id; }
    public String getShopId() { return shopId; }
    public double getTotalAmount() { return totalAmount; }
    public double getTotalCost() { return totalCost; }
    public double getGrossProfit() { return grossProfit; }
    public long getCreatedAt() { return createdAt; }
    public String getPaymentMethod() { return paymentMethod; }
    public String getCustomerId() { return customerId; }
    public int getSyncStatus() { return syncStatus; }
}
