/*
 * Shows who has and has not read one sent notice, using statistics fetched from the server. Each
 * response refills the unread and read lists. A tab copies one of those lists into shown, the list
 * the adapter draws, and the unread list is shown again after every load. Recipients are looked up
 * in the local friend table and, when missing there, built from the server's user id and real
 * name. The remind button, visible only while someone is unread, asks the server in the background
 * to remind them, and a "sign_status_update" event reloads the statistics.
 */
package com.obteria.macyandlarry.activity.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FriendAdapter;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.upload.MessageApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.obteria.macyandlarry.theme.NoticeThemeApi;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 一条已发通知的阅读统计(MessageApi.getMessageStatistics): 已读数/总数, 未读、已读两页接收人(FriendAdapter),
 * 可提醒未读的人。extra "message" 为已发的 Message
 */
public class NoticeStatisticsActivity extends BaseActivity {

    /**
     * The adapter's backing list; show() refills it so the adapter keeps the same instance.
     */
    private final List<Friend> shown = new ArrayList<Friend>();
    private final List<Friend> unread = new ArrayList<Friend>();
    private final List<Friend> read = new ArrayList<Friend>();
    private FriendAdapter adapter;
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        message = (Message) getIntent().getSerializableExtra("message");
        initTitleBar(getString(R.string.send_result));
        Button remind = (Button) findViewById(R.id.btn_right);
        remind.setText(R.string.notice_remind_unread);
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindUnread();
            }
        });
        LinearLayout tabs = (LinearLayout) findViewById(R.id.ll_notice_tabs);
        tabs.setVisibility(View.VISIBLE);
        addTab(tabs, "未读", unread);
        addTab(tabs, "已读", read);
        adapter = new FriendAdapter(this, shown);
        ((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
        loadStatistics();
        // 有人签收(402 推送)后重新统计
        reloadOn("sign_status_update", new Runnable() {
            @Override
            public void run() {
                loadStatistics();
            }
        });
    }

    private void addTab(LinearLayout tabs, String text, final List<Friend> friends) {
        Button tab = new Button(this);
        tab.setText(text);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(friends);
            }
        });
        tabs.addView(tab);
    }

    private void show(List<Friend> friends) {
        shown.clear();
        shown.addAll(friends);
        adapter.notifyDataSetChanged();
    }

    private void loadStatistics() {
        showLoading(R.string.waiting);
        // The message id and its source are sent together to identify the notice on the server.
        MessageApi.getMessageStatistics(this, message.message_id, message.message_source, new Response.Listener<List<MessageStaticBean>>() {
            @Override
            public void onResponse(List<MessageStaticBean> beans) {
                dismissLoading();
                // Cleared at the start of each response so that reloads do not add the same
                // recipients twice.
                unread.clear();
                read.clear();
                FriendDao friendDao = new FriendDao();
                for (MessageStaticBean bean : beans) {
                    Friend friend = friendDao.getFriendByUserId(NoticeStatisticsActivity.this, bean.user_id);
                    if (friend == null) {
                        friend = new Friend();
                        friend.setUserId(bean.user_id);
                        friend.setRealName(bean.real_name);
                    }
                    (bean.is_read == 1 ? read : unread).add(friend);
                }
                TextView summary = (TextView) findViewById(R.id.tv_notice_summary);
                summary.setVisibility(View.VISIBLE);
                // With 12 recipients of whom 9 have read, the format receives 9 and 12.
                summary.setText(getString(R.string.notice_read_summary, read.size(), beans.size()));
                // Hides the remind button when nobody is unread; before the first response its
                // visibility comes from the layout.
                findViewById(R.id.btn_right).setVisibility(unread.isEmpty() ? View.GONE : View.VISIBLE);
                // After every load the unread list is shown, even if the read tab was chosen
                // before.
                show(unread);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(new ErrorMessageParser().getVolleyErrorMessage(NoticeStatisticsActivity.this, error));
            }
        });
    }

    private void remindUnread() {
        showLoading(R.string.waiting);
        // The remind call runs on the io scheduler and its boolean result is handled on the main
        // thread. A thrown exception reaches the error branch and shows the same failure toast as
        // a false result.
        Observable.fromCallable(() -> NoticeThemeApi.remind(message.message_id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    dismissLoading();
                    showToast(ok ? "已提醒" : "提醒失败");
                }, e -> {
                    dismissLoading();
                    showToast("提醒失败");
                });
    }
}
