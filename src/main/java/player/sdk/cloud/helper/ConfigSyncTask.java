/*
 * Loads the remote configuration from the device entry URL with a timeout value of 2000.
 * NetworkProbe.scheduleConfigSync queues it on the shared task executor.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.adapter.AcsConfigEx;

import ixdevia.ixdevia.cloud.DeviceInfo;

class ConfigSyncTask implements Runnable {
    @Override
    public void run() {
        int timeout = 2000;
        AcsConfigEx.loadRemoteConfig(DeviceInfo.getEntryUrl(), timeout);
    }
}
