/*
 * Lets a parent write a leave request with a reason and start and end times, and sends it as a
 * message theme to the first class group found for the child. The form is prefilled with now and
 * now plus one day in INPUT_FORMAT. On send, both times are parsed strictly, reformatted to
 * LEAVE_FORMAT and stored in a LeaveRequest, whose getContent adds them to the base JSON content.
 * The request goes out only after the class group, the text and both times pass their checks, and
 * a successful send closes the screen.
 */
package com.obteria.macyandlarry.activity.leave;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.theme.MessageThemeApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 请假: 家长写假条(事由、开始和结束时间), 发到孩子所在的班级, 由班主任审批
 */
public class LeavePublishActivity extends BaseActivity {

    /**
     * Minute-precision format used both for the prefilled values and for parsing what the user
     * typed.
     */
    private static final String INPUT_FORMAT = "yyyy-MM-dd HH:mm";
    /** 假条内容里的时间格式(LeaveHistoryAdapter 按它显示) */
    private static final String LEAVE_FORMAT = "yyyyMMddHHmm";

    private EditText startInput;
    private EditText endInput;
    private EditText contentInput;
    /** 孩子所在的班级群, 没有时为 null */
    private Group classGroup;

    /** 发送的内容带上请假的开始、结束时间 */
    private static class LeaveRequest extends MessageTheme {
        String start;
        String end;

        /**
         * Takes the JSON produced by the base content, adds the two leave-time fields, and
         * re-serialises it. The base content must parse as a JSON object; anything else makes
         * getAsJsonObject throw.
         */
        @Override
        public String getContent() {
            JsonObject json = JsonParser.parseString(super.getContent()).getAsJsonObject();
            json.addProperty("leavestarttime", start);
            json.addProperty("leaveendtime", end);
            return json.toString();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_leave_publish);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ImageButton backButton = (ImageButton) findViewById(R.id.image_btn_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> finish());
        Button sendButton = (Button) findViewById(R.id.btn_right);
        sendButton.setText(R.string.send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(v -> send());
        startInput = (EditText) findViewById(R.id.et_leave_start);
        endInput = (EditText) findViewById(R.id.et_leave_end);
        contentInput = (EditText) findViewById(R.id.et_leave_content);
        // 默认从现在起请一天
        long now = System.currentTimeMillis();
        startInput.setText(new SimpleDateFormat(INPUT_FORMAT).format(new Date(now)));
        // 24 * 3600 gives 86400 seconds, and multiplying by 1000L gives 86,400,000 ms computed in
        // long arithmetic, so the default end is exactly one day after the start.
        endInput.setText(new SimpleDateFormat(INPUT_FORMAT).format(new Date(now + 24 * 3600 * 1000L)));
        Group<Group> groups = new GroupDao().getClassGroups(this);
        // Only the first class group returned is used. With no groups, classGroup stays null, the
        // receiver label shows an empty name, and send() stops at the no-class check.
        classGroup = groups != null && groups.size() > 0 ? groups.get(0) : null;
        ((TextView) findViewById(R.id.tv_leave_receiver)).setText(getString(R.string.leave_receiver,
                classGroup != null ? classGroup.getGROUPNAME() : ""));
    }

    /** 输入的时间转成假条的格式, 输入有误时为 null */
    private static String leaveTime(EditText input) {
        SimpleDateFormat format = new SimpleDateFormat(INPUT_FORMAT);
        // Non-lenient parsing rejects out-of-range fields such as a 13th month instead of rolling
        // them into the next year, so such input yields null.
        format.setLenient(false);
        try {
            // Converts the typed minute-precision value into the compact twelve-digit LEAVE_FORMAT
            // string; a ParseException becomes null.
            return new SimpleDateFormat(LEAVE_FORMAT).format(format.parse(input.getText().toString().trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    private void send() {
        String content = contentInput.getText().toString().trim();
        LeaveRequest leave = new LeaveRequest();
        // Both times are converted before validation so that the third check below can simply test
        // them for null.
        leave.start = leaveTime(startInput);
        leave.end = leaveTime(endInput);
        // Checks run in a fixed order: missing class, then empty text, then a bad time. Only the
        // first failure is shown.
        if (classGroup == null) {
            showToast(R.string.leave_no_class);
        } else if (TextUtils.isEmpty(content)) {
            showToast(R.string.leave_content_empty);
        } else if (leave.start == null || leave.end == null) {
            showToast(R.string.leave_time_invalid);
        } else {
            leave.text = content;
            leave.receiver_id = classGroup.getGROUPID();
            showProgressDialog(R.string.waiting);
            // The theme goes to the class group's school with the group id as receiver. Errors are
            // handled by the base class's error listener.
            MessageThemeApi.sendMessageTheme(classGroup.getSCHOOLID(), leave, sent -> {
                dismissProgressDialog();
                showToast(R.string.leave_sent);
                finish();
            }, getErrorListener());
        }
    }
}
