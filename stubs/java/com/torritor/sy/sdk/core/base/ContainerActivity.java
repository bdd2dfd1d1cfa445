/*
 * Stand-in for the publisher SDK core's fragment host: shows contentViewRes() and adds fragments to
 * getContainerId().
 */
package com.torritor.sy.sdk.core.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class ContainerActivity extends FragmentActivity {

    protected abstract int contentViewRes();

    protected abstract int getContainerId();

    protected abstract boolean transparentBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (transparentBackground()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(contentViewRes());
    }

    protected void add(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(getContainerId(), fragment).commit();
    }
}
