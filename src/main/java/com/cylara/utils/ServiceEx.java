package com.cylara.utils;

import android.app.Service;
import android.content.ComponentName;
import android.os.IInterface;

/**
 * Service with a worker looper and bound interfaces; the runnables and thread of this package
 * report to it.
 */
public abstract class ServiceEx extends Service {
    protected abstract void onInterfaceConnected(ComponentName name, IInterface service);

    protected abstract void onInterfaceDisconnected(ComponentName name, IInterface service);

    protected abstract void onWorkerLooperPrepared();

    protected abstract void onWorkerThreadFinished();
}
