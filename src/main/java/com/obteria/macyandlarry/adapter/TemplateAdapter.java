/*
 * Lists template texts in a popup list, each row showing the item's content numbered from 1.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.valrivel.common.adapter.BaseListAdapter;
import com.obteria.macyandlarry.util.ViewHolder;

import java.util.List;

/**
 * 模板化的适配器
 */

public class TemplateAdapter extends BaseListAdapter<TemplateContent> {


    public TemplateAdapter(Context context, List<TemplateContent> objects) {
        super(context, objects);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row is reused; otherwise the popup item layout is inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.popup_listview_item, null);
        }
        TextView textView = ViewHolder.get(view, android.R.id.text1);
        // Positions are zero-based, so the first template shows as "1." followed by its content.
        textView.setText((position + 1) + "." + ((TemplateContent) getItem(position)).content);
        return view;
    }

}
