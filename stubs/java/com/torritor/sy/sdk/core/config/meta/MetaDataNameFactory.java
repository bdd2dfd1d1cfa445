/* Stand-in for the publisher SDK core's interface naming the manifest meta-data keys it reads. */
package com.torritor.sy.sdk.core.config.meta;

public interface MetaDataNameFactory {
    String appKeyName();

    String appKeyVersion();

    String appSecretName();

    String sdkStatusName();
}
