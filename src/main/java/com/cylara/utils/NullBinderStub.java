/*
 * An IBinderHolder whose asBinder returns null; DeviceHelper's BinderFactory creates it.
 */
package com.cylara.utils;

import android.os.IBinder;

import app.ipc.aidl.IBinderHolder;

final class NullBinderStub implements IBinderHolder {

    @Override
    public IBinder asBinder() {
        return null;
    }
}
