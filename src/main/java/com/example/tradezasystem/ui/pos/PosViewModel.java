/*
 * Backs the point-of-sale screen with LiveData for a product list filtered by a search string, the
 * shop's customers, an in-memory cart and today's revenue. Each cart method copies the current
 * list, changes the matching item and publishes the copy back. Any stock problem is reported
 * through the shared checkout status instead of an exception. checkout turns the cart into one
 * sale record plus one line record per item and hands them to the sale repository, whose callbacks
 * clear the cart and report the result. The shop id is read once from the session and scopes every
 * repository and query.
 */
package com.example.tradezasystem.ui.pos;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.dao.CustomerDao;
import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.repository.ProductRepository;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.utils.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class PosViewModel extends AndroidViewModel {

    private final ProductRepository productRepository;
    private final SaleRepository saleRepository;
    private final CustomerDao customerDao;
    /**
     * Read once in the constructor, and every query, new customer and new sale is tied to this id,
     * so a different shop needs a new ViewModel.
     */
    private final String shopId;

    // Filtered product list
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>("");
    /**
     * Rebuilt from the repository each time searchQuery changes; switchMap drops the previous
     * source, so only the latest query's results reach observers.
     */
    private final LiveData<List<ProductEntity>> filteredProducts;

    // Customer list
    private final LiveData<List<CustomerEntity>> allCustomers;

    // Cart state
    private final MutableLiveData<List<CartItem>> cartItems = new MutableLiveData<>(new ArrayList<>());

    // Checkout status (success/error)
    private final MutableLiveData<String> checkoutStatus = new MutableLiveData<>();

    // Revenue since midnight today
    private final LiveData<Double> todayRevenue;

    public PosViewModel(@NonNull Application application) {
        super(application);
        shopId = SessionManager.getShopId(application);
        productRepository = new ProductRepository(application, shopId);
        saleRepository = new SaleRepository(application, shopId);
        customerDao = TradezaDatabase.getDatabase(application).customerDao();
        allCustomers = customerDao.getCustomersForShop(shopId);

        // Compute today revenue from midnight
        Calendar start = Calendar.getInstance();
        // Zeroing hour, minute, second and millisecond in the device time zone gives local
        // midnight; e.g. at 14:25:10.300 the result is 00:00:00.000 of the same day.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long startOfDay = start.getTimeInMillis();
        // The start of day is fixed when the ViewModel is built, so this query keeps the same
        // lower bound for the ViewModel's lifetime.
        todayRevenue = saleRepository.getRevenueSince(startOfDay);

        // Live filtered product list based on search query
        filteredProducts = Transformations.switchMap(searchQuery, query -> {
            // Null, empty or whitespace-only queries show every product; otherwise the query is
            // trimmed, so " milk " searches for "milk".
            if (query == null || query.trim().isEmpty()) {
                return productRepository.getAllProducts();
            } else {
                return productRepository.searchProducts(query.trim());
            }
        });
    }

    // Getters
    public LiveData<List<ProductEntity>> getFilteredProducts() { return filteredProducts; }
    public LiveData<List<CustomerEntity>> getAllCustomers() { return allCustomers; }
    public LiveData<List<CartItem>> getCartItems() { return cartItems; }
    public LiveData<String> getCheckoutStatus() { return checkoutStatus; }
    public LiveData<Double> getTodayRevenue() { return todayRevenue; }

    // Search setter
    public void setSearchQuery(String query) {
        // setValue must run on the main thread; the switchMap in the constructor then swaps in the
        // new product query.
        searchQuery.setValue(query);
    }

    public void addCustomer(String name, String phone) {
        // The insert runs on the shared database write executor, so the caller returns before the
        // row is saved; the id is a fresh random UUID and the timestamp is the current time.
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            CustomerEntity customer = new CustomerEntity(
                    UUID.randomUUID().toString(),
                    shopId,
                    name,
                    phone,
                    0.0,
                    System.currentTimeMillis(),
                    1
            );
            customerDao.insertCustomer(customer);
        });
    }

    // Add product to cart
    public void addToCart(ProductEntity product) {
        // A plain tap adds one whole unit and goes through the same stock checks as fractional
        // quantities.
        addFractionalToCart(product, 1.0);
    }

    public void addFractionalToCart(ProductEntity product, double quantityToAdd) {
        // First guard: the requested amount alone must fit the stock of the product passed in,
        // before the cart is looked at.
        if (product.getStockQuantity() < quantityToAdd) {
            checkoutStatus.setValue("Insufficient stock available");
            return;
        }

        // Works on a copy so setValue hands observers a new list instance; the CartItem objects
        // inside are shared with the old list and are changed in place.
        List<CartItem> currentList = cartItems.getValue() != null ?
                new ArrayList<>(cartItems.getValue()) : new ArrayList<>();

        boolean found = false;
        for (CartItem item : currentList) {
            if (item.getProduct().getId().equals(product.getId())) {
                // For an existing line, the combined quantity must stay within stock; e.g. stock
                // 5, cart 4.5, adding 1.0 gives 5.5, so the cart is left unchanged and an error
                // status is set.
                if (item.getQuantity() + quantityToAdd <= product.getStockQuantity()) {
                    item.setQuantity(item.getQuantity() + quantityToAdd);
                    found = true;
                } else {
                    checkoutStatus.setValue("Cannot exceed available stock");
                    return;
                }
                break;
            }
        }
        // No line for this product id yet, so a new one starts at the requested quantity.
        if (!found) {
            currentList.add(new CartItem(product, quantityToAdd));
        }
        cartItems.setValue(currentList);
    }

    // Increase quantity of a cart item
    public void increaseQuantity(CartItem item) {
        List<CartItem> currentList = cartItems.getValue() != null ?
                new ArrayList<>(cartItems.getValue()) : new ArrayList<>();
        for (CartItem ci : currentList) {
            if (ci.getProduct().getId().equals(item.getProduct().getId())) {
                // Checked against the stock of the product held in the cart line; at the limit the
                // list is still republished unchanged along with the error.
                if (ci.getQuantity() + 1.0 <= ci.getProduct().getStockQuantity()) {
                    ci.increaseQuantity();
                } else {
                    checkoutStatus.setValue("Cannot exceed available stock");
                }
                break;
            }
        }
        cartItems.setValue(currentList);
    }

    public void decreaseQuantity(CartItem item) {
        List<CartItem> currentList = cartItems.getValue() != null ?
                new ArrayList<>(cartItems.getValue()) : new ArrayList<>();
        CartItem toRemove = null;
        for (CartItem ci : currentList) {
            if (ci.getProduct().getId().equals(item.getProduct().getId())) {
                // Lines at 1 or below are removed rather than decreased, so a fractional line such
                // as 0.5 goes away on one tap.
                if (ci.getQuantity() > 1) {
                    ci.decreaseQuantity();
                } else {
                    toRemove = ci;
                }
                break;
            }
        }
        // Removal happens after the loop so the list is not modified while it is being iterated.
        if (toRemove != null) {
            currentList.remove(toRemove);
        }
        cartItems.setValue(currentList);
    }

    public void setCustomCartQuantity(CartItem item, double quantity) {
        List<CartItem> currentList = cartItems.getValue() != null ?
                new ArrayList<>(cartItems.getValue()) : new ArrayList<>();
        for (CartItem ci : currentList) {
            if (ci.getProduct().getId().equals(item.getProduct().getId())) {
                // The new quantity replaces the old one when it is at most the line's stock; above
                // that, the line keeps its quantity and an error status is set.
                if (quantity <= ci.getProduct().getStockQuantity()) {
                    ci.setQuantity(quantity);
                } else {
                    checkoutStatus.setValue("Cannot exceed available stock");
                }
                break;
            }
        }
        cartItems.setValue(currentList);
    }

    public void removeItem(CartItem item) {
        List<CartItem> currentList = cartItems.getValue() != null ?
                new ArrayList<>(cartItems.getValue()) : new ArrayList<>();
        // Matches by product id, so every line for that product is removed; an id not in the cart
        // leaves the list as is, though it is still republished.
        currentList.removeIf(ci -> ci.getProduct().getId().equals(item.getProduct().getId()));
        cartItems.setValue(currentList);
    }

    /**
     * Computed on demand from the current cart value rather than observed, so callers re-read it
     * after cart changes; a null or empty cart gives 0.
     */
    public double getCartTotal() {
        List<CartItem> currentList = cartItems.getValue();
        if (currentList == null) return 0;
        double total = 0;
        for (CartItem ci : currentList) {
            total += ci.getLineTotal();
        }
        return total;
    }

    // Execute checkout
    public void checkout(String paymentMethod, String customerId) {
        // Reads the cart value directly and sets status with setValue, so checkout must be called
        // on the main thread like the other cart methods.
        List<CartItem> currentCart = cartItems.getValue();
        if (currentCart == null || currentCart.isEmpty()) {
            checkoutStatus.setValue("Cart is empty");
            return;
        }

        double totalRevenue = 0;
        double totalCogs = 0;
        List<SaleItemEntity> saleItems = new ArrayList<>();
        // Every line record carries this sale id, which links it to the one SaleEntity built after
        // the loop.
        String saleId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();

        for (CartItem item : currentCart) {
            // Check stock availability first (in memory)
            if (item.getQuantity() > item.getProduct().getStockQuantity()) {
                // One short line aborts the whole checkout before anything is saved; sums and
                // records built for earlier lines are discarded.
                checkoutStatus.setValue("Insufficient stock for " + item.getProduct().getName());
                return;
            }
            double lineTotal = item.getLineTotal();
            double lineCost = item.getLineCost();
            double lineProfit = item.getLineProfit();

            totalRevenue += lineTotal;
            totalCogs += lineCost;

            SaleItemEntity saleItem = new SaleItemEntity(
                    UUID.randomUUID().toString(),
                    saleId,
                    item.getProduct().getId(),
                    item.getProduct().getName(),
                    item.getQuantity(),
                    item.getProduct().getSellingPrice(),
                    item.getProduct().getCostPrice(),
                    lineTotal,
                    lineCost,
                    lineProfit,
                    1
            );
            saleItems.add(saleItem);
        }

        // E.g. two lines with totals 6000 and 4000 and costs 4500 and 2500 give revenue 10000,
        // cost 7000 and gross profit 3000.
        double grossProfit = totalRevenue - totalCogs;
        SaleEntity sale = new SaleEntity(
                saleId,
                shopId,
                totalRevenue,
                totalCogs,
                grossProfit,
                now,
                paymentMethod,
                customerId,
                1
        );

        // Use repository complete sale to save in database
        saleRepository.completeSale(sale, saleItems, () -> {
            // Success callback
            cartItems.postValue(new ArrayList<>());
            // postValue may be called from any thread; the cart is cleared only on success, so
            // after a failed save the cart is still there for another attempt.
            checkoutStatus.postValue("SUCCESS");
        }, () -> {
            // Failure callback
            checkoutStatus.postValue("Checkout failed. Please try again.");
        });
    }
}
