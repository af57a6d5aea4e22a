/*
 * The last step of a sync: reads the shop's products, customers, sales with their items, and
 * expenses from the cloud and stores them on this device as synced rows (sync status 0),
 * replacing the local rows with the same ids. The fields are the ones TradezaSyncManager uploads.
 * It blocks, so it runs on the sync's background thread.
 */
package com.example.tradezasystem.utils;

import android.content.Context;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads tables in a fixed order and stops at the first failure. Each read throws on a non-2xx
 * answer or a body that is not a JSON array, and this method does not undo rows it stored before
 * that point.
 */
public class TradezaPullManager {

    public static void pullAll(Context context, String shopId) throws Exception {
        TradezaDatabase db = TradezaDatabase.getDatabase(context);
        // The encoded shop id is reused as the filter on each shop table. A space in the id, for
        // example, is sent as "+".
        String byShop = "?shop_id=eq." + URLEncoder.encode(shopId, "UTF-8");

        JSONArray products = select(context, "products" + byShop);
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            // Only "id" is required; getString throws if it is missing, which ends the whole pull.
            // Missing numbers become 0, a missing allow_fractional becomes false, and the trailing
            // 0 marks the row as synced.
            db.productDao().insert(new ProductEntity(p.getString("id"), shopId, text(p, "name"),
                    text(p, "category"), text(p, "unit"), p.optBoolean("allow_fractional"),
                    p.optDouble("cost_price", 0), p.optDouble("selling_price", 0),
                    p.optDouble("stock_quantity", 0), p.optLong("created_at"), p.optLong("updated_at"), 0));
        }

        JSONArray customers = select(context, "customers" + byShop);
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            // A customer with no total_debt in the cloud is stored owing 0.
            db.customerDao().insertCustomer(new CustomerEntity(c.getString("id"), shopId, text(c, "name"),
                    text(c, "phone"), c.optDouble("total_debt", 0), c.optLong("created_at"), 0));
        }

        JSONArray sales = select(context, "sales" + byShop);
        for (int i = 0; i < sales.length(); i++) {
            JSONObject s = sales.getJSONObject(i);
            String saleId = s.getString("id");
            // The sale row is stored before its items are fetched, so a failed item read leaves
            // the sale without its items on this device.
            db.saleDao().insertSale(new SaleEntity(saleId, shopId, s.optDouble("total_amount", 0),
                    s.optDouble("total_cost", 0), s.optDouble("gross_profit", 0), s.optLong("created_at"),
                    text(s, "payment_method"), text(s, "customer_id"), 0));

            // Makes one extra request per sale, so a shop with 3 sales costs 1 + 3 requests for
            // this part.
            JSONArray items = select(context, "sale_items?sale_id=eq." + URLEncoder.encode(saleId, "UTF-8"));
            List<SaleItemEntity> saleItems = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                saleItems.add(new SaleItemEntity(it.getString("id"), saleId, text(it, "product_id"),
                        text(it, "product_name"), it.optDouble("quantity", 0), it.optDouble("unit_price", 0),
                        it.optDouble("unit_cost", 0), it.optDouble("line_total", 0),
                        it.optDouble("line_cost", 0), it.optDouble("line_profit", 0), 0));
            }
            // The items of one sale are stored together in one call, after all of them are built.
            db.saleDao().insertSaleItems(saleItems);
        }

        JSONArray expenses = select(context, "expenses" + byShop);
        for (int i = 0; i < expenses.length(); i++) {
            JSONObject e = expenses.getJSONObject(i);
            // A missing amount is stored as 0, and a missing created_at is stored as 0.
            db.expenseDao().insertExpense(new ExpenseEntity(e.getString("id"), shopId, text(e, "description"),
                    e.optDouble("amount", 0), e.optLong("created_at"), 0));
        }
    }

    /**
     * Parses the body of selectBlocking as an array. A body that is not an array throws and ends
     * the pull.
     */
    private static JSONArray select(Context context, String tableAndFilters) throws Exception {
        return new JSONArray(SupabaseClient.selectBlocking(context, tableAndFilters));
    }

    /** A string field, or null where the cloud holds null (optString would give "null"). */
    private static String text(JSONObject row, String key) {
        // isNull is true both for a JSON null and for a missing key, so {"phone": null} and a row
        // without a phone both give null. A number is returned as its text form, for example 12
        // becomes "12".
        return row.isNull(key) ? null : row.optString(key);
    }
}
