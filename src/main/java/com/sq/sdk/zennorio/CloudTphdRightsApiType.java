package com.sq.sdk.zennorio;

/**
 * Room rights calls of {@link ICloudSdkApi#requestTphdApi}: grant (CloudAppClient.roomRightGrant)
 * and refresh by token (CloudAppClient.roomRightRefresh).
 */
public enum CloudTphdRightsApiType {
    TPHD_RIGHTS_API_TYPE_GRANT,
    TPHD_RIGHTS_API_TYPE_REFRESH
}
