/*
 * Hosts the app picker screen: the container base class is given the layout and the container view
 * id, onCreate wires the close button, and the picker fragment is added only on first creation.
 * skip starts this activity from any Context through ActUtil.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.view;

import android.content.Context;
import android.os.Bundle;

import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.R;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.upload.ApplicationTableFragment;

public class CloudAppUploadActivity extends ContainerActivity {

    public static void skip(Context context) {
        ActUtil.startActivity(context, CloudAppUploadActivity.class);
    }

    @Override
    protected int contentViewRes() {
        return R.layout.sy_cloud_app_upload_apk_select_activity;
    }

    @Override
    protected int getContainerId() {
        return R.id.sy_cloud_app_upload_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.sy_cloud_app_iv_close).setOnClickListener((v) -> {
            this.finish();
        });
        // A restored instance already has the fragment back from saved state, so adding again
        // would stack a duplicate.
        if (null == savedInstanceState) {
            add(new ApplicationTableFragment());
        }
    }

    @Override
    protected boolean transparentBackground() {
        // Keeps the activity background opaque.
        return false;
    }
}
