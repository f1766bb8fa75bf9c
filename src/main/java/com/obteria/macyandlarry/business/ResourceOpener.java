/*
 * Looks up a resource by code through ResourceApi and opens it with the viewer matching its file
 * type. openResource stores the context, sends the request, and the response listener fills a
 * Message with format and URL, caches the description, then calls openMessageDetail. The context
 * must be castable to both BaseWebActivity and BaseActivity, since dialogs, the loading indicator
 * and the error listener are reached through those casts.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.api.resource.ResourceApi;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.RcodeReqEntity;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

public class ResourceOpener {

    /**
     * Set by openResource and read by the private helpers, so they work only after openResource
     * has run.
     */
    private Context context;

    private void openMessageDetail(Message message) {
        Message.Detail detail = message.getDetail();
        if (detail == null) {
            return;
        }

        try {
            String format = "";
            // The format is lowercased before matching; document and audio/video checks come first
            // and only those branches pass the content URL on, while an unmatched format shows a
            // toast.
            if (!TextUtils.isEmpty(detail.getFormat())) {
                format = detail.getFormat().toLowerCase();
            }

            if (FileOpenUtils.isDocumentExt(format)
                    || FileOpenUtils.isAudioVideoExt(format)) {
                FileOpenUtils.openMediaWithPrompt(context, detail.getContent_url());
            } else if (FileOpenUtils.isImageExt(format)) {
                FileOpenUtils.openGallery(context);
            } else if (FileOpenUtils.isGifExt(format)) {
                FileOpenUtils.openGifActivity(context);
            } else if (FileOpenUtils.isHtmlExt(format)) {
                FileOpenUtils.openRecommendDetail(context, message);
            } else {
                ((BaseActivity) context).showToast("暂不支持的格式");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * Runs before openMessageDetail in the listener, so the description is in the cache under
     * "resourses" when the viewer opens.
     */
    private void saveResourceDescription(ResDescription desc) {
        ((UxinApplication) context.getApplicationContext()).getCache().put("resourses", desc);
    }

    public void openResource(final Context context, RcodeReqEntity req) {
        this.context = context;
        if (req == null) {
            ((BaseWebActivity) context).showTipDialog(R.string.tip, context.getString(R.string.load_res_faiulre_tip), null);
            return;
        }

        final Message message = new Message();
        message.detail = new Message.Detail();

        Response.Listener<ResDescription> loadResListener = new Response.Listener<ResDescription>() {
            @Override
            public void onResponse(ResDescription resDescrption) {
                ((BaseWebActivity) context).hideLoadingDialog();
                if (resDescrption != null && resDescrption.hasContent()) {
                    // Only the first entry of res_list is used; the format comes from file_type,
                    // or is derived from the path when file_type is empty.
                    VcomResourse res = resDescrption.res_list.get(0);
                    String format = "";
                    if (!TextUtils.isEmpty(res.file_type)) {
                        format = res.file_type;
                    } else {
                        format = StringUtil.patternType(res.path);
                    }

                    message.detail.setFormat(format);
                    message.detail.setContent_url(res.path);

                    saveResourceDescription(resDescrption);
                    openMessageDetail(message);
                } else {
                    ((BaseWebActivity) context).showTipDialog(R.string.tip, context.getString(R.string.load_res_faiulre_tip), null);
                }
            }
        };

        User user = ProcessUtil.getUser(context);
        // rsType is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException here before any request is sent.
        ResourceApi.fetchResource(context, Integer.valueOf(req.rsType), req.rcode, user.getRegisterName(), loadResListener, ((BaseActivity) context).getErrorListener());
    }
}
