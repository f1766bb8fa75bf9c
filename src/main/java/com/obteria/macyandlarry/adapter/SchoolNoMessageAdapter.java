/*
 * Renders school-account message batches in a list, where each row's content is a JSON array of
 * items holding createTime, contentType, title and picUrl. getView reuses a holder, rebinds click
 * and long-press handlers to the current message, and hides every picture slot. It then walks the
 * array: a text item shows the single text row, and other items fill up to four picture slots. A
 * tap builds a detail URL and opens CommonWebActivity. A long press offers to delete the record
 * from the database and sends an in-app broadcast.
 */
package com.obteria.macyandlarry.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.CommonWebActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.GroupFriendTable;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 学校号消息列表adapter
 */
public class SchoolNoMessageAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 before setMessages is called.
     */
    private List<SnSendmessagelog> messages = new ArrayList<SnSendmessagelog>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private GroupFriendTable database;
    private DisplayImageOptions options;
    private Context context;
    private SchoolNoMessageAdapter self = this;

    public SchoolNoMessageAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        // One set of display options, with R.drawable.white passed to the builder, is shared by
        // all four picture slots.
        this.options = ImgOptionBuilder.getHeaderOptions(R.drawable.white);
        this.database = new GroupFriendTable();
    }

    /**
     * Holds a row's views. picRow holds the four picture slots (picLayout0..3, each with a pic and
     * a title), textRow is the text-only layout, and line1/line2 are separators between the later
     * slots.
     */
    static class SchoolNoMessageHolder {
        LinearLayout picRow;//图文消息
        LinearLayout textRow;//文本消息
        LinearLayout picLayout0;
        LinearLayout picLayout1;
        LinearLayout picLayout2;
        LinearLayout picLayout3;
        TextView timeText;

        ImageView pic0;
        TextView title0;
        TextView title1;
        ImageView pic1;
        TextView title2;

        ImageView pic2;
        TextView title3;
        ImageView pic3;

        TextView line1;
        TextView line2;
        TextView textTitle;
    }

    //解析图文消息数据
    private String parseContent(String content, int schoolMsgTitle) {
        // Returns the "content" field of the array element at the given index. Invalid JSON, an
        // index out of range or a non-object element all give an empty string, so the msgId in the
        // URL is then empty. Every caller here passes index 0.
        String value = "";
        try {
            JSONArray array = new JSONArray(content);
            JSONObject object = array.getJSONObject(schoolMsgTitle);
            value = object.optString("content");
        } catch (Exception e) {
        }
        return value;
    }

    //长按弹出消息删除对话框
    private void bindDeleteDialog(LinearLayout row, final SnSendmessagelog message) {
        // Attaches a long-press handler that asks for confirmation before deleting this message's
        // record.
        final Context context = this.context;
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("是否删除该记录？").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the snsendmessagelog row by the message id. This adapter's
                            // messages list is not edited here. The only follow-up is the in-app
                            // broadcast on the CHATLIST action, with state set to
                            // haveSchoolNoMessage.
                            DatabaseHelper.getInstance(context).sqlExecSQL("delete from snsendmessagelog where id=" + message.getId());
                            Intent intent = new Intent("com.obteria.macyandlarry.activity.CHATLIST");
                            intent.putExtra("state", "haveSchoolNoMessage");
                            BroadCastUtil.sendBroadInApp(context, intent);
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    //隐藏消息控件
    private void hideAllViews(SchoolNoMessageHolder holder) {
        // Hides all four picture slots and their titles. This is needed because a recycled row may
        // still show slots from an earlier message that had more items; getView then reveals only
        // the slots the current message fills.
        holder.picLayout0.setVisibility(View.GONE);
        holder.title0.setVisibility(View.GONE);
        holder.picLayout1.setVisibility(View.GONE);
        holder.title1.setVisibility(View.GONE);
        holder.picLayout2.setVisibility(View.GONE);
        holder.title2.setVisibility(View.GONE);
        holder.picLayout3.setVisibility(View.GONE);
        holder.title3.setVisibility(View.GONE);
    }

    //绑定学校号消息
    private void bindClickListeners(SchoolNoMessageHolder holder, final SnSendmessagelog message) {
        // Called on every getView so the closures capture the message now shown. Without this, a
        // recycled row would open or delete the message it first displayed.
        try {
            final Context context = this.context;
            holder.textRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        ApiHelper apiHelper = new ApiHelper();
                        // The detail URL is the resource URL plus "?userId=" and the user id
                        // passed through Init.desUserId, then "&msgId=" with the first element's
                        // content field. The whole expression is rebuilt on each tap.
                        String batchDetailUrl = apiHelper.getPublishResourceUrl(context, R.string.url_schoolno_showSchoolNoHistoryDetail) + "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId());
                        intent.putExtra("url", batchDetailUrl + "&msgId=" + parseContent(message.getContent(), 0));
                        // The content is parsed again only to check it has elements. An empty
                        // array shows a toast instead of opening the page, and invalid JSON throws
                        // here, so the trace is printed and nothing opens.
                        JSONArray array = new JSONArray(message.getContent());
                        if (array.length() > 0) {
                            intent.putExtra("title", context.getResources().getString(R.string.school_no_schoolmessagetitle));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "无消息", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The first picture slot uses the same URL as the text row, with no item parameter.
            holder.picLayout0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        ApiHelper apiHelper = new ApiHelper();
                        String batchDetailUrl = apiHelper.getPublishResourceUrl(context, R.string.url_schoolno_showSchoolNoHistoryDetail) + "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId());
                        intent.putExtra("url", batchDetailUrl + "&msgId=" + parseContent(message.getContent(), 0));
                        JSONArray array = new JSONArray(message.getContent());
                        if (array.length() > 0) {
                            intent.putExtra("title", context.getResources().getString(R.string.school_no_schoolmessagetitle));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "无消息", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Later slots append their index. For example, tapping slot 2 opens
            // "...&msgId=<content of element 0>&item=2", so the web page picks the item while
            // msgId always comes from element 0.
            holder.picLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        ApiHelper apiHelper = new ApiHelper();
                        String batchDetailUrl = apiHelper.getPublishResourceUrl(context, R.string.url_schoolno_showSchoolNoHistoryDetail) + "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId());
                        intent.putExtra("url", batchDetailUrl + "&msgId=" + parseContent(message.getContent(), 0) + "&item=1");
                        JSONArray array = new JSONArray(message.getContent());
                        if (array.length() > 0) {
                            intent.putExtra("title", context.getResources().getString(R.string.school_no_schoolmessagetitle));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "无消息", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.picLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        ApiHelper apiHelper = new ApiHelper();
                        String batchDetailUrl = apiHelper.getPublishResourceUrl(context, R.string.url_schoolno_showSchoolNoHistoryDetail) + "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId());
                        intent.putExtra("url", batchDetailUrl + "&msgId=" + parseContent(message.getContent(), 0) + "&item=2");
                        JSONArray array = new JSONArray(message.getContent());
                        if (array.length() > 0) {
                            intent.putExtra("title", context.getResources().getString(R.string.school_no_schoolmessagetitle));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "无消息", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.picLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, CommonWebActivity.class);
                        ApiHelper apiHelper = new ApiHelper();
                        String batchDetailUrl = apiHelper.getPublishResourceUrl(context, R.string.url_schoolno_showSchoolNoHistoryDetail) + "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(context).getUserId());
                        intent.putExtra("url", batchDetailUrl + "&msgId=" + parseContent(message.getContent(), 0) + "&item=3");
                        JSONArray array = new JSONArray(message.getContent());
                        if (array.length() > 0) {
                            intent.putExtra("title", context.getResources().getString(R.string.school_no_schoolmessagetitle));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "无消息", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // All five tappable areas get the same delete handler. picRow itself has no long-press
            // handler.
            bindDeleteDialog(holder.textRow, message);
            bindDeleteDialog(holder.picLayout0, message);
            bindDeleteDialog(holder.picLayout1, message);
            bindDeleteDialog(holder.picLayout2, message);
            bindDeleteDialog(holder.picLayout3, message);
        } catch (Exception e) {
        }
    }

    public List<SnSendmessagelog> getMessages() {
        return messages;
    }

    /**
     * Replaces the list reference without notifying observers, so a redraw needs a separate
     * notifyDataSetChanged call.
     */
    public void setMessages(List<SnSendmessagelog> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception during binding (bad JSON, a missing key) is printed, and the row is
        // returned with whatever was set before the failure.
        try {
            SchoolNoMessageHolder holder;
            // A recycled row carries its holder in the tag; a new row is inflated and all its
            // views are looked up once.
            if (convertView != null) {
                holder = (SchoolNoMessageHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_school_no_message, null);
                holder = new SchoolNoMessageHolder();
                holder.picRow = (LinearLayout) convertView.findViewById(R.id.tuwenrl);
                holder.textRow = (LinearLayout) convertView.findViewById(R.id.wenbenrl);
                holder.picLayout0 = (LinearLayout) convertView.findViewById(R.id.tuwenll0);
                holder.picLayout1 = (LinearLayout) convertView.findViewById(R.id.tuwenll1);
                holder.picLayout2 = (LinearLayout) convertView.findViewById(R.id.tuwenll2);
                holder.picLayout3 = (LinearLayout) convertView.findViewById(R.id.tuwenll3);
                holder.line2 = (TextView) convertView.findViewById(R.id.tuwenll2line);
                holder.timeText =  (TextView) convertView.findViewById(R.id.time);
                holder.textTitle = (TextView) convertView.findViewById(R.id.wenben_title);
                holder.pic0 = (ImageView) convertView.findViewById(R.id.tuwen_pic);
                holder.title0 = (TextView) convertView.findViewById(R.id.tuwen_title);
                holder.title1 = (TextView) convertView.findViewById(R.id.tuwen_title1);
                holder.pic1 = (ImageView) convertView.findViewById(R.id.tuwen_pic1);
                holder.title2 = (TextView) convertView.findViewById(R.id.tuwen_title2);
                holder.pic2 = (ImageView) convertView.findViewById(R.id.tuwen_pic2);
                holder.title3 = (TextView) convertView.findViewById(R.id.tuwen_title3);
                holder.pic3 = (ImageView) convertView.findViewById(R.id.tuwen_pic3);
                holder.line1 = (TextView) convertView.findViewById(R.id.tuwenll1line);
                holder.line2 = (TextView) convertView.findViewById(R.id.tuwenll2line);
                convertView.setTag(holder);
            }
            final SnSendmessagelog message = (SnSendmessagelog) getItem(position);
            // Listeners are rebound first, and the visibility state is reset next, before the
            // items are laid out.
            bindClickListeners(holder, message);
            hideAllViews(holder);
            // Clearing the time, both rows and every slot gives a blank row if the array is empty,
            // instead of content left over from the previous message.
            holder.timeText.setText("");
            holder.picRow.setVisibility(View.GONE);
            holder.textRow.setVisibility(View.GONE);
            JSONArray array = new JSONArray(message.getContent());
            // Each element overwrites the time text and switches rows, so the last element decides
            // both. For example, [picture item, picture item] shows slots 0 and 1 with element 1's
            // time, while [picture item, text item] ends with only the text row visible.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // createTime is reformatted through DateUtil using the "yyyy-MM-dd HH:mm:ss"
                // pattern.
                String time = DateUtil.dateTimeToStringDate(object.getString("createTime"), "yyyy-MM-dd HH:mm:ss");
                holder.timeText.setText(time);
                // getInt throws if contentType is missing, which jumps to the outer catch and
                // leaves the row partly bound.
                if (object.getInt("contentType") == 1) {
                    //是文本消息
                    holder.picRow.setVisibility(View.GONE);
                    holder.textRow.setVisibility(View.VISIBLE);
                    holder.textTitle.setText(object.getString("title"));
                } else {
                    //是图片文本消息
                    holder.picRow.setVisibility(View.VISIBLE);
                    holder.textRow.setVisibility(View.GONE);
                    // picUrl is resolved through ApiHelper.getPublishSiblingUrl.
                    // PictureUtil.isValidPicUrl then decides whether the image view is shown and
                    // loaded, or hidden.
                    String imageUrl = new ApiHelper().getPublishSiblingUrl(context, object.getString("picUrl"));
                    // Only indices 0 to 3 have slots. A fifth or later picture item still updates
                    // the time and the row visibility but draws nothing.
                    if (i == 0) {
                        holder.picLayout0.setVisibility(View.VISIBLE);
                        holder.title0.setVisibility(View.VISIBLE);
                        holder.title0.setText(object.getString("title"));
                        if(PictureUtil.isValidPicUrl(imageUrl)) {
                            holder.pic0.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(imageUrl, holder.pic0, options);
                        } else {
                            holder.pic0.setVisibility(View.GONE);
                        }
                        // The first slot hides both separators. Slot 2 turns line1 on and slot 3
                        // turns line2 on, so with three picture items line1 shows and line2 stays
                        // hidden.
                        holder.line1.setVisibility(View.GONE);
                        holder.line2.setVisibility(View.GONE);
                    } else if (i == 1) {
                        holder.picLayout1.setVisibility(View.VISIBLE);
                        holder.title1.setVisibility(View.VISIBLE);
                        holder.title1.setText(object.getString("title"));
                        if(PictureUtil.isValidPicUrl(imageUrl)) {
                            holder.pic1.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(imageUrl, holder.pic1, options);
                        } else {
                            holder.pic1.setVisibility(View.GONE);
                        }

                    } else if (i == 2) {
                        holder.picLayout2.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                        holder.title2.setVisibility(View.VISIBLE);
                        holder.title2.setText(object.getString("title"));
                        if(PictureUtil.isValidPicUrl(imageUrl)) {
                            holder.pic2.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(imageUrl, holder.pic2, options);
                        } else {
                            holder.pic2.setVisibility(View.GONE);
                        }
                    } else if (i == 3) {
                        holder.picLayout3.setVisibility(View.VISIBLE);
                        holder.line2.setVisibility(View.VISIBLE);
                        holder.title3.setVisibility(View.VISIBLE);
                        holder.title3.setText(object.getString("title"));
                        if(PictureUtil.isValidPicUrl(imageUrl)) {
                            holder.pic3.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(imageUrl, holder.pic3, options);
                        } else {
                            holder.pic3.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
