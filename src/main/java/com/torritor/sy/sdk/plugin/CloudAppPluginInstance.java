/*
 * Holds one process-wide CloudAppPlugin, a TencentCloudAppPlugin built by the enum constant. The
 * JVM initializes the enum once, on first access, so every getInstance call returns that same
 * object.
 */
package com.torritor.sy.sdk.plugin;

import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppPlugin;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.TencentCloudAppPlugin;

public final class CloudAppPluginInstance {


    private enum SingleEnum {

        Single(new TencentCloudAppPlugin());//创建
        private final CloudAppPlugin instance;

        SingleEnum(TencentCloudAppPlugin tencentCloudAppPlugin) {
            instance = tencentCloudAppPlugin;
        }
    }

    /**
     * 返回对象
     */
    public static CloudAppPlugin getInstance() {
        return SingleEnum.Single.instance;
    }
}
