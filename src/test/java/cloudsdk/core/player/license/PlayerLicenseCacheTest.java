package cloudsdk.core.player.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerLicenseCacheTest {
    @Test
    public void keepsStartBundlePerUserForItsPackageAcrossInit() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerLicenseCache cache = PlayerLicenseCache.getInstance();
        cache.init(context);
        Bundle stream = new Bundle();
        stream.putString("pkgName", "com.game");
        stream.putLong("ts", 5L);
        stream.putInt("aport", 7);
        cache.pushLicense("u1", stream);

        cache.finish();
        assertFalse(cache.checkLicense("com.game", "u1"));
        cache.init(context);
        assertTrue(cache.checkLicense("com.game", "u1"));
        assertFalse(cache.checkLicense("com.other", "u1"));
        assertFalse(cache.checkLicense("com.game", "u2"));
        Bundle cached = cache.getLicenseBundle("u1");
        assertEquals(5L, cached.getLong("ts"));
        assertEquals(7, cached.getInt("aport"));

        Bundle launch = new Bundle();
        launch.putString("userId", "u1");
        cached.putString("accessToken", "t2");
        cache.updateUserLicense(launch, cached);
        assertEquals("t2", cache.getLicenseBundle("u1").getString("accessToken"));

        cache.pushLicense(launch);
        assertNull(cache.getLicenseBundle("u1"));
    }
}
