package player.sdk.core.support;

import android.content.Context;

import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.player.Rtsa2StreamHelper;

/**
 * Runs at the end of SpUtils.init: loads the per-user reboot and RTSA-switch records kept in
 * preferences.
 */
public final class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        RebootHelper.getInstance().init(context);
        Rtsa2StreamHelper.getInstance().init(context);
    }
}
