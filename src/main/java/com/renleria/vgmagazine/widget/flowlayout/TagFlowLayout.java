/*
 * Fills the flow layout with one view per adapter item and rebuilds it whenever the adapter
 * reports a change, since setAdapter registers this layout as the adapter's listener. A tap goes
 * first to the tag click listener. Only when there is no listener, or it returns false, does a
 * checkable adapter's tag toggle its selected state.
 */
package com.renleria.vgmagazine.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout whose tags come from a TagAdapter and report taps to an OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        // Builds the tags at once from the data already in the adapter.
        onChanged();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    @Override
    public void onChanged() {
        // The old views are removed, and with them any selection made by taps.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            final View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean handled = mOnTagClickListener != null
                            && mOnTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    if (!handled && mTagAdapter.checkable) {
                        toggleChecked(tag);
                    }
                }
            });
            addView(tag);
        }
    }

    private void toggleChecked(View tag) {
        // With single-check, tapping an unselected A while B is selected clears all tags, then
        // selects A. Tapping a selected tag only deselects it, leaving none selected.
        if (!tag.isSelected() && !mTagAdapter.multiCheck) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
        tag.setSelected(!tag.isSelected());
    }

    public interface OnTagClickListener {
        /**
         * Returns true when the tap is handled; otherwise a checkable tag toggles its checked state.
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
