/*
 * Builds the icon lists for the app menus, each a fresh ArrayList of AppItem entries with a title,
 * a drawable and an app id from AppItemIds, some with a subtitle. The teacher, subject and
 * learning lists are fixed. The home, student and study-tool lists vary with the logged-in user's
 * role from ProcessUtil and with the region code of the current Domain. A single eagerly created
 * instance is shared, and building the role-dependent lists overwrites its currentItem field.
 */
package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.AppItem;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import java.util.ArrayList;
import java.util.List;

public class AppMenuConfig {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static  AppMenuConfig instance = new AppMenuConfig();

    /**
     * Set only by getStudentApps and getStudyToolApps, each of which replaces it several times, so
     * after either call it refers to that list's final entry.
     */
    private AppItem currentItem;

    public static AppMenuConfig getInstance(){
        return instance;
    }


    /**
     * Six fixed entries, each with a subtitle. A new list is built per call, so callers may change
     * it without affecting later calls.
     */
    public List<AppItem> getTeacherApps(){

            List<AppItem> appItems = new ArrayList<AppItem>();
            appItems.add(new AppItem("教案设计", R.drawable.app_design, AppItemIds.teachingDesignAppId,"名师教案，高效备课"));
            appItems.add(new AppItem("课堂教学", R.drawable.app_teaching, AppItemIds.classTeachingAppId,"名师同步，匹配教学"));
            appItems.add(new AppItem("随堂训练", R.drawable.app_train, AppItemIds.trainingAppId,"资源精选，翻转课堂"));
            appItems.add(new AppItem("教学云盘", R.drawable.app_disk, AppItemIds.teachingDiskAppId,"个性资源，多端共享"));
            appItems.add(new AppItem("教学分析", R.drawable.app_analysis, AppItemIds.teachingAnalysisAppId,"学情掌控，精准教学"));
            appItems.add(new AppItem("升学考试", R.drawable.app_examination, AppItemIds.examAppId,"同步资源，动态把控"));

            return appItems;

    }

    public List<AppItem> getHomeApps(){

        List<AppItem> appItems = new ArrayList<AppItem>();
        // This entry uses the literal id 5 rather than a constant from AppItemIds.
        appItems.add(new AppItem("每日推荐", R.drawable.app_mrtj, 5));
        appItems.add(new AppItem("名师微课", R.drawable.app_mswk, AppItemIds.microLessonAppId));
        appItems.add(new AppItem("课外阅读", R.drawable.app_kwyd, AppItemIds.extracurricularReadingAppId));
        appItems.add(new AppItem("课程表", R.drawable.app_kcb, AppItemIds.timetableAppId));
        appItems.add(new AppItem("照片共享", R.drawable.app_zpgx, AppItemIds.cameraShareAppId));
        appItems.add(new AppItem("手机Wifi", R.drawable.app_sjwifi, AppItemIds.wifiAppId));
        // The extra journal entry appears only when a stored domain exists and its area code
        // equals the area_code_zheng_zhou string resource. A null domain just leaves six entries.
        Domain domain = DomainManager.getInstance().getDomain(UxinApplication.getContext());
        if(domain != null && UxinApplication.getContext().getString(R.string.area_code_zheng_zhou).equals(domain.getAreaCode())){
            //郑州接入龙源期刊
            appItems.add(new AppItem("龙源期刊", R.drawable.app_lyqk, AppItemIds.zhengzhouJournalAppId));
        }
        return appItems;
    }

    /**
     * Four fixed entries with subtitles. 课外阅读 reuses the same app id as in the home list but with
     * a different drawable.
     */
    public List<AppItem> getSubjectApps(){

        List<AppItem> appItems = new ArrayList<AppItem>();
        appItems.add(new AppItem("语文提分", R.drawable.app_chinese, AppItemIds.chineseBoostAppId,"基础训练，专项提分"));
        appItems.add(new AppItem("数学提分", R.drawable.app_math, AppItemIds.mathBoostAppId,"口算训练，奥数学习"));
        appItems.add(new AppItem("英语提分", R.drawable.app_english, AppItemIds.englishBoostAppId,"单词，句子，听写练"));
        appItems.add(new AppItem("课外阅读", R.drawable.app_reading, AppItemIds.extracurricularReadingAppId,"开拓视野，增长知识"));
        return appItems;
    }

    public List<AppItem> getStudentApps(){
        List<AppItem> appItems = new ArrayList<AppItem>();
        // The user is fetched again for each role check. A parent gets 每日推荐, 课程表, 错题本, 成语词典, 在线字典,
        // 家长之友, 可可小爱 and 新十万个为什么, eight items. A student gets the six shared items plus two
        // blanks, also eight.
        if(ProcessUtil.getUser(UxinApplication.getContext()).isParent()) {
            currentItem = new AppItem("每日推荐", R.drawable.app_mrtj, 5);
            appItems.add(currentItem);
        }
        currentItem = new AppItem("课程表", R.drawable.app_kcb, AppItemIds.timetableAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("错题本", R.drawable.app_ctb, AppItemIds.mistakeBookAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("成语词典", R.drawable.app_cycd, AppItemIds.idiomDictAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("在线字典", R.drawable.app_zxzd, AppItemIds.onlineDictAppId);
        appItems.add(currentItem);
        if(ProcessUtil.getUser(UxinApplication.getContext()).isParent()){
            currentItem = new AppItem("家长之友", R.drawable.app_jzzy, AppItemIds.parentFriendAppId);
            appItems.add(currentItem);
        }
        currentItem = new AppItem("可可小爱", R.drawable.app_kkxa, AppItemIds.chatAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("新十万个为什么", R.drawable.app_xswgwsm, AppItemIds.whyBooksAppId);
        appItems.add(currentItem);
        if(ProcessUtil.getUser(UxinApplication.getContext()).isStudent()) {
            // empty placeholder items
            currentItem = new AppItem("", R.drawable.white, 0);
            appItems.add(currentItem);
            currentItem = new AppItem("", R.drawable.white, 0);
            appItems.add(currentItem);
        }
        return appItems;
    }
    /**
     * Four fixed entries with subtitles, matching the apps for type codes 1 to 4 in
     * AppItemIds.toAppId.
     */
    public List<AppItem> getLearningApps(){

        List<AppItem> appItems = new ArrayList<AppItem>();
        appItems.add(new AppItem("同步学习", R.drawable.app_learning, AppItemIds.syncLearningAppId,"巩固学习，打牢基础"));
        appItems.add(new AppItem("智学助手", R.drawable.app_yjjj, AppItemIds.smartAssistantAppId,"科学方法，智慧学习"));
        appItems.add(new AppItem("有效提分", R.drawable.app_raisemark, AppItemIds.effectiveBoostAppId,"精准训练，个性提分"));
        appItems.add(new AppItem("名师微课", R.drawable.app_miicroclass, AppItemIds.microLessonAppId,"拆分问题，各个击破"));
        return appItems;
    }

    public List<AppItem> getStudyToolApps() {

        List<AppItem> appItems = new ArrayList<AppItem>();
        // Before the region check, parents get nine entries: the two parent-only ones plus the
        // seven shared ones.
        if(ProcessUtil.getUser(UxinApplication.getContext()).isParent()) {
            currentItem = new AppItem("每日推荐", R.drawable.app_mrtj, 5);
            appItems.add(currentItem);
        }
        currentItem = new AppItem("课外阅读", R.drawable.app_kwyd, AppItemIds.extracurricularReadingAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("课程表", R.drawable.app_kcb, AppItemIds.timetableAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("升学考试", R.drawable.app_sxks, AppItemIds.examAppId);
        appItems.add(currentItem);
        // Only this entry in the list carries a subtitle.
        currentItem = new AppItem("错题本", R.drawable.app_wrong, AppItemIds.mistakeBookAppId,"搞定错题，有效提分");
        appItems.add(currentItem);
        if(ProcessUtil.getUser(UxinApplication.getContext()).isParent()){
            currentItem = new AppItem("家长之友", R.drawable.app_jzzy, AppItemIds.parentFriendAppId);
            appItems.add(currentItem);
        }
        currentItem = new AppItem("成语词典", R.drawable.app_cycd, AppItemIds.idiomDictAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("在线字典", R.drawable.app_zxzd, AppItemIds.onlineDictAppId);
        appItems.add(currentItem);
        currentItem = new AppItem("英语同步练", R.drawable.app_yyttl, AppItemIds.englishSyncAppId);
        appItems.add(currentItem);
        if(ProcessUtil.getUser(UxinApplication.getContext()).isStudent()) {
            // empty placeholder items
            currentItem = new AppItem("", R.drawable.white, 0);
            appItems.add(currentItem);
            currentItem = new AppItem("", R.drawable.white, 0);
            appItems.add(currentItem);
        }
        // The region check runs after the blanks are added, so in Zhengzhou a student's journal
        // entry follows the two blank items, making ten entries.
        Domain domain = DomainManager.getInstance().getDomain(UxinApplication.getContext());
        if(domain != null && UxinApplication.getContext().getString(R.string.area_code_zheng_zhou).equals(domain.getAreaCode())){
            //郑州接入龙源期刊
            currentItem = new AppItem("龙源期刊", R.drawable.app_lyqk, AppItemIds.zhengzhouJournalAppId);
            appItems.add(currentItem);
        }
        return appItems;
    }
}
