/*
 * Starts SyncLearnActivity with a JSON list of subjects in the "data" extra. It then checks the
 * subject tabs, the first subject's chapter list, and that clicking a tab moves the subject pager.
 */
package com.obteria.macyandlarry.files;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.SyncLearnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncLearnTest {

    @Test
    public void showsSubjectTabsAndTextbookContents() {
        // There are two subjects: the first has two chapters and the second has none. Both the tab
        // count and the first page's content count are therefore 2.
        String data = "[{\"title\":\"语文\",\"url\":\"http://web.example/yw\",\"chapters\":[{\"id\":\"1\",\"name\":\"第一单元\"},"
                + "{\"id\":\"2\",\"name\":\"第二单元\"}]},{\"title\":\"数学\",\"url\":\"http://web.example/sx\",\"chapters\":[]}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncLearnActivity.class).putExtra("data", data);
        SyncLearnActivity activity = Robolectric.buildActivity(SyncLearnActivity.class, intent).setup().get();
        AppRunner.idle(500, () -> activity.findViewById(R.id.lv_course) != null);

        GridView tabs = (GridView) activity.findViewById(R.id.gv_tabs);
        assertEquals(2, tabs.getAdapter().getCount());
        TextView first = (TextView) tabs.getAdapter().getView(0, null, tabs).findViewById(R.id.tab_text_tv);
        assertEquals("语文", first.getText().toString());
        // The first tab is the current one and is drawn in red.
        assertEquals(Color.RED, first.getCurrentTextColor());
        ListView contents = (ListView) activity.findViewById(R.id.lv_course);
        // The list holds only the first subject's chapters, so its count is 2.
        assertEquals(2, contents.getAdapter().getCount());
        assertEquals("第一单元", ((TextView) contents.getAdapter().getView(0, null, contents)
                .findViewById(R.id.tv_filename)).getText().toString());

        View second = tabs.getAdapter().getView(1, null, tabs);
        // Clicking the second tab moves the pager to index 1.
        second.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_subjects)).getCurrentItem());
    }
}
