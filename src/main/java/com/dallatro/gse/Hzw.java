/*
 * Runs a Cocos2d-x game activity that loads the native "game" library, wires the analytics, push,
 * login and billing SDKs into its lifecycle callbacks, and offers static methods that send results
 * into Lua through Cocos2dxLuaJavaBridge global functions. onCreate stores the activity in
 * s_instance and the device language in lan_id, and static helpers later read both, so they depend
 * on onCreate having run. Expansion data flows in three steps: getAPKExpansionFiles finds the obb
 * archives on external storage, UNZipFile extracts them into the app's files directory under
 * "external", and getExtensionPath reports that same folder to Lua.
 */
package com.dallatro.gse;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.dataeye.DCAgent;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.dallatro.gse.downloader.ZIP;

import cou.dfsfd.moig.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Hzw extends Cocos2dxActivity implements Handler.Callback {

    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // activity instance exists.
        System.loadLibrary("game");
    }

    private static final String EXP_PATH = "/Android/obb/";
    /**
     * Each entry's version and byte length must match exactly for expansionFilesDelivered to
     * accept it; the main entry's version 10 is the same one UNZipFile passes when it looks up
     * archives.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    10, // the version of the APK that the file was uploaded against
                    93484828L // the length of the file in bytes
            ),
            new XAPKFile(
                    false, // false signifies a patch file
                    0, // the version of the APK that the patch file was uploaded against
                    512860L // the length of the patch file in bytes
            )
    };
    /**
     * Set in onCreate; reLoadApp and showAlertDialog dereference it, so calling them before
     * onCreate throws a NullPointerException.
     */
    static Hzw s_instance;
    public static String lan_id = "";
    public static HashMap<String, ArrayList> push_map = new HashMap<String, ArrayList>();
    /**
     * Created in onCreate and handed activity results that the billing helper declines in
     * onActivityResult.
     */
    CallbackManager callbackManager;
    

	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored right after super.onCreate so the static helpers can reach this activity.
        s_instance = this;
        // Read once, so a locale change after creation is not seen by getSysLanguage until the
        // activity is recreated.
        lan_id = Locale.getDefault().getLanguage();
        ShareSDK.initSDK(this.getContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        DCAgent.setReportMode(2);
        DCAgent.setDebugMode(false);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
              
        
        // Billing setup is wrapped so a failure only prints a message and the rest of onCreate
        // still runs.
        try{
        	GooglePlayIAP.setContext(this);
        } catch(Exception e){
        	System.out.println("google init failed.");
        }

        // Keeps the screen awake and dismisses the keyguard while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(this);

    }

    public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error) 
    {
    	// Every SSL error cancels the request, so the page load stops instead of continuing.
    	handler.cancel();
    }
    
    private void initUMeng(){
    }
    
    private void initFlurry(){
    }
    
    private void initAdjust(){
    }
    
    public static void adjustTrack(String eName){
    }

    /**
     * Schedules a repeating wake-up broadcast starting at wall-clock time timeInMillis;
     * FLAG_CANCEL_CURRENT with request code 0 replaces any earlier schedule for the same action,
     * so only one exists at a time.
     */
    private void setAlarmTime(Context context, long timeInMillis){

    	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	Intent alarmIntent = new Intent("android.alarm.demo.action");
	    PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);	    
	    
	    // 1000 ms times 10 gives a repeat every 10000 ms, that is every 10 seconds.
	    int interval = 1000*10;
	    
	    am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, interval, sender);
    }
    @Override
    public void onResume() {
    	// Reconnects the downloader stub only when one has been set; with null the step is
    	// skipped.
    	if(mDownloaderClientStub != null)
    		mDownloaderClientStub.connect(this);
        super.onResume();
        DCAgent.onResume(this);
        JPushInterface.onResume(this);
        Adjust.onResume();
        // Paired with deactivateApp in onPause so app activation is reported per foreground
        // session.
        AppEventsLogger.activateApp(getContext(), "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    public void onStop() {
    	if(mDownloaderClientStub != null)
    		mDownloaderClientStub.connect(this);
        super.onStop();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        DCAgent.onPause(this);
        JPushInterface.onPause(this);
        Adjust.onPause();
        AppEventsLogger.deactivateApp(this.getContext(),"YOUR_FACEBOOK_APP_ID");
    }
    
    /**
     * Saves the reminder as "content|title|hour" under the key id in the private "PushInfo"
     * preferences, then schedules it. For example id "3", title "Hi", hour "20" stores "...|Hi|20"
     * and schedules notification 3 at 20:00. id and hour must be decimal integers; otherwise
     * parseInt throws after the preference is already committed.
     */
    public static void addPushInfo(String id,String content,String title,String hour){
    	SharedPreferences sp=getContext().getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(id,content+"|"+title+"|"+hour);
        editor.commit();
        System.out.println("pushinfo : "+content+":"+id+":"+title+":"+hour);
        ServiceUtils.addLocalNotification(Integer.parseInt(id), content, title,Integer.parseInt(hour));
    }

    public static void removePaths(){
    }
    
    public static void getSysLanguage(){
        // Sends the language captured in onCreate; before onCreate it is the empty initial value.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_SetLanguage",lan_id);
    }
    
    public static void getExtensionPath(){
    	File efile = getContext().getFilesDir();
    	// The trailing slash matters to callers that append file names; it names the same folder
    	// UNZipFile extracts into.
    	String exPaths = efile.toString()+"/external/";
    	
    	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_SetExtionPath",exPaths);
    }
    // user Center;
    public static void showUserCenter(){
    	
    }
    /**
     * Only the exact, case-sensitive values "FaceBook" and "Google" start a flow; any other value
     * just prints, and null throws. Each flow reports to Platform_Android_Callback_Handler a Lua
     * table literal with state 1 on success and state 0 on error or cancel.
     */
    public static void showUserLogin(String lType){
        System.out.println("login in .... "+lType);
        if(lType.equals("FaceBook")){
           System.out.println("初始化facebook登陆授权....");
            Platform fb = ShareSDK.getPlatform(getContext(), Facebook.NAME);
            fb.setPlatformActionListener(new PlatformActionListener() {
                public void onError(Platform platform, int action, Throwable t) {
                	// Drops any stored authorization after a failure so the next attempt starts
                	// without it.
                	if(platform.isValid()){
                 		platform.removeAccount();
            		}
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler","{type='login',platformid=4,logintype = 'facebook',state = 0}");
                     // 出错
                    t.printStackTrace();                
                }
                
                public void onComplete(Platform platform, int action,HashMap<String, Object> res) {                	
	                   //获取用户资料
	               	PlatformDb platDB = platform.getDb();
	                   //通过DB获取各种数据
	                   platDB.getToken();
	                   platDB.getUserGender();
	                   platDB.getUserIcon();
	                   platDB.getUserId();
	                   platDB.getUserName();
	               	String info = "ID: " +
	                           platDB.getUserId() + "\nUserName:"  + 
	                           platDB.getUserName();
	               	System.out.println("用户数据:"+info);
	                // Token and user id are placed inside single quotes as given. For token "abc"
	                // and id "42" the string is {type='login',platformid=4,token='abc',userid =
	                // '42',logintype = 'facebook',state = 1}.
	                String value="{type='login',platformid=4,token='"+platDB.getToken()+"',userid = '"+ platDB.getUserId();
	                value+= "',logintype = 'facebook',state = 1}";
	               	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler",value);
                } 
                
                public void onCancel(Platform platform, int action) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler","{type='login',platformid=4,logintype = 'facebook',state = 0}");
                }
           });
           fb.SSOSetting(true);
           fb.showUser(null);
        }
        // Not an else-if, but the two strings differ, so at most one branch runs per call.
        if(lType.equals("Google")){
        	 Platform gp = ShareSDK.getPlatform(getContext(), GooglePlus.NAME);
            gp.setPlatformActionListener(new PlatformActionListener() {
                public void onError(Platform platform, int action, Throwable t) {
                	System.out.println("用户错误:"+t);
                	// As in the Facebook branch, a failed attempt clears the saved authorization
                	// first.
                	if(platform.isValid()){
                 		platform.removeAccount();
            		}
                	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler","{type='login',platformid=4,state = 0,logintype = 'google'}");
                    // 出错
                    t.printStackTrace();
                }
                
                public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
                      //获取用户资料
                    System.out.println("用户资料: "+res);
                    PlatformDb platDB = platform.getDb();
                    //通过DB获取各种数据
                    platDB.getToken();
                    platDB.getUserGender();
                    platDB.getUserIcon();
                    platDB.getUserId();
                    platDB.getUserName();
                	String info = "ID: " +
                            platDB.getUserId() + "\nUserName:"  + 
                            platDB.getUserName();
                	System.out.println("用户数据:"+info);
                    // Same table shape as the Facebook branch with logintype 'google'.
                    String value="{type='login',platformid=4,token='"+platDB.getToken()+"',userid = '"+ platDB.getUserId();
                    value+= "',logintype = 'google',state = 1}";
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler",value);
                }
                
                public void onCancel(Platform platform, int action) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler","{type='login',platformid=4,state = 0,logintype = 'google'}");
                }
            });  
            gp.authorize();
            System.out.println("初始化GOOGLE....");
        }
    }

    /**
     * For each platform still authorized, clears every WebView cookie of the app, not just that
     * platform's, then removes the account. Lua is told of the logout even when neither platform
     * was logged in.
     */
    public static void logout(){
    	 Platform gp = ShareSDK.getPlatform(getContext(), GooglePlus.NAME);
    	 Platform fb = ShareSDK.getPlatform(getContext(), Facebook.NAME);
    	 if(gp.isValid()){    
    		 CookieSyncManager.createInstance(gp.getContext());  
    		 CookieManager cookieManager = CookieManager.getInstance();  
    		 cookieManager.removeAllCookie();
             CookieSyncManager.getInstance().sync();  
    		 gp.removeAccount();
    	 }
    	 if(fb.isValid()){
    		 CookieSyncManager.createInstance(fb.getContext());  
    		 CookieManager cookieManager = CookieManager.getInstance();  
    		 cookieManager.removeAllCookie();
             CookieSyncManager.getInstance().sync();  
    		 fb.removeAccount();
    	 }

    	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("Platform_Android_Callback_Handler","{type='logout',platformid=4}");
    }

    public static void initBillInfo(String serverID,String serverDoman,String roleID,String roleName){
		System.out.println("initBill.. "+serverID+" "+serverDoman+" "+roleID+" "+roleName);
    }

    public static void reLoadApp(){
    	// Depends on s_instance, so onCreate must have run first.
    	s_instance.reLoad();
    }
    
    /**
     * Starts the launcher intent with CLEAR_TOP and then finishes this instance, so the new
     * activity takes its place instead of stacking above it.
     */
    public void reLoad(){
    	Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }

    public static void initGocpaUtil(){
    }
    public static void buyProduct(String item) {    	
    	GooglePlayIAP.pay(item);
	}
    
		
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	System.out.println("onActivityResult("+requestCode+","+resultCode+","+data);
    	// The billing helper sees each result first; only when it declines do the base class and
    	// the Facebook callback manager receive it, so a billing result never reaches the callback
    	// manager.
    	if (!GooglePlayIAP.handleActivity(requestCode, resultCode, data)) {
              
    		super.onActivityResult(requestCode, resultCode, data);
    		callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
        	System.out.println("onActivityResult handled by IABUtil.");
        }
    }
    
    public static void buyProductSuccess(String eName,String eCount,String eType){

    }
    /**
     * The dialog must be built on the UI thread, while the OK handler hops back to the GL thread
     * where Lua runs. The callback gets "CLICKED" and is then released, so the Lua function handle
     * fires once at most.
     */
    public static void showAlertDialog(final String title, final String message, final int luaCallbackFunction) {
		
        s_instance.runOnUiThread(new Runnable()
        {
        @Override
        public void run(){
                AlertDialog alertDialog = new AlertDialog.Builder(s_instance).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        s_instance.runOnGLThread(new Runnable()
                                                 {
                                                 @Override
                                                 public void run()
                                                 {
                                                     Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,"CLICKED");
                                                     Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
                                                 }
                                                 });
                    }
                });
                alertDialog.setIcon(R.drawable.icon);
                alertDialog.show();
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Hzw should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
    
    /**
     * Returns false at the first entry whose file is missing or whose size differs, and true only
     * when every entry matches.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)){
                return false;
            }
        }
        return true;
    }
    /**
     * Looks under <external storage>/Android/obb/<package>/ and returns the main path, then the
     * patch path, each only when its version is above 0 and a regular file exists there. For
     * package p and main version 10 the main path ends in "/Android/obb/p/main.10.p.obb". The
     * array is empty when storage is not mounted or the folder is missing.
     */
    static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
             // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + Hzw.EXP_PATH + packageName);
            System.out.println("path... "+root.toString() + Hzw.EXP_PATH + packageName);
            System.out.println("path oob... "+expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb");
            // Check that expansion file path exists
            if (expPath.exists()) {
                if ( mainVersion > 0 ) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    System.out.println("path1... "+expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb");
                    File main = new File(strMainPath);
                    if (main.isFile()) {
                        ret.add(strMainPath);
                    }
                }
                if ( patchVersion > 0 ) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    System.out.println("path2... "+strPatchPath);
                    File patch = new File(strPatchPath);
                    if (patch.isFile()) {
                        ret.add(strPatchPath);
                    }
                }
             }
        }
        // Sized to the found count, so the result has zero, one or two entries.
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }
    
    public void checkDownLoad(){
    }
    
    
    public static void UNZipFile(){
    	// Patch version 0 skips the patch lookup, so at most the version 10 main archive is
    	// extracted.
    	String paths[] = getAPKExpansionFiles(getContext(), 10, 0);
    	File efile = getContext().getFilesDir();
    	String exPaths = efile.toString()+"/external";
    	
    	System.out.println("external path:"+exPaths);
    	for(String s:paths){
    		System.out.println("oop file: "+s);
    		// Failure on one archive prints its trace and the loop moves on; the "oop unzip" line
    		// prints whether or not extraction succeeded.
    		try {    			 
    			ZIP.UnZipFolder(s, exPaths);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		System.out.println("oop unzip: "+s);
    	}

    }

    @Override
    protected void onDestroy(){
			// Stops ShareSDK before the activity is torn down by super.onDestroy.
			ShareSDK.stopSDK(this);
    		super.onDestroy();
    }
    
    /**
     * Immutable description of one expected expansion archive: whether it is main or patch, its
     * version and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false marks every message as unhandled, so it falls through to the Handler's
		// own handling.
		return false;
	}

}
