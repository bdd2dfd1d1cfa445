/*
 * Holds a ServiceEx, a component name and an interface so that running it, on whichever thread
 * does so, calls owner.onInterfaceConnected with those values.
 */
package com.cylara.utils;

import android.content.ComponentName;
import android.os.IInterface;

class ServiceConnectRunnable implements Runnable {
    final ServiceEx 		owner;
    final ComponentName 	componentName;
    final IInterface 	binder;

    ServiceConnectRunnable(ServiceEx owner, ComponentName componentName, IInterface binder) {
        this.owner = owner;
        this.componentName = componentName;
        this.binder = binder;
    }

    @Override
    public void run() {
        owner.onInterfaceConnected(componentName, binder);
    }
}
