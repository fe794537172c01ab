/*
 * Wraps the bound billing service. startSetup fills mService when the bind completes, and the
 * later calls use that field without checking it. Called too early or after dispose, they get a
 * remote-exception result from their catch blocks instead of a crash. Inventory queries and
 * consumes each run on a new thread and post their result to the main looper through mHandler. A
 * purchase is split in two: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult later takes them back. verify is the common gate that decides which
 * purchase data, from a query or from a buy, becomes a Purchase.
 */
package com.dallatro.gse.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API 3): binds it, lists the owned purchases,
 * starts a buy and consumes what was bought. Purchases count only when their signature checks out
 * against the app's public key. Listeners are called on the UI thread.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the service's own response codes. The negative codes mark failures found
     * on this side (remote call, parsing, signature, cancel), kept negative so they stand apart
     * from the service's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so async results reach listeners on the UI thread whatever thread
     * started the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Defaults to 0. With no stored listener, handleActivityResult still returns false, so nothing
     * is claimed before a purchase flow starts.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the binding holds no reference to an activity passed
        // in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * The listener is called either from onServiceConnected on the main thread, or right away when
     * bindService fails. Android calls onServiceConnected again after the service restarts, which
     * reports setup again.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable, so a null binder reports billing unavailable rather than
                // success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // Asks about API version 3 for one-time items; 0 means supported.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("Billing service connected, response " + response);
                listener.onIabSetupFinished(new IabResult(response, "Setup of in-app billing"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The explicit package limits the bind to the Play Store app's service. Android 5 and
        // later also refuse implicit intents for bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never made.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Dropping the listener below also makes any later purchase result go unclaimed.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // getPurchases is a blocking call into another process, so it runs off the UI thread.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(inventory);
            // The inventory is fully filled before the post, and the listener gets it even with a
            // failure result.
            mHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    /**
     * Pages through the owned items. If a page returns token t, the next call passes t, and a null
     * or empty token ends the loop. A failure on a later page returns an error, but purchases from
     * earlier pages stay in the inventory. Purchases that fail verify are dropped silently, and
     * the result is still OK.
     */
    private IabResult queryPurchases(Inventory inventory) {
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are parallel: entry i of one signs entry i of the
                // other.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        // The Purchase constructor throws JSONException on malformed data, which
                        // ends the whole query with the bad-response code.
                        inventory.addPurchase(new Purchase(data.get(i)));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        } catch (Exception e) {
            // Also catches a NullPointerException from a missing service or a missing list,
            // reported as a remote exception.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result;
        try {
            // The developer payload is sent empty.
            Bundle buyIntent = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Stored only when a buy intent is given, so a failed start leaves the earlier
                // state alone.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // The outcome reaches this helper only when the activity passes its
                // onActivityResult arguments to handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (Exception e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent.");
        }
        // Failures to start are reported at once, on the caller's thread, with no purchase.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Claims the result of the purchase flow started under this request code; any other result is
     * left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only for the stored request code, and only while a flow is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so a repeated delivery is not claimed twice. This also
        // means a listener that starts a new flow from its callback keeps that new listener.
        mPurchaseListener = null;
        // A missing RESPONSE_CODE extra counts as OK, while missing data counts as a bad response.
        // For example, RESULT_OK with null data gives -1002 and the "Problem purchasing item"
        // branch.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        logDebug("Purchase result " + resultCode + ", response " + response);
        // Cancel is checked first, so a cancel that carries no data still reports USER_CANCELLED.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            // A null JSON or a null signature makes verify return false, which lands here.
            if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                // The result is still claimed (true), even though the purchase failed.
                return true;
            }
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(json));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult result;
            try {
                // The service's response code is passed through unchanged: 0 is success, and
                // anything else is a failure code from the service.
                int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, "Consume of sku " + purchase.getSku());
            } catch (Exception e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            // Copied into a final local, since result is assigned in two branches and the lambda
            // can capture only an effectively final variable.
            final IabResult consumed = result;
            mHandler.post(() -> listener.onConsumeFinished(purchase, consumed));
        }).start();
    }

    /**
     * Any exception (a bad key, bad Base64 or null input) gives false, so a broken public key
     * rejects every purchase instead of throwing.
     */
    private boolean verify(String json, String signature) {
        try {
            // A fresh Signature on each call holds no state, and verify is called from both the
            // query thread and the main thread.
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The bytes use the platform's default charset, UTF-8 on Android, and must match the
            // bytes the signature was made over.
            check.update(json.getBytes());
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
