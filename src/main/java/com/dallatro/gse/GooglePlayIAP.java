/*
 * Connects Google Play in-app billing, through IabHelper, to a Cocos2d-x Lua script. setContext
 * must be called first: it stores the activity, fills the product ID list, creates the helper and
 * starts asynchronous setup. If setup succeeds, it sets iap_is_ok and queries the inventory,
 * consuming the first listed product that is still owned. pay launches a purchase flow on the UI
 * thread, and a successful purchase is consumed at once. Results are reported through handleResult
 * to a global Lua function on the GL thread, and handleActivity must receive the activity's
 * results for purchase flows to complete.
 */
package com.dallatro.gse;

import android.content.Intent;
import android.util.Log;

import com.dallatro.gse.util.IabHelper;
import com.dallatro.gse.util.IabResult;
import com.dallatro.gse.util.Inventory;
import com.dallatro.gse.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GooglePlayIAP {
 
    // 是否初始化成功
    static boolean iap_is_ok = false;
 
    static boolean iap_is_ing = false;
 
    static IabHelper mHelper;
   
    /**
     * Request code given to launchPurchaseFlow; the helper matches it when handleActivity forwards
     * an activity result.
     */
    static final int RC_REQUEST = 10001;
 
    private static final String TAG = "Tidal";
    
    private static Cocos2dxActivity context;
    
    /**
     * Disposes the helper and clears it, so the setup and purchase listeners and handleActivity
     * return early afterwards.
     */
    public static void stopIAP(){
    	Log.d(TAG, "Destroying helper.");
        if (mHelper != null){
      	  	mHelper.dispose();
      	  	mHelper = null;
        }
    }

	/**
	 * Product IDs checked in this order for owned purchases left over after a query; setContext
	 * fills it.
	 */
	static List<String> list = new ArrayList<String>();

    public static void setContext(Cocos2dxActivity context_) {
        context = context_;
		
		list.add("com.dfhr.mhzg.1m");
		list.add("com.dfhr.mhzg.6m");
		list.add("com.dfhr.mhzg.4.99");
		list.add("com.dfhr.mhzg.9.99");
		list.add("com.dfhr.mhzg.19.99");
		list.add("com.dfhr.mhzg.49.99");
		list.add("com.dfhr.mhzg.99.99");
		
        String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_BASE64_PUBLIC_KEY";

        // Setup throws before any helper is created when the key lacks this substring.
        if (!base64EncodedPublicKey.contains("MIIBI")){
            throw new RuntimeException("请输入正确的key");
        }
 
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
       	 public void onIabSetupFinished(IabResult result) {
       	    Log.d(TAG, "Setup finished.");

       	    // After a failed setup iap_is_ok stays false, so queryAvailable does nothing and pay
       	    // reports a failure.
       	    if (!result.isSuccess()) return;
       	    
       	    // stopIAP may have cleared the helper before setup completed.
       	    if (mHelper == null) return;
       	    iap_is_ok = true;
       	    Log.d(TAG, "Setup successful.");
       	    queryAvailable();
       	 }	 
       	});
    }

    public static void queryAvailable(){
   	 Log.d(TAG, "Starting Query.");
   	// The inventory query is started from the UI thread, and iap_is_ok is read there.
   	context.runOnUiThread(new Runnable() {
   	   	 public void run() {
   		   	  	 Log.d(TAG, "Starting Query.11");
   	   	    if (iap_is_ok){
   	   	    	mHelper.queryInventoryAsync(mGotInventoryListener);
   	   	    }
   	   	}
   	 });	 
    }
    
    /**
     * item is a product ID; the outcome arrives later through mPurchaseFinishedListener, and only
     * if handleActivity forwards the activity result.
     */
    public static void pay(final String item) {
    	context.runOnUiThread(new Runnable() {
  	   	 public void run() {
  	   			System.out.println("purchaseing");
 	   	    if (iap_is_ok){
 	   	   	 	mHelper.launchPurchaseFlow(context, item, RC_REQUEST,
 	   	      			 mPurchaseFinishedListener);
 	   	    }else{
    	   	    handleResult(false, "Google Play\u9352\u6fc6\ue750\u9356\u6827\u3051\u93c1\u694b\ufffd??????????????");
 	   	    }
 	   	    
  	   	}
    	});		
     }
    
    /**
     * A successful purchase is consumed immediately, so the success report comes from the consume
     * listener rather than from here.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
   	 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "Purchase finished: " + result + ", purchase: " +
                purchase + ", isFailure" + result.isFailure());
		
		if (mHelper == null) return;
	    if (result.isFailure()) {
        	handleResult(false, "\u9422\u3126\u57d7\u9359\u6828\u79f7\u74a9\u8270\ufffd??????????????");
	    	return;
	    }else{
	        Log.d(TAG, "Purchase successful.");
	        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	    }
	}
    };

static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
   	 public void onConsumeFinished(Purchase purchase, IabResult result) {
   	      Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

   	      if (result.isSuccess()) {
              // Joins the SKU and the purchase's original JSON with the !#! separator, e.g. sku
              // com.dfhr.mhzg.1m gives com.dfhr.mhzg.1m!#!{...}.
              handleResult(true, purchase.getSku() + "!#!" + purchase.getOriginalJson());
   	      }
   	      else {
   	     handleResult(false, "\u935f\u55d7\u6427\u9427\u5978\ufffd\u4f78\u3051\u7490\u30ef\ufffd?????????????? " + result.getMessage());
   	      }
   	 }
};

    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
   	 public void onQueryInventoryFinished(IabResult result,
   	         Inventory inventory) {
       	 Log.d(TAG, "Query inventory finished.");

   	      if (result.isFailure()) {
   	         return;
   	      }
   	      
   	      // consume the first owned product that is still pending
   	      for (String sku: list){
   	    	  if (inventory.hasPurchase(sku)){
   	  	    	mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
   	  	  	  	break;
   	  	      }
   	      }
   	      
   	      Log.d(TAG, "Query inventory was successful.");
   	 }
};
    
/**
 * Prefixes the message with success!#! or fail!#!, e.g. a successful consume becomes
 * success!#!sku!#!json. The Lua call is posted to the GL thread, because the billing callbacks run
 * elsewhere.
 */
private static void handleResult(boolean success, String result){
	String resultStr = "fail!#!";
	if (success){
		resultStr = "success!#!";
	}
	resultStr = resultStr + result;
	final String s = resultStr;
    context.runOnGLThread(new Runnable(){
    	public void run() {
    		
    		// Wraps the text in a fixed Lua-table-style string whose data field holds the prefixed
    		// message.
    		String value = "{type='pay',platformid=4,data='"+s+"'}";
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler", value);
    	}
    });  
}

/**
 * Returns true when no helper exists; otherwise returns whether the helper took the result as its
 * own.
 */
public static boolean handleActivity(int requestCode, int resultcode, Intent data){
	if (mHelper == null) return true;
	return mHelper.handleActivityResult(requestCode, resultcode, data);
}
}
