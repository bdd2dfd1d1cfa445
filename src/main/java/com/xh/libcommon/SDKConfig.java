package com.xh.libcommon;

/**
 * Switches a plugin sets for the SDK as a whole.
 */
public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();

    /** OAID is read only after login has enabled it. */
    private boolean oaidEenable = false;
    /** Whether the privacy agreement dialog is to be shown; a channel plugin turns it off. */
    private boolean showProtocol = true;

    public static SDKConfig getInstance() {
        return instance;
    }

    public boolean isOaidEenable() {
        return oaidEenable;
    }

    public void setOaidEenable(boolean oaidEenable) {
        this.oaidEenable = oaidEenable;
    }

    public boolean isShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
    }
}
