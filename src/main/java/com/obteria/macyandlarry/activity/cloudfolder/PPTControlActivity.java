/*
 * Lets the user browse external storage in a grid that shows only directories and the files
 * FileInfo reports as PPT files. Tapping a directory opens it, and back moves up a level until the
 * external storage root is reached; from there back closes the screen. currentDir tracks the
 * folder on screen, and each move builds a new adapter. The connection to the teaching machine is
 * shown once at creation, and tapping a file while not connected shows a prompt.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FileChooserAdapter;
import com.obteria.macyandlarry.entity.FileInfo;
import com.obteria.macyandlarry.util.UPNPManagerUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * PPT 控制: 浏览本机文件, 选一个 PPT 在教学机上放映(需已连上教学机)
 */
public class PPTControlActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private FileChooserAdapter adapter;
    /**
     * Set by showDir during onCreate; onBackPressed relies on it being non-null.
     */
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teaching_machine);
        ((TextView) findViewById(R.id.tv_machine_title)).setText("PPT控制");
        ((TextView) findViewById(R.id.tv_machine_state)).setText(UPNPManagerUtil.getIntance().isConnected() ? "已连接教学机" : "未连接教学机");
        gridView = (GridView) findViewById(R.id.gv_files);
        gridView.setOnItemClickListener(this);
        showDir(Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        currentDir = dir;
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        // listFiles returns null for a directory that cannot be read, which then shows as an empty
        // grid.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileInfo info = new FileInfo();
                info.setFileName(child.getName());
                info.setFilePath(child.getPath());
                info.setDirectory(child.isDirectory());
                info.setFilesize(child.length());
                // setDirectory is called before this filter, so folders are kept and can be
                // browsed into.
                if (info.isDirectory() || info.isPPTFile()) {
                    files.add(info);
                }
            }
        }
        adapter = new FileChooserAdapter(this, files);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo file = adapter.getFile(position);
        if (file.isDirectory()) {
            showDir(new File(file.getFilePath()));
        } else if (!UPNPManagerUtil.getIntance().isConnected()) {
            Toast.makeText(this, "请先开启教学机并配对", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        // Stops at the external storage root even though it has a parent; the null check covers
        // the file-system root.
        if (parent != null && !currentDir.equals(Environment.getExternalStorageDirectory())) {
            showDir(parent);
        } else {
            super.onBackPressed();
        }
    }
}
