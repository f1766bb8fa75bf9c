/*
 * Collects a homework answer (text, time spent and picked images) and submits it, either as a new
 * work or as an update to the work passed in. Each picked gallery image becomes an attachment
 * holding a local file path and is shown as a thumbnail. On submit, AttachmentUploader uploads the
 * attachments first and only then runs the submit call, all off the main thread. Success marks the
 * homework submitted locally and returns RESULT_OK to the caller.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.AttachmentUploader;
import com.obteria.macyandlarry.business.homework.HomeworkCircleApi;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 提交作业：文字、用时和图片附件，附件先上传再提交。extras: title, message（HWContent），
 * 修改已提交的作品时另有 theme（MessageTheme）
 */
public class HWSubmitActivity extends BaseActivity {

    private static final int REQUEST_PICK_IMAGE = 1;

    private HWContent homework;
    private MessageTheme work;
    private final List<AttachDescription> attachments = new ArrayList<AttachDescription>();
    private LinearLayout attachLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_submit);
        homework = (HWContent) getIntent().getSerializableExtra("message");
        // Null for a first submission. When present, it prefills the form and is updated in place
        // on submit.
        work = (MessageTheme) getIntent().getSerializableExtra("theme");
        ((TextView) findViewById(R.id.tv_hw_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_hw_content)).setText(homework.getText());
        attachLayout = (LinearLayout) findViewById(R.id.ll_hw_attachments);
        if (work != null) {
            ((EditText) findViewById(R.id.et_hw_text)).setText(work.text);
            ((EditText) findViewById(R.id.et_hw_cost_time)).setText(String.valueOf(work.cost_time));
            if (work.getAttach_list() != null) {
                // Existing attachments are kept, and newly picked images are added after them.
                attachments.addAll(work.getAttach_list());
            }
        }
        findViewById(R.id.btn_hw_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system gallery; the chosen image comes back in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_hw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks, or results without a uri, add nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            AttachDescription attach = new AttachDescription();
            attach.type = "1001";
            attach.source_url = imagePath(data.getData());
            attachments.add(attach);
            ImageView image = new ImageView(this);
            // Thumbnails are fixed at 160 by 160 pixels.
            image.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
            image.setImageURI(data.getData());
            attachLayout.addView(image);
        }
    }

    /**
     * Resolves a content uri to a file path through the media DATA column. If the query returns no
     * cursor or no row, the uri's own path is used. The cursor is closed on every way out.
     */
    private String imagePath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    private void submit() {
        // Editing reuses the passed work object, so its id and other fields go along with the new
        // values.
        final MessageTheme submitted = work != null ? work : new MessageTheme();
        submitted.message_id = homework.message_id;
        submitted.submitter_id = ProcessUtil.getUser(this).getUserId();
        submitted.text = ((EditText) findViewById(R.id.et_hw_text)).getText().toString();
        submitted.cost_time = StringUtil.parseInt(((EditText) findViewById(R.id.et_hw_cost_time)).getText().toString());
        // The work and the uploader get the same list object, so whatever the uploader writes into
        // its entries is what the submit call sends.
        submitted.setAttach_list(attachments);
        showLoading(R.string.waiting);
        // 附件上传完成后（路径已换成服务器路径）才提交
        new AttachmentUploader().uploadThen(attachments, Observable.fromCallable(new Callable<MessageTheme>() {
            @Override
            public MessageTheme call() throws Exception {
                // Runs only after uploadThen has finished the uploads; sends the work as built
                // above.
                return HomeworkCircleApi.submit(submitted);
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                dismissLoading();
                // On success the homework is marked submitted locally, and RESULT_OK lets the
                // calling circle reload its works.
                new HwContentDao().markSubmitted(homework.message_id);
                showToast("提交成功");
                setResult(RESULT_OK);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                dismissLoading();
                // On failure the form stays open with its content, so the user can submit again.
                showToast("提交失败，请稍后重试");
            }
        });
    }
}
