package com.renleria.vgmagazine.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list of items. The two flags say how taps that
 * the click listener leaves unhandled act on the tags: whether a tag then toggles a checked
 * (selected) state, and whether several tags may be checked at once.
 */
public abstract class TagAdapter<T> {
    /**
     * Kept by reference and may be null, in which case getCount is 0.
     */
    private List<T> mTagDatas;
    final boolean checkable;
    final boolean multiCheck;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas, boolean checkable, boolean multiCheck) {
        this.mTagDatas = datas;
        this.checkable = checkable;
        this.multiCheck = multiCheck;
    }

    /**
     * This rebuilds nothing on its own; call notifyDataChanged afterwards.
     */
    public void setData(List<T> datas) {
        this.mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * Rebuilds the layout's tags from the current data.
     */
    public void notifyDataChanged() {
        // This does nothing until a layout has taken the adapter through setAdapter.
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Called for every position on every rebuild. The layout adds the returned view and replaces
     * its click listener.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    interface OnDataChangedListener {
        void onChanged();
    }
}
