package com.qmuiteam.qmui.arch;

// Stands in for QMUI's swipe-back container (com.qmuiteam.qmui.arch.SwipeBackLayout, not served):
// a plain FrameLayout that only remembers whether swipe-back is on; nothing swipes.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipeBack(boolean enable) {
        enableSwipeBack = enable;
    }
}
