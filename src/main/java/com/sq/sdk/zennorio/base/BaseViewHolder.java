/*
 * Item view holder that caches child views by id, so getView calls findViewById only the first
 * time an id is requested and serves later calls from a SparseArray.
 */
package com.sq.sdk.zennorio.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private View mItemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mViews = new SparseArray<>();
    }

    /**
     * 获取item内视图，方便使用
     */
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: the type the caller expects must match the actual view.
        return (T) view;
    }

    public View getItemView() {
        return mItemView;
    }
}
