/*
 * Sends messages to chosen users, reports read and receipt status, and fetches message templates
 * and per-message read statistics. Each public method builds a VcomApi with a URL and form
 * parameters, wraps it in a VCRequest with a parser for the response, and hands it to
 * RequestManager, so results come back only through the supplied listeners. A message with
 * attachments first uploads each attachment file through MessageSender.uploadFiles and rewrites
 * the attachment entries with the returned server paths. A Handler counts those uploads as they
 * finish, and the final send through sendToUsers happens only when that count reaches zero.
 */
package com.obteria.macyandlarry.api.upload;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.MessageStaticParser;
import com.obteria.macyandlarry.parser.MessageParser;
import com.obteria.macyandlarry.api.parser.TemplateContentParser;
import com.obteria.macyandlarry.api.parser.TemplateGroupParser;
import com.obteria.macyandlarry.parser.CodeMessageParser;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MessageApi extends ApiHelper {
    /**
     * Posted once per finished attachment; for an image entry that is only after both its
     * thumbnail and its source upload have succeeded.
     */
    public static final int WHAT_ATTACH_UPLOADED = 1;//通过Handler通知已上传完成的信息
    /**
     * Carries the attachment total as an Integer in obj and is queued before any upload starts, so
     * the counter is set before the first decrement.
     */
    public static final int WHAT_ATTACH_COUNT = 2;

    /**
     * Removed from every URL an upload returns before the URL is stored, e.g. "/uxin/a/b.jpg"
     * becomes "/a/b.jpg".
     */
    protected final static CharSequence pathPrefix = "/uxin";


    /**
     * 发送消息
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    @SuppressWarnings("unchecked")
    public static void sendToUsers(final Context context, boolean isOptSms, final Message message,
                                   final Response.Listener<Message> listener,
                                   final Response.ErrorListener errorListener,
                                   LocalProcessor<Message> localProccessor) {
        // Default endpoint. It is replaced below by the individuation SMS endpoint only when the
        // current user's saved flag is on and the caller did not pass isOptSms.
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_send_for_unxin));

        // The preference key is the current user id followed by "individuation_sms", so each user
        // on the device has a separate flag; a missing key reads as false and keeps the default
        // endpoint.
        if (PreferencesUtils.getBoolean(context, ApiHelper.getCurrentUser().getUserId() + "individuation_sms", false) && !isOptSms) {
            api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_send_individuation_sms));
        }

        // The 25 000 ms timeout applies to whichever of the two endpoints was chosen.
        api.time_out = 25 * 1000;
        api.addParams("sender_id", ApiHelper.getCurrentUserId());
        api.addParams("school_id", getCurrentSchoolId());
        // Receivers are given only as user ids built from the message's selection; the group list
        // is sent empty and receiver_type is fixed to "1".
        api.addParams("receiver_user_ids", message.getSelect_info().buildUserIds());
        api.addParams("receiver_group_ids", "");
        api.addParams("receiver_type", "1");
        api.addParams("message_type", message.message_type);
        api.addParams("text", message.content);

        VCRequest<Message> request = new VCRequest<Message>(context, api,
                listener, errorListener, new MessageParser());
        // The local processor is set before the request is queued, so it is in place when
        // RequestManager runs the request.
        request.setLocalProccessor(localProccessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 已读回执
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     */
    public static void postReceiptStatus(final Context context, Message message,
                                         final Response.Listener<CodeMessage> listener,
                                         final Response.ErrorListener errorListener,
                                         LocalProcessor<CodeMessage> localProccessor) {
        // For a received message is_receive is always "1", while is_read and is_sign come from the
        // message. postReadReceipt differs: it fixes is_sign to "1" and derives is_receive.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_post_static));
        api.addParams("reciver_id", message.receiver_id);
        api.addParams("message_id", message.message_id);
        api.addParams("message_source", message.message_source);
        api.addParams("is_read", message.is_read + "");
        api.addParams("is_receive", "1");
        api.addParams("is_sign", message.getIs_sign());

        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(
                context, api, listener, errorListener, new CodeMessageParser());
        request.setLocalProccessor(localProccessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 获取模板类型
     * 格式："data":[{"course_category_id":"2","course_category_name":"物理"}]
     *
     * @param context
     * @param listener
     * @param errorListener
     */
    public static void getTemplateTypes(final Context context,
                                        final Response.Listener<List<TemplateGroup>> listener,
                                        final Response.ErrorListener errorListener) {
        // No parameters are added; TemplateGroupParser turns the response into the list handed to
        // listener.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_message_tpltype));
        RequestManager.doRequest(new VCRequest<List<TemplateGroup>>(context, api,
                listener, errorListener, new TemplateGroupParser()), context);
    }

    /**
     * 根据模板类型Id来获取模板内容
     *
     * @param context
     * @param typeId        模板类型id: 2
     * @param listener
     * @param errorListener
     */
    public static void getTemplatesById(final Context context, String typeId,
                                        final Response.Listener<List<TemplateContent>> listener,
                                        final Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_get_message_tpl_by_id));
        // typeId is sent as-is under type_id, with no check for null or empty.
        api.addParams("type_id", typeId);

        RequestManager.doRequest(new VCRequest<List<TemplateContent>>(
                context, api, listener, errorListener, new TemplateContentParser()), context);
    }

    /**
     * 消息统计请求
     * 统计用户阅读/签收情况(这里的iMessageId就是message_id)
     *
     * @param context
     * @param iMessageId    在MessageParser解析里面的message_id
     * @param MessageSource 同上message_source
     * @param listener
     * @param errorListener
     */
    public static void getMessageStatistics(final Context context,
                                            String iMessageId, String MessageSource,
                                            final Response.Listener<List<MessageStaticBean>> listener,
                                            final Response.ErrorListener errorListener) {
        // Only the two identifiers are sent; MessageStaticParser turns the response into the list
        // passed to listener.
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_msg_static));
        api.addParams("message_id", iMessageId);
        api.addParams("message_source", MessageSource);

        RequestManager.doRequest(new VCRequest<List<MessageStaticBean>>(
                context, api, listener, errorListener, new MessageStaticParser()), context);
    }

    /**
     * 发送带有附件cell的消息(多次请求:附件上传,完成API请求)
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    public static void sendWithAttachments(final Context context, boolean isOptSms, final Message message,
                                           final Response.Listener<Message> listener,
                                           final Response.ErrorListener errorListener,
                                           LocalProcessor<Message> localProccessor) {
        // The callbacks below edit this list in place, and the handler sets it back on the message
        // before the final send.
        final List<AttachDescription> attachList = message.getAttach_list();
        // With a null or empty list nothing is uploaded and the message goes straight to
        // sendToUsers.
        if (attachList != null && attachList.size() > 0) {
            final int count = attachList.size();
            // 先发送附件
            Handler handler = createAttachHandler(context, isOptSms, message, attachList, listener, errorListener, localProccessor);
            // The count message is queued before any upload starts, so the counter is set before
            // any completion can decrement it. For example, with 3 attachments the counter goes 3,
            // 2, 1, 0 and the send fires on the third completion.
            android.os.Message whatCount = android.os.Message.obtain(handler, WHAT_ATTACH_COUNT, count);
            handler.sendMessage(whatCount);

            for (int i = 0; i < count; i++) {
                // position is captured so that each callback writes back to the slot its entry
                // came from.
                final int position = i;
                final AttachDescription description = attachList.get(position);
                // Entries of type "1001" take a two-step upload, thumbnail first and then the
                // source image from its callback; every other type uploads a single file from
                // source_url.
                if ("1001".equals(description.type)) {
                    String thumUrl = description.getThumbImgUrl();
                    Response.ErrorListener thumbErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtil.d("上传缩略图失败");
                            // A failed upload goes to the caller's errorListener and never posts
                            // WHAT_ATTACH_UPLOADED, so the counter stays above zero and the
                            // message is not sent.
                            errorListener.onErrorResponse(volleyError);
                        }
                    };
                    // 缩略图
                    uploadPicture(context, thumUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String url) {
                            LogUtil.d("上传缩略图成功：url=" + url);
                            // The local thumbnail path is overwritten by the server path with the
                            // prefix stripped.
                            description.setThumbImgUrl(url.replace(pathPrefix, ""));
                            // After the thumbnail upload the entry stays at its original index.
                            // The source-image step below reinserts it at that same index.
                            attachList.set(position, description);

                            Response.Listener<String> sourceImgUplodListener = new Response.Listener<String>() {
                                @Override
                                public void onResponse(String url) {
                                    LogUtil.d("上传原图成功：url=" + url);
                                    // The entry is complete only after this second upload, so the
                                    // single completion for an image is posted here and not after
                                    // the thumbnail.
                                    description.setSourseImgUrl(url.replace(pathPrefix, ""));
                                    attachList.remove(description);
                                    attachList.add(position, description);
                                    handler.sendEmptyMessage(WHAT_ATTACH_UPLOADED);

                                }
                            };
                            Response.ErrorListener sourceImgUplodErrorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    LogUtil.d("上传原图失败");
                                    errorListener.onErrorResponse(volleyError);
                                }
                            };
                            // 上传原图
                            uploadPicture(context, description.getSourseImgUrl(), sourceImgUplodListener, sourceImgUplodErrorListener);
                        }
                    }, thumbErrorListener);
                } else {
                    Response.ErrorListener audioUploadErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtil.d("上传音频失败");
                            errorListener.onErrorResponse(volleyError);
                        }
                    };
                    Response.Listener<String> audioUploadListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String url) {
                            LogUtil.d("上传音频成功：url=" + url);
                            // source_url held the local file path until now; from here on it holds
                            // the server path.
                            description.source_url = url.replace(pathPrefix, "");
                            attachList.remove(description);
                            attachList.add(position, description);
                            // One completion is posted for each non-image entry.
                            handler.sendEmptyMessage(WHAT_ATTACH_UPLOADED);
                        }
                    };
                    // 音频
                    uploadPicture(context, description.source_url, audioUploadListener, audioUploadErrorListener);
                }
            }
        } else {
            sendToUsers(context, isOptSms, message, listener, errorListener, localProccessor);
        }
    }

    /**
     * 上传
     *
     * @param context
     * @param localPath     本地路径
     * @param listener
     * @param errorListener
     */
    private static void uploadPicture(final Context context, String localPath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Builds a one-entry file map keyed "picture" and passes it to MessageSender.uploadFiles
        // with no extra params; the uploaded URL string arrives through listener.
        try {
            File file = new File(localPath);
            Map<String, File> files = new ArrayMap<String, File>();
            files.put("picture", file);
            MessageSender.uploadFiles(context, null, files, listener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * 消息已读回执
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     * @param localProccessor
     */
    public static void postReadReceipt(Context context, Message message, Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener, LocalProcessor<CodeMessage> localProccessor) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_post_static));
        api.addParams("reciver_id", message.receiver_id);
        api.addParams("message_id", message.message_id);
        api.addParams("message_source", message.message_source);
        api.addParams("is_read", message.is_read + "");
        // is_receive is the inverse of is_come: it is "0" when is_come's text form is "1" and "1"
        // otherwise, e.g. is_come 1 gives "0" and is_come 0 gives "1".
        api.addParams("is_receive", "1".equals(String.valueOf(message.is_come)) ? "0" : "1");
        api.addParams("is_sign", "1");

        VCRequest<CodeMessage> request = new VCRequest<CodeMessage>(
                context, api, listener, errorListener, new CodeMessageParser());
        request.setLocalProccessor(localProccessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * Returns the Handler that gathers upload completions for one sendWithAttachments call and
     * then performs the final send. The captured list and message are the same objects the upload
     * callbacks modify.
     */
    private static Handler createAttachHandler(final Context context, final boolean isOptSms,
                                               final Message message, final List<AttachDescription> attachList,
                                               final Response.Listener<Message> listener,
                                               final Response.ErrorListener errorListener,
                                               final LocalProcessor<Message> localProccessor) {
        return new Handler() {

            // Count of attachments still outstanding. It is set by WHAT_ATTACH_COUNT, decremented
            // by each WHAT_ATTACH_UPLOADED, and touched only on the handler's thread.
            private int pendingAttachCount;

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case WHAT_ATTACH_COUNT:
                        // obj was autoboxed from the int count in sendWithAttachments, so this
                        // cast unboxes an Integer.
                        pendingAttachCount = (int) msg.obj;
                        LogUtil.d("开始上传附件，附件数量:" + pendingAttachCount);
                        break;
                    case WHAT_ATTACH_UPLOADED:
                        --pendingAttachCount;
                        // Only an exact zero triggers the send; any completion after that drives
                        // the count negative and sends nothing more.
                        if (pendingAttachCount == 0) {
                            LogUtil.d("开始发送信息到api");
                            // By now the list's entries carry server paths instead of local paths.
                            message.setAttach_list(attachList);
                            sendToUsers(context, isOptSms, message, listener, errorListener, localProccessor);
                        }
                        break;
                }
            }
        };
    }

}
