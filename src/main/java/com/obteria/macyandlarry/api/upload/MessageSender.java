/*
 * Sends single messages, forwards messages to a friend or a group, and uploads files for them.
 * sendMessage picks the path. When both image fields are set, it uploads the thumbnail, then the
 * source image, then calls sendMessageToApi. Otherwise, when an audio path is set, it uploads that
 * file first; if neither is set, it sends directly. Each upload replaces a message field's local
 * file path with the server path, with "/uxin" removed, before the next step, so the final request
 * carries server paths. Uploads run through uploadFiles to UserSessionManager, while
 * uploadFileRequest builds a multipart request itself.
 */
package com.obteria.macyandlarry.api.upload;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.parser.MessageParser;
import com.obteria.macyandlarry.business.session.UserSessionManager;
import com.obteria.macyandlarry.entity.Message;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender extends ApiHelper {

    /**
     * Stripped from every upload URL before the URL is stored on the message.
     */
    protected final static CharSequence pathPrefix = "/uxin";

    /**
     * 记录上次上传成功的音频文件路径
     */
    public static String lastUploadedPath = "";

    /**
     * 发送消息
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     */
    public static void sendMessage(final Context context, final Message message,
                                   final Response.Listener<Message> listener,
                                   final Response.ErrorListener errorListener) {
        // The image path wins when both image fields are non-empty, so a message with images and
        // audio uploads only the images and passes audio_path on unchanged.
        if (!TextUtils.isEmpty(message.source_image_url) && !TextUtils.isEmpty(message.thumb_image_url)) {
            uploadThumbThenSend(context, message, listener, errorListener);
        } else if (!TextUtils.isEmpty(message.audio_path)) {
            uploadAudioThenSend(context, message, listener, errorListener);
        } else {
            sendMessageToApi(context, message, listener, errorListener);
        }
    }

    /**
     * 上传文件
     *
     * @param context
     * @param params
     * @param file
     * @param listener
     * @param errorListener
     */
    public static void uploadFiles(Context context, Map<String, String> params,
                                   Map<String, File> file,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        // Single entry point used by every upload in this class and by MessageApi.uploadPicture.
        uploadFilesViaUploader(context, params, file, listener, errorListener);
    }

    /**
     * Builds and queues one multipart upload to the upload URL with LOW priority. Nothing is
     * queued if any file fails the check, because the VolleyError is thrown first.
     */
    public static void uploadFileRequest(Map<String, String> params, Map<String, File> file, String uploadToken, String userId, String upload_type,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) throws VolleyError {
        UploadRequest request = new UploadRequest(getUploadResourceUrl(R.string.url_upload), listener, errorListener) {
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.LOW;
            }
        };

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addMultipartParam(entry.getKey(), entry.getValue());
            }
        }

        if (file != null) {
            for (Map.Entry<String, File> entry : file.entrySet()) {
                File value = entry.getValue();
                // A null, missing or zero-length file aborts the whole call with a VolleyError
                // thrown to the caller, not sent to errorListener.
                if (value == null || !value.exists() || value.length() <= 0) {
                    throw new VolleyError("音频文件不存在");
                }
                // Each file is added under the part name "picture" whatever its map key, and the
                // token, user id and upload type are added once per file entry.
                request.addFile("picture", value);
                request.addMultipartParam("u_upload_token", uploadToken);
                request.addMultipartParam("user_id", userId);
                request.addMultipartParam("upload_type", upload_type);
            }
        }
        RequestManager.doRequest(request);
    }

    public static void sendMessageToApi(final Context context, final Message message,
                                        Response.Listener<Message> listener,
                                        Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiResourceUrl(R.string.url_send_message));
        addCommonParams(api);
        api.addParams("receiver_id", message.receiver_id);
        api.addParams("receiver_type", message.receiver_type);
        api.addParams("message_type", message.message_type);
        // When the message has a detail object, that object is sent as JSON text in place of
        // content.
        api.addParams("text", (message.getDetail() != null) ? GsonUtil.toJson(message.getDetail()) : message.content);
        // If uploadAudioThenSend ran first, audio_path holds the server path by this point.
        if (!TextUtils.isEmpty(message.audio_path)) {
            api.addParams("audio", message.audio_path);
        }
        try {
            if (!TextUtils.isEmpty(message.source_image_url) && !TextUtils.isEmpty(message.thumb_image_url)) {
                // Both image URLs go together as one JSON object string under "picture", e.g.
                // {"source_image_url":"…","thumb_image_url":"…"}.
                JSONObject pic = new JSONObject();
                pic.put("source_image_url", message.source_image_url);
                pic.put("thumb_image_url", message.thumb_image_url);
                api.addParams("picture", pic.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.doRequest(new VCRequest<Message>(context, api,
                listener, errorListener, new MessageParser()), context);
    }

    /**
     * 图片语音上传
     *
     * @param context
     * @param params
     * @param file
     * @param listener
     * @param errorListener
     */
    public static void uploadFilesViaUploader(final Context context, Map<String, String> params, Map<String, File> file, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // A new UserSessionManager is created for every upload, and params and files pass through
        // unchanged.
        new UserSessionManager(context).uploadFile(context, params, file, listener, errorListener);
    }

    /**
     * 转发消息给好友
     *
     * @param message
     * @param listener
     * @param errorListener
     */
    public static void forwardToFriend(final Context context, Message message,
                                       final Response.Listener<Message> listener, final Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_forward_message_to_friend));
        api.addParams("user_name", getCurrentRegisterName());
        // Forward requests identify the device by register name, a fixed device_type, the device
        // id and the current timestamp; the friend is taken from the message's receiver_id.
        api.addParams("device_type", "2");
        api.addParams("device_identifier", getDeviceId());
        api.addParams("time", getTimestamp() + "");
        api.addParams("friend_id", message.receiver_id);
        api.addParams("message_id", message.message_id);
        api.addParams("message_source", message.message_source);

        RequestManager.doRequest(new VCRequest<Message>(context, api,
                listener, errorListener, new MessageParser()), context);
    }

    /**
     * 转发消息到群组
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     */
    public static void forwardToGroup(final Context context, Message message, final Response.Listener<Message> listener, final Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiHelper.getApiResourceUrl(R.string.url_forward_message_to_group));

        api.addParams("user_name", getCurrentRegisterName());
        api.addParams("device_type", "2");
        api.addParams("device_identifier", getDeviceId());
        api.addParams("time", getTimestamp() + "");
        // Same as forwardToFriend except that the target is the message's group_id.
        api.addParams("group_id", message.group_id);
        api.addParams("message_id", message.message_id);
        api.addParams("message_source", message.message_source);

        RequestManager.doRequest(new VCRequest<Message>(context, api,
                listener, errorListener, new MessageParser()), context);
    }

    /**
     * 语音消息文件上传
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     */
    private static void uploadAudioThenSend(final Context context, final Message message,
                                            final Response.Listener<Message> listener,
                                            final Response.ErrorListener errorListener) {
        try {
            Response.Listener<String> uploadListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String url) {
                    // The local path is replaced by the server path before sending, so
                    // sendMessageToApi posts the uploaded location.
                    message.audio_path = url.replace(pathPrefix, "");
                    //将音频路径存储
                    lastUploadedPath = message.audio_path;

                    sendMessageToApi(context, message, listener, errorListener);
                }
            };
            Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(volleyError);
                    }
                }
            };
            // The local file is checked before any request. A missing or empty file throws, and
            // the catch below turns that into an errorListener call.
            File file = new File(message.audio_path);
            if (!file.exists() || file.length() <= 0) {
                throw new VolleyError("音频文件不存在");
            }
            Map<String, File> files = new ArrayMap<String, File>();
            files.put("picture", file);
            uploadFiles(context, null, files, uploadListener, uploadErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                // Only the exception message is kept in the new VolleyError; with a null
                // errorListener the failure is just logged.
                errorListener.onErrorResponse(new VolleyError(e.getMessage()));
            }
        }
    }

    /**
     * 缩略图上传后，再发源文件
     *
     * @param context
     * @param message
     * @param listener
     * @param errorListener
     */
    private static void uploadThumbThenSend(final Context context, final Message message,
                                            final Response.Listener<Message> listener,
                                            final Response.ErrorListener errorListener) {
        try {
            // Success continues the chain: the thumbnail path is replaced, then the source image
            // is uploaded, and the message is sent only after that second upload.
            Response.Listener<String> uploadListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String url) {
                    message.thumb_image_url = url.replace(pathPrefix, "");
                    uploadSourceThenSend(context, message, listener, errorListener);
                }
            };
            Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(volleyError);
                    }
                }
            };
            // thumb_image_url still holds a local file path here; it becomes a server path only in
            // the callback above.
            File file = new File(message.thumb_image_url);
            if (!file.exists() || file.length() <= 0) {
                throw new VolleyError("图片不存在");
            }
            Map<String, File> files = new ArrayMap<String, File>();
            files.put("picture", file);
            uploadFiles(context, null, files, uploadListener, uploadErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e.getMessage()));
            }
        }
    }

    private static void uploadSourceThenSend(final Context context, final Message message,
                                             final Response.Listener<Message> listener,
                                             final Response.ErrorListener errorListener) {
        try {
            Response.Listener<String> uploadListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String url) {
                    // Both image fields now hold server paths, so sendMessageToApi adds them as
                    // the picture JSON.
                    message.source_image_url = url.replace(pathPrefix, "");
                    sendMessageToApi(context, message, listener, errorListener);
                }
            };
            Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(volleyError);
                    }
                }
            };

            File file = new File(message.source_image_url);
            if (!file.exists() || file.length() <= 0) {
                throw new VolleyError("图片不存在");
            }
            Map<String, File> files = new ArrayMap<String, File>();
            files.put("picture", file);
            uploadFiles(context, null, files, uploadListener, uploadErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e.getMessage()));
            }
        }
    }
}
