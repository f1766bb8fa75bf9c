// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
// only the members the app calls. A pull past the threshold at the top or bottom of the refreshable
// view calls the listener, with getCurrentMode() telling which end was pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The library's PullToRefreshBase shows a header or footer loading view and scrolls itself while
 * pulled; this stub shows no indicator, only shifts the refreshable view by half the finger's
 * travel, and calls the listener once that shift reaches an eighth of the view's height.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * The library scrolls back smoothly here; this stub puts the view back at once.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        refreshableView.setTranslationY(0);
    }

    private boolean allows(Mode end) {
        return mode == end || mode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (dy > touchSlop && allows(Mode.PULL_FROM_START) && !refreshableView.canScrollVertically(-1)) {
                    currentMode = Mode.PULL_FROM_START;
                    beingDragged = true;
                } else if (dy < -touchSlop && allows(Mode.PULL_FROM_END) && !refreshableView.canScrollVertically(1)) {
                    currentMode = Mode.PULL_FROM_END;
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - initialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger only towards the pulled end.
                float offset = currentMode == Mode.PULL_FROM_START ? Math.max(0, dy) : Math.min(0, dy);
                refreshableView.setTranslationY(offset / FRICTION);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                boolean pulledFar = Math.abs(refreshableView.getTranslationY()) >= getHeight() / 8f
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pulledFar && onRefreshListener != null) {
                    refreshing = true;
                    onRefreshListener.onRefresh(this);
                } else {
                    refreshableView.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }
}
