/*
 * Drives a grouped contact list from a flat list of Node rows, each carrying a FriendsZhuLiuItem
 * whose type picks how the row is drawn: 1 is a group header, 0 and 2 are person rows, and any
 * other type is returned without binding. getView uses one layout for every row and calls
 * bindSectionHeader or bindPersonItem. Each of these shows its own views and hides the other
 * kind's, because the same holder fields serve both. Collapsed groups show as nodes whose isHidden
 * is true: their info area is hidden while the row stays in the list. Person rows get click
 * handlers for chat, dialing and the profile screen.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PictureUtil;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友通讯录的分组列表适配器
 *
 */
public class FriendsTreeAdapter extends BaseAdapter
        implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Flat rows in display order, set by setNodes as the caller's list. Read by getCount, getItem,
     * getView and the next-row checks in the bind methods, and by subclasses.
     */
    protected List<Node>            nodes                  = new ArrayList<Node>();
    public ArrayMap<String, Integer> nodeIndexes            = new ArrayMap<String, Integer>();

    private Context                 context                = null;
    private LayoutInflater          inflater;
    private ImageLoader             imageLoader;
    private DisplayImageOptions     displayOptions;
    /**
     * Read once when the adapter is built. Every later person row is compared against this user's
     * id and type.
     */
    private User                    user;

    public FriendsTreeAdapter(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        // Image options built around the default head drawable, used when loading a person's icon.
        this.displayOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);
        this.user = ProcessUtil.getUser(context);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 好友列表中的打电话、发消息以及打开联系人详情的点击处理
     *
     */
    private void bindItemActions(final ViewHolder2 holder, final FriendsZhuLiuItem item) {
        // Every handler is replaced on each bind, so a recycled row acts on its current item. The
        // outer catch drops any exception, and handlers set before it stay in place.
        try {
            holder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The chat screen gets the node's value as receiver_id; openProfile passes
                        // the same value as person_id.
                        Intent intent = new Intent(v.getContext(), ChatDetailActivity.class);
                        intent.putExtra("receiver_id", item.getNode().getValue());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only opens the dialer with the tel: number filled in. The
                        // button is clickable only when bindPersonItem made it VISIBLE, which
                        // happens for a teacher viewing a contact with a number.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + item.getNode().getDianhua()));
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The name and the avatar both open the same profile screen.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(item, v);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(item, v);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shared by the name and avatar handlers. A failure to start the activity is printed and
     * swallowed.
     */
    private void openProfile(final FriendsZhuLiuItem item, View v) {
        try {
            Intent intent = new Intent(v.getContext(), FriendProfileActivity.class);
            intent.putExtra("person_id", item.getNode().getValue());
            v.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Node> getNodes() {
        return nodes;
    }

    /**
     * Draws a group header. The section line shows only when the next row is also a header: with
     * rows [header A, header B, person], A shows the line and B does not. The arrow points right
     * for a hidden node and down otherwise. The count reads renShu followed by 人. Every person-row
     * view is hidden because the layout is shared.
     */
    protected void bindSectionHeader(final ViewHolder2 holder, ViewGroup parent, final FriendsZhuLiuItem item,
            int position) {
        try {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            if (nodes.size() > position + 1 && nodes.get(position + 1).getFriendsZhuLiuItem().type == item.type) {
                holder.sectionLine.setVisibility(View.VISIBLE);
            } else {
                holder.sectionLine.setVisibility(View.GONE);
            }

            if (item.getNode().isHidden()) {
                holder.arrowView.setImageResource(R.drawable.arrow_right);
            } else {
                holder.arrowView.setImageResource(R.drawable.arrow_down);
            }
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.sectionLayout.setBackgroundResource(R.drawable.layout_selecter);
            holder.sectionTitle.setText(item.getNode().getText());
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(StringUtil.getNotNullStr(item.getNode().getRenShu()) + "人");
            holder.nameView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
            holder.callView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.phoneView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference. The list view redraws only after the caller reports a data
     * change to the adapter.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    /**
     * Draws a person row. Type 2 rows are grey entries that show only the name. Other rows show
     * the avatar and the message button, and for a teacher viewing someone with a number, the dial
     * button and a partly hidden number. The viewer's own row hides all contact actions.
     */
    protected void bindPersonItem(final ViewHolder2 holder, ViewGroup parent, final FriendsZhuLiuItem item, int position) {
        try {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.sectionTitle.setVisibility(View.GONE);
            holder.sectionLine.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            // Header views are hidden first because the same layout holds both row kinds.
            holder.infoLayout.setBackgroundColor(parent.getResources().getColor(R.color.white));
            holder.infoLayout.setVisibility(View.VISIBLE);

            // Type 2 rows skip bindItemActions and show the name in grey on a grey background.
            if (item.getType() == 2) {
                holder.avatarView.setVisibility(View.GONE);
                holder.phoneView.setVisibility(View.GONE);
                holder.callView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.contactLayout.setBackgroundColor(parent.getResources().getColor(R.color.hdxx_bg_gray_1));
                holder.nameView.setTextColor(parent.getResources().getColor(R.color.hdxx_font_gray_1));
            } else {
                try {
                    // The viewer's own entry, matched by user id against the node value, gets no
                    // message, dial or number.
                    if (user.getUserId().equals(item.getNode().getValue())) {
                        holder.messageView.setVisibility(View.GONE);
                        holder.callView.setVisibility(View.GONE);
                        holder.phoneView.setVisibility(View.GONE);
                    } else {
                        holder.messageView.setVisibility(View.VISIBLE);// 默认展示消息按钮
                        // Only teachers see numbers. Everyone else gets an INVISIBLE dial button,
                        // which unlike GONE still takes up its space, and no number text.
                        if (user.getType().equals(Init.getInstance().getRoleTeacher())) {
                            // 老师
                            // 如果老师获取手机号码，展示手机号码
                            if (!StringUtil.getNotNullStr(item.getNode().getDianhua()).equals("")) {
                                holder.callView.setVisibility(View.VISIBLE);
                                holder.phoneView.setVisibility(View.VISIBLE);
                                holder.phoneView.setText(com.obteria.macyandlarry.util.StringUtil.phoneNumMidHide(item.getNode().getDianhua()));
                            } else {
                                holder.callView.setVisibility(View.INVISIBLE);
                                holder.phoneView.setVisibility(View.GONE);
                            }

                        } else {
                            holder.callView.setVisibility(View.INVISIBLE);
                            holder.phoneView.setVisibility(View.GONE);
                        }
                    }
                    holder.avatarView.setVisibility(View.VISIBLE);

                    // Icons that fail PictureUtil's URL check fall back to the default head
                    // drawable instead of being loaded.
                    if (PictureUtil.isValidPicUrl(item.getNode().getIcon())) {
                        imageLoader.displayImage(item.getNode().getIcon(), holder.avatarView, displayOptions);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.lxr_head);
                    }

                    // The divider shows only if the next row has the same type. So the last person
                    // of a group, when a header follows, has none.
                    if (nodes.size() > position + 1 && nodes.get(position + 1).getFriendsZhuLiuItem().type == item.type) {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.dividerView.setVisibility(View.GONE);
                    }
                    // Handlers are bound last. Any exception in this block is dropped, and the
                    // name colour and text below are still applied.
                    bindItemActions(holder, item);
                } catch (Exception e) {
                }
                holder.nameView.setTextColor(parent.getResources().getColor(R.color.scm_black_1));
            }
            // The shown name comes from the item itself, not from its node.
            holder.nameView.setText(item.getText());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return nodes.size();
    }

    public Object getItem(int position) {
        return nodes.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }


    /**
     * Android needs this value to be between 0 and getViewTypeCount() - 1, so item types must stay
     * 0, 1 or 2. The list keeps one recycle pool per type, so convertView comes from a row of the
     * same type.
     */
    @Override
    public int getItemViewType(int position) {

        return nodes.get(position).getFriendsZhuLiuItem().type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // Rows are inflated against the parent without being attached, so the layout's own params
        // apply.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friends_tree, parent, false);
            holder = new ViewHolder2();
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.infoll);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.touxiang);
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.lanmull);
            holder.sectionLine = (TextView) convertView.findViewById(R.id.lanmuxian);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.jiantou);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.lanmutitle);
            holder.nameView = (TextView) convertView.findViewById(R.id.renming);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.rl_lxr_content);
            holder.countView = (TextView) convertView.findViewById(R.id.renshu);
            holder.phoneView = (TextView) convertView.findViewById(R.id.dianhua);
            holder.callView = (ImageView) convertView.findViewById(R.id.dadianhua);
            holder.messageView = (ImageView) convertView.findViewById(R.id.faxiaoxi);
            holder.dividerView = (TextView) convertView.findViewById(R.id.xian);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        FriendsZhuLiuItem item = nodes.get(position).getFriendsZhuLiuItem();

        // A type 0 node whose isHidden is true hides its info area and returns before
        // bindPersonItem. So a closed group's members keep their rows but show no info. A type 3
        // row is returned untouched.
        if (item.type == 1) {// 分组头
            bindSectionHeader(holder, parent, item, position);
        }else {
            if (item.type == 2) {
                if (item.getNode().isHidden()) {
                    holder.infoLayout.setVisibility(View.GONE);
                    return convertView;
                }
            } else if (item.type == 0) {
                if (item.getNode().isHidden()) {
                    holder.infoLayout.setVisibility(View.GONE);
                    return convertView;
                }
            } else {
                return convertView;
            }
            bindPersonItem(holder, parent, item, position); // 人员
        }

        return convertView;
    }

    /**
     * Must cover every value getItemViewType returns, 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Cached child views of item_friends_tree, shared by header and person rows, and reached by
     * subclasses in this package.
     */
    static class ViewHolder2 {
        LinearLayout    infoLayout;
        ImageView       avatarView;
        LinearLayout    sectionLayout;
        TextView        sectionLine;
        ImageView       arrowView;
        TextView        sectionTitle;
        TextView        nameView;
        LinearLayout    contactLayout;
        TextView        countView;
        TextView        phoneView;
        TextView        extraView;
        ImageView       callView;
        ImageView       messageView;
        TextView        dividerView;
        ExpandableListView expandList;
    }

    /**
     * True only for the value 1, the type that getView draws as a group header.
     * PinnedSectionListView asks this to decide which rows stick at the top.
     */
    @Override
    public boolean isItemViewTypePinned(int position) {

        return position == 1;
    }

}
