/*
 * Renders one row of a homework history list for either a teacher or a student, using a role flag
 * read once when the adapter is built. bindView fills a recycled row from an HWContent item: its
 * sender and time, subject icon, text, question count, validity deadline, picture and audio
 * attachment grids, a submission or status line, and the two action buttons. Formatting helpers
 * build the status strings, some as coloured spans, and setStatusIcon picks the badge in the same
 * way that isExpired judges expiry. Every click is forwarded to the HomeworkActionListener with
 * the item bound to that row.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.listener.HomeworkActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.obteria.macyandlarry.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HWHistoryAdapter extends BaseListAdapter<HWContent> {
    /**
     * Read from the current user once, in the constructor; bindView, setStatusIcon and
     * formatSenderTime all branch on it, so a role change needs a new adapter.
     */
    private boolean teacher = false;

    /**
     * Receives the accept, open and attachment clicks; the button and row handlers check it for
     * null before calling it.
     */
    private HomeworkActionListener listener;

    private LayoutInflater inflater;

    /**
     * Used only in formatSenderTime, to prefix a student's view of the time with the sender's real
     * name.
     */
    private FriendDao userDao;

    public HWHistoryAdapter(Context context, List<HWContent> arrayList, HomeworkActionListener adapterListener) {
        super(context, arrayList);
        inflater = LayoutInflater.from(context);
        listener = adapterListener;
        teacher = ProcessUtil.getUser(context).isTeacher();
        userDao = new FriendDao();
    }

    /**
     * Splits seconds into minutes and remainder; for example 125 gives " 用时:2分5秒" and 60 gives "
     * 用时:1分", with a zero part left out.
     */
    private String formatCostTime(int costTime) {
        String timeStr = " 用时:";
        try {
            int minute = costTime / 60;
            int second = costTime % 60;
            if (minute > 0) {
                timeStr += minute + "分";
            }
            if (second > 0) {
                timeStr += second + "秒";
            }
            // Zero or negative input (for example -5, where the minute is 0 and the second is -5)
            // gives an empty string rather than a bare label.
            if (minute <= 0 && second <= 0) {
                timeStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeStr;
    }

    /**
     * Builds "已提交:submitted/total"; types 16 and 18 divide by the class total and all other types
     * by total_num, so 3 of 20 gives "已提交:3/20".
     */
    private String formatSubmitCount(HWContent hwContent) {
        return "已提交:" + StringUtil.getNotNullStr(hwContent.getSubmit_num()) +
               "/" + StringUtil.getNotNullStr((hwContent.getMessage_type() == 16 ||
                hwContent.getMessage_type() == 18) ?
                hwContent.getTotal_numInClass() : hwContent.getTotal_num());
    }

    /**
     * Returns "试题N道" only when the count parses to more than zero, otherwise an empty string; a
     * parse failure is caught, which also yields the empty string.
     */
    private String formatQuestionCount(String questionNum) {
        String question = "";
        try {
            int questiontNumInt = StringUtil.parseInt(questionNum);
            if (questiontNumInt > 0) {
                question = "试题" + StringUtil.getNotNullStr(questionNum) + "道";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return question;
    }

    @SuppressLint("InflateParams")
    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so each view set below must be set to visible or gone on every bind,
        // or it will keep the state of an earlier item.
        final HWContent item = (HWContent) getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_hw_history, null);
        }
        TextView item_title = (TextView) ViewHolder.get(view, R.id.tv_item_title);
        TextView tv_time = (TextView) ViewHolder.get(view, R.id.tv_time);
        ImageView tv_header = (ImageView) ViewHolder.get(view, R.id.tv_header);
        TextView tv_content = (TextView) ViewHolder.get(view, R.id.tv_content);
        TextView tv_contenttip = (TextView) ViewHolder.get(view, R.id.tv_contenttip);
        FixedGridView gv_catlist = (FixedGridView) ViewHolder.get(view, R.id.gv_catlist);
        FixedGridView gv_catlist_voice = (FixedGridView) ViewHolder.get(view, R.id.gv_catlist_voice);
        TextView btn_accept = (TextView) ViewHolder.get(view, R.id.btn_accept);
        TextView btn_reply = (TextView) ViewHolder.get(view, R.id.btn_reply);
        TextView tv_statistics = (TextView) ViewHolder.get(view, R.id.tv_statistics);
        TextView tv_average_time = (TextView) ViewHolder.get(view, R.id.tv_average_time);
        TextView tv_sendTime = (TextView) ViewHolder.get(view, R.id.id_tv_hw_endTime);
        TextView tv_fromPc = (TextView) ViewHolder.get(view, R.id.id_tv_hw_fromPC_tips);
        RelativeLayout rl_content = (RelativeLayout) ViewHolder.get(view, R.id.rl_content);

        gv_catlist.setOnClickBlankListener(new FixedGridView.OnBlankClickListener() {
            @Override
            public boolean onClickBlank(int motionEvent) {
                return false;
            }
        });
        gv_catlist_voice.setOnClickBlankListener(new FixedGridView.OnBlankClickListener() {
            @Override
            public boolean onClickBlank(int motionEvent) {
                return false;
            }
        });

        // Types 16 and 18 can show a question count and a validity line here; the extension field
        // handled further down can still override that validity line.
        if (item.getMessage_type() == 18 || item.getMessage_type() == 16) {
            ViewHolder.get(view, R.id.tv_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(view, R.id.tv_average_time).setVisibility(View.GONE);

            String sendtime = item.send_info_json;
            if (!TextUtils.isEmpty(sendtime)) {
                // Parses and then re-formats with the same pattern, so a longer stored time string
                // is cut to minute precision before it is shown.
                sendtime = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(sendtime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            }
            String question = "";
            // The question count comes from group_id; both an empty value and the literal text
            // "null" hide the tip.
            if (!TextUtils.isEmpty(item.getGroup_id()) && !item.getGroup_id().equals("null")) {
                question = formatQuestionCount(item.getGroup_id());
                tv_contenttip.setVisibility(View.VISIBLE);
                tv_contenttip.setText(question);
            } else {
                tv_contenttip.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sendtime)) {
                tv_sendTime.setVisibility(View.VISIBLE);
                tv_sendTime.setText("作业有效期：" + sendtime);
            } else {
                tv_sendTime.setVisibility(View.GONE);
            }
        } else {
            // Other types never show the question tip or the validity line from this branch,
            // although the endTime extension below may still show it.
            ViewHolder.get(view, R.id.tv_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(view, R.id.tv_average_time).setVisibility(View.GONE);
            tv_contenttip.setVisibility(View.GONE);
            tv_sendTime.setVisibility(View.GONE);
        }

        // Time line; for students it is prefixed with the sender's name, as set up in
        // formatSenderTime.
        tv_time.setText(formatSenderTime(item));
        int img = SubjectHelper.getColor(item.getSubject());
        // Only a positive drawable id from the subject lookup is applied to the header image.
        if (img > 0) {
            tv_header.setImageResource(img);
        }

        String content = item.getText();
        if (!StringUtil.isEmpty(content)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        /**扩展字段中含有结束时间*/
        try {
            // The endTime in the extension map takes priority over the validity text set above; if
            // the map exists but has no endTime, the line is hidden, and if the map is null the
            // earlier choice stays.
            Map<String, String> extensionList = item.getExtensionList();
            if (extensionList != null) {
                String endTime = extensionList.get("endTime");//扩展字段返回的值可能带有引号
                if (!TextUtils.isEmpty(endTime)) {
                    // A quoted value has its first and last characters removed before it is parsed
                    // as epoch milliseconds for DateUtil.
                    if (endTime.startsWith("\"")) {
                        endTime = endTime.substring(1, endTime.length() - 1);
                    }
                    tv_sendTime.setVisibility(View.VISIBLE);
                    tv_sendTime.setText("作业有效期：" + DateUtil.getCurDateOther(Long.parseLong(endTime)));
                } else {
                    tv_sendTime.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // A parse error in endTime is logged here instead of breaking the row bind.
            e.printStackTrace();
            LogUtil.e(" HWHistoryAdapter--get endTime error!");
        }

        // Attachments are split into pictures, audio and anything else; only the first two get
        // grids, and "anything else" only drives the from-PC tip.
        List<AttachDescription> list = item.getAttach_list();

        if (list != null && list.size() > 0) {
            final List<AttachDescription> pics = new ArrayList<>();
            final List<AttachDescription> audios = new ArrayList<>();
            boolean hasAttchment = false;
            for (AttachDescription attach : list) {
                if (attach.isPic()) {
                    pics.add(attach);
                } else if (attach.isAudio()) {
                    audios.add(attach);
                } else {
                    hasAttchment = true;
                }
                // Once any attachment is neither a picture nor audio, hasAttchment stays true, so
                // the tip ends up visible; otherwise it ends up hidden.
                if (hasAttchment || (!pics.isEmpty() && hasAttchment) || (!audios.isEmpty() && hasAttchment) || (!pics.isEmpty() && !audios.isEmpty() && hasAttchment)) {
                    tv_fromPc.setVisibility(View.VISIBLE);
                } else {
                    tv_fromPc.setVisibility(View.GONE);
                }
            }

            if (pics.size() > 0) {
                gv_catlist.setVisibility(View.VISIBLE);
                NoticeAttachAdapter adapter = new NoticeAttachAdapter(mContext, pics);
                adapter.setOnInViewClickListener(R.id.iv_send_notice_img, new OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View view, View v, Integer position, Object bean) {
                        // The clicked view carries the whole picture list as its tag, so the
                        // listener receives every picture of this item, not just the one that was
                        // tapped.
                        view.setTag(pics);
                        HWHistoryAdapter.this.listener.onAttachClick(view, v, position, bean);
                    }
                });
                gv_catlist.setAdapter(adapter);
            } else {
                gv_catlist.setVisibility(View.GONE);
            }

            if (audios.size() > 0) {
                gv_catlist_voice.setVisibility(View.VISIBLE);
                VoiceAttachmentAdapter audioAdapter = new VoiceAttachmentAdapter(mContext, audios);
                audioAdapter.setOnInViewClickListener(R.id.ll_voice_layout, new OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View view, View v, Integer position, Object bean) {
                        // Audio clicks are passed through without a tag.
                        listener.onAttachClick(view, v, position, bean);
                    }
                });
                gv_catlist_voice.setAdapter(audioAdapter);
            } else {
                gv_catlist_voice.setVisibility(View.GONE);
            }
        } else {
            gv_catlist.setVisibility(View.GONE);
            gv_catlist_voice.setVisibility(View.GONE);
            tv_fromPc.setVisibility(View.GONE);
        }

        // Teacher view: the status line always shows the submitted/total span.
        if (teacher) {
            tv_statistics.setText(buildSubmitSpan(item));
            btn_reply.setText(R.string.hw_goto_correct);
            // When everyone has submitted (submit_num >= total_num), the accept button is hidden
            // and the average time is shown in its place.
            if (item.submit_num >= item.total_num) {
                btn_accept.setVisibility(View.GONE);
                tv_average_time.setVisibility(View.VISIBLE);
                tv_average_time.setText(buildAverageTimeSpan(item));
            } else {
                tv_average_time.setVisibility(View.GONE);
                btn_accept.setVisibility(View.VISIBLE);
            }
        } else {
            CharSequence status = "";
            // Student view: types 16 and 18 use their own expiry fields, which are the same ones
            // isExpired reads.
            if ((item.getMessage_type() == 16 || item.getMessage_type() == 18)) {
                if (item.getMessage_type() == 18) {
                    // For type 18, is_submit 0 shows the submit count, 1 shows the time used, and
                    // 2 shows expired; any other value leaves the status empty.
                    switch (item.is_submit) {
                        case 0:
                            status = formatSubmitCount(item);
                            break;
                        case 1:
                            status = status + formatCostTime(item.cost_time);
                            break;
                        case 2:
                            status = status + " 已过期";
                            break;
                        default:
                    }
                } else if (item.getMessage_type() == 16) {
                    // For type 16, is_correct 0 counts as expired; any other value shows the
                    // submit count.
                    if (item.is_correct == 0) {
                        status = status + " 已过期";
                    } else {
                        status = formatSubmitCount(item);
                    }
                }
            } else {
                // For other types, an unsubmitted item shows the coloured count span and a
                // submitted one shows the teacher's review status.
                if (item.is_submit == 0) {
                    status = buildSubmitSpan(item);
                } else {
                    status = buildStatusText(item);
                }
            }
            tv_statistics.setText(status);
        }//end else

        if (teacher) {
            // A corrected item switches the button to "watch" and keeps it enabled.
            if (item.getIs_correct() == 1) {
                btn_reply.setText(R.string.hw_goto_watch);
                btn_reply.setEnabled(true);
            } else {
                btn_reply.setText(R.string.hw_goto_correct);
                // Correction is disabled while nobody has submitted.
                if (item.getSubmit_num() == 0) {
                    btn_reply.setEnabled(false);
                } else {
                    btn_reply.setEnabled(true);
                }
                // Accept is enabled only while the submitted count differs from the total.
                if (item.getSubmit_num() != item.getTotal_num()) {
                    btn_accept.setEnabled(true);
                } else {
                    btn_accept.setEnabled(false);
                }
            }
        } else {

            // Students see "check" for submitted work and "post" otherwise.
            btn_reply.setText(item.isSubmit() ? R.string.hw_check : R.string.hw_post);

        }

        // Handlers are set again on every bind so that they capture this position's item and not
        // the item a recycled view showed before.
        btn_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentSelected(item);
                }
            }
        });

        btn_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentOpen(item);
                }
            }
        });

        // Tapping the content area does the same as the reply button.
        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentOpen(item);
                }
            }
        });

        // The badge is set last, after all the text and buttons.
        setStatusIcon(view, item);

        return view;
    }

    /**
     * Students get a submitted or unsubmitted badge, replaced by the expired badge when isExpired
     * is true; teachers get a marked or unmarked badge. The badge is always made visible.
     */
    private void setStatusIcon(View view, HWContent item) {
        TextView tv_new_pop = (TextView) ViewHolder.get(view, R.id.tv_new_pop);
        int resId;
        if (!teacher) {
            if (item.isSubmit()) {
                if (!isExpired(item)) {
                    resId = R.drawable.submit_yes;
                    tv_new_pop.setBackgroundResource(resId);
                } else {
                    tv_new_pop.setBackgroundResource(R.drawable.zy_expired);
                }
            } else {
                if (!isExpired(item)) {
                    resId = R.drawable.submit_no;
                    tv_new_pop.setBackgroundResource(resId);
                } else {
                    tv_new_pop.setBackgroundResource(R.drawable.zy_expired);
                }
            }
        } else {
            resId = item.isMarked() ? R.drawable.mark_yes : R.drawable.mark_no;
            tv_new_pop.setBackgroundResource(resId);
        }
        tv_new_pop.setVisibility(View.VISIBLE);
    }

    /**
     * Only types 16 and 18 can expire: 16 when is_correct is 0, and 18 when is_submit is 2. Every
     * other type reports false.
     */
    private boolean isExpired(HWContent item) {
        int messageType = item.getMessage_type();
        switch (messageType) {
            case 16:
                return item.is_correct == 0;
            case 18:
                return 2 == item.is_submit;
            default:
        }
        return false;
    }

    /**
     * Span offsets follow the text lengths; for 3 of 20 the text is "已提交:3/20", with [0,4) black,
     * [4,5) blue-ish for the submitted count, and [5,8) black.
     */
    private SpannableString buildSubmitSpan(HWContent item) {
        String prefix = "已提交:";
        int colorLength = prefix.length();
        String numStr = StringUtil.getNotNullStr(item.getSubmit_num());
        int colorLength2 = colorLength + numStr.length();
        String totalStr = "/" + StringUtil.getNotNullStr(item.getTotal_num());
        int colorLength3 = colorLength2 + totalStr.length();
        SpannableString spanString = new SpannableString(prefix + numStr + totalStr);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#48a0dc")), colorLength, colorLength2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), colorLength2, colorLength3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Builds "平均用时:N分钟" with only the number in blue; for 12 this gives [0,5) black, [5,7) blue
     * and [7,9) black. If building fails, null is returned.
     */
    private SpannableString buildAverageTimeSpan(HWContent item) {
        SpannableString spanString = null;
        try {
            String prefix = "平均用时:";
            int colorLength = prefix.length();
            // A zero cost time is displayed as 60.
            String timeStr = item.getCost_time() == 0 ? "60" : Integer.toString(item.getCost_time());
            int colorLength2 = colorLength + timeStr.length();
            String spanStr = prefix + timeStr + "分钟";
            spanString = new SpannableString(spanStr);
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.BLUE), colorLength, colorLength2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), colorLength2, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanString;
    }

    /**
     * Re-formats create_at to minute precision; any exception leaves whatever had been built,
     * which may be an empty string.
     */
    private String formatSenderTime(HWContent item) {
        String date = "";
        try {
            Date createdAt = StringUtil.getDateFromStr(item.create_at, "yyyy-MM-dd HH:mm");
            date = StringUtil.getDateStrFromDate(createdAt, "yyyy-MM-dd HH:mm");
            // Only students see the sender's real name, and only when the lookup returns a
            // non-empty one.
            if (!teacher) {
                String realname = userDao.getRealNameById(mContext, item.getSender_id());
                if (!StringUtil.isEmpty(realname)) {
                    date = realname + " " + date;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Builds a plain string: the review line, then an excellence note for type 9 when messageTheme
     * marks it, then the submit count.
     */
    private String buildStatusText(HWContent item) {
        String status = "";
        if (item.isMarked()) {
            status += "老师已批阅\n";
        } else {
            status += "老师未批阅\n";
        }
        if (item.getMessage_type() == 9 && item.messageTheme != null &&
                StringUtil.parseInt(item.messageTheme.is_excellent) == 1) {
            status += "已评优  ";
        }
        // String concatenation copies only the characters of the span, so its colours are not
        // carried into this text.
        status += buildSubmitSpan(item);
        return status;
    }

    private SpannableString buildReactionSpan(HWContent item) {
        if (item.messageTheme != null) {
            int redFlower = item.messageTheme.is_red_flower;
            int likeCount = item.messageTheme.likeList == null ? 0 : item.messageTheme.likeList.size();
            if (redFlower == 1 || likeCount > 0) {
                String status = "";
                String prefix = "已收获";
                status += prefix;
                int colorLength1 = status.length();

                int colorLength2 = 0;
                if (redFlower == 1) {
                    status += "1";
                    colorLength2 = status.length();
                    status += "朵红花,";
                }
                int colorLength3 = status.length();

                int colorLength4 = 0;
                if (likeCount > 0) {
                    status += likeCount;
                    colorLength4 = status.length();
                    status += "个赞";
                }

                SpannableString spanString = new SpannableString(status);
                spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colorLength1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (colorLength2 > 0) {
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), colorLength1, colorLength2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(Color.BLACK), colorLength2, colorLength3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (colorLength4 > 0) {
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), colorLength3, colorLength4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), colorLength4, status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spanString;
            }
        }
        return null;
    }
}
