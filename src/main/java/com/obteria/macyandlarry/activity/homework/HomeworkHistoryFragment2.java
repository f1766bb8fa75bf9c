/*
 * Shows a paged, pull-to-refresh list of homework messages of one message type inside a lazily
 * shown fragment, and opens an item's attachment or callback page through a session-backed web
 * page. The fragment is the view of a HomeworkPresenter built in onCreate from the type in its
 * arguments: loadData hands the shared dataWrapper to the presenter, which fills it and reports
 * back through showLoading, hideLoading, onLoadFinished, onLoadError and notifyDataChanged.
 * refreshIfNeeded serves the resume, lazy-load, reload and data-ready paths and does nothing
 * unless the fragment is visible to the user. Event bus registration follows fragment visibility,
 * and the result of opening a page arrives as a HomeworkEvent.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseLazyFragment;
import com.obteria.macyandlarry.adapter.history.HomeworkAdapter;
import com.obteria.macyandlarry.adapter.history.HomeworkItemListener;
import com.obteria.macyandlarry.business.event.HomeworkEvent;
import com.obteria.macyandlarry.business.homework.content.HomeworkContentRepository;
import com.obteria.macyandlarry.business.homework.content.HomeworkListView;
import com.obteria.macyandlarry.business.homework.content.HomeworkPresenter;
import com.obteria.macyandlarry.business.homework.refresh.callback.HomeworkListener;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.database.StudentInfoManager;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * 作业历史消息
 */
public class HomeworkHistoryFragment2 extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, HomeworkListView, HomeworkListener {
    private PullToRefreshListView listLayout;
    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private RelativeLayout contentLayout;
    private HomeworkPresenter presenter;
    /**
     * When null, refreshIfNeeded reloads the first page; when set with a message id, only that
     * item is refreshed, and only for message type 21.
     */
    private HWContent selectedContent = null;
    private int messageType;
    /**
     * Subscription of the running presenter load; while it is still subscribed, loadData returns
     * early, so only one load runs at a time.
     */
    private Subscription loadTask;
    private AudioPlayUtil audioPlayer;
    private RelativeLayout loadingLayout;
    private HomeworkAdapter adapter;
    private User user;
    /**
     * The adapter is built from this wrapper's items and the presenter receives the wrapper
     * itself; the fragment clears items in place and calls notifyDataSetChanged to show changes.
     */
    private CircleListWapper<HWContent> dataWrapper = new CircleListWapper<>();

    /**
     * onCreate reads "message_type" back from the arguments, so the fragment must be created here
     * or given that argument; the title is stored but not read in this class.
     */
    public static HomeworkHistoryFragment2 newInstance(int msgType, String title) {
        HomeworkHistoryFragment2 fragment = new HomeworkHistoryFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("message_type", msgType);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        try {
            listLayout = (PullToRefreshListView) view.findViewById(R.id.msg_list);
            // BOTH enables pulling down from the top and up from the bottom; onRefresh maps them
            // to a first-page reload and a next-page load.
            listLayout.setMode(PullToRefreshBase.Mode.BOTH);
            listLayout.setOnRefreshListener(this);
            listView = listLayout.getRefreshableView();
            // The adapter survives view recreation and is only reattached to the new list view.
            if (adapter == null) {
                adapter = new HomeworkAdapter(activity, dataWrapper.items, adapterListener);
            }
            listView.setAdapter(adapter);
            // 空列表页面
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            emptyImage = (ImageView) view.findViewById(R.id.iv_empty_img);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openContentUrl(HWContent content, String url) {
        // Both content.attach_json and url are checked, so a null url never reaches the session
        // manager.
        if (content != null && !TextUtils.isEmpty(content.attach_json) && !TextUtils.isEmpty(url)) {
            // The target is passed under the "url" key; the progress dialog shown next is hidden
            // in onEvent once the HomeworkEvent arrives while the fragment is resumed.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            activity.showProgressDialog(R.string.waiting);
            new UserSessionManager(getContext(), bundle).openMainPage();
        } else {
            activity.showToast("打开失败，请刷新后重试！");
        }
    }

    /**
     * attach_json holds two parts split at its first comma: the text before it is the attachment
     * URL and the text after it is the base of the callback page URL, so "A,B" gives "A" and "B".
     */
    private HomeworkItemListener adapterListener = new HomeworkItemListener() {

        @Override
        public void openAttachment(HWContent content) {
            String attach_json = null;
            try {
                // With no comma indexOf returns -1 and substring throws; the caught exception
                // leaves attach_json null, so openContentUrl shows the failure toast.
                attach_json = content.attach_json.substring(0, content.attach_json.indexOf(","));
            } catch (Exception e) {
                e.printStackTrace();
            }

            openContentUrl(content, attach_json);
        }

        @Override
        public void openCallback(HWContent content) {
            String callbackURL = null;
            try {
                // String concatenation turns a null extension_field into the text "null", so this
                // result is never empty. The ut parameter is left out when no ut is available.
                String ut = getUt();
                callbackURL = content.extension_field + (ut != null ? "&ut=" + ut : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(callbackURL)) {
                try {
                    // Encoding once keeps the callback's own '&' and '=' inside the callbackURL
                    // parameter of the outer URL; if encoding throws, the raw value is used.
                    callbackURL = URLEncoder.encode(callbackURL, "UTF-8");
                    LogUtil.i("callBackUrl一次编码完成");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String zxlUrl = null;
            try {
                String studentId = StudentInfoManager.getInstance().getStudentInfo(UxinApplication.getContext()).studentAccount;
                // Takes everything after the first comma; with no comma indexOf is -1, so the
                // whole string is used. For "A,B" the result is
                // "B&studentId=<account>&callbackURL=<encoded>", and any exception here leaves
                // zxlUrl null so the failure toast appears.
                String attachJson = content.attach_json.substring(content.attach_json.indexOf(",") + 1, content.attach_json.length());
                StringBuilder urlBuilder = new StringBuilder(attachJson);
                urlBuilder.append("&studentId=");
                urlBuilder.append(studentId);
                urlBuilder.append("&callbackURL=");
                urlBuilder.append(callbackURL);
                LogUtil.i("zxlUrl========================" + attachJson);
                zxlUrl = urlBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            openContentUrl(content, zxlUrl);
        }
    };

    /**
     * A pull-down clears the list first and asks for the first page; otherwise the presenter
     * appends the next page to the same wrapper. Reload paths pass isLoadPage true, user gestures
     * pass false.
     */
    private void loadData(boolean isLoadPage, boolean isPullDown) {
        try {
            if (loadTask != null && !loadTask.isUnsubscribed()) {
                LogUtil.e("刷新任务正在进行，不再刷新");
                return;
            }
            // 下拉刷新先清空列表
            if (isPullDown && dataWrapper.items != null) {
                dataWrapper.items.clear();
                adapter.notifyDataSetChanged();
            }
            // Before onCreate there is no presenter, so the call only clears the list.
            if (presenter == null) {
                return;
            }
            loadTask = isPullDown ? presenter.loadFirstPage(isLoadPage, dataWrapper, messageType) : presenter.loadNextPage(isLoadPage, dataWrapper, messageType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between the empty-state layout and the list from the current item count.
     */
    private void updateEmptyView() {
        try {
            // 作业为空时
            if (dataWrapper != null && dataWrapper.items.size() == 0) {
                emptyImage.setImageResource(R.drawable.tyimg_wkzy);
                contentLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshIfNeeded() {
        // Invisible fragments skip all loading, so a hidden tab does no network work until shown.
        if (!isVisibleToUser) {
            return;
        }
        if (selectedContent != null && !TextUtils.isEmpty(selectedContent.message_id)) {
            List<HWContent> changedItems = new ArrayList<>();
            changedItems.add(selectedContent);
            if (selectedContent.getMessage_type() == 21)
                presenter.refreshItems(dataWrapper, changedItems);
        } else {
            // A selection with an empty message id falls through both branches and does nothing.
            if (selectedContent == null)
                loadData(true, true);
        }
    }

    /**
     * Returns null for missing auth info or an empty ut, which makes openCallback leave the ut
     * parameter out.
     */
    private String getUt() {
        SSOAuthInfo info = CacheManager.getAuthorInfo();
        if (info == null || TextUtils.isEmpty(info.getUt())) {
            return null;
        }
        return info.getUt();
    }

    @Override
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadError(VolleyError error) {
        // The refresh animation is ended even when the message is empty, so the list never stays
        // in the refreshing state after a failure.
        String msg = error.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            activity.showToast(msg);
        }
        if (listLayout != null) {
            listLayout.onRefreshComplete();
        }
    }

    @Override
    public void setFragmentVisible(boolean isVisible) {
        // The bus registration lives only while visible, so onEvent is never delivered to a hidden
        // fragment; hiding also stops audio playback.
        if (isVisible) {
            EventBus.getDefault().register(this);
            if (presenter != null)
                presenter.onVisible(messageType);
        } else {
            EventBus.getDefault().unregister(this);
            if (audioPlayer != null)
                audioPlayer.stopMusic();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(boolean isPullDown) {
        try {
            listLayout.onRefreshComplete();
            // The end-of-load toast follows only a pull-down that left at least one item.
            if (isPullDown && dataWrapper != null && dataWrapper.items.size() > 0)
                activity.showToast(getResources().getString(R.string.hw_load_end));
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        refreshIfNeeded();
    }

    @Override
    public void onDataReady() {
        // Clearing the selection sends refreshIfNeeded down the full first-page reload path.
        selectedContent = null;
        refreshIfNeeded();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReload() {
        refreshIfNeeded();
        // The plain string is posted on the default bus, reaching subscribers that take String
        // events.
        EventBus.getDefault().post("realod");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageType = getArguments().getInt("message_type");
        this.presenter = new HomeworkPresenter(new HomeworkContentRepository(activity, this.messageType), this);
        this.user = ProcessUtil.getUser(activity);
        this.audioPlayer = new AudioPlayUtil(activity);
        // Registered here and unregistered in onDestroy, so the receiver spans the fragment's
        // whole life.
        BroadCastUtil.registerBroadCast(activity, reloadReceiver, new IntentFilter("homework.reloadBroadcast"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_hw_history, container, false);
        // The shared layout's header and hint rows are not used by this fragment.
        view.findViewById(R.id.header_layout).setVisibility(View.GONE);
        view.findViewById(R.id.ll_header_hint).setVisibility(View.GONE);
        this.initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(reloadReceiver);
    }

    /**
     * Only handled while resumed; success with extras opens the web activity, otherwise a
     * non-empty message is shown.
     */
    public void onEvent(HomeworkEvent event) {
        if (isResumed()) {
            activity.hideProgressDialog();
            if (event.success && event.extras != null) {
                activity.openActivity(UXinPublicWebActivity.class, event.extras);
            } else if (!TextUtils.isEmpty(event.message)) {
                activity.showToast(event.message);
            }
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Modes other than the two pull directions are ignored.
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:// 下拉刷新
                loadData(false, true);
                break;
            case PULL_FROM_END:// 上拉加载更多
                loadData(false, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose "key" extra equals this value triggers a first-page reload, and
            // it bypasses the visibility check in refreshIfNeeded.
            if (intent != null && "hw_weike_intent_value".equals(intent.getStringExtra("key"))) {
                loadData(true, true);
            }
        }
    };
}
