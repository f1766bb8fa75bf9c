package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 九宫格图片：最多 9 张，每行 3 张；只有一张时占两格宽。
 * 每张图的 id 为 iv_send_notice_img，本控件和每张图的 tag 都是整组图片列表，点击时回调
 * OnInternalClick(本控件, 图片, 序号, AttachDescription)。
 */
public class NineGridlayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private int gap;
    private List<AttachDescription> images;
    private BaseListAdapter.OnInternalClickListener clickListener;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setInternalClickLisener(BaseListAdapter.OnInternalClickListener listener) {
        this.clickListener = listener;
    }

    public void setImagesData(List<AttachDescription> list) {
        this.images = list;
        setTag(list);
        removeAllViews();
        int count = Math.min(list.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            final int position = i;
            final ImageView iv = new ImageView(getContext());
            iv.setId(R.id.iv_send_notice_img);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setTag(list);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.OnInternalClick(NineGridlayout.this, iv, position, images.get(position));
                    }
                }
            });
            addView(iv);
            String url = !TextUtils.isEmpty(list.get(i).getThumbImgUrl()) ? list.get(i).getThumbImgUrl() : list.get(i).getSourseImgUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("/cache")) {
                    url = Init.getInstance().getDownLoadBaseUrl() + url;
                } else if (!url.contains("://")) {
                    url = "file://" + url;
                }
                ImageLoader.getInstance().displayImage(url, iv, ImgOptionBuilder.getThumbImgOptions());
            }
        }
    }

    private int cellSize(int width) {
        return (width - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = cellSize(width);
        if (count == 1) {
            cell = cell * 2 + gap;
        }
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            int left = (i % COLUMNS) * (size + gap);
            int top = (i / COLUMNS) * (size + gap);
            child.layout(left, top, left + size, top + size);
        }
    }
}
