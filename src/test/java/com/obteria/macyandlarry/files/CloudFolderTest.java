/*
 * Drives CloudFolderActivity under Robolectric. One test puts a file in the app's resource folder
 * and reads its row back from the local list. The other logs in, reads the server's cloud list,
 * selects a local file and syncs it, then checks the upload on the server store and in the
 * reloaded online list. AppRunner.idle waits up to the given milliseconds for a condition and
 * returns whether it held, so it is asserted wherever the wait must succeed.
 */
package com.obteria.macyandlarry.files;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudFolderTest {

    @Test
    public void localPageListsDownloadedFile() throws Exception {
        // mkdirs lets the write succeed when the resource folder is not there yet. The 2048 bytes
        // written show later as 2KB (2048 / 1024 = 2).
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
        // The loop keeps the last matching index. If no row matches, position stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            position = "lesson.pdf".equals(((FileInfo) list.getAdapter().getItem(i)).getFileName()) ? i : position;
        }
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("lesson.pdf", ((TextView) row.findViewById(R.id.tv_filename)).getText().toString());
        // The type column shows the file's extension in upper case.
        assertEquals("PDF", ((TextView) row.findViewById(R.id.tv_filetype)).getText().toString());
        assertEquals("2KB", ((TextView) row.findViewById(R.id.tv_filesize)).getText().toString());

        // no folder list: no pages, and no crash
        CloudFolderPagerAdapter adapter = new CloudFolderPagerAdapter(activity);
        adapter.setFolders(null);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void onlinePageListsTheCloudFilesAndASyncedFileJoinsThem() throws Exception {
        // The online list below is fetched for the user that this call logs in.
        StartUpTest.logIn();
        File file = new File(FileUtil.getResourcePath(), "plan.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("教学计划".getBytes("UTF-8"));
        }
        CloudFolderActivity activity = Robolectric.buildActivity(CloudFolderActivity.class).setup().get();
        AppRunner.idle(500, () -> activity.findViewById(R.id.lv_online) != null);
        ListView online = (ListView) activity.findViewById(R.id.lv_online);
        // Before the sync, the online list holds exactly the one file the server already has.
        assertTrue(AppRunner.idle(10000, () -> online.getAdapter().getCount() == 1));
        assertEquals("三年级语文教案.doc", ((TextView) online.getAdapter().getView(0, null, online)
                .findViewById(R.id.subject)).getText().toString());

        // pick the local file and sync it: it is uploaded, then added to the cloud disk
        ListView local = (ListView) activity.findViewById(R.id.lv_local);
        // Every row named plan.txt is clicked, which selects it for the sync button below.
        for (int i = 0; i < local.getAdapter().getCount(); i++) {
            if ("plan.txt".equals(((FileInfo) local.getAdapter().getItem(i)).getFileName())) {
                local.performItemClick(null, i, i);
            }
        }
        activity.findViewById(R.id.btn_sync).performClick();
        // This is the server's own list for the account, so the wait below sees the entry the sync
        // appends to it.
        List<Map<String, String>> cloud = AppRunner.server().getStore().cloud_files.get("t_zhang");
        assertTrue(AppRunner.idle(10000, () -> cloud.size() == 2));
        // The new entry's form is the file's extension, and its URL serves back exactly the UTF-8
        // bytes that were written locally.
        assertEquals("txt", cloud.get(1).get("resForm"));
        try (InputStream in = new URL(cloud.get(1).get("resUrl")).openStream()) {
            assertEquals("教学计划", new String(in.readAllBytes(), "UTF-8"));
        }
        RadioGroup source = (RadioGroup) activity.findViewById(R.id.rg_source);
        // Switching to another source and back makes the online page load again, and it now shows
        // the synced file second.
        source.check(R.id.rb_favorite);
        source.check(R.id.rb_online);
        assertTrue(AppRunner.idle(10000, () -> online.getAdapter().getCount() == 2));
        assertEquals("plan.txt", ((TextView) online.getAdapter().getView(1, null, online)
                .findViewById(R.id.subject)).getText().toString());
    }
}
