package kr.ac.calvanix.cs.myfirstapp.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3): which items the user owns, and the
 * purchase flow, whose answer reaches the activity's onActivityResult with request code 1001.
 */
public class InappHelper {

    private Activity activity;
    private IInAppBillingService service;
    private boolean bound;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public InappHelper(Activity activity) {
        this.activity = activity;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Whether the store lists the item among the user's owned in-app items; false while the
     * service is not connected.
     */
    public boolean isBuyItem(String inappId) {
        if (service == null) {
            return false;
        }
        try {
            Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            return owned.getInt("RESPONSE_CODE") == 0 && items != null && items.contains(inappId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the store's purchase flow for the item; the package index goes along as payload.
     */
    public void buy(String inappId, int pacIndex) {
        if (service == null) {
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), inappId, "inapp", "" + pacIndex);
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void unbind() {
        if (bound) {
            activity.unbindService(connection);
        }
    }
}
