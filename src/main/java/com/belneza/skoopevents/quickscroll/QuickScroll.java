package com.belneza.skoopevents.quickscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A touch track beside a ListView: touching or dragging along it scrolls the list to the same
 * share of its rows, and a popup in the middle of the track's parent shows the indicator text
 * (e.g. the first letter) of the row reached. The popup hides when the finger lifts.
 */
public class QuickScroll extends View {

    public static final int BLUE_LIGHT = Color.parseColor("#FF33B5E5");
    public static final int BLUE_LIGHT_SEMITRANSPARENT = Color.parseColor("#8033B5E5");

    private static final int TRACK_WIDTH_DP = 30;
    private static final float POPUP_TEXT_SP = 32;

    private ListView listView;
    private Scrollable scrollable;
    private TextView popup;

    public QuickScroll(Context context) {
        super(context);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ties the track to the list and adds the popup to the track's parent; call it once the track
     * is in its layout. The rows are the list's own rows after its header views; the scrollable is
     * the adapter that names them. Only the popup kind of indicator exists, so type and style are
     * not used.
     */
    public void init(int type, ListView listView, Scrollable scrollable, int style) {
        this.listView = listView;
        this.scrollable = scrollable;
        popup = new TextView(getContext());
        popup.setGravity(Gravity.CENTER);
        popup.setTextSize(TypedValue.COMPLEX_UNIT_SP, POPUP_TEXT_SP);
        int padding = dp(8);
        popup.setPadding(padding, padding, padding, padding);
        popup.setVisibility(GONE);
        setPopupColor(BLUE_LIGHT, BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);

        ViewGroup parent = (ViewGroup) getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(popup, params);
        } else if (parent != null) {
            parent.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Makes the popup this many characters wide, whatever its text.
     */
    public void setFixedSize(int characters) {
        popup.setEms(characters);
    }

    /**
     * The popup's colours and its border width in dp; textScale multiplies its default text size.
     */
    public void setPopupColor(int backgroundColor, int borderColor, int borderWidthDp,
                              int textColor, float textScale) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(dp(borderWidthDp), borderColor);
        background.setCornerRadius(dp(4));
        popup.setBackground(background);
        popup.setTextColor(textColor);
        popup.setTextSize(TypedValue.COMPLEX_UNIT_SP, POPUP_TEXT_SP * textScale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(TRACK_WIDTH_DP), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || listView.getAdapter() == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                jumpTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                popup.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    private void jumpTo(float y) {
        int headers = listView.getHeaderViewsCount();
        int rows = listView.getCount() - headers - listView.getFooterViewsCount();
        if (rows <= 0 || getHeight() <= 0) {
            return;
        }
        int row = Math.max(0, Math.min(rows - 1, (int) (y / getHeight() * rows)));
        listView.setSelection(headers + scrollable.getScrollPosition(row, 0));
        try {
            popup.setText(scrollable.getIndicatorForPosition(row, 0));
        } catch (RuntimeException e) {
            // A row the adapter has no indicator for, e.g. an empty name.
            popup.setText("");
        }
        popup.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
