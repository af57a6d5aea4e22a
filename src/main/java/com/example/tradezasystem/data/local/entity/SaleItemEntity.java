/*
 * One row of the sale_items table: a line of a sale, keeping the product's name and prices as
 * they were when it was sold.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Each row belongs to a sale through saleId. SaleDao's cancel transaction reads these rows to
 * return stock, and SaleItemDao groups them by productId to rank best sellers.
 */
@Entity(tableName = "sale_items")
public class SaleItemEntity {
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * The top-seller query joins on this column to sales.id, because a line has no shop of its
     * own.
     */
    private String saleId;
    private String productId;
    /**
     * The top-seller query reports this stored name, not the product's current one.
     */
    private String productName;
    /**
     * Quantity is a double so that fractions can be sold. Completing a sale subtracts it from the
     * product's stock, and cancelling adds it back.
     */
    private double quantity;
    private double unitPrice;
    private double unitCost;
    /**
     * The line's money values are stored exactly as given to the constructor; this class derives
     * none of them.
     */
    private double lineTotal;
    private double lineCost;
    private double lineProfit;
    /**
     * SaleItemDao treats any value other than 0 as unsynced, and markAsSynced sets it to 0.
     */
    private int syncStatus;

    public SaleItemEntity(@NonNull String id, String saleId, String productId, String productName,
                          double quantity, double unitPrice, double unitCost, double lineTotal,
                          double lineCost, double lineProfit, int syncStatus) {
        this.id = id;
        this.saleId = saleId;
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.unitCost = unitCost;
        this.lineTotal = lineTotal;
        this.lineCost = lineCost;
        this.lineProfit = lineProfit;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public String getId() { return id; }
    public String getSaleId() { return saleId; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public double getQuantity() { return quantity; }
    public double getUnitPrice() { return unitPrice; }
    public double getUnitCost() { return unitCost; }
    public double getLineTotal() { return lineTotal; }
    public double getLineCost() { return lineCost; }
    public double getLineProfit() { return lineProfit; }
    public int getSyncStatus() { return syncStatus; }
}
