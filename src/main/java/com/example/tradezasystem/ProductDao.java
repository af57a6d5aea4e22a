/*
 * Declares insert, update and delete for `Product` records, plus an observable list of all
 * products.
 */
package com.example.tradezasystem;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ProductDao {
    void insert(Product product);

    void update(Product product);

    void delete(Product product);

    LiveData<List<Product>> getAllProducts();
}
