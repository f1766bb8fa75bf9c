/*
 * Finds the parent account's register name for the current user and checks whether the logged-in
 * profile still needs completing. getParentAccount tries a cached preference first. It then tries
 * FriendDao for a student's linked parent, or uses the user's own name for other users, and
 * finally falls back to a relation list from FileOpenUtils.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ParentAccountHelper {
    private Context context;

    public ParentAccountHelper(Context context) {
        this.context = context;
    }

    public String getParentAccount(){
        String parentAccount = PreferencesUtils.getString(context,"parent_account","");
        User user= ProcessUtil.getUser(context);
        if(StringUtil.isEmpty(parentAccount)){
            FriendDao dao=new FriendDao();
            // Only the student lookup is saved to preferences; a non-student's own name is
            // returned without caching.
            if(user.isStudent()){
                Friend f=dao.loadFriendByChildrenAccount(user.getRegisterName());
                if(f!=null) {
                    parentAccount=f.getRegisterName();
                    PreferencesUtils.putString(context,"parent_account",parentAccount);
                }
            }else{
                parentAccount=user.getRegisterName();
            }
        }
        if(StringUtil.isEmpty(parentAccount)){
            String json= FileOpenUtils.getRelationAccountInfo(context,user.getMobile(), user.getRegisterName());
            if(!TextUtils.isEmpty(json)){
                TypeToken<List<Friend>> token = new TypeToken<List<Friend>>(){};
                try {
                    List<Friend> friends= GsonUtil.fromJson(json,token);
                    // The relation list is used only when it has more than one entry. The first
                    // parent found is returned directly without caching, and a parse error falls
                    // through to the empty result.
                    if(friends!=null && friends.size()>1){
                        for (int i = 0; i <friends.size() ; i++) {
                            Friend f=friends.get(i);
                            if(f.isParent()){
                                return f.getRegisterName();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return parentAccount;
    }

    public boolean checkPerfectInfoNeeded() {
        boolean needPerfectInfo = false;
        SSOAuthInfo ssoAuthInfo = CacheManager.getAuthorInfo();
        if (ssoAuthInfo != null && !TextUtils.isEmpty(ssoAuthInfo.getUt())) {
            if (ssoAuthInfo.getAreaInfo() == null || com.obteria.macyandlarry.util.StringUtil.isEmpty(ssoAuthInfo.getSchoolId())
                    || ssoAuthInfo.schoolClasses == null || ssoAuthInfo.schoolClasses.size() == 0) {
                needPerfectInfo = true;
                ssoAuthInfo.setEnablePerfectInfo(true);
                EventBus.getDefault().post(ssoAuthInfo);
            }
        }
        // The result is inverted: true means no completion is needed or no auth info is cached.
        // For an incomplete profile, enablePerfectInfo is set before the info is posted on
        // EventBus.
        return !needPerfectInfo;
    }
}
