/*
 * Handler bound to a given Looper that routes messages to its AuthLayout: each message's what code
 * is logged, and two codes hand message.obj to the layout's user-list builders. Because
 * handleMessage runs on the thread of the looper passed in, all layout updates happen there.
 */
package com.zallevan.client.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cylara.utils.LogFacade;

import org.json.JSONObject;

 class ControlHandler extends Handler {
        final AuthLayout layout;

     /**
      * The looper decides the thread on which handleMessage and the layout calls run.
      */
     ControlHandler(AuthLayout authLayout, Looper looper) {
            super(looper);
            layout = authLayout;
        }

        @Override
        public void handleMessage(Message message) {
            LogFacade.logInfo("AuthLayout","======Message======" + message.what);
            super.handleMessage(message);
            // 65280 (a "members" payload) goes to addUsers and 65297 (the id-based one) to
            // addUsersOld. Any other code is only logged.
            switch (message.what) {
                // Senders must set obj to a JSONObject, or to null, for these two codes; any other
                // type makes the cast throw ClassCastException.
                case 65280: {
                    layout.addUsers((JSONObject) message.obj);
                    break;
                }
                case 65297: {
                    layout.addUsersOld((JSONObject) message.obj);
                    break;
                }
            }

        }
    }
