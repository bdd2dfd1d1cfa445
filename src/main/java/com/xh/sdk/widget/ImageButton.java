/*
 * A LinearLayout that inflates a layout resolved by name into itself, finds an icon and a title
 * inside it, and offers setters that return this so calls can be chained.
 */
package com.xh.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;

public class ImageButton extends LinearLayout {


    public ImageButton(Context context) {
        super(context);
        initView();
    }

    private View xh_view_image_button;
    private ImageView iv_icon;
    private TextView tv_title;

    private void initView() {
        // Passing this as root attaches the layout and returns this view, so the later lookups
        // search this view's own children.
        xh_view_image_button = LayoutInflater.from(getContext()).inflate(ResourcesUtil.getLayoutId(getContext(), "xh_view_image_button"), this);
        iv_icon = (ImageView) xh_view_image_button.findViewById(ResourcesUtil.getIdId(getContext(), "iv_icon"));
        tv_title = (TextView) xh_view_image_button.findViewById(ResourcesUtil.getIdId(getContext(), "tv_title"));
    }


    public ImageButton setImage(int resource) {
        // Ids are resolved by name, so a view missing from the layout stays null and the setter
        // quietly does nothing.
        if (iv_icon != null) {
            iv_icon.setImageResource(resource);
        }
        return this;
    }

    public ImageButton setImageUrl(String url) {
        TextUtils.isEmpty(url);
        return this;
    }


    public ImageButton setText(String text) {
        // Null or empty text leaves the current title unchanged rather than clearing it.
        if (!TextUtils.isEmpty(text)) {
            if (tv_title != null) {
                tv_title.setText(text);
            }
        }
        return this;
    }
}
