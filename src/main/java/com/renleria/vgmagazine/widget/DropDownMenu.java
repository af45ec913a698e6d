package com.renleria.vgmagazine.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleria.vgmagazine.R;

import java.util.List;

/**
 * A title bar with a drop-down menu under it. The title bar is the one child given in XML;
 * setDropDownMenu adds below it a row of tabs and the content. Tapping a tab opens its popup view
 * over the dimmed content; tapping the tab again or the dim mask closes it.
 */
public class DropDownMenu extends LinearLayout {
    /**
     * A selected tab gets the first colour, any other the second. The first matching state set
     * wins, so the empty set must stay last.
     */
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFFF8A00, 0xFF333333});

    private View titleView;
    private LinearLayout tabMenuView;
    private FrameLayout popupMenuViews;
    private View maskView;
    /** Index of the tab whose popup is open, or -1. */
    private int currentTabPosition = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title bar must be the first child in XML; setDropDownMenu appends after it.
        titleView = getChildAt(0);
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Adds one tab per text, each opening the popup view at the same index, and shows contentView
     * under the tabs.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Call once: each call adds another row of tabs and another content area.
        tabMenuView = new LinearLayout(getContext());
        tabMenuView.setBackgroundColor(0xFFFFFFFF);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // popupViews needs at least as many entries as tabTexts, in the same order, because
        // openMenu looks up popup i for every tab i.
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = (TextView) inflater.inflate(R.layout.view_drop_down_menu_tab, tabMenuView, false);
            tab.setText(tabTexts.get(i));
            tab.setTextColor(TAB_TEXT_COLORS);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open tab closes it. Tapping another tab switches directly
                    // without closing first.
                    if (currentTabPosition == position) {
                        closeMenu();
                    } else {
                        openMenu(position);
                    }
                }
            });
            tabMenuView.addView(tab);
        }
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout containerView = new FrameLayout(getContext());
        containerView.addView(contentView);
        maskView = new View(getContext());
        maskView.setBackgroundColor(0x88888888);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // Later FrameLayout children draw on top. Adding the mask before the popups puts it above
        // the content and below the popup.
        containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        for (View popupView : popupViews) {
            popupView.setBackgroundColor(0xFFFFFFFF);
            popupView.setVisibility(GONE);
            popupMenuViews.addView(popupView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content fill what the title bar and tabs leave.
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Shows text on the tab whose popup is open (the first tab when none is), i.e. the tab in which
     * the row at position was chosen.
     */
    public void setTabText(String text, int position) {
        ((TextView) tabMenuView.getChildAt(Math.max(currentTabPosition, 0))).setText(text);
    }

    private void openMenu(int position) {
        for (int i = 0; i < tabMenuView.getChildCount(); i++) {
            tabMenuView.getChildAt(i).setSelected(i == position);
            // Every popup but the chosen one is hidden, so only one is visible at a time.
            popupMenuViews.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        currentTabPosition = position;
    }

    public void closeMenu() {
        // Nothing is open, and -1 is not a valid child index.
        if (currentTabPosition == -1) {
            return;
        }
        tabMenuView.getChildAt(currentTabPosition).setSelected(false);
        // Only the container is hidden; the chosen popup stays VISIBLE inside it until openMenu
        // hides it.
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTabPosition = -1;
    }
}
