/* Stand-in for the publisher SDK core's role events. */
package com.torritor.sy.sdk.core.entity;

public enum Report {
    CREATE_ROLE,
    UPGRADE_LEVEL
}
