package com.cylara.acsdk.core;

/**
 * This client's seat in the remote room, filled by the native layer.
 */
public class Slot {
    public String userId;
    public int id;
    public boolean admin;
    public int perm_control;
    public String token;
    /**
     * Seat id of the room's admin, 0 while the room has none.
     */
    public int adminId;

    public boolean hasAdmin() {
        return adminId != 0;
    }

    public static native void nativeClassInit();
}
