/*
 * Adapts a list of saved SdkUser records to a ListView, showing each login name with a clear icon.
 * addDatas keeps the caller's list object, and row deletion changes that same object, so the
 * caller and the adapter share one list. Tapping a row's clear icon removes that record from
 * SdkUserTable storage and then from the list. It then refreshes the view and reports the position
 * to the DeleteUserListener.
 */
package com.xh.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

    /**
     * Null until addDatas runs; getCount then reports 0, so getView and getItem are not reached
     * for an empty adapter.
     */
    ArrayList<SdkUser> unames;
    Context context;
    /**
     * Holds the holder of the row bound most recently; each getView call reassigns it before use.
     */
    private ViewHolder viewHolder;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    public void addDatas(ArrayList<SdkUser> allusers) {
        this.unames = allusers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return unames == null ? 0 : unames.size();
    }

    @Override
    public Object getItem(int position) {
        return unames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a deletion the id of every later row drops by one.
        return position;
    }

    public ArrayList<SdkUser> getUsers() {
        return unames;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "xh_view_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.tv_userName = (TextView) convertView.findViewById(ResourcesUtil.getIdId(context, "tv_userName"));
            viewHolder.iv_clear = (ImageView) convertView.findViewById(ResourcesUtil.getIdId(context, "iv_clear"));
            // Tagging the holder lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_userName.setText(unames.get(position).loginName);

        //默认修改第一条用户记录  隐藏 clear
        if (position == 0) {
            viewHolder.iv_clear.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because a recycled view that was row 0 may still carry
            // GONE.
            viewHolder.iv_clear.setVisibility(View.VISIBLE);
        }

        // A fresh listener is set on every bind, replacing the one on a recycled view, so the
        // captured position matches the row now shown.
        viewHolder.iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkUser user = unames.get(position);
                SdkUserTable.getInstance(AppGlobals.getApplication()).removeSdkUserByloginName(user.loginName);
                unames.remove(position);
                notifyDataSetChanged();
                // Called after removal and notify, so the listener already sees the reduced
                // getCount. setDeleteUserListener must have run before any tap, since the callback
                // is invoked directly.
                deleteUserListener.onDelete(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv_userName;
        ImageView iv_clear;
    }

    public interface DeleteUserListener {
        void onDelete(int position);
    }

    private DeleteUserListener deleteUserListener;

    public void setDeleteUserListener(DeleteUserListener deleteUserListener) {
        this.deleteUserListener = deleteUserListener;
    }
}
