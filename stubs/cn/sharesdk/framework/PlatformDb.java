// Stand-in for ShareSDK's account store of one platform: the signed-in user id and token.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;
    private String userId;
    private String token;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void signIn(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userId == null ? null : platformName + " " + userId;
    }

    // A local account has no gender or picture.
    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }
}
