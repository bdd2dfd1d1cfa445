/*
 * Stand-in for the vendor channel SDK's screen orientation setting (no registry serves it).
 */
package com.lingwan.lssuedsdk.bean.info;

public enum Orientation {
    PORTRAIT
}
