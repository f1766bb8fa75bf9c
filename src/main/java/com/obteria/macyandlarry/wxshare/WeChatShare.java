/*
 * Wraps the WeChat Open SDK for login and for sharing text, bitmaps, image files and web pages to
 * a chat or to Moments. getInstance must be called before any other method. It lazily creates the
 * shared IWXAPI, retries app-id registration until it succeeds, and stores the given Context in a
 * static field that later calls use for toasts and package checks. Each share method builds a
 * WXMediaMessage, tags the request with a type-prefixed timestamp transaction and picks the scene
 * from isTimeLine. Web page shares load the thumbnail on an RxJava io thread and send from the
 * main thread, so their return value only means the share was scheduled.
 */
package com.obteria.macyandlarry.wxshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.util.PictureUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeChatShare {
    /**
     * Created on the first getInstance call and shared by all callers; every send and installation
     * check goes through it.
     */
    private static IWXAPI wxApi;

    /**
     * Replaced on each getInstance call, so toasts and installation checks use the most recently
     * supplied Context.
     */
    private static Context context;
    /**
     * Stays false while registerApp fails, so the next getInstance call tries to register again.
     */
    private static boolean registered;
    private static final int THUMB_SIZE = 150;
    /**
     * The single instance handed out by getInstance; it has no instance fields, since all state is
     * static.
     */
    private static WeChatShare INSTANCE = new WeChatShare();

    public static WeChatShare getInstance(Context current) {

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(current, current.getString(R.string.weixin_appId), false);
        }

        if (!registered) {
            registered = registerApp(current);
        }

        context = current;

        return INSTANCE;
    }

    private String buildTransactionId(String type) {
        // Produces the type followed by the current time in milliseconds, e.g. "img" plus the
        // millisecond count; a null type gives the bare millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static boolean registerApp(Context current) {
        return wxApi.registerApp(current.getString(R.string.weixin_appId));
    }

    // 微信登录
    public void sendLoginRequest() {
        // Shows a toast and sends nothing when WeChat is missing. Otherwise it requests
        // snsapi_userinfo authorization with state "uxin_wx_login", and the authorization result
        // is not returned by this method.
        if (!isAppInstalled(context, "com.tencent.mm")) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "uxin_wx_login";
        wxApi.sendReq(req);
    }

    /**
     * Share text message to WeChat moment or WeChat Friends
     *
     * @param text        The text to be sent
     * @param isTimeLine: true - shared to WeChat Moments; false: shared to WeChat
     *                    Friends
     */
    public void shareText(String text, boolean isTimeLine) {
        try {
            // Null or empty text is ignored silently; otherwise the same text also fills the
            // message description.
            if (text == null || text.length() == 0) {
                return;
            }

            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            // WeChat 消息对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("text");
            req.message = msg;


            if (isTimeLine) {
                // 微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                // 分享到微信对话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            // The result of sendReq is only printed and exceptions are only logged, so callers get
            // no success signal from shareText.
            boolean sendstate = wxApi.sendReq(req);
            System.out.println("sendstate:" + sendstate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断手机是否安装某个应用
    public boolean isAppInstalled(Context context, String packageName) {

        // 判断是否有微信
        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() > 0) {
            // When the SDK reports WeChat installed with a positive supported API level, true is
            // returned without looking at packageName; packageName is searched for only otherwise.
            return true;
        } else {
            // Fallback path: collect the package names of all installed packages (flags 0) and
            // test membership, so a null list from PackageManager yields false.
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            List<PackageInfo> appinfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
            // 从pinfo中将包名字逐一取出，压入pName list中
            if (appinfos != null) {
                for (int i = 0; i < appinfos.size(); i++) {
                    String pn = appinfos.get(i).packageName;
                    pName.add(pn);
                }

            }
            return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        }
    }

    /**
     * Share bitmap to WeChat moment or WeChat Friends
     *
     * @param bitmap      The resource that will be sent
     * @param isTimeLine: true - shared to WeChat Moments; false: shared to WeChat
     *                    Friends
     */
    public boolean shareBitmap(Bitmap bitmap, boolean isTimeLine) {
        boolean success = false;

        try {
            // A null bitmap returns false before anything is built or sent.
            if (bitmap == null) {
                return success;
            }

            WXImageObject imgObj = new WXImageObject(bitmap);

            // WeChat 消息对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is forced to a square THUMB_SIZE edge whatever the source aspect
            // ratio.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                    THUMB_SIZE, true);

            int size = THUMB_SIZE;
            // Shrinks the edge by 20 px per pass until the thumbnail is at most 32 KB. At 4 bytes
            // per pixel, an edge of 150 gives 90000 bytes, 130 gives 67600, 110 gives 48400 and 90
            // gives 32400, where the loop stops.
            if (thumb.getByteCount() > 32 * 1024) {// 如果缩略图大于32K要重新压缩
                while (thumb.getByteCount() > 32 * 1024) {
                    size -= 20;
                    thumb = Bitmap.createScaledBitmap(bitmap, size, size, true);
                }
            }
            // The caller's bitmap is recycled here, so it must not be drawn or reused after
            // shareBitmap returns.
            bitmap.recycle();
            msg.thumbData = PictureUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("img");
            req.message = msg;

            if (isTimeLine) {
                // 微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                // 分享到微信对话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            wxApi.sendReq(req);

            // True means sendReq was reached without an exception; the boolean that sendReq
            // returns is not checked.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Share web page to WeChat moment or WeChat Friends
     *
     * @param title       Webpage title
     * @param description Webpage description
     * @param url         page address to open
     * @param thumbUrl    The address of the small image
     * @param isTimeLine  : true - shared to Friends Circle; false: shared to WeChat
     *                    Friends
     */
    public boolean shareWebpage(final String title, final String description,
                                final String url, final String thumbUrl, final boolean isTimeLine) {
        boolean success = false;

        try {
            // If WeChat is missing, a toast is shown and false is returned. Otherwise true is
            // returned as soon as the pipeline below is subscribed, before the thumbnail loads or
            // sendReq runs.
            if (!isAppInstalled(context, "com.tencent.mm")) {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT)
                        .show();
                return success;
            } else {
                success = true;

                // 在 io 线程获取缩略图，在主线程发起分享
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        Bitmap thumbBitmap = null;

                        try {
                            // A failed 100x100 thumbnail load is logged and null is emitted, so
                            // the share still goes out, just without thumbData.
                            thumbBitmap = PictureUtil.getHeaderBitmap(
                                    thumbUrl, 100, 100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        subscriber.onNext(thumbBitmap);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bitmap>() {
                            @Override
                            public void onCompleted() {
                            }

                            // Errors are ignored here; the caller has already received true and is
                            // not told.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                // Runs on the main thread because observeOn moved delivery there;
                                // the message is built and sent only after the io-thread load
                                // finishes.
                                WXWebpageObject webpageObj = new WXWebpageObject();
                                webpageObj.webpageUrl = url;
                                WXMediaMessage msg = new WXMediaMessage(webpageObj);
                                msg.title = title;
                                // A null or empty description is sent as an empty string.
                                msg.description = TextUtils.isEmpty(description) ? "" : description;

                                if (bitmap != null) {
                                    try {
                                        msg.thumbData = PictureUtil.bmpToByteArray(
                                                bitmap, true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                // 分享方式是朋友圈还是好友
                                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                                        : SendMessageToWX.Req.WXSceneSession;

                                wxApi.sendReq(req);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Share web page without description to WeChat moment or WeChat Friends
     *
     * @param title       Webpage title
     * @param url         page address to open
     * @param thumbUrl    The address of the small image
     * @param isTimeLine: true - shared to WeChat Moments; false: shared to WeChat
     *                    Friends
     */
    public boolean shareWebpageWithoutDesc(final String title,
                                           final String url, final String thumbUrl,
                                           final boolean isTimeLine) {
        boolean success = false;

        try {
            // Same flow as shareWebpage, except that the description is always sent empty.
            if (!isAppInstalled(context, "com.tencent.mm")) {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT)
                        .show();
                return success;
            } else {
                success = true;

                // 在 io 线程获取缩略图，在主线程发起分享
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        Bitmap thumbBitmap = null;

                        try {
                            thumbBitmap = PictureUtil.getHeaderBitmap(thumbUrl, 100, 100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        subscriber.onNext(thumbBitmap);
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bitmap>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                WXWebpageObject webpageObj = new WXWebpageObject();
                                webpageObj.webpageUrl = url;
                                WXMediaMessage msg = new WXMediaMessage(webpageObj);
                                msg.title = title;
                                msg.description = "";

                                if (bitmap != null) {
                                    try {
                                        msg.thumbData = PictureUtil.bmpToByteArray(bitmap, true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                // 分享方式是朋友圈还是好友
                                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                                        : SendMessageToWX.Req.WXSceneSession;

                                wxApi.sendReq(req);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Share image file to WeChat moment or WeChat Friends
     *
     * @param fileUri:   path to the pictures to be shared
     * @param isTimeLine: true - shared to WeChat Moments; false: shared to WeChat
     *                    Friends
     */
    @SuppressWarnings("deprecation")
    public boolean shareImageFile(String fileUri, boolean isTimeLine) {
        boolean success = false;

        try {
            // fileUri must name an existing file; a missing file returns false, and a null path
            // throws inside the try, which also ends in false.
            if (!new File(fileUri).exists()) {
                return success;
            }

            WXImageObject imgObj = new WXImageObject();

            // The image reaches WeChat by its file path; the decoded copy below is used only to
            // build the thumbnail.
            imgObj.setImagePath(fileUri);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;


            // If the file cannot be decoded, bmp is null and createScaledBitmap throws, which the
            // catch turns into a false return.
            Bitmap bmp = BitmapFactory.decodeFile(fileUri);
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                    THUMB_SIZE, true);
            int size = THUMB_SIZE;
            // Same 32 KB shrink loop as shareBitmap; here the decoded bitmap belongs to this
            // method, so recycling it afterwards affects no caller.
            if (thumb.getByteCount() > 32 * 1024) {// 如果缩略图大于32K要重新压缩
                while (thumb.getByteCount() > 32 * 1024) {
                    size -= 20;
                    thumb = Bitmap.createScaledBitmap(bmp, size, size, true);
                }
            }
            bmp.recycle();
            msg.thumbData = PictureUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("img");
            req.message = msg;

            if (isTimeLine) {
                // 微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                // 分享到微信对话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            wxApi.sendReq(req);

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
}
