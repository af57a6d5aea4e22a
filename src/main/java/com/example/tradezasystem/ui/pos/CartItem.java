/*
 * One line of the point-of-sale cart: a product and how much of it is being sold, which may be a
 * fraction for products sold by weight or volume. The line's money follows from the product's
 * prices.
 */
package com.example.tradezasystem.ui.pos;

import com.example.tradezasystem.data.local.entity.ProductEntity;

public class CartItem {
    private final ProductEntity product;
    private double quantity;

    public CartItem(ProductEntity product, double quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public ProductEntity getProduct() { return product; }
    public double getQuantity() { return quantity; }
    public void setQuantity(double quantity) { this.quantity = quantity; }

    public void increaseQuantity() { quantity += 1; }
    public void decreaseQuantity() { quantity -= 1; }

    public double getLineTotal() { return quantity * product.getSellingPrice(); }
    public double getLineCost() { return quantity * product.getCostPrice(); }
    public double getLineProfit() { return getLineTotal() - getLineCost(); }
}
