/*
 * Shows a pull-to-refresh list of homework items for one message type. The items come through a
 * HomeworkPresenter, which fills the shared items wrapper and reports back through the
 * HomeworkListView callbacks (showLoading, hideLoading, onLoadFinished, onLoadError,
 * notifyDataChanged). Pulling from the top clears the list and loads the first page; pulling from
 * the bottom asks for the next page, and requestData starts nothing while the previous load
 * subscription is still active. Opening an item remembers it in selectedContent, so that on
 * resume, lazy load or reload refreshSelectedItem can update only that item, or reload everything
 * when nothing is selected. The fragment is registered on the EventBus only while visible, and an
 * empty list is swapped for an empty-state layout.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseLazyFragment;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.HWHistoryAdapter;
import com.obteria.macyandlarry.adapter.listener.HomeworkActionListener;
import com.obteria.macyandlarry.business.event.HomeworkEvent;
import com.obteria.macyandlarry.business.homework.content.HomeworkContentRepository;
import com.obteria.macyandlarry.business.homework.content.HomeworkListView;
import com.obteria.macyandlarry.business.homework.content.HomeworkPresenter;
import com.obteria.macyandlarry.business.homework.refresh.callback.HomeworkListener;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class HomeworkHistoryFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        HomeworkListView, HomeworkListener {
    ImageView emptyImage;
    ImageView goExperienceImage;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private int messageType;
    private HomeworkPresenter presenter;
    private AudioPlayUtil audioPlayer;
    private HWHistoryAdapter adapter;
    /**
     * Subscription of the page load in flight; requestData refuses to start another load until
     * this one reports it is unsubscribed.
     */
    private Subscription loadSubscription;
    private RelativeLayout contentLayout;
    private User currentUser;
    private RelativeLayout loadingLayout;
    /**
     * Backing data shared with the adapter: the adapter is built on items.items, so whatever the
     * presenter adds or removes here appears after notifyDataSetChanged.
     */
    private CircleListWapper<HWContent> items = new CircleListWapper<HWContent>();
    /**
     * Item last opened from the list. Non-null with a message_id means only that item is refreshed
     * on return; null means the whole list is reloaded.
     */
    private HWContent selectedContent = null;
    /**
     * Read from the "firstLoad" argument; when true, onCreateView loads the first page at once
     * instead of waiting for the lazy load.
     */
    boolean firstLoad = false;

    /**
     * Without the firstLoad argument, getBoolean in onCreate yields false, so the first load waits
     * for the lazy-load path.
     */
    public static HomeworkHistoryFragment newInstance(int messageType, String title) {
        HomeworkHistoryFragment recommend = new HomeworkHistoryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("message_type", messageType);
        bundle.putString("title", title);

        recommend.setArguments(bundle);
        return recommend;
    }

    public static HomeworkHistoryFragment newInstance(int messageType, String title, boolean firstLoad) {
        HomeworkHistoryFragment recommend = new HomeworkHistoryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("message_type", messageType);
        bundle.putString("title", title);
        bundle.putBoolean("firstLoad", firstLoad);

        recommend.setArguments(bundle);
        return recommend;
    }

    /**
     * Handles taps from HWHistoryAdapter rows: opening an item starts the view or submit screen,
     * and attachment taps play audio or open the image viewer.
     */
    private HomeworkActionListener itemListener = new HomeworkActionListener() {

        @Override
        public void onContentSelected(HWContent item) {

        }

        @Override
        public void onContentOpen(HWContent item) {
            Intent intent = null;
            String title = null;
            // A submitted item opens the circle view titled "查看作业"; any other item opens the
            // submit screen titled "提交作业". The item itself goes along as the "message" extra.
            if (item.isSubmit()) {// 已提交
                intent = new Intent(activity, HWCircleActivity.class);
                title = "查看作业";
            } else {
                intent = new Intent(activity, HWSubmitActivity.class);
                title = "提交作业";
            }

            intent.putExtra("title", title);
            intent.putExtra("message", item);
            startActivity(intent);

            // Remembered so that when this fragment resumes, refreshSelectedItem updates the
            // status of just this item rather than reloading the list.
            selectedContent = item;
        }

        @Override
        public void onAttachClick(View v, View item, Integer position, Object attachment) {
            AttachDescription attach = (AttachDescription) attachment;
            switch (item.getId()) {
                // Voice rows animate the ib_voice_anim button inside the tapped layout; the player
                // is configured with the idle and animated drawables before playback.
                case R.id.ll_voice_layout:
                    ImageButton ibVoice = (ImageButton) item.findViewById(R.id.ib_voice_anim);
                    audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                    audioPlayer.playMusic(attach.source_url, ibVoice);
                    break;
                case R.id.ib_send_notice_audio:
                    // The audio button itself is the tapped view, so it is passed straight to the
                    // player.
                    audioPlayer.playMusic(attach.source_url, (ImageButton) item);
                    break;
                case R.id.iv_send_notice_img:
                    FileOpenUtils.openImageViewer(getContext(), 0, v.getTag(), position);
                    // A fresh HWContent is not null, so on return refreshSelectedItem neither
                    // refreshes an item (unless the new object carries a message_id) nor reloads
                    // the list.
                    selectedContent = new HWContent();
                    break;
                default:
            }

        }

    };

    /**
     * Called by the lazy base fragment on visibility changes. Visible: subscribe to EventBus and
     * let the presenter react for this type. Hidden: unsubscribe and stop any audio that is
     * playing.
     */
    @Override
    public void setFragmentVisible(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
            if (presenter != null) {
                presenter.onVisible(messageType);
            }
        } else {
            EventBus.getDefault().unregister(this);

            if (audioPlayer != null) {
                audioPlayer.stopMusic();
            }
        }
    }

    /**
     * Binds the list, the empty-state and loading layouts and the empty-state button. Any failure
     * is only printed, which can leave later view fields null.
     */
    private void initViews(View root) {
        try {
            pullListView = (PullToRefreshListView) root.findViewById(R.id.msg_list);
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            pullListView.setOnRefreshListener(this);
            listView = pullListView.getRefreshableView();

            // The adapter survives view re-creation, so the same list instance keeps feeding it
            // when the view is inflated again.
            if (adapter == null) {
                adapter = new HWHistoryAdapter(activity, this.items.items, itemListener);
            }
            listView.setAdapter(adapter);
            contentLayout = (RelativeLayout) root.findViewById(R.id.rl_content);
            loadingLayout = (RelativeLayout) root.findViewById(R.id.rl_loading);
            emptyImage = (ImageView) root.findViewById(R.id.iv_empty_img);
            goExperienceImage = (ImageView) root.findViewById(R.id.go_experience_iv);
            goExperienceImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.lixian_zuoye));
                    intent.setClass(getActivity(), UXinPublicWebActivity.class);
                     // currentUser is read once in onCreate; the URL is its domain's cms_url
                     // followed by the stu_empty_lxzy_url string.
                     bundle.putString("url",currentUser.getDomain().getCms_url()+getString(R.string.stu_empty_lxzy_url));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadMore is passed through to the presenter unchanged. clear chooses between a fresh first
     * page (after emptying the list) and appending the next page.
     */
    private void requestData(boolean loadMore, boolean clear) {
        try {
            if ((loadSubscription != null) && !loadSubscription.isUnsubscribed()) {
                LogUtil.e("刷新任务正在进行，不再刷新");
                return;
            }

            // The list is emptied and the adapter notified before the request, so the old rows
            // disappear even while the new page is loading.
            if (clear && items.items != null) {
                items.items.clear();
                adapter.notifyDataSetChanged();
            }

            if (presenter == null) {
                return;
            }

                // The returned subscription is kept for the in-flight check at the top of this
                // method.
                loadSubscription = clear ? presenter.loadFirstPage(loadMore, items, messageType) : presenter.loadNextPage(
                        loadMore, items, messageType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the empty-state layout with the tyimg_lxzy image when there are no items; otherwise
     * shows the list and hides the empty state.
     */
    private void updateEmptyState() {
        try {
            if (items != null && items.items.size() == 0) {
                emptyImage.setImageResource(R.drawable.tyimg_lxzy);

                contentLayout.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
            } else {
                pullListView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because it is reached from onResume, loadData, onDataReady and onReload. It
     * does nothing while the fragment is not visible to the user.
     */
    private synchronized void refreshSelectedItem() {
        if (!isVisibleToUser)// 若没有可见的活动页面
        {
            return;
        }

        if ((selectedContent != null) && !TextUtils.isEmpty(selectedContent.message_id)) {
            List<HWContent> contents = new ArrayList<HWContent>();
            contents.add(selectedContent);
            // Items of message type 18 are refreshed in full through refreshItems; every other
            // type only has its status refreshed.
            if (selectedContent.getMessage_type() == 18) {
                presenter.refreshItems(items, contents);
            } else {
                presenter.refreshItemStatus(items, contents, true);
            }

        } else if (selectedContent == null) {
            requestData(true, true);
        }
    }

    @Override
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the pull-to-refresh animation, redraws the rows and switches between list and empty
     * state.
     */
    @Override
    public void onLoadFinished(boolean sucess) {
        try {
            pullListView.onRefreshComplete();
            // The hw_load_end toast appears only on a successful load that leaves at least one
            // item in the list.
            if (sucess && items != null && items.items.size() > 0) {
                activity.showToast(getResources().getString(R.string.hw_load_end));
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Volley error message as a toast when it has text, and always stops the refresh
     * animation if the list exists.
     */
    @Override
    public void onLoadError(VolleyError error) {
        String err = error.getMessage();
        if (!TextUtils.isEmpty(err)) {
            activity.showToast(err);
        }

        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }

    }

    @Override
    public void loadData() {
        refreshSelectedItem();
    }

    /**
     * Clearing the selection first forces refreshSelectedItem onto the full-reload branch,
     * requestData(true, true).
     */
    @Override
    public void onDataReady() {
        selectedContent = null;
        refreshSelectedItem();
    }

    /**
     * Returning from the view or submit screen lands here, which refreshes the item that was
     * opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSelectedItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getArguments().getInt("message_type");
        firstLoad = getArguments().getBoolean("firstLoad");

        // The repository is tied to this fragment's message type, and the fragment itself is the
        // view the presenter reports to.
        presenter = new HomeworkPresenter(new HomeworkContentRepository(activity, messageType), this);
        currentUser = ProcessUtil.getUser(activity);

        audioPlayer = new AudioPlayUtil(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_hw_history, container, false);
        view.findViewById(R.id.header_layout).setVisibility(View.GONE);// 隐藏标题布局
        view.findViewById(R.id.ll_header_hint).setVisibility(View.GONE);// 隐藏标题布局
        initViews(view);
        // Loads the first page without loadMore and with clearing.
        if (firstLoad) {
            requestData(false, true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivery; it only runs while the fragment is registered, which setFragmentVisible
     * limits to the visible state. Events that arrive when the fragment is not resumed are
     * dropped.
     */
    public void onEvent(HomeworkEvent event) {
        if (!isResumed())
            return;

        activity.dismissProgress();

        // A successful event with extras opens the public web page with those extras; otherwise
        // any message the event carries is shown as a toast.
        if (event.success && event.extras != null) {
            activity.openActivity(UXinPublicWebActivity.class, event.extras);
        } else if (!TextUtils.isEmpty(event.message)) {
            activity.showToast(event.message);
        }
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Top pull: clear and reload the first page. Bottom pull: append the next page. Other modes do
     * nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                requestData(false, true);
                break;
            case PULL_FROM_END:
                requestData(false, false);

                break;
            default:
                break;
        }

    }

    @Override
    public void onReload() {
        refreshSelectedItem();
        // Posts the plain string "realod" on the EventBus after the refresh, for subscribers that
        // listen for that String event.
        EventBus.getDefault().post("realod");
    }

}
