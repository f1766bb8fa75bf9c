/*
 * Builds a tree for the contacts view: each node keeps a parent link and a mutable child list,
 * along with display text, a value, counters and flags such as expanded and hidden. add only
 * appends to the child list; it neither sets the child's parent nor checks for duplicates, so the
 * same node can appear twice. clone is shallow, so a copy shares its children list, parent, data
 * and cached root fields with the original, and adding to a clone's children also changes the
 * source.
 */
package com.obteria.macyandlarry.entity;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树的节点
 */
public class Node implements Cloneable {
    private String text;
    private String value;
    private String icon;
    private String label;
    /** 分组类型或用户类型 */
    private String type;
    private Object data;
    private Node parent;
    /**
     * Created for each instance so add never meets null; setChildren can replace it with any list,
     * and after setChildren(null) add would throw.
     */
    private List<Node> children = new ArrayList<Node>();
    /** 缓存根节点上的“所有联系人” */
    private Node allNode;
    private int renShu;
    private int choseRenShu;
    private int check_state;
    private String dianhua;
    private String sortKey;
    private FriendsZhuLiuItem friendsZhuLiuItem;
    /** 缓存根节点上的分组索引 */
    private ArrayMap groupArrayMap;
    private boolean expanded;
    private boolean hidden;
    private boolean is_virtual;
    private boolean isClass;
    private boolean iskeyindex;

    public Node(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public void add(Node node) {
        children.add(node);
    }

    @Override
    public Node clone() {
        // Object.clone copies fields one by one, so children, parent, data, allNode and
        // groupArrayMap are shared, not copied; give the clone a new children list before changing
        // it if the source must stay as it is.
        try {
            return (Node) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; AssertionError marks it as a
            // broken invariant instead of a checked failure.
            throw new AssertionError(e);
        }
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public List<Node> getChildren() { return children; }
    public void setChildren(List<Node> children) { this.children = children; }
    public Node getAllNode() { return allNode; }
    public void setAllNode(Node allNode) { this.allNode = allNode; }
    public int getRenShu() { return renShu; }
    public void setRenShu(int renShu) { this.renShu = renShu; }
    public int getChoseRenShu() { return choseRenShu; }
    public void setChoseRenShu(int choseRenShu) { this.choseRenShu = choseRenShu; }
    public int getCheck_state() { return check_state; }
    public void setCheck_state(int check_state) { this.check_state = check_state; }
    public String getDianhua() { return dianhua; }
    public void setDianhua(String dianhua) { this.dianhua = dianhua; }
    public String getSortKey() { return sortKey; }
    public void setSortKey(String sortKey) { this.sortKey = sortKey; }
    public FriendsZhuLiuItem getFriendsZhuLiuItem() { return friendsZhuLiuItem; }
    public void setFriendsZhuLiuItem(FriendsZhuLiuItem item) { this.friendsZhuLiuItem = item; }
    public ArrayMap getGroupArrayMap() { return groupArrayMap; }
    public void setGroupArrayMap(ArrayMap groupArrayMap) { this.groupArrayMap = groupArrayMap; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isIs_virtual() { return is_virtual; }
    public void setIs_virtual(boolean is_virtual) { this.is_virtual = is_virtual; }
    public boolean isClass() { return isClass; }
    public void setClass(boolean isClass) { this.isClass = isClass; }
    public boolean isIskeyindex() { return iskeyindex; }
    public void setIskeyindex(boolean iskeyindex) { this.iskeyindex = iskeyindex; }
}
