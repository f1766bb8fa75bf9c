/*
 * Lists the files found in the app's resource path and in the public Downloads directory. A tap
 * toggles an item's checked flag, and a long press opens the file. The sync button uploads each
 * checked file and then adds its uploaded URL to the cloud disk; a dialog shows progress using the
 * same FileInfo objects as the main list. The storage button lists files under
 * PathConfig.ROOT_PATH in a dialog where selected files can be deleted, after which the main list
 * is rebuilt.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.FileManagerAdapter;
import com.obteria.macyandlarry.adapter.FileSyncAdapter;
import com.obteria.macyandlarry.adapter.LocalFileAdapter;
import com.obteria.macyandlarry.adapter.listener.FileSelectListener;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.homework.HomeworkStatusApi;
import com.obteria.macyandlarry.config.PathConfig;
import com.obteria.macyandlarry.entity.FileInfo;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云盘的本地文件页: 下载的资源和系统下载目录中的文件. 点选文件后可同步到云盘(上传进度),
 * 长按打开文件; "存储空间"列出应用目录下的文件以便清理
 */
public class LocalFolderFragment extends Fragment {

    /**
     * Shared with LocalFileAdapter and only changed in place, never replaced, so the adapter
     * always sees the current contents.
     */
    private final List<FileInfo> files = new ArrayList<FileInfo>();
    private LocalFileAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_local_folder, container, false);
        emptyView = root.findViewById(R.id.tv_empty);
        ListView listView = (ListView) root.findViewById(R.id.lv_local);
        adapter = new LocalFileAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked flag is the selection that syncChecked reads.
                files.get(position).setChecked(!files.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo info = files.get(position);
                FileOpenUtils.openFile(getActivity(), new File(info.getFilePath()), info.getFileFormat());
                // Returning true consumes the long press, so no click and no toggle follow it.
                return true;
            }
        });
        root.findViewById(R.id.btn_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncChecked();
            }
        });
        root.findViewById(R.id.btn_storage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStorage();
            }
        });
        loadFiles();
        return root;
    }

    private void loadFiles() {
        // Cleared first so that a reload after deleting files does not duplicate entries.
        files.clear();
        List<File> found = FileUtil.listFile(FileUtil.getResourcePath());
        // Download files are appended after the resource files, so resource files come first in
        // the list.
        found.addAll(FileUtil.listFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
        for (File file : found) {
            FileInfo info = new FileInfo();
            info.setFileName(file.getName());
            info.setFilePath(file.getPath());
            // The format is derived from the file name. It is used when opening the file and is
            // sent to the cloud disk as resForm.
            info.setFileFormat(StringUtil.patternType(file.getName()));
            info.setFilesize(file.length());
            files.add(info);
        }
        adapter.notifyDataSetChanged();
        // The empty text shows only when both directories yield nothing.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 选中的文件逐个上传, 再加入云盘; 进度列表显示 上传中 50%, 加入云盘后 100% */
    private void syncChecked() {
        List<FileInfo> syncing = new ArrayList<FileInfo>();
        for (FileInfo info : files) {
            if (info.isChecked()) {
                // Progress is reset so that a file synced again starts from 0.
                info.setProgress(0);
                syncing.add(info);
            }
        }
        if (syncing.isEmpty()) {
            Toast.makeText(getActivity(), R.string.cloud_select_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog's list holds the same FileInfo objects as files, so one setProgress call
        // updates both views.
        final FileSyncAdapter syncAdapter = new FileSyncAdapter(getActivity(), syncing);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(syncAdapter);
        // OK only closes the dialog. The requests keep running and their callbacks keep updating
        // the items.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.cloud_sync).setView(listView)
                .setPositiveButton(android.R.string.ok, null).show();
        // One listener serves every upload and add step. A failed item keeps progress 0 or 50 and
        // stays checked.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time a response arrives.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), new ErrorMessageParser().getVolleyErrorMessage(getActivity(), error),
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Every upload is started in this loop without waiting for the previous one to finish.
        for (final FileInfo info : syncing) {
            HomeworkStatusApi.uploadFile(info.getFilePath(), new Response.Listener<String>() {
                @Override
                public void onResponse(String path) {
                    // 50 marks the upload as finished before the cloud-disk add request is sent.
                    info.setProgress(50);
                    syncAdapter.notifyDataSetChanged();
                    // The stored URL is the download base URL with the returned path appended and
                    // no separator added: base B and path P give B followed directly by P.
                    CloudFolderApi.addFile(getActivity(), info.getFileName(), info.getFileFormat(),
                            Init.getInstance().getDownLoadBaseUrl() + path, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    info.setProgress(100);
                                    // Unchecked so that pressing sync again does not resend this
                                    // file.
                                    info.setChecked(false);
                                    syncAdapter.notifyDataSetChanged();
                                    // The main list is refreshed as well so that the cleared
                                    // checkbox shows.
                                    adapter.notifyDataSetChanged();
                                }
                            }, errorListener);
                }
            }, errorListener);
        }
    }

    /** 应用目录下的文件, 勾选后删除 */
    private void showStorage() {
        final List<FileItem> items = new ArrayList<FileItem>();
        for (File file : FileUtil.listFile(PathConfig.ROOT_PATH)) {
            FileItem item = new FileItem();
            item.setTitle(file.getName());
            item.setPath(file.getPath());
            item.setType(file.getName());
            item.setSize(file.length());
            items.add(item);
        }
        // A one-element array is used because the listener below is created before the dialog
        // exists and can capture only an effectively final variable. It is filled in when the
        // dialog is built.
        final AlertDialog[] dialog = new AlertDialog[1];
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new FileManagerAdapter(getActivity(), items, new FileSelectListener() {
            @Override
            public void onSelectedSizeChanged(long selectedSize) {
                // Puts the formatted total size of the selected files into the dialog title.
                dialog[0].setTitle(getString(R.string.cloud_storage_selected, FileUtil.formatFileSize(selectedSize)));
            }

            @Override
            public void onFileClick(String path) {
                FileOpenUtils.openFile(getActivity(), new File(path), StringUtil.patternType(path));
            }
        }));
        dialog[0] = new AlertDialog.Builder(getActivity()).setTitle(R.string.cloud_storage).setView(listView)
                .setPositiveButton(R.string.cloud_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Deletes only the items that FileManagerAdapter has flagged.
                        for (FileItem item : items) {
                            if (item.getDeleteFlag()) {
                                FileUtil.deleteFile(item.getPath());
                            }
                        }
                        // Reloaded because a deleted file may also appear in the resource or
                        // Downloads list.
                        loadFiles();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
