/* Stand-in for the publisher SDK core's base fragment; finish() closes the hosting activity. */
package com.torritor.sy.sdk.core.web;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SyBaseFragment extends Fragment {

    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.finish();
    }
}
