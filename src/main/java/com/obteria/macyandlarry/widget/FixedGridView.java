package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 嵌在列表项中的GridView，高度展开到显示全部格子。
 * 点在格子以外的空白处时交给 OnBlankClickListener，它返回 false 时触摸不被消费，由外层的列表项处理。
 */
public class FixedGridView extends GridView {

    public interface OnBlankClickListener {
        boolean onClickBlank(int motionEvent);
    }

    private OnBlankClickListener blankClickListener;

    public FixedGridView(Context context) {
        super(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickBlankListener(OnBlankClickListener listener) {
        this.blankClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blankClickListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return blankClickListener.onClickBlank(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }
}
