/*
 * Shows one subject's chapter list. The arguments carry a JSON array string, and the entry at the
 * given position supplies the title, a "chapters" list and a base url. newInstance packs position,
 * flag and that string into the argument bundle. onCreateView reads them back and fills the
 * adapter. A tap on a row opens UXinPublicWebActivity with the base url plus a chapterId
 * parameter. A parse failure is caught and only printed, so the view still comes back but without
 * courses or a click listener.
 */
package com.obteria.macyandlarry.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.adapter.CourseDirectoryAdapter;
import com.obteria.macyandlarry.entity.CourseDirectoryEntity;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 同步学习的一个科目页: 课本目录, 点目录在网页中打开该章节.
 * 参数: position 科目序号, flag 是否显示科目名, name 面板的 data(科目数组)
 */
public class SubjectFragments extends Fragment {

    /**
     * Values go into the argument bundle rather than fields, because the framework recreates
     * fragments through the no-argument constructor and restores only that bundle.
     */
    public static SubjectFragments newInstance(int position, boolean flag, String name) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("flag", flag);
        args.putString("name", name);
        SubjectFragments fragment = new SubjectFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_subject, container, false);
        TextView titleView = (TextView) root.findViewById(R.id.tv_subject_name);
        ListView listView = (ListView) root.findViewById(R.id.lv_course);
        CourseDirectoryAdapter adapter = new CourseDirectoryAdapter(getActivity());
        listView.setAdapter(adapter);
        try {
            // If the string is not a JSON array, or position is out of range, a JSONException
            // jumps to the catch before any title, courses or listener are set.
            final JSONObject subject = new JSONArray(getArguments().getString("name"))
                    .getJSONObject(getArguments().getInt("position"));
            titleView.setText(subject.optString("title"));
            titleView.setVisibility(getArguments().getBoolean("flag") ? View.VISIBLE : View.GONE);
            // A subject without "chapters" is parsed as "[]" rather than failing on a missing key.
            final List<CourseDirectoryEntity> courses = GsonUtil.fromJson(subject.optString("chapters", "[]"),
                    new TypeToken<List<CourseDirectoryEntity>>() {
                    });
            adapter.setCourses(courses);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // courses is the same list handed to the adapter, and the row position indexes
                    // into it.
                    CourseDirectoryEntity course = courses.get(position);
                    String url = subject.optString("url");
                    Intent intent = new Intent(getActivity(), UXinPublicWebActivity.class);
                    // Uses & when the url already has a query string, else ?. For example "a?x=1"
                    // with id 5 gives "a?x=1&chapterId=5", and "a" gives "a?chapterId=5".
                    intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "chapterId=" + course.id);
                    intent.putExtra("title", course.name);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }
}
