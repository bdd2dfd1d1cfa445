/* Stand-in for the publisher's fx SDK core: where the host keeps the platform id, game id and game secret. */
package com.torritor.fx.sdk.core;

import android.content.Context;

public interface FxParamsKey {
    String getPlatformId(Context context);

    String getGameId(Context context);

    String getGameSecret(Context context);
}
