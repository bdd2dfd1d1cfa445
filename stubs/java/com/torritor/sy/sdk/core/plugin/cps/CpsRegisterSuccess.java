/* Stand-in for the publisher SDK core's register event handed to CPS plugins. */
package com.torritor.sy.sdk.core.plugin.cps;

public class CpsRegisterSuccess {
}
