/* Stand-in for the publisher's fx SDK core: activity events handed to the controller. */
package com.torritor.fx.sdk.core.listener;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycle {
    void onCreate(Activity activity, Bundle bundle);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
