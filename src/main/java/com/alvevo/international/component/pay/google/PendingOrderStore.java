/*
 * Serialises each PendingPurchase to one JSON string per key and back. put writes the orderId and,
 * when a purchase is present, its original JSON as "info" together with its signature; get
 * rebuilds the Purchase from those two fields.
 */
package com.alvevo.international.component.pay.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Pending purchases by order key, kept in shared preferences so verification can resume after a
 * restart. Each entry holds the order id and the purchase's original JSON and signature.
 */
public class PendingOrderStore {
    private final SharedPreferences prefs;

    public PendingOrderStore(Context context) {
        prefs = context.getSharedPreferences("PendingOrders", Context.MODE_PRIVATE);
    }

    public Set<String> getKeys() {
        // A copy, so callers can remove entries while iterating. Every key in this preferences
        // file counts as an order key.
        return new HashSet<>(prefs.getAll().keySet());
    }

    public PendingPurchase get(String key) {
        String value = prefs.getString(key, null);
        if (value == null) return null;
        try {
            JSONObject json = new JSONObject(value);
            // Without "info" the entry carries only an order id and the purchase is null. A
            // missing signature becomes the empty string.
            Purchase purchase = json.has("info")
                    ? new Purchase(json.getString("info"), json.optString("signature")) : null;
            return new PendingPurchase(purchase, json.optString("orderId", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public void put(String key, PendingPurchase pendingPurchase) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", pendingPurchase.getOrderId());
            Purchase purchase = pendingPurchase.getPurchase();
            if (purchase != null) {
                json.put("info", purchase.getOriginalJson());
                json.put("signature", purchase.getSignature());
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, and any earlier entry under key stays as it was.
            return;
        }
        // Replaces any entry already stored under key.
        prefs.edit().putString(key, json.toString()).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
