/*
 * An empty package-private class with no members.
 */
package com.cylara.acsdk.rtmp;

class RtmpUtils {
}
