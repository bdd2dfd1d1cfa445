/*
 * Looks up the local IP and the public IP (the public one through HttpHelper) and passes both to
 * the config layer, local first. NetworkProbe.scheduleProfileUpdate queues it on the task
 * executor.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.HttpHelper;

class ProfileUpdateTask implements Runnable {
    @Override
    public void run() {
        String localIp = DeviceHelper.getLocalIp();
        String publicIp = HttpHelper.fetchPublicIp(null);
        String[] IPs = new String[]{
                localIp, // 本地IP 
                publicIp,//外网IP 
        };
        AcsConfigEx.setAddresses(IPs);
    }
}
