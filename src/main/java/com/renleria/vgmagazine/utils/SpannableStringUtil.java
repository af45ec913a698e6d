package com.renleria.vgmagazine.utils;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Helpers for text with clickable spans.
 */
public class SpannableStringUtil {

    /**
     * Touch listener for a TextView with ClickableSpans: a tap on a span clicks it and is consumed;
     * touches elsewhere are left to the view and its parents.
     */
    public static class LinkMovementMethodOverride implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            // Without a layout (not yet measured) no offset can be found, so the touch is passed
            // on.
            if (!(widget.getText() instanceof Spanned) || widget.getLayout() == null) {
                return false;
            }
            int action = event.getAction();
            // Only DOWN and UP are handled. MOVE and CANCEL go on to the view.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Converts view coordinates into layout coordinates: padding is removed and scroll is
            // added.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
            // DOWN over a span is consumed too, keeping the view's own handling out of the tap;
            // only UP clicks. With overlapping spans, only the first is clicked.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
    }
}
