// Stand-in for a ShareSDK sign-in platform. No sign-in server is reached: showUser and authorize
// sign in a local account with a fresh user id and token, valid until removeAccount.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.db = new PlatformDb(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored here; in ShareSDK, true turns single sign-on off.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * The account is ignored; ShareSDK's showUser fetches that account's profile.
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    private void signIn(int action) {
        if (!isValid()) {
            db.signIn(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        if (listener != null) {
            listener.onComplete(this, action, res);
        }
    }

    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.signIn(null, null);
    }

    public PlatformDb getDb() {
        return db;
    }

    public Context getContext() {
        return context;
    }
}
