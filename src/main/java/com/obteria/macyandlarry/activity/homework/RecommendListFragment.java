/*
 * Lists received messages of one type from the local MessageDao, ten at a time, through a
 * background LoadMessagesTask that appends each page to the shared messages group behind a
 * RecommendListAdapter. Pull from the top clears and reloads; pull from the bottom reads the next
 * page at an offset equal to the current row count, and the loading flag keeps loads from
 * overlapping. Tapping a message works out its source type, finds the student's friend record
 * (fetching and storing the profile when absent) and fetches the resource. The resource is then
 * cached and opened by format. A long press offers to delete the message from the database and
 * from the list. For message type 0 no adapter is created and loaded pages are not appended.
 */
package com.obteria.macyandlarry.activity.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseLazyFragment;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.RecommendListAdapter;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.addressbook.AddressBookApi;
import com.obteria.macyandlarry.api.resource.ResourceApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class RecommendListFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    ImageView emptyImage;
    ImageView goExperienceImage;
    private RecommendListAdapter adapter;
    private ListView listView;
    private int messageType;
    private PullToRefreshListView pullListView;
    private RelativeLayout contentLayout;
    private MessageDao messageDao;
    private ResDescription resDescription;
    /**
     * Set when a LoadMessagesTask is created and cleared when its result has been delivered.
     * loadMessages returns at once while it is true.
     */
    private boolean loading = false;
    /**
     * Rows shown by the adapter; appendMessages adds to it, and deletions remove from it.
     */
    private Group<Message> messages = new Group<Message>();
    /**
     * The message whose resource was last requested; it is set right after the requests are
     * started, before any response.
     */
    protected Message selectedMessage;
    boolean firstLoad = false;

    public static RecommendListFragment newInstance(int messageType, String title) {
        RecommendListFragment recommend = new RecommendListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("message_type", messageType);
        bundle.putString("title", title);

        recommend.setArguments(bundle);
        return recommend;
    }

    public static RecommendListFragment newInstance(int messageType, String title, boolean firstLoad) {
        RecommendListFragment recommend = new RecommendListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("message_type", messageType);
        bundle.putString("title", title);
        bundle.putBoolean("firstLoad", firstLoad);

        recommend.setArguments(bundle);
        return recommend;
    }

    /**
     * Row callbacks from RecommendListAdapter: a click resolves and opens the message's resource,
     * and a long click offers deletion.
     */
    MessageActionListener itemListener = new MessageActionListener() {

        @Override
        public void onMessageClick(final Message m) {
            // The progress dialog stays up until the resource response arrives; a message without
            // detail dismisses it at once.
            activity.showProgress(R.string.waiting);

            final Message.Detail detail = m.getDetail();
            if (detail == null) {
                activity.dismissProgress();
                return;
            }

            int sourceType = detail.getSourceType();

            // A source type of 0 falls back to the "sourceType" field of the JSON content. A value
            // that is not numeric keeps source type 0.
            if (sourceType == 0) {
                try {
                    sourceType = Integer.valueOf(parseSourceType(m.getContent()));
                } catch (NumberFormatException e) {
                    sourceType = 0;
                }
            }

            // The first resource's path becomes the detail's content URL. resDescription must be
            // assigned before openMessageResource, because the image branch there passes
            // resDescription.res_list to the viewer.
            final Response.Listener<ResDescription> res_listener = new Response.Listener<ResDescription>() {

                @Override
                public void onResponse(ResDescription object) {
                    activity.dismissProgress();
                    // A null description or one without content shows the load_res_faiulre_tip
                    // alert and opens nothing.
                    if (object == null || !object.hasContent()) {
                        activity.showAlert(R.string.tip, getString(R.string.load_res_faiulre_tip), null);
                    } else {
                        VcomResourse resourse = object.res_list.get(0);
                        detail.setContent_url(resourse.path);
                        resDescription = object;
                        cacheResource(resDescription);
                        openMessageResource(m);
                    }
                }
            };

            FriendDao dao = new FriendDao();
            Friend friend = dao.getFriendByUserId(getContext(), detail.getStudentId());
            // With no local friend record, the profile is requested first and the resource fetch
            // is chained in its response, because the fetch needs the friend's register name.
            if (friend == null) {
                // Called by requestFriendProfile to store the fetched friend; any insert failure
                // is wrapped in a DBError.
                LocalProcessor localProcessor = new LocalProcessor() {
                    @Override
                    public void save2Local(Context context, Object object) throws DBError {
                        Friend f = (Friend) object;
                        saveFriend(context, f);
                    }

                    private void saveFriend(Context mContext, Friend friend) throws DBError {
                        try {
                            FriendDao dao = new FriendDao();
                            dao.insertFriend(getContext(), friend);
                        } catch (Exception e) {
                            throw new DBError(e);
                        }
                    }
                };

                // sourceType may be reassigned above, so it is copied into a final local for the
                // anonymous listener to capture.
                final int type = sourceType;
                Response.Listener<Friend> fl_listener = new Response.Listener<Friend>() {
                    @Override
                    public void onResponse(Friend friend) {
                        ResourceApi.fetchResource(getContext(), type, detail.getRcode(), friend.getRegisterName(), res_listener,
                                activity.getErrorListener());
                    }
                };

                AddressBookApi.requestFriendProfile(getContext(), detail.getStudentId(), fl_listener, activity.getErrorListener(), localProcessor);

            } else {
                // The friend is already stored locally, so the resource is fetched at once with
                // its register name.
                ResourceApi.fetchResource(getContext(), Integer.valueOf(sourceType), detail.getRcode(), friend.getRegisterName(),
                        res_listener, activity.getErrorListener());
            }

            selectedMessage = m;
        }

        // Installs the delete listener on the list, then calls it directly for this item. The
        // header count is added because getItemAtPosition counts header rows: item 2 with 1 header
        // becomes position 3.
        @Override
        public void onMessageLongClick(Message item) {
            registerLongClick();
            listView.getOnItemLongClickListener().onItemLongClick(listView, null, messages.indexOf(item) + listView.getHeaderViewsCount(), 0);
        }

        private boolean registerLongClick() {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {

                    // The message is read back from the adapter at the position given, then
                    // removed from the database first and from the in-memory list second.
                    final Message m = (Message) parent.getItemAtPosition(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("是否删除该记录？");
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                messageDao.deleteByMessageId(activity, m.message_id);
                                messages.remove(m);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Cancel only closes the dialog; nothing is deleted.
                    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                    return true;
                }

            });
            return true;
        }

    };

    /**
     * Returns the "sourceType" value as a string. Empty content, a missing key or unparsable JSON
     * all give "0"; for example {"sourceType":3} gives "3".
     */
    private String parseSourceType(String content) {
        String source_type = "0";
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject JL = new JSONObject(content);
                if (JL.has("sourceType")) {
                    source_type = JL.optString("sourceType");
                }
            } catch (Exception e) {
                LogUtil.e("parse teacher recommand content error!");
            }
        }
        return source_type;
    }

    @Override
    public void setFragmentVisible(boolean isVisibleToUser) {

    }

    /**
     * Lazy-load entry from the base fragment: a full refresh from offset 0.
     */
    @Override
    public void loadData() {
        loadMessages(true);
    }

    /**
     * Marks every message of this type as read in the database, then posts the string "realod" on
     * the EventBus. Failures are only logged.
     */
    private void notifyReload() {
        try {
            messageDao.markTypeReadWithContext(getContext(), messageType);
            EventBus.getDefault().post("realod");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Reloads only when the fragment is visible to the user, so hidden pages do not query the
     * database.
     */
    @Override
    public void onDataReady() {
        if (isVisibleToUser) {
            loadMessages(true);
        }
    }

    /**
     * Hides the header, binds the empty-state views and sets up the list. The empty-state button
     * opens the public web page at the user's cms_url followed by stu_empty_tzzy_url.
     */
    private void initViews(View root) {
        root.findViewById(R.id.header_layout).setVisibility(View.GONE);

        contentLayout = (RelativeLayout) root.findViewById(R.id.rl_content);
        emptyImage = (ImageView) root.findViewById(R.id.iv_empty_img);
        goExperienceImage = (ImageView) root.findViewById(R.id.go_experience_iv);
        goExperienceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ProcessUtil.getUser(getActivity());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.title_hw_expand));
                intent.setClass(getActivity(), UXinPublicWebActivity.class);
                bundle.putString("url", user.getDomain().getCms_url() + getString(R.string.stu_empty_tzzy_url));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        initList(root);
    }

    /**
     * 根据资源格式和 content_url 打开消息中的资源
     *
     * @param m
     */
    private void openMessageResource(Message m) {
        // Picks a viewer from the resource type: images, documents or audio/video, GIF, HTML, in
        // that order, with a toast for anything else.
        Message.Detail detail = m.getDetail();
        if (detail == null) return;

        try {
            // Start from the detail's format, lower-cased ("JPG" becomes "jpg"). A non-empty type
            // derived from the content URL that differs from it replaces it.
            String sourceType = "";
            if (!TextUtils.isEmpty(detail.getFormat())) {
                sourceType = detail.getFormat().toLowerCase();
            }
            String patternType = StringUtil.patternType(detail.getContent_url());

            if (!StringUtil.isEmpty(patternType) && !patternType.equals(sourceType)) {
                sourceType = patternType;
            }

            if (FileOpenUtils.isImageExt(sourceType)) {
                FileOpenUtils.openImageViewer(getContext(), 0, resDescription.res_list, 0);
            } else if (FileOpenUtils.isDocumentExt(sourceType) || FileOpenUtils.isAudioVideoExt(sourceType)) {
                FileOpenUtils.openMediaWithPrompt(activity, detail.getContent_url());
            } else if (FileOpenUtils.isGifExt(sourceType)) {
                FileOpenUtils.openGifActivity(activity);
            } else if (FileOpenUtils.isHtmlExt(sourceType)) {
                FileOpenUtils.openRecommendDetail(activity, m);
            } else {
                activity.showToast("暂不支持的格式");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * Stores the description in the application's cache map under "resourses", replacing any
     * earlier entry.
     */
    private void cacheResource(ResDescription resDescription) {
        ((UxinApplication) activity.getApplicationContext()).getCacheMap().put("resourses", resDescription);
    }

    /**
     * Appends a loaded page and scrolls to its first new row: with 10 rows shown and 10 more
     * loaded, position is 10. It then marks the type read. For type 0 nothing is appended, because
     * no adapter exists then.
     */
    private void appendMessages(List<Message> ls) {
        try {
            if (messageType != 0) {
                int position = messages.size();
                messages.addAll(ls);
                adapter.notifyDataSetChanged();
                listView.setSelection(position);
                notifyReload();
            }

            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the tyimg_tzzy empty image when there are no messages; otherwise shows the list.
     */
    private void updateEmptyState() {
        if (messages == null || messages.size() == 0) {
            emptyImage.setImageResource(R.drawable.tyimg_tzzy);
            contentLayout.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
        } else {

            pullListView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the pull-to-refresh listener in both directions. PauseOnScrollListener with both
     * flags false keeps images loading while the user scrolls or flings.
     */
    private void initList(View root) {
        try {
            pullListView = (PullToRefreshListView) root.findViewById(R.id.msg_list);
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            pullListView.setOnRefreshListener(this);
            listView = pullListView.getRefreshableView();

            ImageLoader loader = ImageLoader.getInstance();
            listView.setOnScrollListener(new PauseOnScrollListener(loader, false, false));

            // Type 0 returns before the adapter is created, so adapter stays null; loadMessages
            // checks for that before notifying.
            if (messageType == 0) {
                return;
            }

            adapter = new RecommendListAdapter(activity, itemListener);

            listView.setAdapter(adapter);
            adapter.setData(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one page of messages off the UI thread, then hands the result to the UI thread.
     */
    private class LoadMessagesTask extends FixedAsyncTask {
        // Integer type,
        // Integer offset,
        // Integer size
        public Integer offset;

        /**
         * The flag is set when the task is constructed, on the caller's thread, so a second
         * loadMessages is refused even before the background work starts.
         */
        public LoadMessagesTask() {
            loading = true;
        }

        /**
         * params are type, offset and size. The offset is kept for deliverResult. A DAO exception
         * is printed and leaves the result null.
         */
        protected List<Message> loadPage(Object... params) {
            List<Message> result = null;
            List<Message> ls = null;
            offset = (Integer) params[1];
            try {
                ls = messageDao.listReceivedByType((Integer) params[0], (Integer) params[1], (Integer) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = ls;
            return result;
        }

        /**
         * Stops the refresh animation and updates the empty state before appending. A null or
         * empty page appends nothing. loading is cleared last, which allows the next load.
         */
        protected void deliverResult(final List<Message> list) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                    updateEmptyState();
                    if (list != null && list.size() != 0) {
                        appendMessages(list);
                    } else {
                        if (offset == 0) {
                        } else {
                        }
                    }
                    loading = false;
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            deliverResult((List<Message>) result);
        }
    }

    /**
     * Refresh clears the list, so the offset passed is 0. Otherwise the offset is the current row
     * count: with 20 rows the task reads 10 messages from offset 20.
     */
    private void loadMessages(boolean refresh) {
        if (loading)
            return;

        if (refresh) {
            // The adapter is notified at once so the list view sees the cleared data.
            messages.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        new LoadMessagesTask().execute(messageType, messages.size(), 10);
    }

    /**
     * messageDao must be created here, before any load or delete uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getArguments().getInt("message_type");
        firstLoad = getArguments().getBoolean("firstLoad");

        messageDao = new MessageDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.act_xitongtuijian, container, false);

        initViews(view);
        // With firstLoad the first page is read as soon as the view exists; otherwise loading
        // waits for loadData or onDataReady.
        if (firstLoad) {
            loadMessages(true);
        }
        return view;
    }

    /**
     * Pulling from the top reloads from the start; pulling from the bottom reads the next page.
     * Any other mode returns without loading.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        boolean refresh = false;
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                refresh = true;
                break;
            case PULL_FROM_END:
                refresh = false;
                break;
            default:
                return;
        }

        loadMessages(refresh);
    }



}
