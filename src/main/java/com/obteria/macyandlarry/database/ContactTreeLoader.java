package com.obteria.macyandlarry.database;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactTreeLoader {

    private boolean loading;
    private String cacheKey;
    /**
     * Created eagerly, so every caller shares the same loader and its loading flag.
     */
    private static ContactTreeLoader instance = new ContactTreeLoader();

    private ContactTreeLoader() {
        // Key under which the built tree is stored in the application cache map.
        cacheKey = "grouptreekey";
        loading = false;
    }

    public static ContactTreeLoader getInstance() {
        return instance;
    }

    private Node buildAllContactsNode(Context context, ArrayMap<String, Node> arraymap)
    {
        Node node = new Node("-1", "-1");
        node.setIcon("title");
        node.setExpanded(false);
        Node node1 = new Node("所有联系人", "所有联系人");
        node1.setClass(true);
        node1.setLabel("aaaa");
        node1.setIcon("class.png");
        node1.setParent(node);
        List<Node> list = cloneMapNodes(context, node1, arraymap);
        // The count is the number of distinct user ids gathered from all groups, not the sum of
        // group sizes.
        node1.setRenShu(list.size());
        node1.setChildren(list);
        node.add(node1);
        return node;
    }

    /**
     * Teachers keep only virtual groups (id "-2"), and everyone else keeps only groups of type
     * "TG".
     */
    private Node filterChildrenByRole(Context context, Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try {
            User user = ProcessUtil.getUser(context);
            String s = user.getType();
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Object obj = null;
                if (s.equals(Init.getInstance().getRoleTeacher()))
                {
                    obj = (Node)list.get(i);
                    if (((Node) (obj)).isIs_virtual())
                        list1.add(((Node) (obj)));
                } else
                {
                    obj = (Node)list.get(i);
                    if (((Node) (obj)).getType().equals("TG"))
                        list1.add(((Node) (obj)));
                }
            }

            node1.setChildren(list1);
        }
        catch (Exception exception1)
        {
            // If the user or a child's type cannot be read, an empty root is returned with no
            // children set.
            return node1;
        }
        return node1;
    }

    /**
     * Copies field references only; the children and group map are passed through as they are.
     */
    private Node copyNode(Node node)
    {
        Node node1 = new Node(node.getText(), node.getValue());
        node1.setAllNode(node.getAllNode());
        node1.setCheck_state(node.getCheck_state());
        node1.setChildren(node.getChildren());
        node1.setChoseRenShu(node.getRenShu());
        node1.setDianhua(node.getDianhua());
        node1.setExpanded(node.isExpanded());
        node1.setFriendsZhuLiuItem(node.getFriendsZhuLiuItem());
        node1.setGroupArrayMap(node.getGroupArrayMap());
        node1.setHidden(node.isHidden());
        node1.setIcon(node.getIcon());
        node1.setIs_virtual(node.isIs_virtual());
        return node1;
    }

    private List<Node> cloneMapNodes(Context context, Node node, ArrayMap<String, Node> arraymap)
    {
        List<Node> arrayList = new ArrayList<Node>();
        for (Iterator<Map.Entry<String, Node>> iterator = arraymap.entrySet().iterator(); iterator.hasNext();)
        {
            // The clone, not the map's node, is re-parented, so the original node stays attached
            // to its group.
            Node node1 = iterator.next().getValue().clone();
            node1.setParent(node);
            arrayList.add(node1);
        }

        return arrayList;
    }

    private void addFriendNodes(ArrayMap<String, Node> arraymap, List<Friend> list, Node node)
    {
        String s = "";
        int i = 0;
        int j = list.size();
        do
        {
            Node node2;
            FriendsZhuLiuItem friendslizhuliuitem1;
            if (i >= j)
                break;
            Friend friend = (Friend)list.get(i);
            // the sort key is the whole pinyin of the name; its first letter heads the section
            String s2 = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
            Node node1;
            FriendsZhuLiuItem friendslizhuliuitem;
            String s1;
            String s3;
            // a new sort letter starts a section header node
            if (!TextUtils.isEmpty(s2) && !s2.equals(s))
            {
                friendslizhuliuitem = new FriendsZhuLiuItem();
                friendslizhuliuitem.setType(2);
                friendslizhuliuitem.setText(s2);
                node1 = new Node(s2, s2);
                node1.setParent(node);
                node1.setData(s2);
                node1.setDianhua(friend.getMobile());
                node1.setIskeyindex(true);
                node1.setHidden(true);
                friendslizhuliuitem.setNode(node1);
                // The section position is the friend's index in the source list, not the node's
                // index among the parent's children, which also contain the headers.
                friendslizhuliuitem.setSectionPosition(i);
                node1.setFriendsZhuLiuItem(friendslizhuliuitem);
                node.add(node1);
            } else
            {
                node1 = null;
            }
            friend.getSort();
            if (friend.getType().equals(Init.getInstance().getRoleTeacher()))
            {
                node2 = new Node(friend.getRealName(), friend.getUserId());
                s3 = friend.getMobile();
            } else
            {
                node2 = new Node(friend.getRealName(), friend.getUserId());
                s3 = friend.getMobile();
            }
            node2.setDianhua(s3);
            node2.setClass(false);
            s1 = friend.getHeader_image_url();
            if (TextUtils.isEmpty(s1))
                s1 = "";
            else
                s1 = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), s1);
            node2.setData(friend);
            node2.setIcon(s1);
            node2.setParent(node);
            node2.setSortKey(friend.getSort());
            node.add(node2);
            friendslizhuliuitem1 = new FriendsZhuLiuItem();
            friendslizhuliuitem1.setType(0);
            friendslizhuliuitem1.setText(node2.getText());
            node2.setHidden(true);
            friendslizhuliuitem1.setNode(node2);
            friendslizhuliuitem1.setSectionPosition(i);
            node2.setFriendsZhuLiuItem(friendslizhuliuitem1);
            // The map is keyed by user id, so a user who belongs to several groups keeps only the
            // node added last. The all-contacts list therefore shows each user once.
            arraymap.put(node2.getValue(), node2);
            i++;
            s = s2;
        } while (true);
    }

    /**
     * Adds the group node under the given root and attaches its group-type list item.
     */
    private void setupGroupNode(Node node, FriendGroup friendgroup, int i, Node node1)
    {
        node1.setData(friendgroup);
        node1.setClass(true);
        // The label keeps the raw group name, while the node text carries any role suffix used by
        // the filters.
        node1.setLabel(friendgroup.getGroupName());
        node1.setType(friendgroup.getUserType());
        node1.setIcon(friendgroup.getHeaderImageUrl());
        node1.setParent(node);
        // Group id "-2" marks a virtual group. Both subgroups of a "GG" group share the same data,
        // id and section position, and differ only in their text suffix.
        node1.setIs_virtual("-2".equals(friendgroup.getGroupId()));
        node.add(node1);
        FriendsZhuLiuItem friendslizhuliuitem = new FriendsZhuLiuItem();
        // Throughout this class, list item type 1 marks a group, 2 a section header and 0 a
        // friend.
        friendslizhuliuitem.setType(1);
        friendslizhuliuitem.setText(node1.getText());
        friendslizhuliuitem.setNode(node1);
        friendslizhuliuitem.getNode().setHidden(true);
        friendslizhuliuitem.setSectionPosition(i);
        node1.setFriendsZhuLiuItem(friendslizhuliuitem);
    }

    private Node buildGroupNode(Context context, String s, String s1, String s2)
    {
        Node node1;
        node1 = new Node(s, s1);
        try
        {
            GroupDao groupdao = new GroupDao();
            FriendDao frienddao = new FriendDao();
            node1.setClass(true);
            node1.setIs_virtual("-2".equals(s));
            FriendsZhuLiuItem friendslizhuliuitem1 = new FriendsZhuLiuItem();
            friendslizhuliuitem1.setType(1);
            friendslizhuliuitem1.setText(node1.getText());
            friendslizhuliuitem1.setNode(node1);
            friendslizhuliuitem1.getNode().setHidden(true);
            node1.setFriendsZhuLiuItem(friendslizhuliuitem1);
            // The third argument narrows "GG" members to one role.
            List<Friend> list = frienddao.getGroupMembers(context, s, s1, s2);
            int i = 0;

            int j = list.size();
            // The member count ignores the section header nodes.
            node1.setRenShu(j);
            String s3 = "";
            while (i < j) {
                Node node;
                FriendsZhuLiuItem friendslizhuliuitem;
                Node node2;
                FriendsZhuLiuItem friendslizhuliuitem2;
                String s4;
                String s5;
                Friend friend = (Friend) list.get(i);
                s4 = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
                node = null;
                if (!TextUtils.isEmpty(s4) && !s4.equals(s3)) {
                    friendslizhuliuitem = new FriendsZhuLiuItem();
                    friendslizhuliuitem.setType(2);
                    friendslizhuliuitem.setText(s4);
                    node = new Node(s4, s4);
                    node.setData(s4);
                    node.setParent(node1);
                    node.setDianhua(friend.getMobile());
                    node.setIskeyindex(true);
                    node.setHidden(true);
                    friendslizhuliuitem.setNode(node);
                    friendslizhuliuitem.setSectionPosition(i);
                    node.setFriendsZhuLiuItem(friendslizhuliuitem);
                    node1.add(node);
                }
                friend.getSort();
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    node2 = new Node(friend.getRealName(), friend.getUserId());
                    node2.setData(friend);
                    node2.setDianhua(friend.getMobile());
                    node2.setClass(false);
                } else {
                    node2 = new Node(friend.getRealName(), friend.getUserId());
                    node2.setDianhua(friend.getMobile());
                    node2.setClass(false);
                    node2.setData(friend);
                }
                s5 = friend.getHeader_image_url();
                if (TextUtils.isEmpty(s5))
                    s5 = "";
                else
                    s5 = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), s5);
                node2.setIcon(s5);
                node2.setParent(node1);
                node2.setSortKey(friend.getSort());
                node1.add(node2);
                friendslizhuliuitem2 = new FriendsZhuLiuItem();
                friendslizhuliuitem2.setType(0);
                friendslizhuliuitem2.setText(node2.getText());
                node2.setHidden(true);
                friendslizhuliuitem2.setNode(node2);
                friendslizhuliuitem2.setSectionPosition(i);
                node2.setFriendsZhuLiuItem(friendslizhuliuitem2);
                s3 = s4;
                node = node1;
                i++;
                node1 = node;
            }
            return node1;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return node1;
    }

    private Node copyGroupTree(Node node)
    {
        Node node1 = null;
        ArrayMap<String, Node> arraymap = new ArrayMap<String, Node>();
        try
        {
            node1 = new Node("title", "0");
            node1.setIcon("title");
            for (Iterator<Node> iterator = node.getChildren().iterator(); iterator.hasNext();)
            {
                Node node3 = (Node)iterator.next();
                // This builds a fresh node rather than reusing the cached one, so later changes to
                // the returned tree leave the cached groups untouched. Members and section
                // positions are not carried over.
                Node node2 = new Node(node3.getText(), node3.getValue());
                node2.setClass(true);
                node2.setData(node3.getData());
                node2.setLabel(node3.getLabel());
                node2.setRenShu(node3.getRenShu());
                node2.setType(node3.getType());
                node2.setIcon(node3.getIcon());
                node2.setParent(node1);
                node2.setIs_virtual(node3.isIs_virtual());
                node1.add(node2);
                // Each copied group gets its own list item, so the copy never points back at a
                // cached node.
                FriendsZhuLiuItem friendslizhuliuitem = new FriendsZhuLiuItem();
                friendslizhuliuitem.setType(1);
                friendslizhuliuitem.setText(node2.getText());
                friendslizhuliuitem.setNode(node2);
                friendslizhuliuitem.getNode().setHidden(true);
                node2.setFriendsZhuLiuItem(friendslizhuliuitem);
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return node1;
        }
        return node1;
    }

    private void cacheTree(Context context, Node node)
    {
        try
        {
            ((UxinApplication)context.getApplicationContext()).getCacheMap().put(cacheKey, node);
            LogUtil.i("通讯录数据缓存成功");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private Node filterParentGroups(Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try
        {
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Node node2 = (Node)list.get(i);
                // Matching on the text suffix relies on the builders appending the parent suffix
                // to "GG" group names.
                if (node2.getType().equals("GG") && node2.getText().endsWith(Init.jiaZhangZuHouZhui))
                    list1.add(node2);
            }

            node1.setChildren(list1);
        }
        catch (Exception exception) {}
        // If reading the children fails, the root comes back with no children set.
        return node1;
    }

    private Node excludeStudentGroups(Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try
        {
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Node node2 = (Node)list.get(i);
                // Any child whose text ends with the student suffix is dropped, whatever its type.
                if (!node2.getText().endsWith(Init.xueShengZuHouZhui))
                    list1.add(node2);
            }

            node1.setChildren(list1);
        }
        catch (Exception exception) {}
        return node1;
    }

    private Node loadTreeFromDb(Context context)
    {
        Node node1 = null;
        ArrayMap<String, Node> arraymap = new ArrayMap<String, Node>();
        try {
            node1 = new Node("title", "0");
            node1.setIcon("title");
            GroupDao groupdao = new GroupDao();
            List<FriendGroup> list = groupdao.getGroupList(context, groupdao);
            FriendDao frienddao = new FriendDao();
            int i = list.size();
            for (int j = 0; j < i; j++) {
                FriendGroup friendgroup = (FriendGroup) list.get(j);
                // Unlike loadTree, every "GG" group here gets both suffixed subgroups whatever the
                // current user's role.
                if (friendgroup.getUserType().equals("GG")) {
                    Node obj = new Node(friendgroup.getGroupName() + Init.jiaZhangZuHouZhui, friendgroup.getGroupId());
                    setupGroupNode(node1, friendgroup, j, obj);
                    List<Friend> list1 = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                    obj.setRenShu(list1.size());
                    addFriendNodes(arraymap, list1, obj);

                    Node obj1 = new Node(friendgroup.getGroupName() + Init.xueShengZuHouZhui, friendgroup.getGroupId());
                    setupGroupNode(node1, friendgroup, j, obj1);
                    List<Friend> list2 = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                    obj1.setRenShu(list2.size());
                    addFriendNodes(arraymap, list2, obj1);
                } else {
                    Node node2 = new Node(friendgroup.getGroupName(), friendgroup.getGroupId());
                    node2.setClass(true);
                    node2.setData(friendgroup);
                    node2.setLabel(friendgroup.getGroupName());
                    // Other groups get only a member count from the database, and no member nodes
                    // are built for them.
                    node2.setRenShu(groupdao.countMembers(context, friendgroup.getGroupId(), friendgroup.getUserType()));
                    node2.setType(friendgroup.getUserType());
                    node2.setIcon(friendgroup.getHeaderImageUrl());
                    node2.setParent(node1);
                    node2.setIs_virtual("-2".equals(friendgroup.getGroupId()));
                    node1.add(node2);
                    FriendsZhuLiuItem friendslizhuliuitem = new FriendsZhuLiuItem();
                    friendslizhuliuitem.setType(1);
                    friendslizhuliuitem.setText(node2.getText());
                    friendslizhuliuitem.setNode(node2);
                    friendslizhuliuitem.getNode().setHidden(true);
                    friendslizhuliuitem.setSectionPosition(j);
                    node2.setFriendsZhuLiuItem(friendslizhuliuitem);
                }
            }
            return node1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // After an exception this returns the groups added so far.
        return node1;
    }

    private Node excludeParentGroups(Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try
        {
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Node node2 = (Node)list.get(i);
                // Drops every child whose text ends with the parent suffix, whatever its type.
                if (!node2.getText().endsWith(Init.jiaZhangZuHouZhui))
                    list1.add(node2);
            }

            node1.setChildren(list1);
        }
        catch (Exception exception) {}
        return node1;
    }

    private Node filterStudentGroups(Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try
        {
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Node node2 = (Node)list.get(i);
                // Keeps only "GG" subgroups that carry the student suffix.
                if (node2.getType().equals("GG") && node2.getText().endsWith(Init.xueShengZuHouZhui))
                    list1.add(node2);
            }

            node1.setChildren(list1);
        }
        catch (Exception exception) {}
        return node1;
    }

    private Node filterClassGroups(Node node)
    {
        Node node1 = new Node("-1", "-1");
        node1.setIcon("title");
        try
        {
            List<Node> list = node.getChildren();
            List<Node> list1 = new ArrayList<Node>();
            int i = 0;
            for (int j = list.size(); i < j; i++)
            {
                Node node2 = (Node)list.get(i);
                // Only groups of type "CG" are kept.
                if (node2.getType().equals("CG"))
                    list1.add(node2);
            }

            node1.setChildren(list1);
        }
        catch (Exception exception) {}
        return node1;
    }

    /**
     * Returns null when nothing is cached under the key or the application context is not
     * UxinApplication.
     */
    public Node getCachedTree(Context context)
    {
        Node nodeCache = null;

        try {
            UxinApplication app = (UxinApplication) context.getApplicationContext();
            nodeCache = (Node) app.getCacheMap().get(this.cacheKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return nodeCache;
    }

    public Node getTree(Context context, int i)
    {
        Node node1 = null;
        Node node;
        try
        {
            long l = System.currentTimeMillis();
            // On a cache hit only the top-level group nodes are copied, without their members. On
            // a miss the tree is read from the database, and that result is not cached.
            node = getCachedTree(context);
            if (node == null){
               node1 = loadTreeFromDb(context); //从数据库获取通讯录
                LogUtil.d("从数据库获取通讯录");
            }
            else{
                node1 = copyGroupTree(node); //从缓存获取通讯录
                LogUtil.d("从缓存获取通讯录");
            }
            // Each code selects one filtered view of the group list. Unknown codes return null,
            // and any exception also returns null.
            switch (i)
            {
                case 6:
                case 8196:
                    return node1;

                case 7:
                    return filterStudentGroups(node1);

                case 9:
                case 10:
                    // Students see only the student subgroups, and everyone else sees every group
                    // except those.
                    if (ProcessUtil.getUser(context).isStudent())
                        return filterStudentGroups(node1);
                    else
                        return excludeStudentGroups(node1);

                case 8197:
                    return filterParentGroups(node1);

                // Returns the all-contacts subtree of the cached tree, or one read from the
                // database on a miss.
                case 8198:
                    return node != null ? node.getAllNode() : getAllFriendsTree(context);

                case 8200:
                    return filterClassGroups(node1);

                case 8201:
                    return filterStudentGroups(node1);

                case 8199:
                    return filterChildrenByRole(context, node1);

                default:
                    return null;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public synchronized Node searchContacts(Context context, String key, String usertype)
    {
        Node node = null;
        FriendDao frienddao;
        Group<Friend> list1;
        String s1;
        String s3;
        String userId;
        int i;
        Node node1;
        FriendsZhuLiuItem friendslizhuliuitem;
        String s2;
        node = new Node("-1", "-1");
        try
        {
            frienddao = new FriendDao();
            // The WHERE clause starts with "1=1" so that every optional condition can begin with
            // "and".
            String s = " where 1=1 ";
            // quotes in the search key are doubled so they stay inside the SQL literal
            if (key.length() > 0)
                s = (new StringBuilder()).append(s).append(" and (real_name like '%").append(key.toUpperCase().replace("'", "''")).append("%' or sort like '%").append(key.toUpperCase().replace("'", "''")).append("%')").toString();
            if (usertype.length() > 0) s = (new StringBuilder()).append(s).append(" and user_type='").append(usertype).append("'").toString();
            else if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleParent()))
            {
                s = (new StringBuilder()).append(s).append(" and user_type!='").append(Init.getInstance().getRoleStudent()).append("'").toString();
            }
            userId = ProcessUtil.getUser(context).getUserId();
            // The current user is always excluded from the results.
            s1 = (new StringBuilder()).append(s).append(" and f_id!='").append(userId).append("'").toString();
            list1 = frienddao.getFriendsWhere(context, s1);
            s2 = "";
            i = 0;
            while (i< list1.size()) {
                Friend friend = list1.get(i);
                String s4 = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
                node1 = null;
                if (!TextUtils.isEmpty(s4) && !s4.equals(s2)) {
                    friendslizhuliuitem = new FriendsZhuLiuItem();
                    friendslizhuliuitem.setType(2);
                    friendslizhuliuitem.setText(s4);
                    node1 = new Node(s4, s4);
                    node1.setParent(node);
                    node1.setDianhua(friend.getMobile());
                    node1.setIskeyindex(true);
                    node1.setHidden(true);
                    friendslizhuliuitem.setNode(node1);
                    friendslizhuliuitem.setSectionPosition(i);

                    node1.setFriendsZhuLiuItem(friendslizhuliuitem);
                    node.add(node1);
                }
                friend.getSort();
                Node node2;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher()))
                {
                    node2 = new Node(friend.getRealName(), friend.getUserId());
                    s3 = friend.getMobile();
                } else
                {
                    node2 = new Node(friend.getRealName(), friend.getUserId());
                    s3 = friend.getMobile();
                }
                node2.setDianhua(s3);
                node2.setClass(false);
                String s5 = friend.getHeader_image_url();
                if (TextUtils.isEmpty(s5))
                    s5 = "";
                else
                    s5 = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), s5);
                node2.setIcon(s5);
                node2.setParent(node);
                node2.setSortKey(friend.getSort());
                FriendsZhuLiuItem friendslizhuliuitem1 = new FriendsZhuLiuItem();
                friendslizhuliuitem1.setType(0);
                friendslizhuliuitem1.setText(node2.getText());
                node2.setHidden(true);
                friendslizhuliuitem1.setNode(node2);
                friendslizhuliuitem1.setSectionPosition(i);
                node2.setFriendsZhuLiuItem(friendslizhuliuitem1);
                node.add(node2);
                s2 = s4;
                i++;
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // Clears the same flag that loadTree sets.
            loading = false;
        }
        // On failure this returns the headers and friends added before the error.
        return node;
    }

    public synchronized Node getGroupNode(Context context, String s, String s1, String s2)
    {
        Node node1 = null;
        try
        {
            Node  node2 = getCachedTree(context);
            if (node2 != null)
            {
                if (s1.equals("GG"))
                    return (Node)node2.getGroupArrayMap().get((new StringBuilder()).append(s).append(s1).append(s2).toString());
                else
                    return (Node)node2.getGroupArrayMap().get((new StringBuilder()).append(s).append(s1).toString());
            } else
            {
                // Nothing is cached, so this single group is built straight from the database
                // without touching the cache.
                return buildGroupNode(context, s, s1, s2);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return node1;
        }
    }

    protected boolean isAllowedRole(String s)
    {
        // True only for exactly these three codes; s must be non-null.
        return s.equals("3") || s.equals("6") || s.equals("7");
    }

    public synchronized Node loadTree(Context context)
    {
        long l = System.currentTimeMillis();
        ArrayMap arraymap = new ArrayMap();
        ArrayMap<String, Node> arraymap1 = new ArrayMap<String, Node>();
        Node node = null;
        try
        {
            // This empties the whole application cache map, not only this loader's key, before
            // rebuilding.
            clearCache(context);
            loading = true;
            node = new Node("title", "0");
            node.setIcon("title");
            GroupDao groupdao = new GroupDao();
            List<FriendGroup> groupList1 = groupdao.getGroupList(context, groupdao);
            User user = ProcessUtil.getUser(context);
            FriendDao frienddao = new FriendDao();
            for (int i = 0, j = groupList1.size(); i < j; i++)
            {
                Object obj;
                List<Friend> list;
                FriendGroup friendgroup = (FriendGroup)groupList1.get(i);
                String s;
                if (friendgroup.getUserType().equals("GG"))
                {
                    if (user.getType().equals(Init.getInstance().getRoleTeacher()))
                    {
                        obj = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.jiaZhangZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(node, friendgroup, i, ((Node) (obj)));
                        list = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                        ((Node) (obj)).setRenShu(list.size());
                        addFriendNodes(arraymap1, list, ((Node) (obj)));
                        // For "GG" groups the map key is group id, user type and role joined with
                        // no separator, so group "12" of type "GG" yields "12GG" followed by the
                        // parent role value. getGroupNode rebuilds keys the same way, so both
                        // places must change together.
                        s = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleParent()).toString();
                        arraymap.put(s, obj);

                        obj = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.xueShengZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(node, friendgroup, i, ((Node) (obj)));
                        list = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                        ((Node) (obj)).setRenShu(list.size());
                        addFriendNodes(arraymap1, list, ((Node) (obj)));
                        s = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleStudent()).toString();
                        arraymap.put(s, obj);
                    } else
                    if (user.getType().equals(Init.getInstance().getRoleParent()))
                    {
                        obj = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.jiaZhangZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(node, friendgroup, i, ((Node) (obj)));
                        list = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                        ((Node) (obj)).setRenShu(list.size());
                        addFriendNodes(arraymap1, list, ((Node) (obj)));
                        s = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleParent()).toString();
                        arraymap.put(s, obj);
                    } else
                    if (user.getType().equals(Init.getInstance().getRoleStudent()))
                    {
                        obj = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.xueShengZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(node, friendgroup, i, ((Node) (obj)));
                        list = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                        ((Node) (obj)).setRenShu(list.size());
                        addFriendNodes(arraymap1, list, ((Node) (obj)));
                        s = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleStudent()).toString();
                        arraymap.put(s, obj);
                    }
                } else
                {
                    obj = new Node(friendgroup.getGroupName(), friendgroup.getGroupId());
                    setupGroupNode(node, friendgroup, i, ((Node) (obj)));
                    list = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), "");
                    ((Node) (obj)).setRenShu(list.size());
                    addFriendNodes(arraymap1, list, ((Node) (obj)));
                    // Every other group is keyed by group id plus user type only, e.g. "12CG".
                    // There is no role part, which is why getGroupNode ignores its last argument
                    // for them.
                    s = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).toString();
                    arraymap.put(s, obj);
                }
            }

            node.setGroupArrayMap(arraymap);
            Node node2 = buildAllContactsNode(context, arraymap1);
            node.setAllNode(node2);
            // The cached root is the only tree carrying the group map and the all-contacts node.
            // Readers use getCachedTree or getGroupNode to reach them.
            cacheTree(context, node);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // Reset in finally so a failed load does not leave the flag set. searchContacts resets
            // it as well.
            loading = false;
        }
        // Reached even after an exception. The root may then be partly built, or null if the
        // failure came before it was created.
        System.out.println("init data use time:" + (System.currentTimeMillis() - l));
        return node;
    }

    public Node getAllFriendsTree(Context context)
    {
        Node node;
        Node node3;
        node = new Node("-1", "-1");
        node.setIcon("title");
        node.setExpanded(false);
        node3 = new Node("所有联系人", "所有联系人");
        node3.setClass(true);
        node3.setLabel("aaaa");
        node3.setIcon("class.png");
        node3.setParent(node);
        List<Node> arrayList = new ArrayList<Node>();
        int i = 0;
        try {
            FriendDao frienddao = new FriendDao();
            // A null condition asks for all friends. No section headers or section positions are
            // produced here.
            List<Friend> friendList = frienddao.getFriendsWhere(context,(String) null);
            while (i < friendList.size()) {
                Friend friend = friendList.get(i);
                Node node1;
                FriendsZhuLiuItem friendslizhuliuitem;
                String mobile;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    node1 = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                } else {
                    node1 = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                }
                node1.setDianhua(mobile);
                node1.setClass(false);
                String s = friend.getHeader_image_url();
                if (TextUtils.isEmpty(s)) {
                    s = "";
                } else {
                    s = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), s);
                }
                node1.setIcon(s);
                node1.setParent(node3);
                node1.setSortKey(friend.getSort());
                friendslizhuliuitem = new FriendsZhuLiuItem();
                friendslizhuliuitem.setType(0);
                friendslizhuliuitem.setText(node1.getText());
                node1.setHidden(true);
                friendslizhuliuitem.setNode(node1);
                node1.setFriendsZhuLiuItem(friendslizhuliuitem);
                arrayList.add(node1);
                i++;
            }
            node3.setRenShu(friendList.size());
            node3.setChildren(arrayList);
            // The all-contacts node is attached only after every friend is processed, so an
            // exception returns a root with no children.
            node.add(node3);
        }
        catch (Exception exception) {}
        return node;
    }

    public void clearCache(Context context) {
        try {
            ((UxinApplication) context.getApplicationContext()).getCacheMap().clear();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoadTreeTask extends FixedAsyncTask {

        private Context context;

        public LoadTreeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs loadTree off the main thread; any exception becomes a null result.
         */
        protected Node buildTree(Void... args) {
            try {
                return loadTree(context);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return buildTree((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTreeLoaded((Node) result);
        }

        /**
         * Hook for subclasses. The node is null when loading failed.
         */
        protected void onTreeLoaded(Node node){

        }
    }
}
