/* Stand-in for the ad-attribution SDK's OAID listener (vendor SDK, not on Maven Central). */
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    final class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
