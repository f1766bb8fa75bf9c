/*
 * Hosts four bottom tabs (chat, contacts, apps, me) by toggling the visibility of four page
 * containers as a RadioGroup changes, with TABS and PAGES matched by index. onCreate reads the
 * saved user and builds the role-dependent parts from it: the app grid, the teacher-only notice
 * buttons and the parent-only leave button. It also registers on the EventBus, starts data,
 * contact and privacy refreshes, and starts the push service. The onEventMainThread methods react
 * to auth refresh, profile-completion, privacy-update and arrearage events posted elsewhere, and
 * registration lasts until onDestroy.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.AppListAdapter;
import com.obteria.macyandlarry.business.AppDataRefresher;
import com.obteria.macyandlarry.business.ParentAccountHelper;
import com.obteria.macyandlarry.business.event.AuthInfoRefreshEvent;
import com.obteria.macyandlarry.business.event.PhoneArrearageEvent;
import com.obteria.macyandlarry.business.privacy.PrivacyManager;
import com.obteria.macyandlarry.business.TeachingAppHelper;
import com.obteria.macyandlarry.business.session.UrlBuilder;
import com.obteria.macyandlarry.activity.cloudfolder.CloudFolderActivity;
import com.obteria.macyandlarry.config.AppItemIds;
import com.obteria.macyandlarry.config.AppMenuConfig;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.entity.AppItem;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.UserPrivacyEntity;
import com.obteria.macyandlarry.fragment.ChatListFragment;
import com.obteria.macyandlarry.fragment.ContactsFragment;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 底部标签(消息, 通讯录, 应用, 我)
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * TABS[i] selects PAGES[i]; both arrays must keep the same length and order, since
     * onCheckedChanged walks them by a shared index.
     */
    private static final int[] TABS = {R.id.main_tab_chat, R.id.main_tab_contacts, R.id.main_tab_apps, R.id.main_tab_me};
    private static final int[] PAGES = {R.id.page_chat, R.id.page_contacts, R.id.page_apps, R.id.page_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // Read once and used throughout onCreate; getRealName is called on it directly, so this
        // screen expects a user to have been saved before it opens.
        User user = ProcessUtil.getUser(this);
        ((TextView) findViewById(R.id.tv_me_name)).setText(user.getRealName());
        // Registered before the refresh calls below, so events that those calls post can reach
        // this screen.
        EventBus.getDefault().register(this);
        AppDataRefresher.getInstance().refreshAll();
        AppDataRefresher.getInstance().refreshContactsCheck();
        PrivacyManager.getInstance().fetchPrivacyUpdate();
        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AboutActivity.class);
            }
        });
        startService(new Intent(this, MsgPushService.class));
        // Fragments are added only on a fresh start; after recreation the FragmentManager restores
        // them, and replacing them again would rebuild them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.page_contacts, new ContactsFragment()).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.page_chat, new ChatListFragment()).commit();
        }
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.getInstance().logout(MainActivity.this);
            }
        });
        final AppListAdapter appAdapter = new AppListAdapter(this);
        // Teachers get teacher apps followed by home apps, and everyone else gets learning apps
        // followed by study-tool apps; the second list is appended to the list object returned for
        // the first.
        List<AppItem> apps = user.isTeacher() ? AppMenuConfig.getInstance().getTeacherApps() : AppMenuConfig.getInstance().getLearningApps();
        apps.addAll(user.isTeacher() ? AppMenuConfig.getInstance().getHomeApps() : AppMenuConfig.getInstance().getStudyToolApps());
        appAdapter.setAppItems(apps);
        GridView appGrid = (GridView) findViewById(R.id.gv_apps);
        appGrid.setAdapter(appAdapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openApp((AppItem) appAdapter.getItem(position));
            }
        });
        findViewById(R.id.btn_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(com.obteria.macyandlarry.activity.homework.HomeworkActivity.class);
            }
        });
        // Sending notices and the notice list are shown only to teachers; the leave list below is
        // shown to everyone, and asking for leave only to parents.
        if (user.isTeacher()) {
            findViewById(R.id.btn_send_notice).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_send_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, SendNoticeActivity.class).putExtra("message_type", 6).putExtra("title", "通知"));
                }
            });
            // 收到的通知, 由它进已发(草稿、阅读统计)和班级通知
            findViewById(R.id.btn_notice_list).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_notice_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, com.obteria.macyandlarry.activity.notice.NoticeListActivity.class).putExtra("message_type", 6).putExtra("title", getString(R.string.notice_list)));
                }
            });
        }
        findViewById(R.id.btn_leave_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity.class).putExtra("message_type", 19).putExtra("title", getString(R.string.leave_list)));
            }
        });
        if (user.isParent()) {
            findViewById(R.id.btn_leave_ask).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_leave_ask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, com.obteria.macyandlarry.activity.leave.LeavePublishActivity.class).putExtra("message_type", 19).putExtra("title", getString(R.string.leave_title)));
                }
            });
        }
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // Checking the chat tab fires onCheckedChanged, so the chat page is the only visible page
        // at start.
        tabs.check(R.id.main_tab_chat);
    }

    /** 应用页的格子: 经 TeachingAppHelper 打开(权限检查, 教学机, 网页); 每日推荐的 5 是消息类型, 应用类型为 12 */
    private void openApp(AppItem item) {
        // Items with id 0 do nothing when tapped.
        if (item.getId() == 0) {
            return;
        }
        // 教学云盘是本地界面; 未开通时仍由 openAppLink 提示
        if (item.getId() == AppItemIds.teachingDiskAppId
                && StringUtil.isEmpty(new JiaoXueYingYongDBO().getUnAuthMessage(this, item.getTitle()))) {
            openActivity(CloudFolderActivity.class);
            return;
        }
        try {
            JSONObject app = new JSONObject();
            // For example, an item with id 5 is opened as type 12, while any other id, say 7, is
            // passed through as type 7; the URL comes from UrlBuilder for the same item id.
            app.put("type", item.getId() == 5 ? 12 : item.getId());
            app.put("url", new UrlBuilder().getRequestUrl(this, item.getId()));
            app.put("title", item.getTitle());
            app.put("showTitleBar", true);
            // TeachingAppHelper receives the JSON as a string and decides how to open it.
            TeachingAppHelper.openAppLink(this, app.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 认证信息刷新后, 家长检查资料是否完整(不完整时发出 SSOAuthInfo) */
    public void onEventMainThread(AuthInfoRefreshEvent event) {
        // Only a successful refresh for a parent triggers the check; its outcome arrives later as
        // the SSOAuthInfo event handled below.
        if (event.success && ProcessUtil.getUser(this).isParent()) {
            new ParentAccountHelper(this).checkPerfectInfoNeeded();
        }
    }

    public void onEventMainThread(SSOAuthInfo authInfo) {
        // The tip appears only when the auth info flags the profile as needing completion.
        if (authInfo.isEnablePerfectInfo()) {
            showTipDialog(getString(R.string.alert_dialog_title), getString(R.string.perfect_info_tip));
        }
    }

    /** 隐私条款有更新: 在主界面上请用户重新同意 */
    public void onEventMainThread(UserPrivacyEntity entity) {
        // The entity itself is not read; PrivacyManager decides from its own state whether to show
        // the dialog.
        PrivacyManager.getInstance().showPrivacyIfNeeded(this);
    }

    /** 话费欠费提示, 可去缴费页 */
    public void onEventMainThread(final PhoneArrearageEvent event) {
        showConfirmDialog(event.title, event.content, getString(R.string.pay_now), getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pay URL from the event opens in the web container; cancelling does
                        // nothing.
                        startActivity(new Intent(MainActivity.this, UXinPublicWebActivity.class).putExtra("url", event.payUrl));
                    }
                }, null, null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from being delivered to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the page whose tab id equals checkedId stays visible; an id that is not in TABS
        // hides all four pages.
        for (int i = 0; i < TABS.length; i++) {
            findViewById(PAGES[i]).setVisibility(TABS[i] == checkedId ? View.VISIBLE : View.GONE);
        }
    }
}
