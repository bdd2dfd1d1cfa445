package ixdevia.ixdevia.sq.sqch;

import android.os.SystemClock;

class DelayedCloseTask implements Runnable {
    final int connectionId;
    final WsConnection connection;

    DelayedCloseTask(WsConnection conn, int clientHash) {
        this.connection = conn;
        this.connectionId = clientHash;
    }

    @Override
    public void run() {
        // close the client if it is still the current connection
        if (this.connection.client.closeClient(0, connectionId)) {
            // Set only when this task closed the current client; the value is 10 s ahead on the
            // boot-based clock.
            this.connection.client.deadline = SystemClock.elapsedRealtime() + 10000; // 10 seconds
        }
    }
}
