/*
 * Skin names compared through name() with the GAME_NAME_UI meta-data value to choose layouts and
 * styling.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

public enum GameUi {
    ysmdsl,
    tgfml2,
    dhcl,
}
