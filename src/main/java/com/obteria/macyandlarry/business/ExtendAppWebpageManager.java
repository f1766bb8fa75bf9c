/*
 * Keeps an unpacked HTML bundle on storage under baseDir plus a version number, taken either from
 * the zip shipped in the app's assets or from a server download. prepareWebpage checks whether the
 * stored copy is usable and otherwise re-extracts the bundled zip on a worker thread, while
 * downloadWebpage fetches a given version and flags pages to reload. Both paths record the active
 * version and the number of extracted files in preferences, under keys suffixed with the area code
 * of the domain cached by getInstance, so each area keeps its own record.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.util.DownloadUtils;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ZipUtils;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 *
 * @description: 增强型应用页面包管理
 */
public class ExtendAppWebpageManager {
    private static Context appContext;
    /**
     * Read once, when a getInstance call finds it null; every key getter appends its area code,
     * and while it is null the bare key is used, e.g. area code 42 turns zip_version_key into
     * zip_version_key42.
     */
    private static Domain domain;
    private static ExtendAppWebpageManager instance;
    public static final String webpageDirName = "/extendAppWebpage";
    public static final String htmlPath = "/extendAppWebpage/html/extendAppWebpage.html";
    public static final String zipFileName = "extendAppWebpage.zip";
    public static final String baseDir = AppConfig.ROOT_PATH + AppConfig.EXTEND_APP_DIR;
    public static final String versionKey = "zip_version_key";
    public static final String reloadKey = "page_should_reload";
    public static final String adsContentKey = "ads_content_key";
    public static final String zipFileNumKey = "zip_content_file_num_key";

    private ExtendAppWebpageManager() {
        appContext = UxinApplication.getContext();
    }

    /**
     * The constructor sets appContext before the domain lookup below, which needs it.
     */
    public static ExtendAppWebpageManager getInstance() {
        if (instance == null) {
            instance = new ExtendAppWebpageManager();
        }
        if (domain == null) {
            domain = DomainManager.getInstance().getDomain(appContext);
        }
        return instance;
    }

    public void downloadWebpage(final long version) {
        // This local shadows the domain field and holds only the download base URL; the full URL
        // is base + resource path + version + separator + zip name, and the file is saved into
        // baseDir + version.
        String domain = DomainManager.getInstance().getDomain(appContext).getDownload_url();
        String partUrl = appContext.getString(R.string.teaching_app_zip_download_url);
        final StringBuilder builder = new StringBuilder().append(baseDir).append(version);
        DownloadUtils.getInstance().download(appContext, domain + partUrl + version + File.separator + zipFileName, builder.toString(), zipFileName, new DownloadUtils.CallBack() {
            @Override
            public void onStart(int contentLength) {
            }

            @Override
            public void onProcess(int process) {
            }

            @Override
            public void onSuccess(File file) {
                // Unzips in place into the version directory; on failure nothing is recorded, so
                // the previously stored version stays active.
                boolean result = ZipUtils.unzipFile(builder.toString() + File.separator + zipFileName, builder.toString());
                if (!result) {
                    return;
                }
                //创建.nomedia,这样就不会被媒体扫描器扫描到了
                File noMediaFile = new File(baseDir + ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 标记页面需要重新加载并发出通知
                PreferencesUtils.putBoolean(appContext, getInstance().getReloadKey(), true);
                // The event string joins the reload key, "NewZipRefresh" and the version, so
                // subscribers can match both the area and the exact version.
                EventBus.getDefault().post(getInstance().getReloadKey() + "NewZipRefresh" + version);
                
                // Version and file count are written only after extraction; prepareWebpage later
                // requires at least this many files before trusting the directory.
                PreferencesUtils.putLong(appContext, getVersionKey(), version);
                List<File> fileList = FileUtil.listFile(baseDir + String.valueOf(version) + webpageDirName);
                PreferencesUtils.putLong(appContext, getZipFileNumKey(), fileList.size());

                // The zip is removed only after the files are counted, leaving just the extracted
                // tree.
                FileUtil.deleteFile(builder.toString() + File.separator + zipFileName);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * onComplete runs on the caller's thread when the stored copy is usable, otherwise on the
     * worker thread after a successful extraction; if extraction fails it never runs and
     * is_support_teaching_app_zip is set to false.
     */
    public void prepareWebpage(ZipReadyCallback callback) {
        long version = PreferencesUtils.getLong(appContext, getVersionKey(), 0);
        long fileNum = PreferencesUtils.getLong(appContext, getZipFileNumKey(), 0);
        if (version != 0) {
            String htmlPath = baseDir + String.valueOf(version) + ExtendAppWebpageManager.htmlPath;
            File htmlFile = new File(htmlPath);
            List<File> fileList = FileUtil.listFile(baseDir + String.valueOf(version) + webpageDirName);
            // Example: stored version 5 with 12 recorded files, html present, 12 files listed and
            // assets version 3 passes; assets version 7, a missing html or only 11 files sends
            // control to the re-extraction below.
            if (fileList.size() >= fileNum && htmlFile.exists() && getAssetsZipVersion() <= version) {  // 如果zip包里的文件名或个数变更了，那么虽然version对上了，
                // 也要重新走下面解压逻辑，防止资源文件缺失
                if (callback != null) {
                    callback.onComplete();
                }
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any earlier directory for the bundled version is removed first, so stale files
                // are not counted.
                String unzipDirPath = baseDir + String.valueOf(getAssetsZipVersion());
                if (FileUtil.checkFilePathExists(unzipDirPath)) {
                    FileUtil.deleteDirectory(unzipDirPath);
                }

                String destPath = unzipDirPath + File.separator + zipFileName;
                FileUtil.copyAssets(UxinApplication.getContext(), zipFileName, destPath);
                boolean result = ZipUtils.unzipFile(destPath, unzipDirPath);
                if (result) {
                    //创建.nomedia,这样就不会被媒体扫描器扫描到了
                    File noMediaFile = new File(baseDir + ".nomedia");
                    if (!noMediaFile.exists()) {
                        try {
                            noMediaFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The bundled version becomes the active one, replacing a higher stored
                    // version whose files failed the check above.
                    PreferencesUtils.putLong(appContext, getVersionKey(), getAssetsZipVersion());
                    List<File> fileList = FileUtil.listFile(unzipDirPath + ExtendAppWebpageManager.webpageDirName);
                    PreferencesUtils.putLong(appContext, getZipFileNumKey(), fileList.size());
                    PreferencesUtils.putBoolean(appContext, "is_support_teaching_app_zip", true);
                    if (callback != null) {
                        callback.onComplete();
                    }
                    FileUtil.deleteFile(destPath);
                } else {
                    PreferencesUtils.putBoolean(appContext, "is_support_teaching_app_zip", false);
                }
            }
        }).start();
    }

    public String getVersionKey() {        
        return domain == null ? versionKey : versionKey + domain.getAreaCode();
    }
    
    public String getReloadKey() {        
        return domain == null ? reloadKey : reloadKey + domain.getAreaCode();
    }

    public String getAdsContentKey() {
        return domain == null ? adsContentKey : adsContentKey + domain.getAreaCode();
    }

    public String getZipFileNumKey() {
        return domain == null ? zipFileNumKey : zipFileNumKey + domain.getAreaCode();
    }

    /**
     * Parses the assets_zip_version string resource; a non-numeric value is logged and yields 0,
     * so the version comparison in prepareWebpage then holds for any non-negative stored version.
     */
    public long getAssetsZipVersion() {
        long version = 0;
        try {
            version = Long.valueOf(appContext.getString(R.string.assets_zip_version));
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return version;
    }

    public interface ZipReadyCallback {
        void onComplete();
    }
}
