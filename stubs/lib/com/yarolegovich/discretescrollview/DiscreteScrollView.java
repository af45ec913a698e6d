// Stand-in for DiscreteScrollView of the DiscreteScrollView library (com.yarolegovich.discretescrollview), written from its callers.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

/**
 * A horizontal RecyclerView that always comes to rest with one item centred (a LinearSnapHelper),
 * moving there in the item transition time; an item transformer, if set, is applied to every
 * visible item by its distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private int transitionTimeMillis = 150;
    private ScaleTransformer itemTransformer;

    /** Told which item is now the centred one. */
    public interface OnItemChangedListener {
        void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager; the library uses its own layout manager and throws if
        // setLayoutManager is called.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    /** Settling on an item takes the item transition time. */
    @Override
    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, null, transitionTimeMillis);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
        // After a layout (first show, data change) the nearest item is moved to the centre.
        if (getScrollState() == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                final int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), snapView);
                if (distance[0] != 0 || distance[1] != 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollBy(distance[0], distance[1]);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            itemTransformer.transformItem(child, child.getWidth() == 0 ? 0 : (childCenter - center) / child.getWidth());
        }
    }
}
