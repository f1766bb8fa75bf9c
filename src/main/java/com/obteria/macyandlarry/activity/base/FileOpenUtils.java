package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.activity.RecommendDetail;
import com.obteria.macyandlarry.activity.messages.GalleryActivity;
import com.obteria.macyandlarry.activity.messages.GifActivity;
import com.obteria.macyandlarry.config.PathConfig;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.DownloadUtils;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.SimplePermissionUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.utils.ToastUtil;

import io.vov.vitamio.activity.NFullVideoPlayerActivity;
import io.vov.vitamio.activity.UVideoPlayerActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FileOpenUtils {
    /**
     * The storage permission request needs an Activity, so any other Context only gets a toast.
     * The download starts inside the grant callback, so nothing is fetched unless the permission
     * is granted.
     */
    public static void openFileWithPermission(final Context context, final String url) {
        if (context instanceof Activity) {
            SimplePermissionUtil.getInstance()
                    .requestStoragePermisstion((Activity) context, () -> downloadAndOpenNow(context, url));
        } else {
            ToastUtil.show("缺少上下文环境");
        }
    }

    /**
     * Delegates straight to downloadAndOpen and is the target of the permission callback in
     * openFileWithPermission.
     */
    private static void downloadAndOpenNow(Context context, String url) {
        downloadAndOpen(context, url);
    }

    /**
     * 根据网络地址下载文件并打开
     *
     * @param url 网络地址
     */
    public static void downloadAndOpen(final Context context, final String url) {
        String mContent = StringUtil.patternType(url);
        final boolean stream = isAudioVideoExt(mContent);

        // The cache check uses the GBK-decoded URL, while getFilePathByUrl and createFileByUrl get
        // the raw URL. Both must resolve to the same local file for a cached copy to be found.
        if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
            if (stream) {
                openUrl(context, "file://" + FileUtil.getFilePathByUrl(url));
            } else {
                // mContent, the extension and not a file name, is what openFile uses to look up
                // the MIME type.
                File file = FileUtil.createFileByUrl(url);
                openFile(context, file, mContent);
            }
        } else {
            // 创建下载对象
            final DownloadUtils downloader = DownloadUtils.getInstance();

            // The horizontal, determinate style lets onStart and onProcess show scaled progress.
            // Touches outside do not cancel the dialog, so only a real cancel (back key) reaches
            // the listener below.
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("资源链接");
            dialog.setMessage("下载中...");
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            // 注册用户取消事件
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if (arg0 != null) {
                        arg0.dismiss();
                    }
                    FileUtil.deleteFile(FileUtil.getFilePathByUrl(url));
                    downloader.cancle();
                }
            });
            // The dialog is shown before the download starts, so every callback that updates or
            // dismisses it finds it already on screen.
            dialog.show();
            // The file is saved in the resource directory under the GBK-decoded name taken from
            // the URL. The callbacks get the finished File or an error string.
            downloader.download(context, url, FileUtil.getResourcePath(), FileUtil.gbkStrDecode(FileUtil.getFileNameByUrl(url)),
                    new DownloadUtils.CallBack() {
                        @Override
                        public void onSuccess(File file) {
                            // Errors while opening are only logged. The dialog has already been
                            // dismissed, so the user sees nothing beyond any tip dialog from
                            // openFile or openUrl.
                            try {
                                // 关闭进度对话框
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (stream) {
                                    FileOpenUtils.openUrl(context, "file://" + file.getAbsolutePath());
                                } else {
                                    FileOpenUtils.openFile(context, file, mContent);
                                }
                            } catch (Exception e) {
                                LogUtil.e(e.getMessage());
                            }
                        }

                        @Override
                        public void onStart(int size) {
                            try {
                                if (dialog != null) {
                                    // The reported size is divided by 1024 with integer division.
                                    // For example, 5,242,880 gives a maximum of 5120, and any size
                                    // under 1024 gives 0.
                                    dialog.setMax(size / 1024);
                                }
                            } catch (Exception e) {
                                LogUtil.e(e.getMessage());
                            }
                        }

                        @Override
                        public void onProcess(int size) {
                            try {
                                if (dialog != null) {
                                    // Uses the same scaling as setMax so progress and maximum
                                    // share units. For example, 2,621,440 gives 2560, half of
                                    // 5120.
                                    dialog.setProgress(size / 1024);
                                }
                            } catch (Exception e) {
                                LogUtil.e(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The dialog is closed and a short toast reports that the resource
                                // failed to open.
                                Toast.makeText(context, "资源打开失败，请您重试或联系客服400-0000000", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.e(e.getMessage());
                            }
                            // The delete sits outside the try, so the partial file is removed even
                            // if dismissing or toasting threw. A retry then downloads again
                            // instead of reopening a broken file.
                            FileUtil.deleteFile(FileUtil.getFilePathByUrl(url));
                        }
                    });
        }
    }

    /**
     * 打开多媒体(带有网络 和 wifi 判断的)
     */
    public static void openMediaWithPrompt(final Context context, final String url) {
        try {
            // The flag is a string resource parsed with Boolean.valueOf, so only "true" (any case)
            // turns the open-or-download prompt on. Any other value makes uncached media stream
            // directly.
            boolean isShowTip = Boolean.valueOf(context.getString(R.string.show_not_wifi_download_tip));
            String mContent = StringUtil.patternType(url);
            // isDocumentExt also covers jpg, jpeg and png, so those go through the
            // permission-checked download. Other extensions such as html, gif, bmp or swf match
            // neither branch and nothing happens.
            if (isDocumentExt(mContent)) {
                openFileWithPermission(context, url);
            } else if (isAudioVideoExt(mContent)) {
                // 有本地文件直接打开
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    openUrl(context, "file://" + FileUtil.getFilePathByUrl(url));
                } else if (isShowTip) {
                    // "Open" streams the remote URL with an external viewer and saves nothing.
                    DialogInterface.OnClickListener openListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openUrl(context, url);
                        }
                    };

                    // "Download" goes through the storage permission request and then
                    // download-then-open.
                    DialogInterface.OnClickListener downLoadListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openFileWithPermission(context, url);
                        }
                    };
                    int resId;
                    // Only the prompt text depends on Wi-Fi. Both buttons are offered either way.
                    if (NetState.getInstance().isWifiConnected(context)) {
                        resId = R.string.hint_download_wifi;
                    } else {
                        resId = R.string.hint_download_not_wifi;
                    }

                    // The Context must be one of the two base activity classes. Any other type
                    // throws ClassCastException, which the outer catch only logs, so no dialog
                    // appears.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).showConfirmDialog("提示", context.getString(resId), "打开", "下载",
                                openListener, downLoadListener, null);
                    } else {
                        ((BaseActivity) context).showConfirmDialog("提示", context.getString(resId), "打开", "下载",
                                openListener, downLoadListener, null);
                    }
                } else {
                    // With the prompt turned off, uncached media streams straight from the remote
                    // URL.
                    openUrl(context, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * Returns -1, not a drawable id, for null or empty input. Otherwise it extracts the extension
     * from the string and maps it with getFileIconRes.
     */
    public static int getFileIconName(String typeStr) {
        if (TextUtils.isEmpty(typeStr)) {
            return -1;
        }
        String type = StringUtil.patternType(typeStr);
        return getFileIconRes(type);
    }

    /**
     * Lower-casing lets "PDF" and "pdf" match. doc/docx, xls/xlsx and ppt/pptx share icons, and
     * png, jpg, jpeg, bmp and gif share the image icon. Only "htm", not "html", gets the html
     * icon, and any other or empty type falls to resource_default.
     */
    public static int getFileIconRes(String type) {
        String mType = "";
        if (!TextUtils.isEmpty(type)) {
            mType = type.toLowerCase();
        }
        if ("doc".equals(mType)) {
            return R.drawable.ico_docx;
        } else if ("xls".equals(mType)) {
            return R.drawable.ico_xlsx;
        } else if ("ppt".equals(mType)) {
            return R.drawable.ico_pptx;
        } else if ("txt".equals(mType)) {
            return R.drawable.ico_txt;
        } else if ("pdf".equals(mType)) {
            return R.drawable.ico_pdf;
        } else if ("docx".equals(mType)) {
            return R.drawable.ico_docx;
        } else if (("pptx").equals(mType)) {
            return R.drawable.ico_pptx;
        } else if ("htm".equals(mType)) {
            return R.drawable.html;
        } else if (("xlsx").equals(mType)) {
            return R.drawable.ico_xlsx;
        } else if ("mp3".equals(mType)) {
            return R.drawable.ico_mp3;
        } else if ("mp4".equals(mType)) {
            return R.drawable.ico_mp4;
        } else if ("png".equals(mType)) {
            return R.drawable.ico_image;
        } else if ("jpg".equals(mType)) {
            return R.drawable.ico_image;
        } else if ("jpeg".equals(mType)) {
            return R.drawable.ico_image;
        } else if ("bmp".equals(mType)) {
            return R.drawable.ico_image;
        } else if ("gif".equals(mType)) {
            return R.drawable.ico_image;
        } else {
            return R.drawable.resource_default;
        }
    }

    /**
     * Opens GifActivity through the base activity's openActivity. The Context must be a
     * BaseFragmentActivity or BaseActivity, or the cast throws.
     */
    public static void openGifActivity(Context context) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).openActivity(GifActivity.class);
        } else {
            ((BaseActivity) context).openActivity(GifActivity.class);
        }
    }

    /**
     * Same rule as openGifActivity, but the target is GalleryActivity.
     */
    public static void openGallery(Context context) {
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).openActivity(GalleryActivity.class);
        } else {
            ((BaseActivity) context).openActivity(GalleryActivity.class);
        }
    }

    /**
     * Sends the in-app broadcast "showtabtip" with info set to "main_tab_chat".
     */
    public static void sendChatTabTip(Context context) {
        Intent intent = new Intent("showtabtip");
        intent.putExtra("info", "main_tab_chat");
        BroadCastUtil.sendBroadInApp(context, intent);
    }

    /**
     * Uses the same "showtabtip" action as sendChatTabTip but carries an int checkedId extra
     * instead of an info string.
     */
    public static void sendCheckedTabTip(Context context, int checkId) {
        Intent intent = new Intent("showtabtip");
        intent.putExtra("checkedId", checkId);
        BroadCastUtil.sendBroadInApp(context, intent);
    }

    /**
     * isRecommend is always true here, and pageNum is passed through unchanged.
     */
    public static void sendRecommendChatList(Context context, int pageNum) {
        Intent intent = new Intent("com.obteria.macyandlarry.activity.CHATLIST");
        BroadCastUtil.sendBroadInApp(context, intent.putExtra("isRecommend", true).putExtra("pageNum", pageNum));
    }

    /**
     * isshow travels as the string "1" or "0", not a boolean. Receivers must compare strings.
     */
    public static void showContactsTab(Context context, boolean isShow) {
        Intent intent = new Intent("showtabtip");
        intent.putExtra("info", "main_tab_contacts_show");
        intent.putExtra("isshow", isShow ? "1" : "0");
        BroadCastUtil.sendBroadInApp(context, intent);
    }

    @TargetApi(15)
    public static void openUrl(Context context, String url) {
        try {
            String fileType = StringUtil.patternType(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.parse(url), StringUtil.getMimeType(fileType));
            context.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException e)
        {
            // When no installed app handles the type, a tip dialog asks the user to install a
            // media app. This cast also requires a base activity, and any other Context throws out
            // of this method.
            e.printStackTrace();
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).showTipDialog("提示",  "请安装多媒体软件");
            }
            else {
                ((BaseActivity) context).showTipDialog("提示",  "请安装多媒体软件");
            }
        }
    }

    public static boolean isSwfExt(String ext) {
        // The extension predicates compare exact, case-sensitive strings, so callers must pass the
        // extension as patternType returns it. For example, "MP4" matches none of them.
        return "swf".equals(ext);
    }

    public static boolean isAudioVideoExt(String ext) {
        // Only mp4, 3gp and mp3 count as audio or video. These are opened by URL, not through the
        // FileProvider.
        return "mp4".equals(ext)||"3gp".equals(ext)||"mp3".equals(ext)  ;
    }

    public static boolean isDocumentExt(String ext) {
        // jpg, jpeg and png are included alongside office files, pdf and txt, while bmp and gif
        // are not. Only the listed images take the download-then-open route.
        return "doc".equals(ext) || "xls".equals(ext) || "ppt".equals(ext) || "pdf".equals(ext)
                || "docx".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext)
                || "pptx".equals(ext) || "xlsx".equals(ext) || "txt".equals(ext);
    }

    public static boolean isHtmlExt(String ext) {
        return "htm".equals(ext) || "html".equals(ext);
    }

    public static boolean isImageExt(String ext) {
        // Unlike isDocumentExt, this includes bmp but leaves out gif, which has its own predicate.
        return "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "bmp".equals(ext);
    }

    public static boolean isGifExt(String ext) {
        return "gif".equals(ext);
    }

    public static boolean isMp3Ext(String ext) {
        return "mp3".equals(ext);
    }

    /**
     * 是否可播放的多媒体
     */
    public static boolean isPlayableMedia(String url) {
        // Only mp3 and mp4 count as playable here. 3gp, which isAudioVideoExt accepts, sends
        // playVideo to the other player.
        String ext = StringUtil.patternType(url);
        return isMp3Ext(ext) || "mp4".equals(ext);
    }

    /**
     * 播放音视频
     */
    public static void playVideo(Context context, String title, String url, boolean screenPortrait) {
        // mp3 and mp4 go to NFullVideoPlayerActivity, and everything else goes to
        // UVideoPlayerActivity. Path, title and the portrait flag travel as extras.
        Intent intent = null;
        if (isPlayableMedia(url)) {
            intent = new Intent(context, NFullVideoPlayerActivity.class);
        } else {
            intent = new Intent(context, UVideoPlayerActivity.class);
        }
        // The player is started for a result with request code 4096, so the Context must be an
        // Activity. The caller recognises the player's return by that code in onActivityResult.
        intent.putExtra("path", url);
        intent.putExtra("title", title);
        intent.putExtra("screenPortrait", screenPortrait);
        ((Activity) context).startActivityForResult(intent, 4096);
    }

    public static void playUVideo(Context context, String title, String url) {
        // Launches UVideoPlayerActivity with path and title only, with no portrait extra. It uses
        // the same request code 4096 and the same requirement that the Context be an Activity.
        Intent intent = null;
        if (isPlayableMedia(url)) {
            intent = new Intent(context, UVideoPlayerActivity.class);
        } else {
            intent = new Intent(context, UVideoPlayerActivity.class);
        }
        intent.putExtra("path", url);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, 4096);
    }

    /**
     * 打开档案
     *
     * @param context  上下文对象
     */
    public static void openFile(Context context, File file, String fileName) {
        // The fileName parameter is only the key for the MIME lookup. The callers in this document
        // pass an extension such as "pdf".
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(FileProviderUtil.getFileUri(context, file), StringUtil.getMimeType(fileName));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 设置此标识符以向其他应用提供对此Intent中包含的URI的读访问权限，只要该Intent保留在堆栈上，接收端Activity将一直保持此权限。如果传递到startActivity（Intent）时发现没有允许此Intent的Activity，系统将尝试通过它的“data”自动授予对此URI的临时访问权限。
            }
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // A tip dialog asks the user to install an office suite, which again requires a base
            // activity Context.
            e.printStackTrace();
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).showTipDialog("提示", "请安装Office软件");
            } else {
                ((BaseActivity) context).showTipDialog("提示", "请安装Office软件");
            }
        }
    }

    /**
     * 打开图片查看器
     *
     * @param context
     * @param imagePathType 图片来源类型
     * @param data          图片路径
     * @param position      选中位置
     */
    public static void openImageViewer(Context context, int imagePathType, Object data, int position) {
        // Type 0 and type 1 read a Message or a list, and type 1 also marks the viewer as
        // display-only. Type 2 reads one absolute path string. Any other type launches the viewer
        // with an empty list.
        List<ImageDetailEntity> datas = new ArrayList<>();
        boolean isOnlyDisplay = false;
        boolean isAbsolutePath = false;
        if (imagePathType == 0 || imagePathType == 1) {
            if (data instanceof Message) {
                ImageDetailEntity imgEnt = new ImageDetailEntity();
                imgEnt.url = ((Message) data).source_image_url;
                datas.add(imgEnt);
            } else {
                // This cast is unchecked, so any non-Message data must be a List or null. The
                // element class is decided from the first element alone, and every element is then
                // cast to it, so a mixed list throws ClassCastException.
                List<Object> pathes = (List<Object>) data;
                if (pathes != null && pathes.size() > 0) {
                    if (pathes.get(0) instanceof AttachDescription) {
                        for (Object path : pathes) {
                            ImageDetailEntity imgEnt = new ImageDetailEntity();
                            AttachDescription attachDescription = ((AttachDescription) path);
                            imgEnt.url = attachDescription.source_url;
                            imgEnt.thumbnail = attachDescription.thumb_url;
                            // Entries with an empty source URL are skipped. Indexes in datas can
                            // then differ from the input list, while position is passed on
                            // unchanged.
                            if (!TextUtils.isEmpty(imgEnt.url)) {
                                datas.add(imgEnt);
                            }
                        }
                    } else if (pathes.get(0) instanceof TopicAttach) {
                        for (Object path : pathes) {
                            ImageDetailEntity imgEnt = new ImageDetailEntity();
                            TopicAttach attachDescription = ((TopicAttach) path);
                            // A thumb ending in ".thumb" is swapped for the full source, and any
                            // other thumb is used as the image itself. For example, "a.jpg.thumb"
                            // gives getSource(), while "a.jpg" stays "a.jpg".
                            imgEnt.url = (attachDescription.thumb.endsWith(".thumb") ? attachDescription.getSource() : attachDescription.thumb);
                            if (!TextUtils.isEmpty(imgEnt.url)) {
                                datas.add(imgEnt);
                            }
                        }
                    } else if (pathes.get(0) instanceof VcomResourse) {
                        for (Object path : pathes) {
                            ImageDetailEntity imgEnt = new ImageDetailEntity();
                            VcomResourse attachDescription = ((VcomResourse) path);
                            // VcomResourse entries carry only a path, so no thumbnail is set.
                            imgEnt.url = attachDescription.path;
                            if (!TextUtils.isEmpty(imgEnt.url)) {
                                datas.add(imgEnt);
                            }
                        }
                    }
                }
            }
            if (imagePathType == 1) {
                isOnlyDisplay = true;
            }
        } else if (imagePathType == 2) {
            // absolute_path tells the viewer that url is a local file path, not a remote address.
            isAbsolutePath = true;
            ImageDetailEntity imgEnt = new ImageDetailEntity();
            imgEnt.url = (String) data;
            datas.add(imgEnt);
        }
        // ArrayList is Serializable, so the list can travel as an extra. The viewer is started for
        // a result with request code 256, which requires an Activity Context.
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putExtra("image_data", (Serializable) datas);
        intent.putExtra("select_action", isOnlyDisplay);
        intent.putExtra("select_position", position);
        intent.putExtra("absolute_path", isAbsolutePath);
        ((Activity) context).startActivityForResult(intent, 256);
    }

    public static void openRecommendDetail(Context context, Message msg) {
        // Does nothing when msg or its detail is null. Otherwise the whole Message is handed to
        // RecommendDetail as "forward_msg".
        if (msg != null && msg.getDetail() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("forward_msg", msg);
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).openActivity(RecommendDetail.class, bundle);
            } else {
                ((BaseActivity) context).openActivity(RecommendDetail.class, bundle);
            }
        }
    }


    public static void vibrate2(Activity act, long milliseconds) {
        // Vibrates for the given number of milliseconds using the Activity's vibrator service.
        Vibrator vib = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 隐藏输入法软键盘
     */
    public static void hideSoftInput(Context context, EditText edt) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The window
        // token comes from the given EditText.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * 展开输入法软键盘
     */
    public static void showSoftInput2(Context context, View v) {

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 makes a plain, non-forced show request for the given view.
        imm.showSoftInput(v, 0);
    }

    public static void openOrDownloadFile(final Context context, final String url, String fileName) {
        // Works like downloadAndOpen, except the cache lookup, save name and cleanup all use the
        // caller's fileName instead of a name derived from the URL.
        String filetype = StringUtil.patternType(url);
        final boolean isPlayableMedia = isAudioVideoExt(filetype);
        if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url), fileName)) {
            if (isPlayableMedia) {
                openUrl(context, "file://" + FileUtil.getFilePathByUrl(url, fileName));
            } else {
                // A cached document is rebuilt from fileName alone, and the MIME type still comes
                // from the URL's extension.
                File file = FileUtil.createFileByName(fileName);
                openFile(context, file, filetype);
            }
        } else {
            final DownloadUtils downloader = DownloadUtils.getInstance();
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("资源链接");
            dialog.setMessage("下载中...");
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if (arg0 != null) {
                        arg0.dismiss();
                    }
                    // The partial-file path is built from the PathConfig root, resource directory
                    // and fileName. Deleting it on cancel stops a half-written file from passing
                    // the cache check next time.
                    FileUtil.deleteFile(PathConfig.ROOT_PATH
                            + PathConfig.RESOURCE_DIR + fileName);
                    downloader.cancle();
                }
            });
            dialog.show();
            // The file is saved to getResourcePath() under fileName. Cleanup builds its path from
            // the PathConfig constants, so it removes the download only when both name the same
            // directory.
            downloader.download(context, url, FileUtil.getResourcePath(), fileName, new DownloadUtils.CallBack() {
                @Override
                public void onSuccess(File file) {
                    try {
                        // 关闭进度对话框
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (isPlayableMedia) {
                            FileOpenUtils.openUrl(context, "file://" + file.getAbsolutePath());
                        } else {
                            FileOpenUtils.openFile(context, file, filetype);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                @Override
                public void onStart(int size) {
                    try {
                        if (dialog != null) {
                            // The size is divided by 1024, the same scaling as in downloadAndOpen.
                            dialog.setMax(size / 1024);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                @Override
                public void onProcess(int size) {
                    try {
                        if (dialog != null) {
                            // Progress uses the same 1024 divisor as the maximum, so the bar fills
                            // to exactly 100% at the end.
                            dialog.setProgress(size / 1024);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String err) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, "资源打开失败，请您重试或联系客服400-0000000", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    // 删除下载失败的文件
                    FileUtil.deleteFile(PathConfig.ROOT_PATH
                            + PathConfig.RESOURCE_DIR + fileName);
                }
            });
        }
    }

    public static void openWithWifiCheck(final Context context, final String url, final String fileName) {
        // Mirrors openMediaWithPrompt with three differences. The cache lookup uses fileName,
        // documents skip the permission request, and "open" plays remote media in
        // UVideoPlayerActivity titled with fileName.
        try {
            boolean isShowTip = Boolean.valueOf(context.getString(R.string.show_not_wifi_download_tip));
            String mContent = StringUtil.patternType(url);
            if (isDocumentExt(mContent)) {
                openOrDownloadFile(context, url, fileName);
            } else if (isAudioVideoExt(mContent)) {
                // 有本地文件直接打开
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url), fileName)) {
                    openUrl(context, "file://" + FileUtil.getFilePathByUrl(url, fileName));
                } else if (isShowTip) {
                    DialogInterface.OnClickListener openListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            playUVideo(context, fileName, url);
                        }
                    };

                    DialogInterface.OnClickListener downLoadListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openOrDownloadFile(context, url, fileName);
                        }
                    };
                    int resId;
                    if (NetState.getInstance().isWifiConnected(context)) {
                        resId = R.string.hint_download_wifi;
                    } else {
                        resId = R.string.hint_download_not_wifi;
                    }

                    // The Context must be a base activity, or the cast throws and the outer catch
                    // only logs it.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).showConfirmDialog("提示", context.getString(resId), "打开", "下载",
                                openListener, downLoadListener, null);
                    } else {
                        ((BaseActivity) context).showConfirmDialog("提示", context.getString(resId), "打开", "下载",
                                openListener, downLoadListener, null);
                    }
                } else {
                    // With the prompt turned off, uncached media plays straight from the URL in
                    // the in-app player.
                    playUVideo(context, fileName, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * 调用系统方法安装apk
     */
    public static void installApk(Context context, File file) {
        // Nothing catches ActivityNotFoundException here, so if no installer handles the intent
        // the exception reaches the caller.
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(FileProviderUtil.getFileUri(context, file), "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
    }

    /**
     * 取消通知栏
     */
    public static void cancelNotification(Context context, int notificationId) {
        // Cancels the notification with this id. The system ignores an id that is not showing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static String getRelationAccountInfo(Context con, String source, String newSource) {
        // Checks three preference keys in turn: the bare key, then the key plus source, then the
        // key plus newSource. It returns the first non-empty value. If the bare key is empty but
        // the key with source holds "x", the result is "x". If all three are empty, the first
        // lookup's value is returned.
        String map = PreferencesUtils.getString(con, "relation_account_info", "");
        if (!TextUtils.isEmpty(map)) {
            return map;
        }
        String mapN = PreferencesUtils.getString(con, "relation_account_info" + source, "");
        if (!TextUtils.isEmpty(mapN)) {
            return mapN;
        }
        String mapNew = PreferencesUtils.getString(con, "relation_account_info" + newSource, "");
        if (!TextUtils.isEmpty(mapNew)) {
            return mapNew;
        }
        return map;
    }


    public static void dialPhone(Context context, String phone) {

        // The phone permission is requested asynchronously, and the dial intent is built only in
        // the result callback. ACTION_DIAL only opens the dialer with the number filled in and
        // places no call.
        RxPermissions.getInstance(context)
                .request(PermissionConfig.PHONE)
                .subscribe(new Action1<Boolean>() {
                    public void handlePermissionResult(Boolean hasPermission) {
                        if (hasPermission) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                // phone is parsed as the full data URI, so it needs its scheme,
                                // for example "tel:" followed by the number.
                                intent.setData(Uri.parse(phone));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // Any failure to start the dialer becomes a toast saying phone
                                // calls are not supported.
                                Toast.makeText(context, R.string.warning_not_support_tel,
                                        Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // A refused permission shows the dial-refused toast, and no intent is
                            // built.
                            Toast.makeText(context, R.string.permission_dail_refuse,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void call(Boolean hasPermission) {
                        // call is the Action1 entry point, and it forwards the permission result
                        // to handlePermissionResult.
                        handlePermissionResult(hasPermission);
                    }
                });

    }
}
