/* Stand-in for the publisher SDK core's activity starter. */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActUtil {
    private ActUtil() {
    }

    public static void startActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
