/*
 * IRemoteService whose asBinder returns null, so no binder backs it.
 */
package com.cylara.utils;

import android.os.IBinder;

import app.ipc.IRemoteService;

final class NullBinder implements IRemoteService {

    @Override public IBinder asBinder() { return null; }
}
