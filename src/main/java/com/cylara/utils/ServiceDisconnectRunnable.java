/*
 * Holds a ServiceEx, a component name and an interface so that running it, on whichever thread
 * does so, calls owner.onInterfaceDisconnected with those values.
 */
package com.cylara.utils;

import android.content.ComponentName;
import android.os.IInterface;

class ServiceDisconnectRunnable implements Runnable {
    final ServiceEx owner;
    final ComponentName componentName;
    final IInterface binder;

    ServiceDisconnectRunnable(ServiceEx owner, ComponentName componentName, IInterface binder) {
        this.owner = owner;
        this.componentName = componentName;
        this.binder = binder;
    }

    @Override
    public void run() {
        owner.onInterfaceDisconnected(componentName, binder);
    }
}
