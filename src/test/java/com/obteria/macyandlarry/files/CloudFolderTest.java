package com.obteria.macyandlarry.files;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.cloudfolder.CloudFolderActivity;
import com.obteria.macyandlarry.adapter.CloudFolderPagerAdapter;
import com.obteria.macyandlarry.entity.FileInfo;
import com.obteria.macyandlarry.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CloudFolderTest {

    @Test
    public void localPageListsDownloadedFile() throws Exception {
        File file = new File(FileUtil.getResourcePath(), "lesson.pdf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        CloudFolderActivity activity = Robolectric.buildActivity(CloudFolderActivity.class).setup().get();
        AppRunner.idle(500, () -> activity.findViewById(R.id.lv_local) != null);

        // the app's folders outlive a test (PathConfig is static), so look for the row by name
        ListView list = (ListView) activity.findViewById(R.id.lv_local);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            position = "lesson.pdf".equals(((FileInfo) list.getAdapter().getItem(i)).getFileName()) ? i : position;
        }
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("lesson.pdf", ((TextView) row.findViewById(R.id.tv_filename)).getText().toString());
        assertEquals("PDF", ((TextView) row.findViewById(R.id.tv_filetype)).getText().toString());
        assertEquals("2KB", ((TextView) row.findViewById(R.id.tv_filesize)).getText().toString());

        // no folder list: no pages, and no crash
        CloudFolderPagerAdapter adapter = new CloudFolderPagerAdapter(activity);
        adapter.setFolders(null);
        assertEquals(0, adapter.getCount());
    }
}
