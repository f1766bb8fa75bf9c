/*
 * Placeholder page for a category with no messages, showing only a hint text in the empty-state
 * label of the shared recommendation list layout. The text is kept in the saved state, so it
 * survives recreation through the no-argument constructor.
 */
package com.obteria.macyandlarry.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 没有消息的分类页，只显示提示文字
 */
public class EmptyMessageFragment extends Fragment {

    private String text;

    public EmptyMessageFragment() {
    }

    public EmptyMessageFragment(String text) {
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建时用无参构造, 提示文字从保存的状态取回
        if (savedInstanceState != null) {
            text = savedInstanceState.getString("text");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list in this layout gets no adapter; only the empty label is made visible and
        // filled.
        View view = inflater.inflate(R.layout.fragment_recommend_messages, container, false);
        TextView empty = (TextView) view.findViewById(R.id.tv_recommend_empty);
        empty.setVisibility(View.VISIBLE);
        empty.setText(text);
        return view;
    }
}
