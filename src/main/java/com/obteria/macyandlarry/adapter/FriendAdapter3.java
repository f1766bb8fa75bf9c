/*
 * Shows a flat list of friends, one row per Friend, with the friend's name, a dial button when a
 * mobile number is present, and a message button that opens a chat with that friend. The list
 * comes in through setFriends and is read by the standard BaseAdapter calls. getView reuses
 * recycled rows through a ViewHolder2 kept in the view tag. An arrow button on the row is wired,
 * for parent-role users only, to syncFriends, which asks a UserSessionManager to open the teaching
 * page.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendAdapter3 extends BaseAdapter {

    private Context         context = null;
    private LayoutInflater  inflater;
    /**
     * Set by setFriends as the caller's own list. getCount and getItem read it directly, so it
     * must be set before the list first asks for its size.
     */
    private List<Friend>    friends;
    private ImageLoader     imageLoader;
    private DisplayImageOptions displayOptions;

    public FriendAdapter3(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    /**
     * Runs only from the arrow button's click handler in getView. A new UserSessionManager is
     * built from the adapter's context on each call.
     */
    private void syncFriends() {
        UserSessionManager sessionManager = new UserSessionManager(context);
        sessionManager.openTeachingPage();
    }

    public List<Friend> getFriends() {
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }

    public int getCount() {
        return friends.size();
    }

    public Object getItem(int position) {
        return friends.get(position);
    }

    /**
     * The row position doubles as the id, so an id follows the position and not the friend when
     * the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // A fresh row is inflated only when the list has no recycled view to offer. Its views are
        // looked up once and kept in a ViewHolder2 tag, so later binds skip findViewById.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_for_friend_link, null);
            holder = new ViewHolder2();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_xueshengxingming);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.chakanweizhi);
            holder.callView = (ImageView) convertView.findViewById(R.id.dadianhua);
            holder.messageView = (ImageView) convertView.findViewById(R.id.faxiaoxi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        final Friend friend = (Friend) getItem(position);
        // A null entry skips all binding, and the row is returned as it came in.
        if (friend != null) {
            holder.nameView.setText(friend.getRealName());
            // The current user is looked up again for every bound row. Its type decides whether
            // the arrow gets a click handler; in both branches the arrow itself is GONE.
            User user = ProcessUtil.getUser(context);
            if (user.getType().equals(Init.getInstance().getRoleParent())) {
                holder.arrowView.setVisibility(View.GONE);
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncFriends();
                    }
                });
            } else {
                holder.arrowView.setVisibility(View.GONE);//设置为不可见
            }
            // Any mobile value of length above zero shows the dial button. Otherwise the button is
            // GONE, so it takes no space in the row.
            if (StringUtil.getNotNullStr(friend.getMobile()).length() > 0) {
                holder.callView.setVisibility(View.VISIBLE);
                holder.callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the tel: number filled in and does
                            // not place the call itself. A failure to start it is only printed.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + friend.getMobile()));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.callView.setVisibility(View.GONE);
            }
            // The message button is rebound on every bind, so a recycled row opens the chat for
            // its current friend, passed as receiver_id.
            holder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ChatDetailActivity.class);
                        intent.putExtra("receiver_id", friend.getUserId());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Caches the row's child views; stored as the row's tag in getView.
     */
    static class ViewHolder2 {
        TextView  nameView;
        ImageView arrowView;
        ImageView callView;
        ImageView messageView;
    }
}
