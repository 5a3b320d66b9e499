/*
 * Stand-in for the swipe-list library's SwipeLayout (com.daimajia.swipe), which no registry here
 * serves: only what ArchivePlayer calls. The last child is the surface, the first child lies
 * under it at the right edge. Dragging the surface sideways to the left reveals the view under
 * it, close() slides it back, and a tap without a drag clicks the row in its list.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int aTouchSlop;
    private float aDownX;
    private float aDownTranslation;
    private boolean aDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        aTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildAt(0).getWidth();
    }

    /**
     * Jumps back at once, whereas the library's close() slides the surface back with an animation.
     */
    public void close() {
        surface().setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the surface are the layout's own; a touch on the revealed view goes to it.
        return ev.getX() < getWidth() + surface().getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                aDownX = ev.getX();
                aDownTranslation = surface().getTranslationX();
                aDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - aDownX;
                if (!aDragging && Math.abs(dx) > aTouchSlop) {
                    aDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (aDragging)
                    surface().setTranslationX(Math.max(-bottomWidth(), Math.min(0, aDownTranslation + dx)));
                return true;
            case MotionEvent.ACTION_UP:
                if (aDragging)
                    surface().setTranslationX(surface().getTranslationX() < -bottomWidth() / 2f ? -bottomWidth() : 0);
                else if (surface().getTranslationX() != 0)
                    close();
                else
                    clickRow();
                return true;
            case MotionEvent.ACTION_CANCEL:
                surface().setTranslationX(aDownTranslation);
                return true;
            default:
                return true;
        }
    }

    private void clickRow() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION)
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
        }
    }
}
