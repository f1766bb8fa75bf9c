/*
 * Drives the two recommendation screens under Robolectric, on the fresh database and logged-in
 * parent that HomeworkTestSupport.setUp prepares. Recommendations are saved straight into the
 * local MessageDao as incoming messages (is_come 1) rather than synced, so each screen reads only
 * what receive put there. The first test follows one type-11 recommendation end to end: it is
 * listed, a tap looks up its resource in the server's Store and starts RecommendDetail, and a
 * confirmed long press deletes it. The second checks that the type-5 daily screen still shows the
 * right state after recreate, both when empty and when one message exists.
 */
package com.obteria.macyandlarry.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.RecommendDetail;
import com.obteria.macyandlarry.activity.homework.RecommendActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /** a recommendation from the teacher 1001 that the parent 1002 has received */
    private static void receive(String id, int type, String content) {
        // Builds a message from sender 1001 to receiver 1002 and saves it through MessageDao, so
        // it reaches the screens only from the local database. The content is a JSON array of
        // resource entries, and the list assertions expect one entry to give one row.
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = "1001";
        m.receiver_id = "1002";
        m.is_come = 1;
        m.created_at = "2024-09-01 10:00";
        m.content = content;
        new MessageDao().saveMessage(RuntimeEnvironment.getApplication(), m);
    }

    /**
     * HomeworkTestSupport.setUp must run before anything else, because it resets the
     * DatabaseHelper singleton and logs in 1002; the FriendDao and MessageDao writes below then
     * land in this test's database.
     */
    @Test
    public void recommendationIsListedOpenedAndDeleted() throws Exception {
        Store store = HomeworkTestSupport.setUp();
        // the teacher recommends a page resource (R2001) that the platform describes
        JsonObject page = new JsonObject();
        page.addProperty("path", "http://download.example/res/gushi.html");
        JsonArray files = new JsonArray();
        files.add(page);
        JsonObject res = new JsonObject();
        res.addProperty("RCode", "R2001");
        res.addProperty("RTitle", "古诗赏析");
        res.addProperty("RFormatMark", "html");
        res.add("bodList", files);
        store.resources.add(res);
        // The sender 1001 is written to the local friends table before the screen opens.
        Friend teacher = new Friend();
        teacher.setUserId("1001");
        teacher.setRegisterName("t_zhang");
        teacher.setRealName("张老师");
        new FriendDao().insertFriend(RuntimeEnvironment.getApplication(), teacher);
        // The rcode R2001 in the message content is the same code as RCode in the Store resource
        // above, which is how the tap can find the page to open.
        receive("r1", 11, "[{\"title\":\"古诗赏析\",\"rcode\":\"R2001\",\"sourceType\":1,\"studentId\":\"1001\",\"format\":\"html\"}]");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("message_type", 11);
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.msg_list)).getRefreshableView();
        // The list fills asynchronously, so AppRunner.idle polls for up to 10000 ms until exactly
        // one outer row exists; that row holds an inner ListView of resource items.
        assertTrue(AppRunner.idle(10000, () -> list.getChildCount() == 1));
        ListView inner = (ListView) list.getChildAt(0).findViewById(R.id.xitongtuijian_list_item_view);
        // getView is called directly on the inner adapter with no convertView, which gives a bound
        // row whose tv_content can be read and which is then handed to performItemClick.
        View row = inner.getAdapter().getView(0, null, inner);
        assertEquals("古诗赏析", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // a tap fetches the resource description and opens the page it points to
        inner.performItemClick(row, 0, 0);
        // The tap has to fetch the resource description first, so the test waits until Robolectric
        // has recorded a started activity and only then removes it with getNextStartedActivity.
        assertTrue(AppRunner.idle(10000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://download.example/res/gushi.html",
                ((Message) opened.getSerializableExtra("forward_msg")).getDetail().getContent_url());

        // the first long press asks, and confirming deletes it from the list and the phone
        inner.getOnItemLongClickListener().onItemLongClick(inner, row, 0, 0);
        // getLatestDialog returns the confirmation that the long press showed, and its positive
        // button performs the delete.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this simply runs queued work for 200 ms and lets the
        // delete finish before the counts are checked.
        AppRunner.idle(200, () -> false);
        assertEquals(0, list.getAdapter().getCount());
        // Both the outer adapter and a database query for type 11 (offset 0, limit 10) must be
        // empty, so the recommendation is gone from the screen and from storage.
        assertTrue(new MessageDao().listReceivedByType(11, 0, 10).isEmpty());
    }

    @Test
    public void dailyRecommendationsKeepTheirPageWhenTheScreenIsRecreated() throws Exception {
        // The first controller opens while no type-5 message exists; recreate destroys and
        // rebuilds the activity, and the empty hint must still be shown after that.
        HomeworkTestSupport.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertRecommend.class).putExtra("message_type", 5);
        ActivityController<ExpertRecommend> none = Robolectric.buildActivity(ExpertRecommend.class, intent).setup();
        none.recreate();
        assertEquals("暂无消息", ((TextView) none.get().findViewById(R.id.tv_recommend_empty)).getText().toString());

        // The message is saved only after the empty case is done, so the second controller is
        // built over exactly one daily recommendation.
        receive("d1", 5, "[{\"title\":\"古诗赏析\",\"rcode\":\"R2001\",\"format\":\"html\"}]");
        ActivityController<ExpertRecommend> listed = Robolectric.buildActivity(ExpertRecommend.class, intent).setup();
        listed.recreate();
        ListView list = (ListView) listed.get().findViewById(R.id.lv_recommend_messages);
        assertEquals(1, list.getAdapter().getCount());
    }
}
