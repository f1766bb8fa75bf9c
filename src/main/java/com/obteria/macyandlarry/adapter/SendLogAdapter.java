/*
 * Renders a log of sent messages through BaseListAdapter's bindView hook. Each Message holds JSON
 * content with subject, content and url. A negative message_id marks a draft, which gets a draft
 * label and the layout's original button background. Sent messages show either an all-read state
 * or a send-result state. The state button carries its message in its tag, and one shared click
 * listener forwards taps to the MessageActionListener.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.MessageActionListener;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

import org.json.JSONObject;

public class SendLogAdapter extends BaseListAdapter<Message> {

    private LayoutInflater inflater;
    private MessageActionListener listener;
    /**
     * The button background from the layout, captured once. Drafts get a fresh copy of it, because
     * recycled buttons may have been switched to the green or blue background.
     */
    private Drawable.ConstantState draftBackground;
    /**
     * One listener serves every row. It reads the message from the clicked button's tag and does
     * nothing if no action listener was given.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSendStateClick((Message) v.getTag());
            }
        }
    };

    public SendLogAdapter(Context context, List<Message> messages, MessageActionListener actionListener) {
        super(context, messages);
        inflater = LayoutInflater.from(context);
        listener = actionListener;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);
        String subject = "";
        String url = "";
        String content = "";
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sendlog, null);
            // The background is captured only from the first inflated row that has one; later
            // inflations leave it as is.
            Drawable layoutBackground = convertView.findViewById(R.id.btn_Feedback).getBackground();
            if (draftBackground == null && layoutBackground != null) {
                draftBackground = layoutBackground.getConstantState();
            }
        }
        TextView titleTV = ViewHolder.get(convertView, R.id.tv_subject);
        TextView dateTV = ViewHolder.get(convertView, R.id.tv_time);
        TextView contentTV = ViewHolder.get(convertView, R.id.tv_content);
        Button sendStateBT = ViewHolder.get(convertView, R.id.btn_Feedback);
        // The keys are read in order, and getString throws on a missing key. Content without
        // "content" therefore leaves subject and url empty too, and invalid JSON leaves all three
        // empty.
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            content = jsonObject.getString("content");
            subject = jsonObject.getString("subject");
            url = jsonObject.getString("url");
        } catch (Exception e) {

        }
        // A message_id that StringUtil.parseLong turns into a negative number marks a draft.
        // newDrawable gives each draft button its own Drawable instead of sharing one instance.
        if (StringUtil.parseLong(message.message_id) < 0) {
            contentTV.setText(content);
            sendStateBT.setText("[草稿]");
            sendStateBT.setBackgroundDrawable(draftBackground == null ? null : draftBackground.newDrawable());
        } else {
            // For a sent message with a url but empty content, the placeholder attachment label is
            // shown; otherwise the content text is shown.
            if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(content)) {
                contentTV.setText("[附件]");
            } else {
                contentTV.setText(content);
            }
            sendStateBT.setVisibility(View.VISIBLE);
            // is_all_read is null-checked before unboxing. Only the value 1 shows the all_read
            // label on green; null or any other value shows send_result on blue.
            if (message.is_all_read != null && message.is_all_read.intValue() == 1) {
                sendStateBT.setText(R.string.all_read);
                sendStateBT.setBackgroundResource(R.drawable.btn_green);
            } else {
                sendStateBT.setText(R.string.send_result);
                sendStateBT.setBackgroundResource(R.drawable.btn_blue);
            }
        }
        // The tag is reset on every bind, so a recycled button reports the message now shown.
        sendStateBT.setTag(message);
        sendStateBT.setOnClickListener(itemClickListener);
        titleTV.setText(subject);
        // created_at is parsed and then formatted back with the same "yyyy-MM-dd HH:mm:ss"
        // pattern.
        dateTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(message.getCreated_at(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
}
