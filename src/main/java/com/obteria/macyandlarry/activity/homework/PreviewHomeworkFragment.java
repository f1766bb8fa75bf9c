/*
 * Lists preview homework for one message type in a pull-to-refresh list backed by
 * listWrapper.items, which the adapter shares and a HomeworkPresenter over a
 * HomeworkContentRepository fills. The presenter drives the fragment through its HomeworkListView
 * and HomeworkListener callbacks, such as showLoading, onLoadFinished and onDataReady, each ending
 * in an adapter redraw or a reload. Opening a row records it as selectedContent; later resumes
 * refresh only that row, and the whole list reloads only while no row is recorded. The open result
 * arrives as a HomeworkEvent while the fragment is visible, and the "homework.reloadBroadcast"
 * broadcast reloads the list.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obteria.macyandlarry.business.homework.content.HomeworkListView;
import com.obteria.macyandlarry.business.homework.content.HomeworkPresenter;
import com.obteria.macyandlarry.business.homework.content.HomeworkContentRepository;
import com.obteria.macyandlarry.business.homework.refresh.callback.HomeworkListener;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;

public class PreviewHomeworkFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        HomeworkListView, HomeworkListener {
    private HomeworkPresenter presenter;

    @Override
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toasts the error text when present and releases the pull gesture; rows already shown stay.
     */
    @Override
    public void onLoadError(VolleyError error) {
        String errorMsg = error.getMessage();
        if (!TextUtils.isEmpty(errorMsg)) {
            activity.showToast(errorMsg);
        }
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    /**
     * Ties EventBus registration to visibility, so onEvent only runs between a visible call and a
     * hidden one. Hiding also stops voice playback, and showing lets the presenter react for this
     * messageType.
     */
    @Override
    public void setFragmentVisible(boolean visible) {
        if (visible) {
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

    @Override
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the refresh gesture, reports the end of the local list when rows exist, redraws the
     * adapter and toggles the empty view. The try block absorbs failures when the view is not yet
     * created and pullListView or adapter are still null.
     */
    @Override
    public void onLoadFinished(boolean isLoadLocalFinish) {
        try {
            pullListView.onRefreshComplete();
            if (isLoadLocalFinish && listWrapper != null && listWrapper.items.size() > 0) {
                activity.showToast(getResources().getString(R.string.hw_load_end));
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy-load hook, delegated to loadSelected so hidden fragments do nothing.
     */
    @Override
    public void loadData() {
        loadSelected();
    }

    /**
     * Keeps selectedContent, so a stored row is refreshed alone and the list reloads only when
     * nothing was opened.
     */
    @Override
    public void onDataReady() {
        loadSelected();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reload requests from the presenter are ignored here; list reloads come from loadSelected,
     * pulls and the broadcast.
     */
    @Override
    public void onReload() {

    }

    /**
     * Built once and bound to listWrapper.items, so it survives view recreation with the same
     * rows.
     */
    private HWHistoryAdapter adapter;
    private PullToRefreshListView pullListView;
    private RelativeLayout contentLayout;
    ImageView goExperienceView;
    private User user;
    ImageView emptyImage;
    private int messageType;
    private RelativeLayout loadingLayout;
    /**
     * The rows shown: the presenter fills items, loadData clears it and the adapter reads the same
     * list, so the wrapper is kept for the fragment's life.
     */
    private CircleListWapper<HWContent> listWrapper = new CircleListWapper<>();
    private ListView listView;
    /**
     * Last opened row, or null when nothing is pending; only null triggers a full reload in
     * loadSelected.
     */
    private HWContent selectedContent = null;
    private AudioPlayUtil audioPlayer;
    /**
     * Load in progress; while it is still subscribed, loadData blocks new loads.
     */
    private Subscription loadSubscription;

    /**
     * Factory without firstLoad; onCreate then reads false and the list waits for loadSelected.
     */
    public static PreviewHomeworkFragment newInstance(int messageType, String title) {
        PreviewHomeworkFragment homeworkFragment = new PreviewHomeworkFragment();
        Bundle args = new Bundle();
        args.putInt("message_type", messageType);
        args.putString("title", title);
        homeworkFragment.setArguments(args);
        return homeworkFragment;
    }

    public static PreviewHomeworkFragment newInstance(int messageType, String title, boolean firstLoad) {
        PreviewHomeworkFragment homeworkFragment = new PreviewHomeworkFragment();
        Bundle args = new Bundle();
        args.putInt("message_type", messageType);
        args.putString("title", title);
        args.putBoolean("firstLoad", firstLoad);
        homeworkFragment.setArguments(args);
        return homeworkFragment;
    }

    /**
     * When true, onCreateView fetches page one straight away with isLoadingLocalData false.
     */
    boolean firstLoad = false;

    /**
     * Needs the arguments from newInstance. Unlike a fixed type, the repository here gets the
     * fragment's own messageType. reloadReceiver registered here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getArguments().getInt("message_type");
        firstLoad = getArguments().getBoolean("firstLoad");
        HomeworkContentRepository repository = new HomeworkContentRepository(activity, messageType);
        presenter = new HomeworkPresenter(repository, this);
        user = ProcessUtil.getUser(activity);
        audioPlayer = new AudioPlayUtil(activity);
        BroadCastUtil.registerBroadCast(activity, reloadReceiver, new IntentFilter("homework.reloadBroadcast"));
    }

    /**
     * Inflates the shared history layout, hides its header and hint bar, binds views, and starts
     * loading page one only if firstLoad is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_hw_history, container, false);
        View headerLay = v.findViewById(R.id.header_layout);
        headerLay.setVisibility(View.GONE);
        View hint_bar = v.findViewById(R.id.ll_header_hint);
        hint_bar.setVisibility(View.GONE);
        initView(v);
        if (firstLoad) {
            loadData(false, true);
        }
        return v;
    }

    /**
     * Both pull directions are enabled and routed to onRefresh. Any exception is printed and
     * ignored, which can leave later views unbound.
     */
    private void initView(View v) {
        try {
            pullListView = (PullToRefreshListView) v.findViewById(R.id.msg_list);
            pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
            pullListView.setOnRefreshListener(this);
			listView = pullListView.getRefreshableView();
			if (adapter == null) {
				adapter = new HWHistoryAdapter(activity, listWrapper.items, itemListener);
			}
			listView.setAdapter(adapter);
			contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
			emptyImage = (ImageView) v.findViewById(R.id.iv_empty_img);
			goExperienceView =(ImageView)v.findViewById(R.id.go_experience_iv);
			loadingLayout = (RelativeLayout) v.findViewById(R.id.rl_loading);
			// Opens the web activity titled with the preview homework string, at the user's CMS
			// base URL plus a string-resource path; user comes from onCreate.
			goExperienceView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bdl = new Bundle();
					bdl.putString("title", getString(R.string.yuxi_zuoye));
					intent.setClass(getActivity(), UXinPublicWebActivity.class);
					bdl.putString("url",
							user.getDomain().getCms_url()+getString(R.string.stu_empty_yxzy_url));
					intent.putExtras(bdl);
					startActivity(intent);
					
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter callbacks for rows and their attachments; selection alone is a no-op.
	 */
	private HomeworkActionListener itemListener = new HomeworkActionListener() {

        @Override
        public void onContentSelected(HWContent item) {
        }

        @Override
		public void onContentOpen(HWContent item) {
			openHomework(item);
			// Stored after opening so the next resume refreshes this row alone.
			selectedContent = item;
		}

		@Override
		public void onAttachClick(View parentView, View view, Integer position, Object data) {
			AttachDescription voiceMessage = (AttachDescription) data;
			switch (view.getId()) {
			case R.id.iv_send_notice_img:
				FileOpenUtils.openImageViewer(getContext(), 0, parentView.getTag(), position);
				// Placeholder selection so loadSelected skips the full reload when the viewer
				// closes; whether anything is refreshed depends on the placeholder's message_id.
				selectedContent = new HWContent();
				break;
			case R.id.ll_voice_layout:
				// The layout variant finds its animated child and sets icon resources before
				// playing; the audio-button variant plays into the clicked button itself.
				ImageButton ibVoiceAnim = (ImageButton) view.findViewById(R.id.ib_voice_anim);
				audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
				audioPlayer.playMusic(voiceMessage.source_url, ibVoiceAnim);
				break;
			case R.id.ib_send_notice_audio:
				ImageButton ibVoiceAnim2 = (ImageButton) view;
				audioPlayer.playMusic(voiceMessage.source_url, ibVoiceAnim2);
				break;
			}
		}

	};

	/**
	 * Requires attach_json, otherwise a failure toast asks to refresh and retry. Submitted rows
	 * mark their batch read locally before the page opens, and the progress shown here is closed
	 * in onEvent.
	 */
	private void openHomework(HWContent content) {
		if (content != null && !TextUtils.isEmpty(content.attach_json)) {
			
			if(content.is_submit==1){
				 HwContentDao dao = new HwContentDao();
	             dao.updateReadByBatchId(content.batch_id, 1);
			}
			
			Bundle bdl = new Bundle();
			// ret is 1 only for corrected homework
			int ret = 0;
			if (content.is_correct == 1) {
				ret = 1;
			} else if (content.is_correct == 0) {
				ret = 0;
			}
			// Appends submit and correction state to the URL. Example: is_submit 1 and is_correct
			// 1 give attach_json + "&flag=1&ret=1"; is_submit 0 and is_correct 0 give
			// "&flag=0&ret=0"; any other is_correct leaves ret at 0.
			bdl.putString("url", content.attach_json + "&flag=" + content.is_submit + "&ret=" + String.valueOf(ret));
			activity.showProgress(R.string.waiting);
			new UserSessionManager(getContext(), bdl).openMainPage();
			
		} else {
			activity.showToast("作业查看失败，请刷新后重试！");
		}
	}
	
    /**
     * Unregisters the receiver added in onCreate, so the broadcast no longer reaches a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(reloadReceiver);
    }

    /**
     * Logs and returns while loadSubscription is active. Otherwise it requests page one (isHeader
     * true, after clearing rows and redrawing) or the next page (false), passing
     * isLoadingLocalData to the presenter. Example: a bottom pull calls loadData(false, false),
     * keeps current rows and asks for loadNextPage.
     */
    private void loadData(boolean isLoadingLocalData, boolean isHeader) {
        try {
            if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
                LogUtil.e("刷新任务正在进行，不再刷新");
                return;
            }
            if (isHeader) {
                if (listWrapper.items != null) {
                    listWrapper.items.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // Clearing happens before this check, so without a presenter the list simply empties.
            if (presenter == null) {
                return;
            }
            loadSubscription = isHeader ? presenter.loadFirstPage(isLoadingLocalData, listWrapper, messageType)
                    : presenter.loadNextPage(isLoadingLocalData, listWrapper, messageType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Switches between the list and the empty view with the preview empty image, based on whether
	 * any rows are loaded.
	 */
	private void updateEmptyState() {
		try {
			if (listWrapper != null && listWrapper.items.size() == 0) {
				int imagResId = R.drawable.tyimg_yxzy;
				emptyImage.setImageResource(imagResId);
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
     * Clears and reloads page one with isLoadingLocalData true, whether or not the fragment is
     * visible, unless a load is running.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(true, true);
        }
    };

    /**
     * Reached through EventBus by method name while registered. Does nothing unless resumed.
     * Otherwise it closes the progress, then opens the web activity with the event extras on
     * success or toasts the event message.
     */
    public void onEvent(HomeworkEvent event) {
        if (!isResumed()) {
            return;
        }
        activity.dismissProgress();
        if (event.success && event.extras != null) {
            activity.openActivity(UXinPublicWebActivity.class, event.extras);
        } else if (!TextUtils.isEmpty(event.message)) {
            activity.showToast(event.message);
        }
    }

    /**
     * Each resume goes through loadSelected, so returning from an opened row refreshes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSelected();
    }

    // Refreshes only the last opened item if there is one, otherwise reloads the whole list.
    private void loadSelected() {
        // Invisible fragments return first. Only stored rows of type 16 are refreshed, via
        // refreshItems. A stored row of another type, or one without a message_id, triggers
        // nothing, and only a null selection reloads page one.
        if (!isVisibleToUser) {
            return;
        }
        if (selectedContent != null && !TextUtils.isEmpty(selectedContent.message_id)) {
            List<HWContent> selectedContents = new ArrayList<>();
            selectedContents.add(selectedContent);
            if (selectedContent.getMessage_type() == 16) {
                presenter.refreshItems(listWrapper, selectedContents);
            }
        } else if (selectedContent == null) {
            loadData(true, true);
        }
    }

    /**
     * Top pull reloads page one and bottom pull loads the next page, both with isLoadingLocalData
     * false; other modes do nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                loadData(false, true);
                break;
            case PULL_FROM_END:
                loadData(false, false);
                break;
        }
    }

}
