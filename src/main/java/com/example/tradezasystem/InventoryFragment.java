/*
 * Shows the shop's product list and lets users add, edit, delete and restock products. The view
 * model supplies the search-filtered product list as LiveData; each emission is cached here and
 * narrowed again locally by the selected stock chip (all, low, out) before it is handed to the
 * adapter. Search text goes to the view model, while chip taps only re-filter the cached list.
 * Add/edit and stock-adjust bottom sheets validate input, change ProductEntity objects and write
 * them back through the view model with a sync status (1 for created, 2 for updated). The session
 * role "CASHIER" hides or disables every write path.
 */
package com.example.tradezasystem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.ui.inventory.InventoryViewModel;
import com.example.tradezasystem.ui.inventory.ProductAdapter;
import com.example.tradezasystem.utils.SessionManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the adapter's click listener, so row taps for adjust, edit and delete all come back into
 * this fragment's bottom sheets and dialogs.
 */
public class InventoryFragment extends Fragment implements ProductAdapter.OnProductClickListener {

    /**
     * Inclusive upper bound for the low-stock chip: a stock of exactly 5 counts as low, 5.5 does
     * not.
     */
    private static final double LOW_STOCK_THRESHOLD = 5.0;

    private InventoryViewModel viewModel;
    private ProductAdapter adapter;
    private TextView textEmptyState;
    /**
     * Replaced whole on each LiveData emission and read only by applyFilters; it starts empty, so
     * a chip tap before the first emission shows the empty-state text.
     */
    private List<ProductEntity> allCurrentProducts = new ArrayList<>(); // CACHE FOR FILTERING

    // FILTER CONFIGURATION
    private int currentFilterMode = 0; // 0 = ALL, 1 = LOW, 2 = OUT

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_inventory);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setHasFixedSize(true);

        adapter = new ProductAdapter(this);
        recyclerView.setAdapter(adapter);

        textEmptyState = view.findViewById(R.id.text_empty_state);

        SearchView searchView = view.findViewById(R.id.search_view_inventory);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // viewModel is assigned further down in this method, but these callbacks only fire
                // once the user types, after onCreateView has returned.
                viewModel.setSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke updates the query; the view model's filtered list then emits
                // again, which re-runs the chip filter through the observer below.
                viewModel.setSearchQuery(newText);
                return true;
            }
        });

        // FILTER LOGIC SETUP
        Chip chipAll = view.findViewById(R.id.chip_filter_all);
        Chip chipLowStock = view.findViewById(R.id.chip_filter_low_stock);
        Chip chipOutOfStock = view.findViewById(R.id.chip_filter_out_of_stock);

        // Each chip only sets the mode and re-filters the cached list; no new query reaches the
        // view model.
        chipAll.setOnClickListener(v -> {
            currentFilterMode = 0;
            applyFilters();
        });
        chipLowStock.setOnClickListener(v -> {
            currentFilterMode = 1;
            applyFilters();
        });
        chipOutOfStock.setOnClickListener(v -> {
            currentFilterMode = 2;
            applyFilters();
        });

        MaterialButton btnAddProductTop = view.findViewById(R.id.btn_add_product_top);

        // Only the exact string "CASHIER" hides the add button; any other role, including null,
        // gets it.
        String role = SessionManager.getCurrentRole(requireContext());
        if ("CASHIER".equals(role)) {
            btnAddProductTop.setVisibility(View.GONE);
        } else {
            // Passing null puts the shared product sheet into create mode.
            btnAddProductTop.setOnClickListener(v -> showProductBottomSheet(null));
        }

        viewModel = new ViewModelProvider(this).get(InventoryViewModel.class);
        // Bound to the view lifecycle so updates stop when the view is destroyed; null emissions
        // are skipped and the previous cache stays in place.
        viewModel.getFilteredProducts().observe(getViewLifecycleOwner(), products -> {
            if (products != null) {
                allCurrentProducts = products; // Cache the database list
                applyFilters(); // Apply current tab filter
            }
        });

        return view;
    }

    // UI FILTER ENGINE
    private void applyFilters() {
        // Rebuilt from the cache on every call, so the chip filter always applies on top of the
        // latest search result.
        List<ProductEntity> filteredList = new ArrayList<>();

        for (ProductEntity p : allCurrentProducts) {
            if (currentFilterMode == 0) {
                filteredList.add(p);
            } else if (currentFilterMode == 1 && p.getStockQuantity() <= LOW_STOCK_THRESHOLD && p.getStockQuantity() > 0) {
                filteredList.add(p);
            } else if (currentFilterMode == 2 && p.getStockQuantity() <= 0) {
                filteredList.add(p);
            }
        }

        adapter.submitList(filteredList);

        // TOGGLE EMPTY STATE UI
        if (filteredList.isEmpty()) {
            textEmptyState.setVisibility(View.VISIBLE);
            // The empty message depends on the mode, so an empty low-stock view is not reported as
            // having no products at all.
            if (currentFilterMode == 1) textEmptyState.setText("No low stock items right now.");
            else if (currentFilterMode == 2) textEmptyState.setText("No out of stock items.");
            else textEmptyState.setText("No products available.");
        } else {
            textEmptyState.setVisibility(View.GONE);
        }
    }

    private void showProductBottomSheet(@Nullable ProductEntity existingProduct) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
        // Inflated with a null parent because the dialog provides its own container via
        // setContentView.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_product, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        if (bottomSheetDialog.getWindow() != null) {
            // Resize mode keeps the lower input fields and the save button above the soft
            // keyboard.
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView textTitle = bottomSheetView.findViewById(R.id.text_add_product_title);
        TextInputEditText editName = bottomSheetView.findViewById(R.id.edit_product_name);
        TextInputEditText editCategory = bottomSheetView.findViewById(R.id.edit_product_category);
        TextInputEditText editUnit = bottomSheetView.findViewById(R.id.edit_product_unit);
        MaterialSwitch switchFractional = bottomSheetView.findViewById(R.id.switch_allow_fractional);
        TextInputEditText editCostPrice = bottomSheetView.findViewById(R.id.edit_cost_price);
        TextInputEditText editSellingPrice = bottomSheetView.findViewById(R.id.edit_selling_price);
        TextInputEditText editStock = bottomSheetView.findViewById(R.id.edit_stock_quantity);
        MaterialButton btnSave = bottomSheetView.findViewById(R.id.btn_save_product);
        MaterialButton btnDelete = bottomSheetView.findViewById(R.id.btn_delete_product);

        // Populate fields if Editing
        if (existingProduct != null) {
            textTitle.setText("Edit Product");
            btnSave.setText("Update Product");
            btnDelete.setVisibility(View.VISIBLE);

            editName.setText(existingProduct.getName());
            editCategory.setText(existingProduct.getCategory());
            editUnit.setText(existingProduct.getUnit());
            switchFractional.setChecked(existingProduct.isAllowFractional());
            // Prices are shown as plain double strings, so 12 appears as "12.0".
            editCostPrice.setText(String.valueOf(existingProduct.getCostPrice()));
            editSellingPrice.setText(String.valueOf(existingProduct.getSellingPrice()));

            // UI formatting to strip .0 for whole numbers
            String formattedStock = (existingProduct.getStockQuantity() % 1 == 0)
                    ? String.valueOf((int) existingProduct.getStockQuantity())
                    : String.valueOf(existingProduct.getStockQuantity());
            // Whole stock values lose the ".0": 3.0 becomes "3", while 2.5 stays "2.5".
            editStock.setText(formattedStock);
        }

        // LOCK THE SHEET FOR CASHIERS
        String role = SessionManager.getCurrentRole(requireContext());
        // Runs after the edit-mode setup, so for cashiers it overrides "Edit Product" with
        // "Product Details" and hides the delete button made visible above, leaving a read-only
        // view.
        if ("CASHIER".equals(role)) {
            btnSave.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            editName.setEnabled(false);
            editCategory.setEnabled(false);
            editUnit.setEnabled(false);
            switchFractional.setEnabled(false);
            editCostPrice.setEnabled(false);
            editSellingPrice.setEnabled(false);
            editStock.setEnabled(false);
            textTitle.setText("Product Details");
        }

        // Delete function
        btnDelete.setOnClickListener(v -> {
            // The delete button is only made visible in edit mode, so existingProduct is non-null
            // whenever this listener can run.
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Delete Product")
                    .setMessage("Are you sure you want to completely remove " + existingProduct.getName() + " from your inventory?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete", (dialog, which) -> {
                        viewModel.delete(existingProduct);
                        Toast.makeText(requireContext(), "Product Deleted", Toast.LENGTH_SHORT).show();
                        // Closing the sheet after deletion keeps the user from editing a product
                        // that is no longer stored.
                        bottomSheetDialog.dismiss();
                    })
                    .show();
        });

        // Save/Update function
        btnSave.setOnClickListener(v -> {
            // Name is required; a blank category falls back to "General" and a blank unit to
            // "pcs".
            String name = editName.getText() != null ? editName.getText().toString().trim() : "";
            String category = editCategory.getText() != null && !editCategory.getText().toString().trim().isEmpty() ? editCategory.getText().toString().trim() : "General";
            String unit = editUnit.getText() != null && !editUnit.getText().toString().trim().isEmpty() ? editUnit.getText().toString().trim() : "pcs";

            boolean allowFractional = switchFractional.isChecked();

            String costPriceStr = editCostPrice.getText() != null ? editCostPrice.getText().toString().trim() : "";
            String sellingPriceStr = editSellingPrice.getText() != null ? editSellingPrice.getText().toString().trim() : "";
            String stockStr = editStock.getText() != null ? editStock.getText().toString().trim() : "";

            // Checks run in this order: required text, number parsing, the fractional rule, then
            // the sign. Any failure shows a toast and leaves the sheet open with its input.
            if (name.isEmpty() || costPriceStr.isEmpty() || sellingPriceStr.isEmpty() || stockStr.isEmpty()) {
                Toast.makeText(requireContext(), "Please fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                double costPrice = Double.parseDouble(costPriceStr);
                double sellingPrice = Double.parseDouble(sellingPriceStr);
                // A non-numeric entry throws here and is caught below. Example with fractions off:
                // "2.5" gives 2.5 % 1 = 0.5 and is rejected; "-3" passes the fractional check and
                // is then rejected as negative.
                double parsedStock = Double.parseDouble(stockStr);

                // ENFORCE FRACTIONAL RULE ON SAVE
                if (!allowFractional && (parsedStock % 1 != 0)) {
                    Toast.makeText(requireContext(), "Fractional quantities are disabled for this product. Use whole numbers.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (costPrice < 0 || sellingPrice < 0 || parsedStock < 0) {
                    Toast.makeText(requireContext(), "Prices and stock cannot be negative", Toast.LENGTH_SHORT).show();
                    return;
                }

                // One timestamp is used for both created and updated times of a new product, and
                // as the updated time on edit.
                long currentTime = System.currentTimeMillis();
                // New products belong to whichever shop the session currently holds.
                String activeShopId = SessionManager.getShopId(requireContext());

                // A new product gets a random UUID as its id and sync status 1.
                if (existingProduct == null) {
                    // Sync status 1: newly created
                    ProductEntity newProduct = new ProductEntity(
                            UUID.randomUUID().toString(), activeShopId, name,
                            category.isEmpty() ? "General" : category,
                            unit, allowFractional, costPrice, sellingPrice, parsedStock,
                            currentTime, currentTime, 1
                    );
                    viewModel.insert(newProduct);
                    Toast.makeText(requireContext(), "Product Added: " + name, Toast.LENGTH_SHORT).show();
                } else {
                    // UPDATE EXISTING (sync status 2: updated)
                    existingProduct.setName(name);
                    // Edits change the same entity object the adapter row came from, then persist
                    // it.
                    existingProduct.setCategory(category.isEmpty() ? "General" : category);
                    existingProduct.setUnit(unit);
                    existingProduct.setAllowFractional(allowFractional);
                    existingProduct.setCostPrice(costPrice);
                    existingProduct.setSellingPrice(sellingPrice);
                    existingProduct.setStockQuantity(parsedStock);
                    existingProduct.setUpdatedAt(currentTime);
                    // Status 2 marks the row as changed since creation; it applies to every edit,
                    // whatever its previous status.
                    existingProduct.setSyncStatus(2);

                    viewModel.update(existingProduct);
                    Toast.makeText(requireContext(), "Product Updated: " + name, Toast.LENGTH_SHORT).show();
                }

                // Reached only when parsing and every check succeed, so invalid input never closes
                // the sheet.
                bottomSheetDialog.dismiss();

            } catch (NumberFormatException e) {
                Toast.makeText(requireContext(), "Error saving: invalid numbers entered.", Toast.LENGTH_LONG).show();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Lets users add to or remove from one product's stock by an entered quantity, checked against
     * the product's fractional rule.
     */
    private void showAdjustStockBottomSheet(ProductEntity product) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_adjust_stock, null);
        dialog.setContentView(sheetView);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView textTitle = sheetView.findViewById(R.id.text_adjust_stock_title);
        TextView textCurrent = sheetView.findViewById(R.id.text_current_stock);
        TextInputEditText editQuantity = sheetView.findViewById(R.id.edit_adjust_quantity);
        MaterialButton btnRemove = sheetView.findViewById(R.id.btn_remove_stock);
        MaterialButton btnAdd = sheetView.findViewById(R.id.btn_add_stock);

        textTitle.setText(product.getName());

        // UI formatting to strip .0 for whole numbers
        String formattedStock = (product.getStockQuantity() % 1 == 0)
                ? String.valueOf((int) product.getStockQuantity())
                : String.valueOf(product.getStockQuantity());

        // The current stock uses the same whole-number formatting as the edit sheet, followed by
        // the product's unit.
        textCurrent.setText("Current Stock: " + formattedStock + " " + product.getUnit());

        // LOCK STOCK ADJUSTMENT FOR CASHIERS
        String role = SessionManager.getCurrentRole(requireContext());
        // Cashiers still see the sheet, but it returns before any listener is set, so no quantity
        // can be applied.
        if ("CASHIER".equals(role)) {
            btnRemove.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            editQuantity.setEnabled(false);
            textCurrent.setText("Stock adjustments require Admin access.");
            dialog.show();
            return;
        }

        // Removal checks the fractional rule, then positivity, then that stock suffices. Example:
        // stock 10, remove 3 gives 7; remove 12 is rejected; remove 10 is allowed and leaves 0,
        // which then shows under the out-of-stock chip.
        btnRemove.setOnClickListener(v -> {
            String qtyStr = editQuantity.getText() != null ? editQuantity.getText().toString().trim() : "";
            if (qtyStr.isEmpty()) {
                Toast.makeText(requireContext(), "Enter quantity", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                double qty = Double.parseDouble(qtyStr);

                if (!product.isAllowFractional() && qty % 1 != 0) {
                    Toast.makeText(requireContext(), "Fractions not allowed for this item", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (qty <= 0) {
                    Toast.makeText(requireContext(), "Quantity must be greater than 0", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (qty > product.getStockQuantity()) {
                    Toast.makeText(requireContext(), "Cannot remove more than current stock", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The product object is changed in place before update, so a later failure in
                // persistence would still leave the changed value on this object.
                product.setStockQuantity(product.getStockQuantity() - qty);
                product.setUpdatedAt(System.currentTimeMillis());
                product.setSyncStatus(2);
                viewModel.update(product);

                Toast.makeText(requireContext(), "Stock decreased", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (NumberFormatException e) {
                Toast.makeText(requireContext(), "Invalid number", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding has the same fractional and positivity checks but no upper limit.
        btnAdd.setOnClickListener(v -> {
            String qtyStr = editQuantity.getText() != null ? editQuantity.getText().toString().trim() : "";
            if (qtyStr.isEmpty()) {
                Toast.makeText(requireContext(), "Enter quantity", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                double qty = Double.parseDouble(qtyStr);

                if (!product.isAllowFractional() && qty % 1 != 0) {
                    Toast.makeText(requireContext(), "Fractions not allowed for this item", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (qty <= 0) {
                    Toast.makeText(requireContext(), "Quantity must be greater than 0", Toast.LENGTH_SHORT).show();
                    return;
                }

                product.setStockQuantity(product.getStockQuantity() + qty);
                product.setUpdatedAt(System.currentTimeMillis());
                product.setSyncStatus(2);
                // Any stock change is recorded as an update (status 2) with a fresh timestamp.
                viewModel.update(product);

                Toast.makeText(requireContext(), "Stock increased", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (NumberFormatException e) {
                Toast.makeText(requireContext(), "Invalid number", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    // --- ProductAdapter.OnProductClickListener Implementations ---
    @Override
    public void onAdjustStockClick(ProductEntity product) {
        // Row taps go straight to the sheets; role checks happen inside them.
        showAdjustStockBottomSheet(product);
    }

    @Override
    public void onEditClick(ProductEntity product) {
        // Passing the row's product opens the shared sheet in edit mode.
        showProductBottomSheet(product);
    }

    /**
     * Row-level delete repeats the cashier check because, unlike the edit sheet, no hidden button
     * stands in front of this path.
     */
    @Override
    public void onDeleteClick(ProductEntity product) {
        // Double check role before allowing a destructive delete action
        String role = SessionManager.getCurrentRole(requireContext());
        if ("CASHIER".equals(role)) {
            Toast.makeText(requireContext(), "Admin PIN required to delete products.", Toast.LENGTH_SHORT).show();
            return;
        }

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Delete Product")
                .setMessage("Are you sure you want to remove " + product.getName() + " from your inventory?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", (dialog, which) -> {
                    // No sheet is open on this path, so only the confirmation dialog closes after
                    // deletion.
                    viewModel.delete(product);
                    Toast.makeText(requireContext(), "Product Deleted", Toast.LENGTH_SHORT).show();
                })
                .show();
    }
}
