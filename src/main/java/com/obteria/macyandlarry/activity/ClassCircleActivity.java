/*
 * Class-circle feed. load() fetches topics from CircleApi, writes them to the Topic table and
 * hands them to TopicAdapter. Like, comment and delete requests all use the shared reload
 * listener, so each successful action fetches the whole list again instead of patching one topic.
 * Every failure goes to one listener that shows the error text from CodeMsgErrorHandler. The
 * adapter calls back into this activity through TopicActionCallback and TopicDeleteListener.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.TopicAdapter;
import com.obteria.macyandlarry.adapter.callback.TopicActionCallback;
import com.obteria.macyandlarry.adapter.callback.TopicDeleteListener;
import com.obteria.macyandlarry.api.CircleApi;
import com.obteria.macyandlarry.api.CodeMsgErrorHandler;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.Topic;

import java.util.ArrayList;

/**
 * 班级圈: 本班的说说、点赞、评论, 删除自己的说说. 看过的说说存入 Topic 表, 会话列表据此提示新内容
 */
public class ClassCircleActivity extends BaseActivity implements TopicActionCallback, TopicDeleteListener {

    private TopicAdapter adapter;

    /**
     * Shared success handler for like, comment and delete. It ignores the response body and
     * fetches the whole feed again.
     */
    private Response.Listener<BJQCodeMsg> reload = new Response.Listener<BJQCodeMsg>() {
        @Override
        public void onResponse(BJQCodeMsg response) {
            load();
        }
    };

    /**
     * Shared failure handler for every request in this screen. It turns the Volley error into a
     * message and shows it as a toast.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showToast(new CodeMsgErrorHandler().getVolleyErrorMessage(ClassCircleActivity.this, error));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_class_circle);
        setTitle(R.string.banjiquan);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_circle);
        // The adapter starts with an empty list and is filled when the first response arrives.
        adapter = new TopicAdapter(this, listView, new ArrayList<Topic>(), this, this);
        listView.setAdapter(adapter);
        load();
    }

    @Override
    protected void onDestroy() {
        // Stops any audio the adapter is still playing, so it does not keep running after the
        // screen closes.
        adapter.stopAudio();
        super.onDestroy();
    }

    private void load() {
        CircleApi.getTopics(this, new Response.Listener<CircleApi.TopicList>() {
            @Override
            public void onResponse(CircleApi.TopicList response) {
                // A response with no data changes neither the database nor the screen.
                if (response.data != null) {
                    // Topics are written to the database before they are shown.
                    DatabaseHelper.getInstance(ClassCircleActivity.this).insertOrUpdate(Topic.class, response.data);
                    adapter.setTopics(response.data);
                }
            }
        }, errorListener);
    }

    @Override
    public void onLikeClick(View root, Topic topic, boolean like) {
        // The like flag is not used here; CircleApi.like receives only the topic id.
        CircleApi.like(this, topic.id, reload, errorListener);
    }

    @Override
    public void onCommentClick(View root, View view, final Topic topic, int groupPosition) {
        final EditText editText = new EditText(this);
        editText.setHint(R.string.bjq_comment_hint);
        new AlertDialog.Builder(this).setView(editText).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or blank comments are dropped silently, and no request is made.
                String content = editText.getText().toString().trim();
                if (content.length() > 0) {
                    CircleApi.comment(ClassCircleActivity.this, topic.id, content, reload, errorListener);
                }
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }

    @Override
    public void onDelete(Topic topic, int groupPosition) {
        // The delete request is sent at once, without asking the user to confirm.
        CircleApi.delete(this, topic.id, reload, errorListener);
    }
}
