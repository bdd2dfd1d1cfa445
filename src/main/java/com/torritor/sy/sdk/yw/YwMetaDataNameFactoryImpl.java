/*
 * Supplies the fixed metadata key names that the core config uses to look up the app key, its
 * version, the app secret and the SDK status.
 */
package com.torritor.sy.sdk.yw;

import com.torritor.sy.sdk.core.config.meta.MetaDataNameFactory;

/**
 * 元数据名称配置生成类
 */
public class YwMetaDataNameFactoryImpl implements MetaDataNameFactory {
    @Override
    public String appKeyName() {
        return "YW_APPKEY";
    }

    @Override
    public String appKeyVersion() {
        return "SY_APPKEY_VERSION";
    }

    @Override
    public String appSecretName() {
        return "APP_SECRECT";
    }

    @Override
    public String sdkStatusName() {
        return "SDK_STATUS";
    }
}
