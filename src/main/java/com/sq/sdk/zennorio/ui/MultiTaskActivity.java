package com.sq.sdk.zennorio.ui;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.StartConfig;
import com.sq.sdk.zennorio.base.MultiTaskCollector;
import com.sq.sdk.zennorio.ui.help.UIHelper;

/**
 * The player in a task of its own per user phone (documentLaunchMode, started NEW_DOCUMENT |
 * MULTIPLE_TASK by LaunchHelper): the task is named after the device and shows the phone's last
 * screenshot until the stream draws over it.
 */
public class MultiTaskActivity extends CloudPlayerActivity {
    private String mUserPhoneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserPhoneId = getIntent().getStringExtra("userPhoneId");
        MultiTaskCollector.getInstance().addNewTask(mUserPhoneId, String.valueOf(getTaskId()));
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        setTaskDescription(new ActivityManager.TaskDescription(getIntent().getStringExtra("taskName"),
                config != null ? config.getPhoneTaskWinIcon() : null));
        byte[] shot = getIntent().getByteArrayExtra("screenshotPhoneDesktopBP");
        Bitmap bitmap = shot != null ? BitmapFactory.decodeByteArray(shot, 0, shot.length)
                : UIHelper.getBitmapFromFilePath(getIntent().getStringExtra("screenshotPath"));
        if (bitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MultiTaskCollector.getInstance().removeTask(mUserPhoneId);
    }
}
