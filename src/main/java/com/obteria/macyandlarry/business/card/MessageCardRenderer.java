/*
 * Fills a message card's icon, title and action-text views from a Message, choosing a layout by
 * message type and, inside JSON content, by a nested sub_type. bindTitle sets only the header
 * views, and bindContent sets the same header plus a tip view that holds the body text. Both parse
 * the content string as a JSON object whose optional json_text field is itself a JSON string,
 * parsed a second time. Both methods return the same label string, and neither ever changes it.
 */
package com.obteria.macyandlarry.business.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import org.json.JSONObject;

public class MessageCardRenderer {

    /**
     * 绑定标题 并返回按钮的名称
     */
    public String bindTitle(Message item,ImageView icon,TextView title,TextView msg) {
        // This label is never reassigned, so callers get this value on every path, including
        // errors.
        String buttonName="进入";
        try {
            // Type 12 needs no content parsing: the icon and title are fixed and the action text
            // is hidden.
            if (item.getMessage_type()== 12) {
                icon.setBackgroundResource(R.drawable.msg_kqtz);
                title.setText("考勤通知");
                msg.setVisibility(View.GONE);
            } else if (item.getMessage_type() == 6||item.getMessage_type() == 13||item.getMessage_type() == 7) {
                // Only types 6, 13 and 7 reach this parse, and any other type returns without
                // touching the views. An exception anywhere in this block is swallowed, so views
                // already set keep their new values and the rest keep their old ones.
                JSONObject jsonObject = new JSONObject(item.getContent());

                if (jsonObject.has("json_text")) {
                    // json_text is stored as a string inside the outer object, so it needs its own
                    // parse.
                    JSONObject json_text = new JSONObject(jsonObject.getString("json_text"));
                    if (json_text.has("sub_type")) {
                        int ntype = json_text.getInt("sub_type");
                        // Here 209 is read from item.getSubType(), not from sub_type. Any other
                        // sub_type uses the nested title; a missing sub_type uses the subject.
                        if (ntype == 16 || ntype == 9||item.getSubType()==209) {
                            icon.setBackgroundResource(R.drawable.msg_zycj);
                            msg.setVisibility(View.VISIBLE);
                            title.setText("作业催交");
                            msg.setText("进入作业");

                        } else if (ntype == 10) {
                            icon.setBackgroundResource(R.drawable.msg_tztx);
                            title.setText("通知提醒");
                            msg.setVisibility(View.VISIBLE);
                            msg.setText("进入通知");
                        } else {
                            icon.setBackgroundResource(R.drawable.msg_jzxx);
                            // getString throws if the nested object has no title, which drops into
                            // the empty catch after the icon has already been changed.
                            title.setText(json_text.getString("title"));
                            msg.setVisibility(View.GONE);
                        }
                    } else {
                        icon.setBackgroundResource(R.drawable.msg_jzxx);
                        title.setText(jsonObject.getString("subject"));
                        msg.setVisibility(View.GONE);
                    }
                } else {
                    // With no json_text at all, the outer subject becomes the title, as in the
                    // no-sub_type case.
                    icon.setBackgroundResource(R.drawable.msg_jzxx);
                    String subject = jsonObject.getString("subject");
                    title.setText(subject);
                    msg.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
        return buttonName;
    }

    /**
     * 绑定内容 并返回按钮的名称
     */
    public String bindContent(Message item,ImageView icon,TextView tip,TextView title,TextView  msg) {
        // As in bindTitle, this label comes back unchanged on every path, including the early
        // returns and the error path.
        String buttonName="进入";
        try {
            String content = "";
            // Unlike bindTitle, which ignores types other than 6, 7, 12 and 13, this branch parses
            // every type except 12.
            if (item.getMessage_type()!= 12) {
                    // Any type other than 12 must have JSON content; otherwise the tip is hidden
                    // and the title is cleared.
                    JSONObject jsonObject = new JSONObject(item.getContent());
                    if (jsonObject.has("json_text")) {
                        JSONObject json_text = new JSONObject(jsonObject.getString("json_text"));
                        if (json_text.has("sub_type")) {
                            int ntype = json_text.getInt("sub_type");
                            // Here 209 is tested against sub_type itself, whereas bindTitle tests
                            // item.getSubType().
                            if (ntype == 16 || ntype == 9 || ntype == 209) {
                                icon.setBackgroundResource(R.drawable.msg_zycj);
                                msg.setVisibility(View.VISIBLE);
                                // Each of the three sub_types picks its own homework title, and
                                // the outer condition guarantees that one of them matches.
                                if (ntype == 16) {
                                    title.setText("预习作业催交");
                                } else if (ntype == 209) {
                                    title.setText("网上作业催交");
                                }else if(ntype == 9){
                                    title.setText("离线作业催交");
                                }
                                msg.setText("进入作业");

                            } else if (ntype == 10) {
                                icon.setBackgroundResource(R.drawable.msg_tztx);
                                title.setText("通知提醒");
                                msg.setVisibility(View.VISIBLE);
                                msg.setText("进入通知");
                            } else {
                                icon.setBackgroundResource(R.drawable.msg_jzxx);
                                String subject = json_text.getString("title");
                                title.setText(subject);
                                msg.setVisibility(View.GONE);
                            }
                        } else {
                            icon.setBackgroundResource(R.drawable.msg_jzxx);
                            String subject = jsonObject.getString("subject");
                            title.setText(subject);
                            msg.setVisibility(View.GONE);
                        }
                        // Body text comes from json_text first. The outer content is used only
                        // when json_text has none, and only that outer text goes through
                        // StringUtil.filterHtml.
                        if (json_text.has("content")) {
                            content = json_text.getString("content");
                        }else if(jsonObject.has("content")) {
                            content = jsonObject.getString("content");
                            // The filter runs only when both "<a" and "</a>" appear, so text
                            // containing just "</a>" is shown as it is.
                            if (content.contains("<a") &&content.contains("</a>")) {
                                content = StringUtil.filterHtml(content);
                            }
                        }else{
                            //隐藏内容
                            tip.setVisibility(View.GONE);
                            // Returning here skips the shared step that shows the tip, so the
                            // header set above stays and the tip stays hidden.
                            return buttonName;
                        }
                    } else {
                        // Without json_text, the outer subject and content fill the card, with the
                        // same link filter and the same hidden-tip rule.
                        icon.setBackgroundResource(R.drawable.msg_jzxx);
                        String display = jsonObject.getString("subject");
                        title.setText(display);
                        msg.setVisibility(View.GONE);
                        if(jsonObject.has("content")) {
                            content = jsonObject.getString("content");
                            if (content.contains("<a") &&content.contains("</a>")) {
                                content = StringUtil.filterHtml(content);
                            }
                        }else{
                            //隐藏内容
                            tip.setVisibility(View.GONE);
                            return buttonName;
                        }
                    }
            } else {
                icon.setBackgroundResource(R.drawable.msg_kqtz);
                title.setText("考勤通知");
                msg.setVisibility(View.GONE);
               // For type 12 the raw content string becomes the tip text, with no JSON parsing.
               content = item.getContent();
            }
            // Visibility is set explicitly because the early returns and the catch set the tip to
            // GONE.
            tip.setVisibility(View.VISIBLE);
            tip.setText(content);
        } catch (Exception e) {
            // Any parse or missing-key error resets the card to the plain icon with an empty title
            // and no tip or action text, overwriting whatever was set before the failure.
            tip.setVisibility(View.GONE);
            icon.setBackgroundResource(R.drawable.msg_jzxx);
            title.setText("");
            msg.setVisibility(View.GONE);
        }
        return buttonName;
    }

}
