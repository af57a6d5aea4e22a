/*
 * Backs the inventory screen with the session shop's products, filtered by a search string the
 * way the point of sale filters them, and passes adds, edits and deletes to ProductRepository,
 * which writes them off the main thread.
 */
package com.example.tradezasystem.ui.inventory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.repository.ProductRepository;
import com.example.tradezasystem.utils.SessionManager;

import java.util.List;

public class InventoryViewModel extends AndroidViewModel {

    private final ProductRepository productRepository;
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>("");
    private final LiveData<List<ProductEntity>> filteredProducts;

    public InventoryViewModel(@NonNull Application application) {
        super(application);
        productRepository = new ProductRepository(application, SessionManager.getShopId(application));
        // A blank query lists every product; any other is trimmed and matched against names.
        filteredProducts = Transformations.switchMap(searchQuery, query ->
                query == null || query.trim().isEmpty()
                        ? productRepository.getAllProducts()
                        : productRepository.searchProducts(query.trim()));
    }

    public LiveData<List<ProductEntity>> getFilteredProducts() { return filteredProducts; }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public void insert(ProductEntity product) {
        productRepository.insert(product);
    }

    public void update(ProductEntity product) {
        productRepository.update(product);
    }

    public void delete(ProductEntity product) {
        productRepository.delete(product);
    }
}
