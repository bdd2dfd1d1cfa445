package cloudsdk.core.player.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.core.impl.cache.CacheStore;

/**
 * Launch cache: per user (userPhoneId, else userId) the stream bundle a start returned, valid
 * for that bundle's pkgName, so a later start of the same package can relaunch from it. It only
 * remembers; the server still verifies every cached launch.
 */
public final class PlayerLicenseCache {
    private static final PlayerLicenseCache instance = new PlayerLicenseCache();
    private Map<String, Bundle> cache = new ConcurrentHashMap<>();
    private SharedPreferences prefs;

    public static PlayerLicenseCache getInstance() {
        return instance;
    }

    private static String userOf(Bundle bundle) {
        String user = bundle.getString("userPhoneId");
        return TextUtils.isEmpty(user) ? bundle.getString("userId") : user;
    }

    private void save() {
        if (prefs != null) {
            CacheStore.getInstance().saveCache(prefs, "launchCache", cache);
        }
    }

    /**
     * Loads the cache kept in the preferences file named after the package plus "_license".
     */
    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_license", Context.MODE_PRIVATE);
        cache = CacheStore.getInstance().loadCache(prefs, "launchCache");
    }

    /**
     * Keeps the stored cache but stops using it until the next init.
     */
    public synchronized void finish() {
        prefs = null;
        cache = new ConcurrentHashMap<>();
    }

    public boolean checkLicense(String pkgName, String userPhoneId) {
        Bundle entry = TextUtils.isEmpty(userPhoneId) ? null : cache.get(userPhoneId);
        return entry != null && !TextUtils.isEmpty(pkgName) && pkgName.equals(entry.getString("pkgName"));
    }

    public Bundle getLicenseBundle(String userPhoneId) {
        Bundle entry = TextUtils.isEmpty(userPhoneId) ? null : cache.get(userPhoneId);
        return entry == null ? null : new Bundle(entry);
    }

    /**
     * Stores the bundle a start returned for this user.
     */
    public synchronized void pushLicense(String userPhoneId, Bundle bundle) {
        if (!TextUtils.isEmpty(userPhoneId)) {
            cache.put(userPhoneId, new Bundle(bundle));
            save();
        }
    }

    /**
     * A launch that found nothing usable: the user's stale entry goes, the regular start that
     * follows pushes a fresh one.
     */
    public void pushLicense(Bundle launchBundle) {
        clearCache(launchBundle);
    }

    /**
     * Replaces the cached bundle of launchBundle's user (new tokens); does nothing when the user
     * has no entry.
     */
    public synchronized void updateUserLicense(Bundle launchBundle, Bundle licenseBundle) {
        String user = userOf(launchBundle);
        if (!TextUtils.isEmpty(user) && cache.containsKey(user)) {
            cache.put(user, new Bundle(licenseBundle));
            save();
        }
    }

    public void onRtsaError(Bundle bundle) {
        clearCache(bundle);
    }

    public synchronized void clearCache(Bundle bundle) {
        String user = bundle == null ? null : userOf(bundle);
        if (!TextUtils.isEmpty(user) && cache.remove(user) != null) {
            save();
        }
    }

    public synchronized void clearAll() {
        cache.clear();
        save();
    }
}
