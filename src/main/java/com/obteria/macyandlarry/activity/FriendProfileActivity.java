/*
 * Contact profile for the person_id extra. The contact is looked up in FriendDao, and the screen
 * closes at once if none is found. It shows name, signature and avatar, then works out two flags
 * from the current user: whether this is the user's own profile, and whether a call is allowed.
 * The chat button opens ChatDetailActivity as a one-to-one chat.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;

/**
 * 联系人详情(extra person_id): 发消息; 老师可打电话
 */
public class FriendProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_profile);
        final String personId = getIntent().getStringExtra("person_id");
        final Friend friend = new FriendDao().getFriendByUserId(this, personId);
        // An unknown id closes the screen before any view is filled.
        if (friend == null) {
            finish();
            return;
        }
        User user = ProcessUtil.getUser(this);
        setTitle(friend.getRealName());
        ((TextView) findViewById(R.id.tv_profile_name)).setText(friend.getRealName());
        ((TextView) findViewById(R.id.tv_profile_sign)).setText(friend.getSign());
        // A missing avatar path becomes an empty URI, and only the display options naming lxr_head
        // are given to the loader. Otherwise the relative path is joined to the download base.
        String header = TextUtils.isEmpty(friend.getHeader_image_url()) ? ""
                : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), friend.getHeader_image_url());
        ImageLoader.getInstance().displayImage(header, (ImageView) findViewById(R.id.iv_profile_header),
                ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head));

        // 与通讯录一致: 只有老师看到(隐去中间位的)号码并可拨打, 自己不能给自己发消息
        boolean self = user.getUserId().equals(personId);
        // All three must hold: not the user's own profile, the user is a teacher, and the contact
        // has a mobile number. Example: a teacher viewing a parent with a number sees the button;
        // a parent viewing anyone does not.
        boolean canCall = !self && user.isTeacher() && !TextUtils.isEmpty(friend.getMobile());
        TextView mobileView = (TextView) findViewById(R.id.tv_profile_mobile);
        // The number is shown masked by phoneNumMidHide, but the dial intent uses the full number.
        mobileView.setText(canCall ? StringUtil.phoneNumMidHide(friend.getMobile()) : "");
        View call = findViewById(R.id.btn_profile_call);
        call.setVisibility(canCall ? View.VISIBLE : View.GONE);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // confirm; no call-phone permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + friend.getMobile())));
            }
        });
        View chat = findViewById(R.id.btn_profile_chat);
        chat.setVisibility(self ? View.GONE : View.VISIBLE);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendProfileActivity.this, ChatDetailActivity.class);
                // Only receiver_id is passed, with no group_id, so the chat opens as one-to-one.
                intent.putExtra("receiver_id", personId);
                startActivity(intent);
            }
        });
    }
}
