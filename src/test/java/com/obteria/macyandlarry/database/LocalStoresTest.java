/*
 * Checks four small stores on their own and without a login: SignedItemDao, TemplateDao, the
 * StudentInfoManager singleton and RecommendMessageDao. The tests write through one object and
 * read back, at times through a new object, which shows that the data is kept in storage and not
 * in the object.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest extends DbTest {

    @Test
    public void signReceiptsAreKeptUntilRemoved() {
        SignedItemDao dao = new SignedItemDao(ctx);
        SignedItem a = new SignedItem();
        a.setMessageId("m1");
        SignedItem b = new SignedItem();
        b.setMessageId("m2");
        dao.save(a);
        dao.save(b);
        // queryAll returns the rows in the order they were saved, m1 first.
        assertEquals("m1", dao.queryAll().get(0).getMessageId());
        dao.remove(a);
        // A new SignedItemDao sees the removal, so remove changes what is stored.
        List<SignedItem> left = new SignedItemDao(ctx).queryAll();
        assertEquals(1, left.size());
        assertEquals("m2", left.get(0).getMessageId());
    }

    static TemplateContent content(String id, String typeId, int order) {
        TemplateContent c = new TemplateContent();
        c.id = id;
        c.type_id = typeId;
        c.content = "text " + id;
        c.order_num = order;
        return c;
    }

    @Test
    public void templatesAreStoredByGroup() throws Exception {
        TemplateGroup g1 = new TemplateGroup();
        g1.id = "g1";
        // g1 has order 2 and g2 order 1, and g1 lists c2 before c1, so the reads below show
        // sorting by order_num.
        g1.order_num = 2;
        g1.content_list = Arrays.asList(content("c2", "g1", 2), content("c1", "g1", 1));
        TemplateGroup g2 = new TemplateGroup();
        g2.id = "g2";
        g2.order_num = 1;
        g2.content_list = Arrays.asList(content("c3", "g2", 1));
        TemplateDao dao = new TemplateDao(ctx);
        dao.saveGroups(Arrays.asList(g1, g2));

        List<TemplateGroup> groups = dao.queryAllGroups();
        assertEquals("g2", groups.get(0).id);
        // groups.get(1) is g1, and its first content is c1 even though c2 was listed first.
        assertEquals("c1", groups.get(1).content_list.get(0).id);
        dao.deleteContentsByTypeId("g1");
        assertEquals(0, dao.queryContentsByTypeId("g1").size());
        dao.clearAll();
        assertEquals(0, dao.queryAllGroups().size());
    }

    @Test
    public void studentInfoKeepsOneRecord() {
        StudentInfoManager manager = StudentInfoManager.getInstance();
        StudentInfo first = new StudentInfo();
        first.studentAccount = "liming";
        manager.saveStudentInfo(ctx, first);
        StudentInfo second = new StudentInfo();
        second.studentAccount = "lihua";
        manager.saveStudentInfo(ctx, second);
        // The second save replaces the first, so only one record is kept.
        assertEquals("lihua", manager.getStudentInfo(ctx).studentAccount);
        manager.deleteStudentInfo(ctx);
        assertNull(manager.getStudentInfo(ctx));
    }

    @Test
    public void recommendationIsDeletedByItsMessageId() {
        RecommendMessageDao dao = new RecommendMessageDao();
        Message msg = new Message();
        msg.message_id = "r9";
        // The title and item type sit in a Detail object, and queryAll restores them.
        Message.Detail detail = new Message.Detail();
        detail.setTitle("推荐");
        detail.setItem_type("1");
        msg.setDetail(detail);
        dao.insertMessage(ctx, msg);
        Group<Message> all = dao.queryAll(ctx);
        assertEquals("推荐", all.get(0).getDetail().getTitle());
        // deleteMessage returns the number of rows it removed, 1 here.
        assertEquals(1, dao.deleteMessage(ctx, "r9"));
        assertEquals(0, dao.queryAll(ctx).size());
    }
}
