/*
 * Checks GroupDao and GroupFriendTable: storing fixed groups with their members, the lists and
 * counts read back, replacement on a later sync, and the group-to-friend mapping table on its own.
 * classGroup builds the single class group that other test classes reuse as their setup.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupDaoTest extends DbTest {

    /**
     * Every group gets school "10", grade "3" and class "301". Its yjt id is "y" plus the group
     * id, for example "y501", which getYjtGroupIds returns below.
     */
    static FriendGroup group(String id, String name, String type, Friend... members) {
        FriendGroup g = new FriendGroup();
        g.setGroupId(id);
        g.setGroupName(name);
        g.setUserType(type);
        g.setSchool_id("10");
        g.setGrade_id("3");
        g.setClass_id("301");
        g.yjt_group_id = "y" + id;
        // The register name "w_teacher" matches friend t2, which getTeacherInCharge is expected to
        // return.
        g.teacher_in_charge = "w_teacher";
        Group<Friend> friends = new Group<Friend>();
        friends.addAll(Arrays.asList(members));
        g.setFriends(friends);
        return g;
    }

    /** a class group with a teacher, a parent and a student */
    static Group<FriendGroup> classGroup() {
        Group<FriendGroup> groups = new Group<FriendGroup>();
        groups.add(group("501", "三年级一班", "GG", friend("t2", "w_teacher", "王老师", "2", ""),
                friend("p1", "p_li", "李明家长", "1", "liming"), friend("s1", "liming", "李明", "0", "")));
        return groups;
    }

    @Test
    public void fixedGroupsAreStoredWithTheirMembers() throws Exception {
        login("2", "t1", "teacher1");
        GroupDao dao = new GroupDao();
        assertTrue(dao.processFixedGroups(ctx, classGroup()));

        List<String> names = new ArrayList<String>();
        for (FriendGroup g : dao.getGroupList(ctx, dao)) {
            names.add(g.getGroupId() + ":" + g.getGroupName());
        }
        // A teacher's list holds a "-2" group that is not in the input, placed after the stored
        // class group.
        assertEquals(Arrays.asList("501:三年级一班", "-2:教师组"), names);
        assertEquals("三年级一班", dao.getGroupNameById(ctx, "501"));
        // For 501 with type GG, only 1 of the 3 members is counted; the "-2" group, asked with an
        // empty type, also counts 1.
        assertEquals(1, dao.countMembers(ctx, "501", "GG"));
        assertEquals(1, dao.countMembers(ctx, "-2", ""));
        assertEquals("y501", dao.getYjtGroupIds(ctx));
        assertEquals("3", dao.getGradeId(ctx));
        assertEquals("t2", dao.getTeacherInCharge().getUserId());

        // a later sync replaces the non-'CG' groups and their members
        Group<FriendGroup> again = new Group<FriendGroup>();
        again.add(group("502", "三年级二班", "GG", friend("p2", "p_li2", "李明妈妈", "1", "liming")));
        assertTrue(dao.processFixedGroups(ctx, again));
        // Group 501 and its mapping rows are gone, and so is friend s1, who belonged to 501 alone.
        assertNull(dao.getGroupNameById(ctx, "501"));
        assertEquals("0", new GroupFriendTable().countGroupFriends(ctx, "501"));
        assertEquals("1", new GroupFriendTable().countGroupFriends(ctx, "502"));
        assertNull(new FriendDao().getFriendByUserId(ctx, "s1"));
    }

    @Test
    public void groupFriendMapping() throws Exception {
        login("2", "t1", "teacher1");
        GroupFriendTable table = new GroupFriendTable();
        FriendDao friendDao = new FriendDao();
        Friend p1 = friend("p1", "p_li", "李明家长", "1", "liming");
        Friend s1 = friend("s1", "liming", "李明", "0", "");
        friendDao.insertFriend(ctx, p1);
        friendDao.insertFriend(ctx, s1);
        FriendGroup g = group("501", "三年级一班", "GG");
        // One member is added from a Friend object and one from a set of ids; both go into the
        // same mapping table, giving "2".
        table.insertGroupFriend(ctx, g, p1);
        table.addFriendsToGroup(ctx, "501", new HashSet<String>(Arrays.asList("s1")));

        assertEquals("2", table.countGroupFriends(ctx, "501"));
        assertTrue(table.isFriendInGroup(ctx, s1, "501"));
        assertTrue(table.hasFriend(ctx, "p1"));
        assertTrue(table.deleteFriendFromGroup(ctx, "501", "s1"));
        assertFalse(table.isFriendInGroup(ctx, s1, "501"));
        // buildFriendGroups turns the helper's raw query rows into FriendGroup objects; after s1
        // was removed, only p1 is left.
        Group<FriendGroup> rows = table.buildFriendGroups(DatabaseHelper.getInstance(ctx).sqlQueryObjectList("select * from t_groupFriend"));
        assertEquals("p1", rows.get(0).getUserId());
        // no t_group row for 501: the mapping is invalid
        assertTrue(table.deleteInvalidGroupFriends(ctx));
        assertEquals("0", table.countGroupFriends(ctx, "501"));
    }

    @Test
    public void groupByIdWithoutANumericIdIsNull() throws Exception {
        login("2", "t1", "teacher1");
        GroupDao dao = new GroupDao();
        dao.processFixedGroups(ctx, classGroup());
        assertEquals("三年级一班", dao.getGroupById(ctx, "501").getGroupName());
        // A non-numeric id gives null rather than an exception.
        assertNull(dao.getGroupById(ctx, "abc"));
    }
}
