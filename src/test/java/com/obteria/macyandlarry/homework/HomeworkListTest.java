/*
 * Drives the history page of HomeworkActivity, a pull-to-refresh list of homework messages. The
 * first test checks that rows stored through HwContentDao show newest first. It also checks that
 * pulling at the end appends older messages from the server, and that pulling at the top brings in
 * a newly published one. The second test checks the reply button on a row whose work the server
 * holds as marked.
 */
package com.obteria.macyandlarry.homework;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.homework.HomeworkActivity;
import com.obteria.macyandlarry.activity.homework.HomeworkHistoryFragment;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.entity.HWContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {

    /**
     * Joins the message ids in adapter order with single spaces, so the order can be checked in
     * one line.
     */
    private static String ids(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((HWContent) list.getAdapter().getItem(i)).message_id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void storedHomeworkShowsNewestFirstAndPullsLoadNewerAndOlder() throws Exception {
        Store store = HomeworkTestSupport.setUp();
        // h1..h12 were published; h3..h12 are already stored on the phone
        List<HWContent> cached = new ArrayList<HWContent>();
        for (int i = 1; i <= 12; i++) {
            // The day of the month is i, padded to two digits, so a higher number is a later
            // message.
            String at = String.format("2024-09-%02d 08:00:00", i);
            store.messages.add(HomeworkTestSupport.message("h" + i, 9, at, "{\"content\":\"第" + i + "次作业\"}"));
            HWContent c = new HWContent();
            c.message_id = "h" + i;
            c.message_type = 9;
            c.create_at = at;
            c.text = "第" + i + "次作业";
            c.sender_id = "1001";
            c.total_num = 2;
            c.statu = 0;
            // Only h3 to h12 are saved on the phone, which leaves h1 and h2 only on the server.
            if (i >= 3) {
                cached.add(c);
            }
        }
        new HwContentDao().saveAll(cached);

        HomeworkActivity activity = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        Fragment page = null;
        // The loop keeps the last HomeworkHistoryFragment it finds, and page stays null if there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof HomeworkHistoryFragment ? f : page;
        }
        PullToRefreshListView pull = (PullToRefreshListView) page.getView().findViewById(R.id.msg_list);
        ListView list = pull.getRefreshableView();
        // All ten stored rows show before any pull.
        assertTrue(AppRunner.idle(10000, () -> list.getAdapter().getCount() == 10));
        assertEquals("h12 h11 h10 h9 h8 h7 h6 h5 h4 h3", ids(list));

        // pulling from the end of the list appends the older h2 and h1 from the server
        list.setSelection(9);
        AppRunner.idle(300, () -> false);
        // false pulls from the end, and true, below, pulls from the top.
        HomeworkTestSupport.pull(pull, false);
        assertTrue(AppRunner.idle(10000, () -> list.getAdapter().getCount() == 12));
        assertEquals("h12 h11 h10 h9 h8 h7 h6 h5 h4 h3 h2 h1", ids(list));

        // the teacher publishes h13; pulling from the top reloads the newest, h13 first
        store.messages.add(HomeworkTestSupport.message("h13", 9, "2024-09-13 08:00:00", "{\"content\":\"新作业\"}"));
        list.setSelection(0);
        AppRunner.idle(300, () -> false);
        HomeworkTestSupport.pull(pull, true);
        assertTrue(AppRunner.idle(10000, () -> list.getAdapter().getCount() == 13));
        assertEquals("h13", ((HWContent) list.getAdapter().getItem(0)).message_id);
    }

    @Test
    public void aWorkHandedInAndMarkedShowsAsHandedInOnAFreshList() throws Exception {
        Store store = HomeworkTestSupport.setUp();
        store.messages.add(HomeworkTestSupport.message("h1", 9, "2024-09-01 08:00:00", "{\"content\":\"抄写生字\"}"));
        Store.Work work = HomeworkTestSupport.work("抄好了", "2024-09-01 09:00:00");
        // The work is marked before the list is first opened, and nothing is stored on the phone
        // beforehand.
        work.is_marking = 1;
        store.works.add(work);

        HomeworkActivity activity = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        Fragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof HomeworkHistoryFragment ? f : page;
        }
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.msg_list)).getRefreshableView();
        assertTrue(AppRunner.idle(10000, () -> list.getAdapter().getCount() == 1));
        // the parent's row offers to look at the work, not to hand it in again
        TextView reply = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_reply);
        // With a marked work on the server, the button shows the hw_check string.
        assertEquals(activity.getString(R.string.hw_check), reply.getText().toString());
    }
}
