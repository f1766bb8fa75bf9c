/*
 * Checks the contact tree that the ContactTreeLoader singleton builds from one stored class group,
 * first for a teacher and then for a parent. Each test logs in through DbTest and stores the group
 * with GroupDao.processFixedGroups before reading any tree. The tests then compare the child texts
 * of the returned nodes, so every tree depends on both the logged-in user and the saved group.
 */
package com.obteria.macyandlarry.database;

import android.content.ContextWrapper;

import com.obteria.macyandlarry.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContactTreeLoaderTest extends DbTest {

    /** texts of the node's children, section headers left out */
    private static List<String> texts(Node node) {
        // Keeps the order of getChildren, so each assertion also fixes the order of the children;
        // nodes whose isIskeyindex flag is set are skipped.
        List<String> list = new ArrayList<String>();
        for (Node child : node.getChildren()) {
            if (!child.isIskeyindex()) {
                list.add(child.getText());
            }
        }
        return list;
    }

    @Test
    public void treesForATeacherAndAParentAndSearch() throws Exception {
        login("2", "t1", "teacher1");
        new GroupDao().processFixedGroups(ctx, GroupDaoTest.classGroup());
        ContactTreeLoader loader = ContactTreeLoader.getInstance();

        assertEquals(Arrays.asList("三年级一班(家长)", "三年级一班(学生)", "教师组"), texts(loader.loadTree(ctx)));
        assertEquals(Arrays.asList("三年级一班(学生)"), texts(loader.getTree(ctx, 7)));
        assertEquals(Arrays.asList("教师组"), texts(loader.getTree(ctx, 8199)));
        // For group 501 of type GG, the teacher's view counts one member through getRenShu and
        // lists only the parent.
        Node parents = loader.getGroupNode(ctx, "501", "GG", "1");
        assertEquals(1, parents.getRenShu());
        assertEquals(Arrays.asList("李明家长"), texts(parents));
        // A search on the given text matches both the student and the parent.
        assertEquals(Arrays.asList("李明", "李明家长"), texts(loader.searchContacts(ctx, "李", "")));

        // The same singleton is used after a new login, and it is expected to return different
        // trees, so what loadTree returns must follow the current user.
        login("1", "p1", "p_li");
        assertEquals(Arrays.asList("三年级一班(家长)", "三年级一班教师"), texts(loader.loadTree(ctx)));
        assertEquals(Arrays.asList("三年级一班教师"), texts(loader.getTree(ctx, 8199)));
        // For the parent, a search with both arguments empty returns only the one teacher.
        assertEquals(Arrays.asList("王老师"), texts(loader.searchContacts(ctx, "", "")));
    }

    @Test
    public void allContactsNodeAndClearingFromAnActivityContext() throws Exception {
        login("2", "t1", "teacher1");
        new GroupDao().processFixedGroups(ctx, GroupDaoTest.classGroup());
        ContactTreeLoader loader = ContactTreeLoader.getInstance();
        loader.loadTree(ctx);
        assertEquals(Arrays.asList("所有联系人"), texts(loader.getTree(ctx, 8198)));

        // clearCache is given a ContextWrapper rather than ctx itself, yet getCachedTree on ctx is
        // expected to be null afterwards; getTree then builds the node again.
        loader.clearCache(new ContextWrapper(ctx));
        assertNull(loader.getCachedTree(ctx));
        assertEquals(Arrays.asList("所有联系人"), texts(loader.getTree(ctx, 8198)));
    }
}
