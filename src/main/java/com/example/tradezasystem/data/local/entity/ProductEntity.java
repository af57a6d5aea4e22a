/*
 * One row of the products table: a shop's product with its unit, prices and stock. The columns
 * match what TradezaDatabase's migrations leave at version 10, so a migrated database passes
 * Room's schema check. Stock is a double because a product may be sold in fractions of its unit.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "products")
public class ProductEntity {
    @PrimaryKey
    @NonNull
    private String id;
    private String shopId;
    private String name;
    private String category;
    private String unit;
    /** Whether the product may be sold and stocked in fractions of its unit, such as 0.25 kg. */
    private boolean allowFractional;
    private double costPrice;
    private double sellingPrice;
    private double stockQuantity;
    private long createdAt;
    private long updatedAt;
    /** 1 created, 2 updated since the last sync, 0 synced. */
    private int syncStatus;

    public ProductEntity(@NonNull String id, String shopId, String name, String category, String unit,
                         boolean allowFractional, double costPrice, double sellingPrice,
                         double stockQuantity, long createdAt, long updatedAt, int syncStatus) {
        this.id = id;
        this.shopId = shopId;
        this.name = name;
        this.category = category;
        this.unit = unit;
        this.allowFractional = allowFractional;
        this.costPrice = costPrice;
        this.sellingPrice = sellingPrice;
        this.stockQuantity = stockQuantity;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.syncStatus = syncStatus;
    }

    @NonNull
    public String getId() { return id; }
    public String getShopId() { return shopId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public boolean isAllowFractional() { return allowFractional; }
    public void setAllowFractional(boolean allowFractional) { this.allowFractional = allowFractional; }
    public double getCostPrice() { return costPrice; }
    public void setCostPrice(double costPrice) { this.costPrice = costPrice; }
    public double getSellingPrice() { return sellingPrice; }
    public void setSellingPrice(double sellingPrice) { this.sellingPrice = sellingPrice; }
    public double getStockQuantity() { return stockQuantity; }
    public void setStockQuantity(double stockQuantity) { this.stockQuantity = stockQuantity; }
    public long getCreatedAt() { return createdAt; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public int getSyncStatus() { return syncStatus; }
    public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }
}
