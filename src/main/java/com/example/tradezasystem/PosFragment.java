/*
 * Runs the point-of-sale screen. Products from the view model's filtered list fill a two-column
 * grid, the search box feeds that filter, and tapping a product adds it to the cart, either
 * directly or through a quantity sheet for fractional items. Observers on the cart, today's
 * revenue and the checkout status keep the summary card up to date. A cart bottom sheet lets the
 * user pick a payment method and charge. `activeCartDialog` and `selectedCreditCustomer` are
 * shared between the cart sheet, the customer picker and the checkout observer, so a credit sale
 * needs a customer to be picked before Charge is tapped.
 */
package com.example.tradezasystem;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.ui.pos.CartAdapter;
import com.example.tradezasystem.ui.pos.CartItem;
import com.example.tradezasystem.ui.pos.CustomerAdapter;
import com.example.tradezasystem.ui.pos.PosAdapter;
import com.example.tradezasystem.ui.pos.PosViewModel;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.TradezaSyncManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for both product taps in the grid and per-row actions in the cart list,
 * forwarding each one to the shared view model.
 */
public class PosFragment extends Fragment implements PosAdapter.OnPosProductClickListener, CartAdapter.CartActionListener {

    private PosViewModel viewModel;
    private PosAdapter productAdapter;
    /**
     * Created again each time the cart sheet opens and bound to that sheet's list, so it is null
     * until the first time the sheet is shown.
     */
    private CartAdapter cartAdapter;

    // UI Elements
    private TextView textShopName;
    private TextView textAvatarInitials;
    private TextView textCartCount;
    private TextView textCartTotal;
    private TextView textTodaysRevenue;
    private MaterialButton btnViewCart;
    private View cardCartSummary;

    /**
     * Holds the most recently opened cart sheet. It is dismissed when the cart becomes empty or a
     * checkout succeeds, and it is replaced on every open.
     */
    private BottomSheetDialog activeCartDialog;
    /**
     * Customer that a credit sale will be charged to. The customer picker sets it. It is cleared
     * when the cart sheet opens and after a successful sale, so a selection never carries over
     * into the next sale.
     */
    private CustomerEntity selectedCreditCustomer = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos, container, false);

        // Scoped to this fragment, so the grid, the cart sheet and the customer picker all read
        // and change the same cart.
        viewModel = new ViewModelProvider(this).get(PosViewModel.class);

        // 1. Initialize UI
        textShopName = view.findViewById(R.id.text_pos_shop_name);
        textAvatarInitials = view.findViewById(R.id.text_pos_avatar);

        // --- Display Last Synced Timestamp ---
        LinearLayout btnSync = view.findViewById(R.id.btn_pos_sync);
        // The sync control may be missing from the layout. When it is present, the last-sync text
        // goes into its second child.
        if (btnSync != null) {
            TextView txtSync = (TextView) btnSync.getChildAt(1);
            txtSync.setText(TradezaSyncManager.getFormattedLastSync(requireContext()));
        }

        String shopName = SessionManager.getShopName(requireContext());
        textShopName.setText(shopName);
        // Initials are set only for a non-empty name, because `charAt(0)` would throw on an empty
        // string.
        if (shopName != null && !shopName.isEmpty()) {
            textAvatarInitials.setText(String.valueOf(shopName.charAt(0)).toUpperCase());
        }

        RecyclerView recyclerProducts = view.findViewById(R.id.recycler_view_pos_products);
        recyclerProducts.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // The adapter reports taps back through `onPosProductClick`.
        productAdapter = new PosAdapter(this);
        recyclerProducts.setAdapter(productAdapter);

        textCartCount = view.findViewById(R.id.text_cart_item_count);
        textCartTotal = view.findViewById(R.id.text_cart_summary_total);
        textTodaysRevenue = view.findViewById(R.id.text_pos_todays_revenue);
        btnViewCart = view.findViewById(R.id.btn_view_cart_checkout);
        cardCartSummary = view.findViewById(R.id.card_cart_summary);

        btnViewCart.setOnClickListener(v -> showCartBottomSheet());

        // 2. Search Logic
        SearchView searchView = view.findViewById(R.id.search_view_pos);
        // Both submitting and every keystroke update the query, so the grid filters live as the
        // user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.setSearchQuery(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setSearchQuery(newText);
                return true;
            }
        });

        // 3. Bind Products
        viewModel.getFilteredProducts().observe(getViewLifecycleOwner(), products -> {
            productAdapter.submitList(products);
        });

        // 4. Bind Today's Revenue
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        viewModel.getTodayRevenue().observe(getViewLifecycleOwner(), rev -> {
            // A null revenue value is shown as zero, for example "UGX 0 sold".
            double amount = rev != null ? rev : 0.0;
            textTodaysRevenue.setText("UGX " + formatter.format(amount) + " sold");
        });

        // 5. Bind Cart Summary
        viewModel.getCartItems().observe(getViewLifecycleOwner(), cartItems -> {
            // Quantities are summed as doubles because fractional items can hold values such as
            // 0.25.
            double totalItems = 0;
            for (CartItem item : cartItems) totalItems += item.getQuantity();

            // Whole totals drop the decimal part, so 3.0 shows as "3 items" while 2.5 shows as
            // "2.5 items".
            String displayQty = (totalItems % 1 == 0) ? String.valueOf((int) totalItems) : String.valueOf(totalItems);
            textCartCount.setText(displayQty + " items");
            // The money total comes from the view model rather than being summed here, so prices
            // are worked out in one place.
            textCartTotal.setText("UGX " + formatter.format(viewModel.getCartTotal()));

            // An empty cart hides the summary card and also closes any open cart sheet, so the
            // user is never left on a checkout view with nothing in it.
            if (totalItems > 0) {
                cardCartSummary.setVisibility(View.VISIBLE);
            } else {
                cardCartSummary.setVisibility(View.GONE);
                if (activeCartDialog != null && activeCartDialog.isShowing()) {
                    activeCartDialog.dismiss();
                }
            }
        });

        // 6. Bind Checkout Result
        viewModel.getCheckoutStatus().observe(getViewLifecycleOwner(), status -> {
            // Null statuses are ignored. "SUCCESS" closes the cart sheet and clears the chosen
            // credit customer, and any other string is shown as an error message.
            if (status != null) {
                if (status.equals("SUCCESS")) {
                    Toast.makeText(requireContext(), "Sale Completed!", Toast.LENGTH_SHORT).show();
                    if (activeCartDialog != null) activeCartDialog.dismiss();
                    selectedCreditCustomer = null;
                } else {
                    Toast.makeText(requireContext(), status, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Builds a new cart sheet on every call. It wires the payment chips, the live cart list and
     * totals, customer selection for credit, and the Charge button, which picks the checkout call
     * based on the checked chip.
     */
    private void showCartBottomSheet() {
        activeCartDialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_cart, null);
        activeCartDialog.setContentView(sheetView);

        // Reset so a customer chosen in an earlier sheet cannot be charged without being selected
        // again here.
        selectedCreditCustomer = null;

        RecyclerView recyclerCart = sheetView.findViewById(R.id.recycler_view_cart);
        recyclerCart.setLayoutManager(new LinearLayoutManager(requireContext()));
        cartAdapter = new CartAdapter(this);
        recyclerCart.setAdapter(cartAdapter);

        TextView textTotal = sheetView.findViewById(R.id.text_cart_total_amount);
        ChipGroup chipGroup = sheetView.findViewById(R.id.chip_group_payment);
        Chip chipCash = sheetView.findViewById(R.id.chip_pay_cash);
        Chip chipMomo = sheetView.findViewById(R.id.chip_pay_momo);
        Chip chipCard = sheetView.findViewById(R.id.chip_pay_card);
        Chip chipCredit = sheetView.findViewById(R.id.chip_pay_credit);

        // No payment method is preselected, and the Charge button stays hidden until a chip is
        // tapped, so a checkout always has a method.
        chipGroup.clearCheck();

        View labelCustomer = sheetView.findViewById(R.id.text_cart_customer_label);
        View cardCustomerSelect = sheetView.findViewById(R.id.card_cart_customer_select);
        View btnNewCustomer = sheetView.findViewById(R.id.btn_cart_new_customer);
        View cardNewBalance = sheetView.findViewById(R.id.card_cart_new_balance);
        TextView textCustomerName = sheetView.findViewById(R.id.text_cart_selected_customer);
        TextView textCustomerPhone = sheetView.findViewById(R.id.text_cart_selected_phone);
        TextView textCustomerDebt = sheetView.findViewById(R.id.text_cart_customer_debt);
        TextView textNewBalance = sheetView.findViewById(R.id.text_cart_new_balance);
        MaterialButton btnCharge = sheetView.findViewById(R.id.btn_charge_final);

        // INITIAL STATE: Hide the button until a payment chip is selected
        btnCharge.setVisibility(View.GONE);

        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());

        // One listener serves all four chips. Credit shows the customer controls, hides the item
        // list and shows the new-balance card only if a customer is already chosen. The other
        // methods hide the customer controls and put the current total into the button label.
        View.OnClickListener paymentListener = v -> {
            boolean isCredit = v.getId() == R.id.chip_pay_credit;

            labelCustomer.setVisibility(isCredit ? View.VISIBLE : View.GONE);
            cardCustomerSelect.setVisibility(isCredit ? View.VISIBLE : View.GONE);
            btnNewCustomer.setVisibility(isCredit ? View.VISIBLE : View.GONE);

            btnCharge.setVisibility(View.VISIBLE); // Show when a chip is clicked

            if (isCredit) {
                btnCharge.setText("Record on credit");
                recyclerCart.setVisibility(View.GONE); // Hide items while recording on credit
                cardNewBalance.setVisibility(selectedCreditCustomer == null ? View.GONE : View.VISIBLE);
            } else {
                btnCharge.setText("Charge " + textTotal.getText().toString());
                cardNewBalance.setVisibility(View.GONE);
                recyclerCart.setVisibility(View.VISIBLE);
            }
        };

        chipCash.setOnClickListener(paymentListener);
        chipMomo.setOnClickListener(paymentListener);
        chipCard.setOnClickListener(paymentListener);
        chipCredit.setOnClickListener(paymentListener);

        // Keeps this sheet's list, total and button label in step with cart changes made from the
        // rows. In credit mode with a customer chosen, it also recomputes the projected balance: a
        // debt of 10,000 plus a cart of 5,000 shows 15,000. It is removed when this sheet closes.
        Observer<List<CartItem>> cartObserver = items -> {
            cartAdapter.submitList(items);
            double total = viewModel.getCartTotal();
            textTotal.setText("UGX " + formatter.format(total));

            if (!chipCredit.isChecked()) {
                btnCharge.setText("Charge UGX " + formatter.format(total));
            } else if (selectedCreditCustomer != null) {
                double newBal = selectedCreditCustomer.getTotalDebt() + total;
                textNewBalance.setText("New balance after this sale: UGX " + formatter.format(newBal));
            }
        };
        viewModel.getCartItems().observe(getViewLifecycleOwner(), cartObserver);
        activeCartDialog.setOnDismissListener(d -> viewModel.getCartItems().removeObserver(cartObserver));

        // The checkout call is chosen from the checked chip, and each method passes its own label
        // string. Only credit passes a customer id, and it refuses to proceed until a customer is
        // selected.
        btnCharge.setOnClickListener(v -> {
            if (chipCash.isChecked()) viewModel.checkout("Cash", null);
            else if (chipMomo.isChecked()) viewModel.checkout("Mobile Money", null);
            else if (chipCard.isChecked()) viewModel.checkout("Card", null);
            else if (chipCredit.isChecked()) {
                if (selectedCreditCustomer == null) {
                    Toast.makeText(requireContext(), "Please select a customer first", Toast.LENGTH_SHORT).show();
                } else {
                    viewModel.checkout("Credit", selectedCreditCustomer.getId());
                }
            }
        });

        // The picker receives this sheet's views so it can fill in the chosen customer's details
        // directly.
        cardCustomerSelect.setOnClickListener(v -> showCustomerSelectionDialog(textCustomerName, textCustomerPhone, textCustomerDebt, textNewBalance, cardNewBalance));
        // A new customer is only saved here. It is not selected automatically, so the user still
        // has to choose them through the picker.
        btnNewCustomer.setOnClickListener(v -> showAddCustomerDialog());

        activeCartDialog.show();
    }

    /**
     * Opens a customer list. Tapping an entry stores it as the credit customer, fills the cart
     * sheet's name, phone and debt fields, and shows the projected balance using the cart total at
     * that moment. It then closes itself.
     */
    private void showCustomerSelectionDialog(TextView name, TextView phone, TextView debt, TextView newBalance, View cardNewBalance) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_customers, null);
        dialog.setContentView(sheetView);

        RecyclerView recyclerCustomers = sheetView.findViewById(R.id.recycler_view_customers);
        recyclerCustomers.setLayoutManager(new LinearLayoutManager(requireContext()));
        TextView textEmpty = sheetView.findViewById(R.id.text_empty_customers);
        // The list's own add button is hidden; new customers are added from the cart sheet
        // instead.
        sheetView.findViewById(R.id.btn_add_customer).setVisibility(View.GONE);

        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());

        CustomerAdapter adapter = new CustomerAdapter(new CustomerAdapter.OnCustomerClickListener() {
            @Override
            public void onCustomerClick(CustomerEntity customer) {
                selectedCreditCustomer = customer;
                name.setText(customer.getName());
                phone.setText(customer.getPhone() != null ? customer.getPhone() : "No phone");
                debt.setText("Owes " + formatter.format(customer.getTotalDebt()));
                double newBal = customer.getTotalDebt() + viewModel.getCartTotal();
                newBalance.setText("New balance after this sale: UGX " + formatter.format(newBal));
                cardNewBalance.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
            @Override
            public void onRecordPaymentClick(CustomerEntity customer) { /* Not used in POS */ }
        });

        recyclerCustomers.setAdapter(adapter);
        // Removed when the picker closes, so a closed picker keeps no observer.
        Observer<List<CustomerEntity>> customersObserver = customers -> {
            adapter.submitList(customers);
            // A null or empty list shows the empty message in place of the list.
            if (customers == null || customers.isEmpty()) {
                textEmpty.setVisibility(View.VISIBLE);
                recyclerCustomers.setVisibility(View.GONE);
            } else {
                textEmpty.setVisibility(View.GONE);
                recyclerCustomers.setVisibility(View.VISIBLE);
            }
        };
        viewModel.getAllCustomers().observe(getViewLifecycleOwner(), customersObserver);
        dialog.setOnDismissListener(d -> viewModel.getAllCustomers().removeObserver(customersObserver));

        dialog.show();
    }

    /**
     * Collects a name and phone number and saves a customer through the view model. The name is
     * trimmed and required, while the phone may be left empty.
     */
    private void showAddCustomerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_customer, null);
        TextInputEditText editName = view.findViewById(R.id.edit_customer_name);
        TextInputEditText editPhone = view.findViewById(R.id.edit_customer_phone);

        new MaterialAlertDialogBuilder(requireContext())
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save", (dialog, which) -> {
                    // A null text buffer is treated as an empty entry, which then fails the
                    // required-name check.
                    String name = editName.getText() != null ? editName.getText().toString().trim() : "";
                    String phone = editPhone.getText() != null ? editPhone.getText().toString().trim() : "";
                    if (!name.isEmpty()) {
                        // Call ViewModel just to save the customer
                        viewModel.addCustomer(name, phone);
                        Toast.makeText(requireContext(), "Customer added. Please select them from the Credit menu.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(requireContext(), "Name is required", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Lets the user set the amount of a fractional product in one of two modes. The first view
     * flipper child takes a quantity directly, and the second takes a cash amount and converts it
     * to a quantity. The result is checked against stock before it is added to the cart.
     */
    private void showFractionalInputBottomSheet(ProductEntity product) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_fractional_input, null);
        dialog.setContentView(sheetView);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView textTitle = sheetView.findViewById(R.id.text_fractional_title);
        TextView textPrice = sheetView.findViewById(R.id.text_fractional_price);
        TabLayout tabLayout = sheetView.findViewById(R.id.tab_fractional_mode);
        ViewFlipper viewFlipper = sheetView.findViewById(R.id.view_flipper_fractional);

        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        textTitle.setText(product.getName());
        textPrice.setText("UGX " + formatter.format(product.getSellingPrice()) + " / " + product.getUnit());

        TextInputEditText editQty = sheetView.findViewById(R.id.edit_fractional_qty);
        View btn1_4 = sheetView.findViewById(R.id.btn_frac_quarter);
        View btn1_2 = sheetView.findViewById(R.id.btn_frac_half);
        View btn3_4 = sheetView.findViewById(R.id.btn_frac_three_quarter);
        View btn1 = sheetView.findViewById(R.id.btn_frac_one);

        // Preset buttons only fill the quantity field; nothing is added until the add button is
        // tapped.
        btn1_4.setOnClickListener(v -> editQty.setText("0.25"));
        btn1_2.setOnClickListener(v -> editQty.setText("0.5"));
        btn3_4.setOnClickListener(v -> editQty.setText("0.75"));
        btn1.setOnClickListener(v -> editQty.setText("1.0"));

        TextInputEditText editCash = sheetView.findViewById(R.id.edit_fractional_cash);
        TextView textCalculatedQty = sheetView.findViewById(R.id.text_calculated_qty);

        editCash.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live preview of the cash mode. The cash is divided by the selling price and
                // rounded to 3 places, half up, so 5000 cash at 3000 per unit gives 1.6666… and
                // shows 1.667. Empty or unparsable input shows 0.00.
                if (s != null && !s.toString().isEmpty()) {
                    try {
                        double cashInput = Double.parseDouble(s.toString());
                        double qty = cashInput / product.getSellingPrice();

                        // `BigDecimal(double)` takes the exact binary value of the quotient, and
                        // `setScale` then rounds that value.
                        BigDecimal bdQty = new BigDecimal(qty);
                        bdQty = bdQty.setScale(3, RoundingMode.HALF_UP);

                        textCalculatedQty.setText("Calculates to: " + bdQty.toString() + " " + product.getUnit());
                    } catch (NumberFormatException e) {
                        textCalculatedQty.setText("Calculates to: 0.00 " + product.getUnit());
                    }
                } else {
                    textCalculatedQty.setText("Calculates to: 0.00 " + product.getUnit());
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The tab position picks the flipper child, so tab order must match the order of the
            // flipper's children.
            @Override public void onTabSelected(TabLayout.Tab tab) { viewFlipper.setDisplayedChild(tab.getPosition()); }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        MaterialButton btnAdd = sheetView.findViewById(R.id.btn_fractional_add_cart);
        btnAdd.setOnClickListener(v -> {
            double finalQuantity;

            // The mode is read from the flipper's displayed child, which the tab listener keeps in
            // step with the selected tab.
            if (viewFlipper.getDisplayedChild() == 0) {
                String qtyStr = editQty.getText() != null ? editQty.getText().toString().trim() : "";
                if (qtyStr.isEmpty()) {
                    Toast.makeText(requireContext(), "Please enter a quantity", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    finalQuantity = Double.parseDouble(qtyStr);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Invalid quantity", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                String cashStr = editCash.getText() != null ? editCash.getText().toString().trim() : "";
                if (cashStr.isEmpty()) {
                    Toast.makeText(requireContext(), "Please enter a cash amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    double cashInput = Double.parseDouble(cashStr);

                    // Calculate the quantity and round it strictly to 3 decimal places
                    finalQuantity = cashInput / product.getSellingPrice();

                    BigDecimal bd = new BigDecimal(finalQuantity);
                    bd = bd.setScale(3, RoundingMode.HALF_UP);
                    finalQuantity = bd.doubleValue();
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "Invalid cash amount", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Rejects zero and negative amounts after parsing, for example a cash entry of "0" or
            // a quantity of "-1".
            if (finalQuantity <= 0) {
                Toast.makeText(requireContext(), "Quantity must be greater than zero", Toast.LENGTH_SHORT).show();
                return;
            }

            // Compares against the product's recorded stock, and the sheet stays open so the user
            // can correct the amount.
            if (finalQuantity > product.getStockQuantity()) {
                Toast.makeText(requireContext(), "Insufficient stock. Only " + product.getStockQuantity() + " available.", Toast.LENGTH_LONG).show();
                return;
            }

            // The sheet closes only after a successful add; any validation failure returns earlier
            // and keeps the user's entries.
            viewModel.addFractionalToCart(product, finalQuantity);
            Toast.makeText(requireContext(), "Added " + finalQuantity + " " + product.getUnit() + " to cart", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        dialog.show();
    }

    // --- Interface Implementations ---
    @Override
    public void onPosProductClick(ProductEntity product) {
        // Products flagged as fractional open the amount sheet. All others are added in a single
        // step, with the view model deciding the quantity.
        if (product.isAllowFractional()) {
            showFractionalInputBottomSheet(product);
        } else {
            viewModel.addToCart(product);
        }
    }

    /**
     * Cart row buttons are forwarded unchanged to the view model, which owns the cart list that
     * the observers redraw from.
     */
    @Override public void onIncreaseQuantityClick(CartItem item) { viewModel.increaseQuantity(item); }
    @Override public void onDecreaseQuantityClick(CartItem item) { viewModel.decreaseQuantity(item); }
    @Override public void onRemoveItemClick(CartItem item) { viewModel.removeItem(item); }

    @Override
    public void onCustomQuantitySet(CartItem item, double newQuantity) {
        // Receives a typed quantity from a cart row and passes it to the view model as is.
        viewModel.setCustomCartQuantity(item, newQuantity);
    }

}
