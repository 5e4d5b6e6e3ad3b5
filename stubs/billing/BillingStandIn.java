/*
 * Stand-in for the store's in-app billing service (IInAppBillingService, API 3), which is not
 * rebuilt here. It answers unpaid: it owns nothing until a test's own call to markBought, and its
 * buy intent only names the item, paying for nothing by itself. Members the app does not call
 * answer "unavailable" (3). Tests bind it through Robolectric's service binding.
 */
package billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class BillingStandIn extends IInAppBillingService.Stub {

    private static final int OK = 0, UNAVAILABLE = 3;

    private final Context context;
    private final ArrayList<String> owned = new ArrayList<>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** Only a test calls this. */
    public void markBought(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        // Only the SKU list is filled. The Play service's getPurchases also returns purchase data
        // and signature lists, which this stub leaves out. The continuation token is ignored.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", "inapp".equals(type) ? new ArrayList<>(owned) : new ArrayList<>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The apiVersion and packageName arguments are never checked, unlike the Play service,
        // which answers an error code for an unsupported version.
        Intent purchase = new Intent("billing.PURCHASE").putExtra("sku", sku).putExtra("payload", developerPayload);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        return response(UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
