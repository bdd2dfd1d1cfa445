/*
 * Generic RecyclerView adapter in which subclasses supply a layout id per position and bind each
 * item. The layout id doubles as the view type, so onCreateViewHolder inflates it directly into a
 * BaseViewHolder. The adapter owns a list of items, and the mutation methods change that list and
 * then send the matching RecyclerView notifications. When the list held only the newly added
 * items, they also fall back to a full refresh.
 */
package com.sq.sdk.zennorio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用RecyclerView的Adapter
 * 使用模板方法设计模式，子类通过实现特定的方法实现处理不同的视图item
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {


    protected List<T> mDatas;
    protected Context mContext;

    protected OnItemClickListener mOnItemClickListener;

    //item的点击接口
    public interface OnItemClickListener<T> {
        void onItemClick(T bean, int position);

        void onCloudReboot(String gameId,String deviceCode);

        void onCloudScreenShot(String gameId,String deviceCode,int status);

        void onCloudPhoneRecharge(String gameId,String deviceCode,String deviceId);
    }

    //item的长按点击接口
    public interface OnItemLongClickListener<T>{
        boolean onItemLongClick(T bean, int position);
    }


    /**
     * 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
    }


    public BaseRecyclerViewAdapter(Context context, List<T> datas) {
        this.mContext = context;
        // A non-null list is used as is, not copied, so later adds, removes and setData change the
        // caller's list too.
        mDatas = datas == null ? new ArrayList<>() : datas;
    }


    /**
     * 创建ViewHolder
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //这个viewType是item布局文件的id
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Positions past the end of the list are left unbound rather than throwing.
        if (position < mDatas.size()) {
            onBindData(holder, mDatas.get(position), position, getItemViewType(position));
        }
    }


    /**
     * 添加一个元素
     */
    public void addData(T data) {
        mDatas.add(data);
        notifyItemInserted(mDatas.size() - 1);
    }

    public void addData(int pos,T data) {
        mDatas.add(pos,data);
        notifyItemInserted(pos);
        compatibilityDataSizeChanged(1);
    }

    /**
     * 在列表尾添加一个元素
     */
    public void addDataToEnd(T data) {
        int pos=mDatas.size();
        mDatas.add(data);
        notifyItemInserted(pos);
        compatibilityDataSizeChanged(1);
    }

    /**
     * 在列表尾添加数据集
     */
    public void addDatasToEnd(List<T> data) {
        int pos=mDatas.size();
        mDatas.addAll(data);
        notifyItemRangeInserted(pos, data.size());
        compatibilityDataSizeChanged(data.size());
    }


    /**
     * When the list size equals the count just added, the list was empty before; for example,
     * adding 3 items to an empty list gives size 3, so a full notifyDataSetChanged is sent as
     * well.
     */
    private void compatibilityDataSizeChanged(int size) {
        final int dataSize = mDatas == null ? 0 : mDatas.size();
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }


    /**
     * 删除一个元素,带动画效果
     */
    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Items after the removed one are rebound so that the position they pass to onBindData
        // matches their new index; for example, removing position 2 from 5 items refreshes
        // positions 2 to 3.
        notifyItemRangeChanged(position, mDatas.size() - position);
    }

    /**
     * Adapter内部设置新的数据
     */
    public void setData(List<T> data) {
        // Copies the given items into the existing list rather than replacing the reference.
        if (mDatas != null) {
            mDatas.clear();
            mDatas.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取Adapter内数据集合
     */
    public List<T> getListData() {
        return mDatas;
    }


    @Override
    public int getItemViewType(int position) {
        //根据类型返回item的布局id
        return getItemType(position);
    }

    /**
     * 抽象方法获取item的类型，获取布局id
     */
    public abstract int getItemType(int position);

    /**
     * 抽象方法绑定数据
     */
    public abstract void onBindData(BaseViewHolder holder, T data, int position, int viewType);

}
