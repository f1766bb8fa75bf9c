/*
 * Follows homework through both sides of the homework circle. In the first test a parent fills in
 * HWSubmitActivity, attaches a picture through a faked gallery result and submits, and the teacher
 * then finds that work in HWCircleActivity. In the second test the teacher marks and comments on a
 * work seeded in the server store, and the parent sees both. HomeworkTestSupport.setUp returns the
 * server store, and HomeworkTestSupport.login switches the signed-in account, so each side reads
 * what the other sent.
 */
package com.obteria.macyandlarry.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.homework.HWCircleActivity;
import com.obteria.macyandlarry.activity.homework.HWSubmitActivity;
import com.obteria.macyandlarry.adapter.HomeworkAdapter;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkCircleTest {

    /** homework h1 the teacher gave the class, as the parent's list holds it */
    private static HWContent homework(Store store) {
        // The server store gets message h1 of type 9. The returned HWContent mirrors it with
        // sender 1001, the id the teacher later logs in with.
        store.messages.add(HomeworkTestSupport.message("h1", 9, "2024-09-02 08:00:00", "{\"content\":\"朗读第三课\"}"));
        HWContent hw = new HWContent();
        hw.message_id = "h1";
        hw.message_type = 9;
        hw.text = "朗读第三课";
        hw.sender_id = "1001";
        return hw;
    }

    private static <T extends Activity> T open(Class<T> type, HWContent hw) {
        // Both screens are started with the homework in the "message" extra and a title in the
        // "title" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("title", "作业").putExtra("message", hw);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeworkAdapter works(HWCircleActivity circle, int count) {
        // Each group of this adapter is a handed-in work, and its children are that work's
        // comments.
        ExpandableListView list = ((CommentExpandableListView) circle.findViewById(R.id.lv_hw_circle)).getRefreshableView();
        // Works load asynchronously, so the adapter is returned only once its group count equals
        // count, and the test fails otherwise.
        assertTrue(AppRunner.idle(10000, () -> list.getExpandableListAdapter().getGroupCount() == count));
        return (HomeworkAdapter) list.getExpandableListAdapter();
    }

    @Test
    public void parentsWorkWithAPictureReachesTheTeachersCircle() throws Exception {
        Store store = HomeworkTestSupport.setUp();
        HWContent hw = homework(store);
        HWSubmitActivity submit = open(HWSubmitActivity.class, hw);
        ((EditText) submit.findViewById(R.id.et_hw_text)).setText("读了三遍");
        ((EditText) submit.findViewById(R.id.et_hw_cost_time)).setText("15");
        // The add-photo button starts an activity for result. Its intent is fetched below and
        // answered with the picked uri.
        submit.findViewById(R.id.btn_hw_add_photo).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "read.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 120 by 80 JPEG is written so the upload can be compared with the file byte
            // for byte.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a gallery app hands back its uri for the photo: its row names the file, its stream is the file
        Uri picked = Uri.parse("content://gallery.example/images/1");
        // Whatever column is queried, the cursor returns the photo's path, and close is a no-op.
        shadowOf(submit.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        // Reading the uri yields the bytes of the photo file.
        shadowOf(submit.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        submit.findViewById(R.id.btn_hw_submit).performClick();
        // Up to 20 seconds are allowed for the upload and submit before the screen finishes
        // itself.
        assertTrue(AppRunner.idle(20000, submit::isFinishing));

        HomeworkTestSupport.login("1001", "t_zhang", "zhang123", "张老师", "2");
        MessageTheme work = (MessageTheme) works(open(HWCircleActivity.class, hw), 1).getGroup(0);
        // 1002 is the parent's id, as the login in the other test shows. The cost time comes back
        // as the number typed, 15.
        assertEquals("1002", work.submitter_id);
        assertEquals("读了三遍", work.text);
        assertEquals(15, work.cost_time);
        AttachDescription picture = work.getAttach_list().get(0);
        assertTrue(picture.isPic());
        // The bytes the server stored under the attachment's source_url equal the photo file's
        // bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), store.uploads.get(picture.source_url).data);
    }

    @Test
    public void teachersMarkAndCommentReachTheParent() throws Exception {
        Store store = HomeworkTestSupport.setUp();
        HWContent hw = homework(store);
        Store.Work handedIn = HomeworkTestSupport.work("读了三遍", "2024-09-02 19:00:00");
        store.works.add(handedIn);

        HomeworkTestSupport.login("1001", "t_zhang", "zhang123", "张老师", "2");
        HWCircleActivity circle = open(HWCircleActivity.class, hw);
        HomeworkAdapter adapter = works(circle, 1);
        View row = adapter.getGroupView(0, false, null, null);
        // Clicking tv_like on the teacher's row marks the work. The group is re-read until
        // is_marking becomes 1, and then a freshly built group view shows the marked label.
        row.findViewById(R.id.tv_like).performClick();
        assertTrue(AppRunner.idle(10000, () -> ((MessageTheme) adapter.getGroup(0)).is_marking == 1));
        assertEquals("已批阅", ((TextView) adapter.getGroupView(0, false, null, null).findViewById(R.id.tv_like)).getText().toString());
        // row is the view built before marking, and its comment button still opens the box that
        // btn_hw_send posts.
        row.findViewById(R.id.tv_comment).performClick();
        ((EditText) circle.findViewById(R.id.et_hw_comment)).setText("读得很流利");
        circle.findViewById(R.id.btn_hw_send).performClick();
        // A comment is a child of the work's group, so one child means the comment was added.
        assertTrue(AppRunner.idle(10000, () -> adapter.getChildrenCount(0) == 1));

        // the parent opens the circle again: his work is marked and carries the teacher's comment
        HomeworkTestSupport.login("1002", "p_wang", "wang123", "王小明家长", "1");
        // A new activity is opened, so the marking and the comment are read again rather than
        // taken from the teacher's adapter.
        MessageTheme seen = (MessageTheme) works(open(HWCircleActivity.class, hw), 1).getGroup(0);
        assertEquals(1, seen.is_marking);
        assertEquals("读得很流利", seen.commentList.get(0).content);
        // The comment's author name is the true name given at the teacher's login.
        assertEquals("张老师", seen.commentList.get(0).true_name);
    }
}
