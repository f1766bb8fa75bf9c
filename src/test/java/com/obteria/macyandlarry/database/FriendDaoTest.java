/*
 * Saves four friends through saveSortedFriends: a teacher, a student, and two parents linked to
 * the student account "liming". It then checks the lookups and sorted lists that FriendDao returns
 * for a teacher and for a parent.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendDaoTest extends DbTest {

    private void saveFriends() throws Exception {
        // Types are passed as strings: "2" for the teacher, "1" for both parents and "0" for the
        // student. Both parents share children_account "liming".
        Group<Friend> friends = new Group<Friend>();
        friends.add(friend("t2", "w_teacher", "王老师", "2", ""));
        friends.add(friend("p1", "p_li", "李明家长", "1", "liming"));
        friends.add(friend("s1", "liming", "李明", "0", ""));
        friends.add(friend("p2", "p_li2", "李明妈妈", "1", "liming"));
        new FriendDao().saveSortedFriends(ctx, friends);
    }

    private static List<String> names(List<Friend> friends) {
        List<String> list = new ArrayList<String>();
        for (Friend f : friends) {
            list.add(f.getRealName());
        }
        return list;
    }

    @Test
    public void friendsSavedSortedForParentsAndTeachers() throws Exception {
        login("2", "t1", "teacher1");
        saveFriends();
        FriendDao dao = new FriendDao();
        // A null filter returns every friend, in sorted order rather than the order they were
        // inserted.
        assertEquals(Arrays.asList("李明", "李明家长", "李明妈妈", "王老师"), names(dao.getFriendsWhere(ctx, null)));
        assertEquals("王老师", dao.getRealNameById(ctx, "t2"));
        assertEquals("liming", dao.getFriendByUserId(ctx, "p1").getChildren_account());
        // Returns p1, even though p2 was saved with the same children account.
        assertEquals("p1", dao.loadFriendByChildrenAccount("liming").getUserId());
        assertEquals("s1", dao.loadFriendByRegisterName("liming").getUserId());
        // the school's other teachers
        assertEquals(Arrays.asList("王老师"), names(dao.getGroupMembers(ctx, "-2", "", "")));

        User parent = login("1", "p1", "p_li");
        // p1 appears twice, so this list of ids keeps duplicates.
        assertEquals(Arrays.asList("s1", "p1", "p2", "p1"), dao.getAllUserIds(ctx, parent));
        assertEquals("s1", dao.getStudentUserIds(ctx, parent));
    }

    @Test
    public void sortedFriendsOfAParentKeepTheLinkedRows() throws Exception {
        User parent = login("1", "p1", "p_li");
        saveFriends();
        // A parent's sorted list leaves out the teacher and keeps the student and both parents
        // linked to "liming".
        assertEquals(Arrays.asList("李明", "李明家长", "李明妈妈"), names(new FriendDao().getSortedFriends(ctx, parent)));
    }
}
