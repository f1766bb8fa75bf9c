/*
 * Builds the address-book contact tree: a root whose children are group nodes, each holding hidden
 * letter-header nodes and friend nodes read through GroupDao and FriendDao. loadTree does the full
 * build. It empties the application cache map, records each group node in a lookup map keyed by
 * group id, group type and, for "GG" groups, a role, attaches a flat all-contacts subtree, and
 * stores the root under a fixed key. getTree, getGroupNode and the all-contacts case read that
 * cache first and fall back to a database build on a miss. getTree then narrows the root's
 * children with a filter chosen by an integer code, and searchContacts builds a separate flat list
 * from a filtered query.
 */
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

/**
 * Singleton. The one instance is created when the class loads and is reached only through
 * getInstance, so cacheKey and loading are shared by every caller.
 */
public class ContactTreeLoader {

    /**
     * Set true at the start of loadTree; the finally blocks of loadTree and searchContacts set it
     * back to false.
     */
    private boolean loading;
    /**
     * Key under which loadTree stores the finished root in the application cache map and
     * getCachedTree reads it back. clearCache empties the whole map, not only this entry.
     */
    private String cacheKey;
    private static ContactTreeLoader instance = new ContactTreeLoader();

    private ContactTreeLoader() {
        cacheKey = "grouptreekey";
        loading = false;
    }

    public static ContactTreeLoader getInstance() {
        return instance;
    }

    /**
     * Wraps clones of every friend node collected by loadTree under one class node, which sits
     * under a detached root with value "-1". getAllFriendsTree builds the same shape, so getTree
     * code 8198 returns the same shape on a cache hit or a miss. The member count is the number of
     * distinct user ids in friendNodes, so a friend who belongs to two groups is counted once.
     */
    private Node buildAllContactsNode(Context context, ArrayMap<String, Node> friendNodes)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        root.setExpanded(false);
        Node allContacts = new Node("所有联系人", "所有联系人");
        allContacts.setClass(true);
        allContacts.setLabel("aaaa");
        allContacts.setIcon("class.png");
        allContacts.setParent(root);
        // The clones take allContacts as their parent, so the original friend nodes inside the
        // group nodes keep their own parents.
        List<Node> members = cloneMapNodes(context, allContacts, friendNodes);
        allContacts.setRenShu(members.size());
        allContacts.setChildren(members);
        root.add(allContacts);
        return root;
    }

    /**
     * Keeps the top-level children that suit the current user's type. A teacher keeps only nodes
     * whose isIs_virtual flag is set, which happens when the group id is "-2". Any other user
     * keeps only nodes of type "TG". If anything throws, for example when there is no user, the
     * root is returned without the children being set. Kept nodes are the same objects, and their
     * parent still points at the source root.
     */
    private Node filterChildrenByRole(Context context, Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try {
            User user = ProcessUtil.getUser(context);
            String userType = user.getType();
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (userType.equals(Init.getInstance().getRoleTeacher()))
                {
                    if (child.isIs_virtual())
                        kept.add(child);
                } else
                {
                    if (child.getType().equals("TG"))
                        kept.add(child);
                }
            }

            root.setChildren(kept);
        }
        catch (Exception exception)
        {
            return root;
        }
        return root;
    }

    /**
     * Builds a new node with the same text and value and copies a fixed set of fields; parent,
     * label, type, class flag and data are not carried over. The value read through getRenShu is
     * written with setChoseRenShu.
     */
    private Node copyNode(Node node)
    {
        Node copy = new Node(node.getText(), node.getValue());
        copy.setAllNode(node.getAllNode());
        copy.setCheck_state(node.getCheck_state());
        copy.setChildren(node.getChildren());
        copy.setChoseRenShu(node.getRenShu());
        copy.setDianhua(node.getDianhua());
        copy.setExpanded(node.isExpanded());
        copy.setFriendsZhuLiuItem(node.getFriendsZhuLiuItem());
        copy.setGroupArrayMap(node.getGroupArrayMap());
        copy.setHidden(node.isHidden());
        copy.setIcon(node.getIcon());
        copy.setIs_virtual(node.isIs_virtual());
        return copy;
    }

    /**
     * Clones each value of friendNodes and sets parent as the clone's parent. The result follows
     * the map's iteration order, and the context argument is not read.
     */
    private List<Node> cloneMapNodes(Context context, Node parent, ArrayMap<String, Node> friendNodes)
    {
        List<Node> arrayList = new ArrayList<Node>();
        for (Iterator<Map.Entry<String, Node>> iterator = friendNodes.entrySet().iterator(); iterator.hasNext();)
        {
            Node clone = iterator.next().getValue().clone();
            clone.setParent(parent);
            arrayList.add(clone);
        }

        return arrayList;
    }

    /**
     * Appends friends under parent in list order and puts a hidden header node before the first
     * friend of each new initial letter, so input sorted by sort key yields one header per letter.
     * Each friend node is also put in friendNodes under its user id, and a later group holding the
     * same user replaces the earlier entry. Example: sort keys "li", "liu", "wang" at indexes 0 to
     * 2 give header L at position 0, two friends, then header W at position 2 and the last friend.
     */
    private void addFriendNodes(ArrayMap<String, Node> friendNodes, List<Friend> friends, Node parent)
    {
        String lastLetter = "";
        int i = 0;
        int size = friends.size();
        do
        {
            Node friendNode;
            FriendsZhuLiuItem friendItem;
            // With the break at the top, the do/while(true) loop visits indexes 0 to size-1; an
            // empty list adds nothing.
            if (i >= size)
                break;
            Friend friend = friends.get(i);
            // the sort key is the whole pinyin of the name; its first letter heads the section
            String letter = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
            // A null or empty sort key makes letter equal to that key. The check below then adds
            // no header, and lastLetter takes that value, so the next friend with a real letter
            // always starts a new section.
            Node headerNode;
            FriendsZhuLiuItem headerItem;
            String iconUrl;
            String mobile;
            // a new sort letter starts a section header node
            if (!TextUtils.isEmpty(letter) && !letter.equals(lastLetter))
            {
                // The header takes the index of the friend it comes before as its section
                // position, and that friend's mobile.
                headerItem = new FriendsZhuLiuItem();
                headerItem.setType(2);
                headerItem.setText(letter);
                headerNode = new Node(letter, letter);
                headerNode.setParent(parent);
                headerNode.setData(letter);
                headerNode.setDianhua(friend.getMobile());
                headerNode.setIskeyindex(true);
                headerNode.setHidden(true);
                headerItem.setNode(headerNode);
                headerItem.setSectionPosition(i);
                headerNode.setFriendsZhuLiuItem(headerItem);
                parent.add(headerNode);
            } else
            {
                headerNode = null;
            }
            if (friend.getType().equals(Init.getInstance().getRoleTeacher()))
            {
                friendNode = new Node(friend.getRealName(), friend.getUserId());
                mobile = friend.getMobile();
            } else
            {
                friendNode = new Node(friend.getRealName(), friend.getUserId());
                mobile = friend.getMobile();
            }
            friendNode.setDianhua(mobile);
            friendNode.setClass(false);
            // A non-empty image path is joined to the download base URL; a null or empty path
            // leaves the icon as the empty string.
            iconUrl = friend.getHeader_image_url();
            if (TextUtils.isEmpty(iconUrl))
                iconUrl = "";
            else
                iconUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), iconUrl);
            friendNode.setData(friend);
            friendNode.setIcon(iconUrl);
            friendNode.setParent(parent);
            friendNode.setSortKey(friend.getSort());
            parent.add(friendNode);
            friendItem = new FriendsZhuLiuItem();
            friendItem.setType(0);
            friendItem.setText(friendNode.getText());
            friendNode.setHidden(true);
            friendItem.setNode(friendNode);
            friendItem.setSectionPosition(i);
            friendNode.setFriendsZhuLiuItem(friendItem);
            // Keyed by user id, so duplicates collapse to one entry; buildAllContactsNode
            // therefore lists each user once.
            friendNodes.put(friendNode.getValue(), friendNode);
            i++;
            lastLetter = letter;
        } while (true);
    }

    /**
     * Fills a group node from friendgroup, appends it to root and attaches a hidden type-1 item at
     * the given section position. It does not set the member count; callers set it after reading
     * the members. For a "GG" group the same friendgroup and position can be used for two nodes
     * with different suffixed texts.
     */
    private void setupGroupNode(Node root, FriendGroup friendgroup, int position, Node groupNode)
    {
        groupNode.setData(friendgroup);
        groupNode.setClass(true);
        groupNode.setLabel(friendgroup.getGroupName());
        groupNode.setType(friendgroup.getUserType());
        groupNode.setIcon(friendgroup.getHeaderImageUrl());
        groupNode.setParent(root);
        // The flag is set when the group id is "-2"; filterChildrenByRole keeps only flagged nodes
        // for teachers.
        groupNode.setIs_virtual("-2".equals(friendgroup.getGroupId()));
        root.add(groupNode);
        FriendsZhuLiuItem groupItem = new FriendsZhuLiuItem();
        groupItem.setType(1);
        groupItem.setText(groupNode.getText());
        groupItem.setNode(groupNode);
        groupItem.getNode().setHidden(true);
        groupItem.setSectionPosition(position);
        groupNode.setFriendsZhuLiuItem(groupItem);
    }

    /**
     * Builds one group straight from the database for getGroupNode when nothing is cached. Unlike
     * setupGroupNode, the text is groupId and the value is groupMode, and no parent, label, type
     * or section position is set. Friends go only into this node, not into any map. If a step
     * throws, the exception is printed and the partly filled node is returned.
     */
    private Node buildGroupNode(Context context, String groupId, String groupMode, String roleType)
    {
        Node groupNode;
        groupNode = new Node(groupId, groupMode);
        try
        {
            GroupDao groupdao = new GroupDao();
            FriendDao frienddao = new FriendDao();
            groupNode.setClass(true);
            groupNode.setIs_virtual("-2".equals(groupId));
            FriendsZhuLiuItem groupItem = new FriendsZhuLiuItem();
            groupItem.setType(1);
            groupItem.setText(groupNode.getText());
            groupItem.setNode(groupNode);
            groupItem.getNode().setHidden(true);
            groupNode.setFriendsZhuLiuItem(groupItem);
            List<Friend> members = frienddao.getGroupMembers(context, groupId, groupMode, roleType);
            int i = 0;

            int size = members.size();
            // The count is the size of the member list and is set before any friend is added.
            groupNode.setRenShu(size);
            String lastLetter = "";
            while (i < size) {
                Node headerNode;
                FriendsZhuLiuItem headerItem;
                Node friendNode;
                FriendsZhuLiuItem friendItem;
                String letter;
                String iconUrl;
                Friend friend = members.get(i);
                letter = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
                headerNode = null;
                // Same header rule as in addFriendNodes: a new non-empty initial letter starts a
                // hidden header placed at the current index.
                if (!TextUtils.isEmpty(letter) && !letter.equals(lastLetter)) {
                    headerItem = new FriendsZhuLiuItem();
                    headerItem.setType(2);
                    headerItem.setText(letter);
                    headerNode = new Node(letter, letter);
                    headerNode.setData(letter);
                    headerNode.setParent(groupNode);
                    headerNode.setDianhua(friend.getMobile());
                    headerNode.setIskeyindex(true);
                    headerNode.setHidden(true);
                    headerItem.setNode(headerNode);
                    headerItem.setSectionPosition(i);
                    headerNode.setFriendsZhuLiuItem(headerItem);
                    groupNode.add(headerNode);
                }
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    friendNode.setData(friend);
                    friendNode.setDianhua(friend.getMobile());
                    friendNode.setClass(false);
                } else {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    friendNode.setDianhua(friend.getMobile());
                    friendNode.setClass(false);
                    friendNode.setData(friend);
                }
                iconUrl = friend.getHeader_image_url();
                if (TextUtils.isEmpty(iconUrl))
                    iconUrl = "";
                else
                    iconUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), iconUrl);
                friendNode.setIcon(iconUrl);
                friendNode.setParent(groupNode);
                friendNode.setSortKey(friend.getSort());
                groupNode.add(friendNode);
                friendItem = new FriendsZhuLiuItem();
                friendItem.setType(0);
                friendItem.setText(friendNode.getText());
                friendNode.setHidden(true);
                friendItem.setNode(friendNode);
                friendItem.setSectionPosition(i);
                friendNode.setFriendsZhuLiuItem(friendItem);
                lastLetter = letter;
                i++;
            }
            return groupNode;
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return groupNode;
    }

    /**
     * Builds a fresh root holding a copy of each top-level group of the cached tree. Text, value,
     * data, label, count, type, icon and flag are copied, but no header or friend children, no
     * group map and no all-node. Items get no section position. On a cache hit, getTree therefore
     * returns group nodes with counts but no members. If the source has no children list, the
     * exception is printed and the root built so far is returned.
     */
    private Node copyGroupTree(Node tree)
    {
        Node root = null;
        try
        {
            root = new Node("title", "0");
            root.setIcon("title");
            for (Iterator<Node> iterator = tree.getChildren().iterator(); iterator.hasNext();)
            {
                Node cachedGroup = iterator.next();
                Node groupNode = new Node(cachedGroup.getText(), cachedGroup.getValue());
                groupNode.setClass(true);
                groupNode.setData(cachedGroup.getData());
                groupNode.setLabel(cachedGroup.getLabel());
                groupNode.setRenShu(cachedGroup.getRenShu());
                groupNode.setType(cachedGroup.getType());
                groupNode.setIcon(cachedGroup.getIcon());
                groupNode.setParent(root);
                groupNode.setIs_virtual(cachedGroup.isIs_virtual());
                root.add(groupNode);
                FriendsZhuLiuItem groupItem = new FriendsZhuLiuItem();
                groupItem.setType(1);
                groupItem.setText(groupNode.getText());
                groupItem.setNode(groupNode);
                groupItem.getNode().setHidden(true);
                groupNode.setFriendsZhuLiuItem(groupItem);
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return root;
        }
        return root;
    }

    /**
     * The cast requires the application object to be a UxinApplication; any failure is printed and
     * nothing is cached.
     */
    private void cacheTree(Context context, Node tree)
    {
        try
        {
            ((UxinApplication)context.getApplicationContext()).getCacheMap().put(cacheKey, tree);
            LogUtil.i("通讯录数据缓存成功");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps "GG" children whose text ends with Init.jiaZhangZuHouZhui, which are the nodes
     * loadTree and loadTreeFromDb build from parent-role members. An exception leaves the returned
     * root without children set.
     */
    private Node filterParentGroups(Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try
        {
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (child.getType().equals("GG") && child.getText().endsWith(Init.jiaZhangZuHouZhui))
                    kept.add(child);
            }

            root.setChildren(kept);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Keeps every child, of any type, whose text does not end with Init.xueShengZuHouZhui.
     */
    private Node excludeStudentGroups(Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try
        {
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (!child.getText().endsWith(Init.xueShengZuHouZhui))
                    kept.add(child);
            }

            root.setChildren(kept);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Database build used by getTree when nothing is cached. It does not store its result. Each
     * "GG" group gets two nodes, whatever the current user's type: one suffixed with
     * jiaZhangZuHouZhui holding parent-role members, and one suffixed with xueShengZuHouZhui
     * holding student-role members. Other groups get one node whose count comes from countMembers
     * and which has no member children. friendNodes stays local, so the root has no group map or
     * all-node set.
     */
    private Node loadTreeFromDb(Context context)
    {
        Node root = null;
        ArrayMap<String, Node> friendNodes = new ArrayMap<String, Node>();
        try {
            root = new Node("title", "0");
            root.setIcon("title");
            GroupDao groupdao = new GroupDao();
            List<FriendGroup> groups = groupdao.getGroupList(context, groupdao);
            FriendDao frienddao = new FriendDao();
            // The group's index j is the section position for every node built from it, including
            // both nodes of a "GG" pair.
            int size = groups.size();
            for (int j = 0; j < size; j++) {
                FriendGroup friendgroup = groups.get(j);
                if (friendgroup.getUserType().equals("GG")) {
                    Node parentGroupNode = new Node(friendgroup.getGroupName() + Init.jiaZhangZuHouZhui, friendgroup.getGroupId());
                    setupGroupNode(root, friendgroup, j, parentGroupNode);
                    List<Friend> parentMembers = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                    parentGroupNode.setRenShu(parentMembers.size());
                    addFriendNodes(friendNodes, parentMembers, parentGroupNode);

                    Node studentGroupNode = new Node(friendgroup.getGroupName() + Init.xueShengZuHouZhui, friendgroup.getGroupId());
                    setupGroupNode(root, friendgroup, j, studentGroupNode);
                    List<Friend> studentMembers = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                    studentGroupNode.setRenShu(studentMembers.size());
                    addFriendNodes(friendNodes, studentMembers, studentGroupNode);
                } else {
                    Node groupNode = new Node(friendgroup.getGroupName(), friendgroup.getGroupId());
                    groupNode.setClass(true);
                    groupNode.setData(friendgroup);
                    groupNode.setLabel(friendgroup.getGroupName());
                    groupNode.setRenShu(groupdao.countMembers(context, friendgroup.getGroupId(), friendgroup.getUserType()));
                    groupNode.setType(friendgroup.getUserType());
                    groupNode.setIcon(friendgroup.getHeaderImageUrl());
                    groupNode.setParent(root);
                    groupNode.setIs_virtual("-2".equals(friendgroup.getGroupId()));
                    root.add(groupNode);
                    FriendsZhuLiuItem groupItem = new FriendsZhuLiuItem();
                    groupItem.setType(1);
                    groupItem.setText(groupNode.getText());
                    groupItem.setNode(groupNode);
                    groupItem.getNode().setHidden(true);
                    groupItem.setSectionPosition(j);
                    groupNode.setFriendsZhuLiuItem(groupItem);
                }
            }
            return root;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return root;
    }

    /**
     * Keeps every child whose text does not end with Init.jiaZhangZuHouZhui, which leaves the
     * non-"GG" groups and the student-suffixed ones.
     */
    private Node excludeParentGroups(Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try
        {
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (!child.getText().endsWith(Init.jiaZhangZuHouZhui))
                    kept.add(child);
            }

            root.setChildren(kept);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Keeps only "GG" children whose text ends with Init.xueShengZuHouZhui.
     */
    private Node filterStudentGroups(Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try
        {
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (child.getType().equals("GG") && child.getText().endsWith(Init.xueShengZuHouZhui))
                    kept.add(child);
            }

            root.setChildren(kept);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Keeps only children of type "CG".
     */
    private Node filterClassGroups(Node tree)
    {
        Node root = new Node("-1", "-1");
        root.setIcon("title");
        try
        {
            List<Node> children = tree.getChildren();
            List<Node> kept = new ArrayList<Node>();
            int i = 0;
            for (int size = children.size(); i < size; i++)
            {
                Node child = children.get(i);
                if (child.getType().equals("CG"))
                    kept.add(child);
            }

            root.setChildren(kept);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Returns null when nothing is cached, after clearCache, or when the cast to UxinApplication
     * or Node fails; a failure is printed.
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

    /**
     * Chooses the tree source and then a view by code: 6 and 8196 return the whole tree; 7 and
     * 8201 return student-suffixed "GG" groups; 9 and 10 return those for a student user and
     * otherwise everything else; 8197 returns parent-suffixed "GG" groups; 8198 returns all
     * contacts; 8200 returns "CG" groups; 8199 applies the role filter. Any other code returns
     * null. Example: a teacher with a cached tree and code 9 gets copyGroupTree's groups except
     * those ending with xueShengZuHouZhui.
     */
    public Node getTree(Context context, int code)
    {
        Node tree = null;
        Node cached;
        try
        {
            // A hit yields copied groups without members; a miss yields loadTreeFromDb's tree,
            // which is not cached, so every miss reads the database again.
            cached = getCachedTree(context);
            if (cached == null){
               tree = loadTreeFromDb(context); //从数据库获取通讯录
                LogUtil.d("从数据库获取通讯录");
            }
            else{
                tree = copyGroupTree(cached); //从缓存获取通讯录
                LogUtil.d("从缓存获取通讯录");
            }
            switch (code)
            {
                case 6:
                case 8196:
                    return tree;

                case 7:
                    return filterStudentGroups(tree);

                case 9:
                case 10:
                    // If there is no current user, the call throws, the exception is printed and
                    // getTree returns null.
                    if (ProcessUtil.getUser(context).isStudent())
                        return filterStudentGroups(tree);
                    else
                        return excludeStudentGroups(tree);

                case 8197:
                    return filterParentGroups(tree);

                // Returns the all-contacts subtree of the cached tree, or one read from the
                // database on a miss.
                case 8198:
                    // On a hit this returns the object stored by loadTree, not a copy, so changes
                    // to it reach the cached tree.
                    return cached != null ? cached.getAllNode() : getAllFriendsTree(context);

                case 8200:
                    return filterClassGroups(tree);

                case 8201:
                    return filterStudentGroups(tree);

                case 8199:
                    return filterChildrenByRole(context, tree);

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

    /**
     * Builds a flat list of headers and friends under a "-1" root from a query. The key is
     * matched, uppercased, against real_name or sort. A given usertype selects that user type;
     * otherwise a parent user excludes student-role rows. The current user's own id is excluded in
     * every case. Example: key "wa", empty usertype, parent user gives " where 1=1  and (real_name
     * like '%WA%' or sort like '%WA%') and user_type!=" plus the student role and the f_id check.
     * Exceptions are printed and the root is returned with whatever was added.
     */
    public synchronized Node searchContacts(Context context, String key, String usertype)
    {
        Node root = null;
        FriendDao frienddao;
        Group<Friend> friends;
        String condition;
        String mobile;
        String userId;
        int i;
        Node headerNode;
        FriendsZhuLiuItem headerItem;
        String lastLetter;
        root = new Node("-1", "-1");
        try
        {
            frienddao = new FriendDao();
            String where = " where 1=1 ";
            // quotes in the search key are doubled so they stay inside the SQL literal
            if (key.length() > 0)
                where = (new StringBuilder()).append(where).append(" and (real_name like '%").append(key.toUpperCase().replace("'", "''")).append("%' or sort like '%").append(key.toUpperCase().replace("'", "''")).append("%')").toString();
            // A non-empty usertype takes precedence, and the parent-user exclusion is then
            // skipped.
            if (usertype.length() > 0) where = (new StringBuilder()).append(where).append(" and user_type='").append(usertype).append("'").toString();
            else if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleParent()))
            {
                where = (new StringBuilder()).append(where).append(" and user_type!='").append(Init.getInstance().getRoleStudent()).append("'").toString();
            }
            userId = ProcessUtil.getUser(context).getUserId();
            condition = (new StringBuilder()).append(where).append(" and f_id!='").append(userId).append("'").toString();
            friends = frienddao.getFriendsWhere(context, condition);
            lastLetter = "";
            i = 0;
            // Headers follow the same rule as in addFriendNodes; the query result's order decides
            // the sections.
            while (i< friends.size()) {
                Friend friend = friends.get(i);
                String letter = TextUtils.isEmpty(friend.getSort()) ? friend.getSort() : friend.getSort().substring(0, 1).toUpperCase();
                headerNode = null;
                if (!TextUtils.isEmpty(letter) && !letter.equals(lastLetter)) {
                    headerItem = new FriendsZhuLiuItem();
                    headerItem.setType(2);
                    headerItem.setText(letter);
                    headerNode = new Node(letter, letter);
                    headerNode.setParent(root);
                    headerNode.setDianhua(friend.getMobile());
                    headerNode.setIskeyindex(true);
                    headerNode.setHidden(true);
                    headerItem.setNode(headerNode);
                    headerItem.setSectionPosition(i);

                    headerNode.setFriendsZhuLiuItem(headerItem);
                    root.add(headerNode);
                }
                Node friendNode;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher()))
                {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                } else
                {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                }
                friendNode.setDianhua(mobile);
                friendNode.setClass(false);
                String iconUrl = friend.getHeader_image_url();
                if (TextUtils.isEmpty(iconUrl))
                    iconUrl = "";
                else
                    iconUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), iconUrl);
                friendNode.setIcon(iconUrl);
                friendNode.setParent(root);
                friendNode.setSortKey(friend.getSort());
                FriendsZhuLiuItem friendItem = new FriendsZhuLiuItem();
                friendItem.setType(0);
                friendItem.setText(friendNode.getText());
                friendNode.setHidden(true);
                friendItem.setNode(friendNode);
                friendItem.setSectionPosition(i);
                friendNode.setFriendsZhuLiuItem(friendItem);
                root.add(friendNode);
                lastLetter = letter;
                i++;
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            loading = false;
        }
        return root;
    }

    /**
     * With a cached tree, this reads the group map filled by loadTree. The key is
     * groupId+groupMode+roleType for "GG" and groupId+groupMode otherwise, for example
     * "12"+"GG"+the parent role. An absent key gives null, as with a "GG" role that loadTree did
     * not build for the current user's type. Without a cache, it builds the group from the
     * database. A null groupMode throws, and the method returns null.
     */
    public synchronized Node getGroupNode(Context context, String groupId, String groupMode, String roleType)
    {
        try
        {
            Node  cached = getCachedTree(context);
            if (cached != null)
            {
                if (groupMode.equals("GG"))
                    return (Node)cached.getGroupArrayMap().get((new StringBuilder()).append(groupId).append(groupMode).append(roleType).toString());
                else
                    return (Node)cached.getGroupArrayMap().get((new StringBuilder()).append(groupId).append(groupMode).toString());
            } else
            {
                return buildGroupNode(context, groupId, groupMode, roleType);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    protected boolean isAllowedRole(String role)
    {
        // True only for exactly these three codes; role must be non-null.
        return role.equals("3") || role.equals("6") || role.equals("7");
    }

    /**
     * Full rebuild that first empties the whole cache map, so getCachedTree returns null until the
     * finished root is stored at the end. If a step throws, the cache stays empty and the partly
     * built root is returned. For "GG" groups the nodes depend on the current user's type: a
     * teacher gets the parent-suffixed and the student-suffixed node, a parent gets only the
     * parent-suffixed one, a student gets only the student-suffixed one, and any other type gets
     * none.
     */
    public synchronized Node loadTree(Context context)
    {
        long startTime = System.currentTimeMillis();
        ArrayMap groupNodes = new ArrayMap();
        ArrayMap<String, Node> friendNodes = new ArrayMap<String, Node>();
        Node root = null;
        try
        {
            clearCache(context);
            loading = true;
            root = new Node("title", "0");
            root.setIcon("title");
            GroupDao groupdao = new GroupDao();
            List<FriendGroup> groups = groupdao.getGroupList(context, groupdao);
            User user = ProcessUtil.getUser(context);
            FriendDao frienddao = new FriendDao();
            // Each group's list index serves as the section position of its group node.
            for (int i = 0, size = groups.size(); i < size; i++)
            {
                Node groupNode;
                List<Friend> members;
                FriendGroup friendgroup = groups.get(i);
                String key;
                if (friendgroup.getUserType().equals("GG"))
                {
                    if (user.getType().equals(Init.getInstance().getRoleTeacher()))
                    {
                        groupNode = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.jiaZhangZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(root, friendgroup, i, groupNode);
                        members = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                        groupNode.setRenShu(members.size());
                        addFriendNodes(friendNodes, members, groupNode);
                        // For example, group "12" of type "GG" is stored under "12GG" followed by
                        // the parent role, the same key getGroupNode builds for that role.
                        key = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleParent()).toString();
                        groupNodes.put(key, groupNode);

                        groupNode = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.xueShengZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(root, friendgroup, i, groupNode);
                        members = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                        groupNode.setRenShu(members.size());
                        addFriendNodes(friendNodes, members, groupNode);
                        key = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleStudent()).toString();
                        groupNodes.put(key, groupNode);
                    } else
                    if (user.getType().equals(Init.getInstance().getRoleParent()))
                    {
                        groupNode = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.jiaZhangZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(root, friendgroup, i, groupNode);
                        members = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleParent());
                        groupNode.setRenShu(members.size());
                        addFriendNodes(friendNodes, members, groupNode);
                        key = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleParent()).toString();
                        groupNodes.put(key, groupNode);
                    } else
                    if (user.getType().equals(Init.getInstance().getRoleStudent()))
                    {
                        groupNode = new Node((new StringBuilder()).append(friendgroup.getGroupName()).append(Init.xueShengZuHouZhui).toString(), friendgroup.getGroupId());
                        setupGroupNode(root, friendgroup, i, groupNode);
                        members = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), Init.getInstance().getRoleStudent());
                        groupNode.setRenShu(members.size());
                        addFriendNodes(friendNodes, members, groupNode);
                        key = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).append(Init.getInstance().getRoleStudent()).toString();
                        groupNodes.put(key, groupNode);
                    }
                } else
                {
                    groupNode = new Node(friendgroup.getGroupName(), friendgroup.getGroupId());
                    setupGroupNode(root, friendgroup, i, groupNode);
                    // Non-"GG" groups are queried with an empty role, and their key below omits
                    // the role, matching getGroupNode's non-"GG" lookup.
                    members = frienddao.getGroupMembers(context, friendgroup.getGroupId(), friendgroup.getUserType(), "");
                    groupNode.setRenShu(members.size());
                    addFriendNodes(friendNodes, members, groupNode);
                    key = (new StringBuilder()).append(friendgroup.getGroupId()).append(friendgroup.getUserType()).toString();
                    groupNodes.put(key, groupNode);
                }
            }

            root.setGroupArrayMap(groupNodes);
            // friendNodes holds the friends of every group built above, one per user id, and
            // supplies the all-contacts subtree.
            Node allContacts = buildAllContactsNode(context, friendNodes);
            root.setAllNode(allContacts);
            // Stored only after the group map and all-node are attached, so a cached root always
            // carries both.
            cacheTree(context, root);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            loading = false;
        }
        // Prints the elapsed build time in milliseconds.
        System.out.println("init data use time:" + (System.currentTimeMillis() - startTime));
        return root;
    }

    /**
     * Reads every friend with a null condition and returns the same shape as buildAllContactsNode:
     * a "-1" root holding one class node. The friend nodes here have no header nodes and no
     * section positions, and they are set directly as the class node's children list. The count is
     * the number of friends read. If anything throws, the root is returned without the class node.
     */
    public Node getAllFriendsTree(Context context)
    {
        Node root;
        Node allContacts;
        root = new Node("-1", "-1");
        root.setIcon("title");
        root.setExpanded(false);
        allContacts = new Node("所有联系人", "所有联系人");
        allContacts.setClass(true);
        allContacts.setLabel("aaaa");
        allContacts.setIcon("class.png");
        allContacts.setParent(root);
        List<Node> members = new ArrayList<Node>();
        int i = 0;
        try {
            FriendDao frienddao = new FriendDao();
            List<Friend> friendList = frienddao.getFriendsWhere(context, null);
            while (i < friendList.size()) {
                Friend friend = friendList.get(i);
                Node friendNode;
                FriendsZhuLiuItem friendItem;
                String mobile;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                } else {
                    friendNode = new Node(friend.getRealName(), friend.getUserId());
                    mobile = friend.getMobile();
                }
                friendNode.setDianhua(mobile);
                friendNode.setClass(false);
                String iconUrl = friend.getHeader_image_url();
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = "";
                } else {
                    iconUrl = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), iconUrl);
                }
                friendNode.setIcon(iconUrl);
                friendNode.setParent(allContacts);
                friendNode.setSortKey(friend.getSort());
                friendItem = new FriendsZhuLiuItem();
                friendItem.setType(0);
                friendItem.setText(friendNode.getText());
                friendNode.setHidden(true);
                friendItem.setNode(friendNode);
                friendNode.setFriendsZhuLiuItem(friendItem);
                members.add(friendNode);
                i++;
            }
            allContacts.setRenShu(friendList.size());
            allContacts.setChildren(members);
            root.add(allContacts);
        }
        catch (Exception exception) {}
        return root;
    }

    /**
     * Clears every entry of the application cache map, not only cacheKey; a failure is printed.
     */
    public void clearCache(Context context) {
        try {
            ((UxinApplication) context.getApplicationContext()).getCacheMap().clear();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps loadTree in a FixedAsyncTask: doInBackground calls loadTree through buildTree, and
     * onPostExecute passes the resulting root, or null, to onTreeLoaded. onPreExecute and
     * onTreeLoaded are empty here.
     */
    private class LoadTreeTask extends FixedAsyncTask {

        private Context context;

        public LoadTreeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * loadTree already catches its own exceptions; this catch turns anything else that escapes
         * into a null result.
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

        protected void onTreeLoaded(Node node){

        }
    }
}
