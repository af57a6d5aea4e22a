/*
 * A row of SaleItemDao.getTopSellingProducts: a product's name and the quantity of it sold.
 */
package com.example.tradezasystem.data.local.model;

public class TopSellerInfo {
    private final String productName;
    private final double totalQuantitySold;

    public TopSellerInfo(String productName, double totalQuantitySold) {
        this.productName = productName;
        this.totalQuantitySold = totalQuantitySold;
    }

    public String getProductName() { return productName; }
    public double getTotalQuantitySold() { return totalQuantitySold; }
}
