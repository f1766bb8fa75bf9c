/*
 * Friends tree adapter that draws group header rows with all their views hidden when the logged-in
 * user is a teacher, so a teacher sees only person rows. Other roles get the inherited header.
 * getView repeats the parent's inflation and type dispatch and differs only in the header branch.
 * The role is read once, when the adapter is created.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 当前用户为老师时隐藏分组头的通讯录adapter
 */
public class TeacherFriendsTreeAdapter extends FriendsTreeAdapter {
    /**
     * This class keeps its own context because the parent keeps its context private; it is used to
     * inflate rows.
     */
    private Context context2;
    /**
     * User type at construction time. A later role change does not alter how this adapter draws
     * headers.
     */
    private String  role;

    public TeacherFriendsTreeAdapter(Context context) {
        super(context);
        this.context2 = context;
        this.role = ProcessUtil.getUser(context2).getType();
    }

    /**
     * Hides both the header parts and the person parts. The arrow image and the row background are
     * not set here.
     */
    protected void bindTeacherSectionHeader(final ViewHolder2 holder, ViewGroup parent, final FriendsZhuLiuItem item, int position) {

        try {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.sectionLine.setVisibility(View.GONE);

            holder.sectionTitle.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);

            holder.nameView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
            holder.callView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.phoneView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder2 holder = null;
        if (view == null) {
            // A new inflater is obtained for each freshly inflated row; recycled rows reuse their
            // cached holder.
            LayoutInflater inflater = LayoutInflater.from(context2);
            view = inflater.inflate(R.layout.item_friends_tree, viewGroup, false);
            holder = new ViewHolder2();
            holder.infoLayout = (LinearLayout) view.findViewById(R.id.infoll);
            holder.avatarView = (ImageView) view.findViewById(R.id.touxiang);
            holder.sectionLayout = (LinearLayout) view.findViewById(R.id.lanmull);
            holder.sectionLine = (TextView) view.findViewById(R.id.lanmuxian);
            holder.arrowView = (ImageView) view.findViewById(R.id.jiantou);
            holder.sectionTitle = (TextView) view.findViewById(R.id.lanmutitle);
            holder.nameView = (TextView) view.findViewById(R.id.renming);
            holder.contactLayout = (LinearLayout) view.findViewById(R.id.rl_lxr_content);
            holder.countView = (TextView) view.findViewById(R.id.renshu);
            holder.phoneView = (TextView) view.findViewById(R.id.dianhua);
            holder.callView = (ImageView) view.findViewById(R.id.dadianhua);
            holder.messageView = (ImageView) view.findViewById(R.id.faxiaoxi);
            holder.dividerView = (TextView) view.findViewById(R.id.xian);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }

        FriendsZhuLiuItem item = nodes.get(i).getFriendsZhuLiuItem();

        // When role equals the teacher role, a type 1 row goes to bindTeacherSectionHeader and
        // shows no title or count. For any other role it gets the parent's arrow, title and member
        // count.
        if (item.type == 1) {
            if (role.equals(Init.getInstance().getRoleTeacher())) {
                bindTeacherSectionHeader(holder, viewGroup, item, i);
            } else {
                bindSectionHeader(holder, viewGroup, item, i);
            }
        }else {
            // Person and other types are handled as in FriendsTreeAdapter.getView: hidden type 0
            // or 2 rows hide their info area, and unknown types are returned unbound.
            if (item.type == 2) {
                if (item.getNode().isHidden()) {
                    holder.infoLayout.setVisibility(View.GONE);
                    return view;
                }
            } else if (item.type == 0) {
                if (item.getNode().isHidden()) {
                    holder.infoLayout.setVisibility(View.GONE);
                    return view;
                }
            } else {
                return view;
            }
            bindPersonItem(holder, viewGroup, item, i); // 人员
        }
        return view;
    }
}
