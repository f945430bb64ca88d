/*
 * Keeps every purchase in fields of this one object, so owned items last only as long as the
 * instance, whereas Play keeps them per account on its servers.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of Google Play's in-app billing service (AIDL v3) behind the Checkout library; not the
 * real thing. Every purchase answers unpaid (user cancelled) unless a test arms one with
 * allowPurchase(sku); the purchase screen's answer is then purchaseResult(), which carries no
 * signature (the stand-in holds no developer key), so only Play's reserved test products pass
 * Checkout's verification. The host part (AppHost) binds it in every run, as a device with Play provides
 * it: shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent(), COMPONENT, standIn).
 */
public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Set<String> allowed = new HashSet<>();
    /** Owned (bought, not yet consumed) purchases by token: the purchase data JSON. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private JSONObject pending;
    private int orders = 0;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** The intent Checkout binds the billing service with. */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** A test's call: the next purchase of sku opens the purchase screen instead of being cancelled. */
    public synchronized void allowPurchase(String sku) {
        allowed.add(sku);
    }

    /**
     * What the purchase screen returns to onActivityResult for the purchase it was opened for
     * (RESULT_OK with this data); the item is owned from then on until consumed. Null without one.
     */
    public synchronized Intent purchaseResult() {
        if (pending == null) {
            return null;
        }
        JSONObject purchase = pending;
        pending = null;
        owned.put(purchase.optString("purchaseToken"), purchase);
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!supported(apiVersion, type)) {
            return response(BILLING_UNAVAILABLE);
        }
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return response(ITEM_ALREADY_OWNED);
            }
        }
        // The refusal comes here, before any screen opens; the real service answers OK with a
        // BUY_INTENT for a known product, and only the user's cancelling in that screen gives code
        // 1 in the activity result.
        if (!allowed.remove(sku)) {
            return response(USER_CANCELED);
        }
        orders++;
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.standin-" + orders);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload == null ? "" : developerPayload);
            purchase.put("purchaseToken", "standin-token-" + orders);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        pending = purchase;
        Intent screen = new Intent(ACTION_BUY).putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supported(apiVersion, type)) {
            return response(BILLING_UNAVAILABLE);
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Subscriptions always come back as empty lists here, while Play lists the owned
        // subscriptions when type is subs.
        if ("inapp".equals(type)) {
            for (JSONObject purchase : owned.values()) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        // The continuationToken is ignored and every owned item comes in one answer, never with
        // INAPP_CONTINUATION_TOKEN, whereas Play pages long lists.
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    @Override
    public Bundle consumePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(consumePurchase(apiVersion, packageName, purchaseToken));
    }

    // Product details, history, subscriptions and acknowledgement are not offered by the stand-in.

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // Always unavailable, where Play answers OK with a DETAILS_LIST of product JSON for the
        // asked SKUs.
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getSubscriptionManagementIntent(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }
}
