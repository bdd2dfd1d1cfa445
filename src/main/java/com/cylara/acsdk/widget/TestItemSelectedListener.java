/*
 * Runs one test action for each spinner position of the settings panel. Position 1 toggles admin
 * transfer, 2 and 3 send int arrays, and 4 kicks two user IDs. Positions 5 and 6 send clipboard
 * and custom messages, 7 submits a file on a background task, and 8 sends the same payload as a
 * JSON command. Position 0, and any position above 8, does nothing, so the spinner's initial
 * selection triggers no action.
 */
package com.cylara.acsdk.widget;

import android.view.View;
import android.widget.AdapterView;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.utils.StringUtils;
import com.cylara.utils.TaskExecutor;

import org.json.JSONObject;

import player.sdk.cloud.helper.ExtendMessageHandler;

class TestItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SettingsFragment settings;

    TestItemSelectedListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (1 == position) {
            // The toasts use the selected row view's context.
            settings.toggleTransferAdmin(view.getContext());
        } else if (2 == position) {
            final int[] cmd = new int[]{0, 1};
            ExtendMessageHandler.sendIntArray(cmd);
        } else if (3 == position) {
            final int[] cmd = new int[]{0};
            ExtendMessageHandler.sendIntArray(cmd);
        } else if (4 == position) {
            final int[] users = new int[]{0, 1};//剔除指定的用户ID
            AcsBackend.getInstance().kickOutUsers(users);
        } else if (5 == position) {
            //发送剪切板数据测试
            settings.sendRemoteClipTest();
        } else if (6 == position) {
            //发送云应用自定义消息
            String message = "!efgh自定义消息测试" + StringUtils.randomString(5);
            ExtendMessageHandler.sendCloudAppMessage(message);
        } else if (7 == position) {
            //文件提交测试,模拟向云端传递用户库文件
            TaskExecutor.getInstance().execute(() -> {
                String msg = "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}";
                // The submission is handed to TaskExecutor, so the selection callback returns at
                // once; the arguments 2 and 100 are passed as they stand.
                AcsBackend.getInstance().submitFile(2, "/sdcard/Download/libapptest.so", msg, 100);
            });
        } else if (8 == position) {
            //提交文件测试,模拟向云端传递用户库文件
            try {
                String msg = "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}";
                // Parses the same payload as position 7 into a JSONObject. A parse or send failure
                // is ignored.
                JSONObject jsonObject = new JSONObject(msg);
                AcsBackend.getInstance().sendJsonCommand(jsonObject);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
