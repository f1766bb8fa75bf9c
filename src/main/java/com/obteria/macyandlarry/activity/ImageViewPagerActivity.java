/*
 * Swipeable image viewer. A ViewPager with an inline PagerAdapter creates one ImageView per image,
 * and a label shows "current/total", updated on each page change. The static toImageUri turns
 * stored paths into URIs for the loader; BigImageActivity uses it too.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览: 左右滑动切换, 点图片关闭. extras: image_data(List&lt;ImageDetailEntity&gt;), select_position(打开时的序号),
 * absolute_path(地址是本地文件路径)
 */
public class ImageViewPagerActivity extends BaseActivity {

    private List<ImageDetailEntity> images;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_pager);
        // A missing extra becomes an empty list, which gives zero pages and a blank label.
        images = (List<ImageDetailEntity>) getIntent().getSerializableExtra("image_data");
        if (images == null) {
            images = new ArrayList<ImageDetailEntity>();
        }
        // One flag applies to every image in the list.
        final boolean absolutePath = getIntent().getBooleanExtra("absolute_path", false);
        indexView = (TextView) findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so the view and the key match directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Every time a page is created its image is requested from the loader again; the
                // adapter keeps no views of its own.
                ImageLoader.getInstance().displayImage(toImageUri(images.get(position).url, absolutePath), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed from the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Opening page taken from select_position. Example: position 2 with five images shows
        // "3/5".
        int position = getIntent().getIntExtra("select_position", 0);
        pager.setCurrentItem(position);
        // The label is set directly, so it is right even if no page-change event is reported for
        // the opening page.
        showIndex(position);
    }

    private void showIndex(int position) {
        indexView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    /** 本地路径加 file://, 服务器上的相对路径加下载地址 */
    public static String toImageUri(String url, boolean absolutePath) {
        if (absolutePath) {
            return "file://" + url;
        }
        if (StringUtil.isEmpty(url) || StringUtil.isCommonUrl(url) || url.startsWith("file://")) {
            return url;
        }
        // Any other value is treated as a server-relative path and joined to the download base
        // with concatMapUrl.
        return UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), url);
    }
}
