package com.obteria.macyandlarry.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.qrcode.QrFinderResultActivity;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.business.session.UrlBuilder;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.entity.AppItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line puts Microphone in place of Robolectric's MediaRecorder shadow for every test
 * here, which the recording test needs to find a non-empty file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebContainerTest.Microphone.class)
public class WebContainerTest {

    /** the microphone: Robolectric's recorder writes nothing, this one leaves some bytes in the output file */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Kept from setOutputFile because stop writes to it, so stop assumes setOutputFile ran
         * first on the same recorder.
         */
        private String path;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            this.path = path;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // Writing after super.stop leaves 256 zero bytes at the recorded path, so a check of
            // the file length sees a recording.
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(new byte[256]);
            } catch (IOException e) {
                // Rethrown unchecked because the overridden stop declares no checked exception; a
                // failed write fails the test that stopped the recorder.
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void logIn() {
        base = "http://127.0.0.1:" + AppRunner.server().getPort();
        // Login is nested in the domain callback so the first domain the server lists is saved
        // before the login request is made.
        UserApi.getDomains(app, domains -> {
            DomainManager.getInstance().saveDomain(app, domains.get(0));
            // The last callback fills in the domain and the password before ProcessUtil.updateUser
            // stores the user; the callback before it does nothing.
            UserApi.login(app, "t_zhang", "zhang123", user -> { }, null, (context, user) -> {
                user.setDomain(domains.get(0));
                user.setPassword("zhang123");
                ProcessUtil.updateUser(context, user);
            });
        }, null);
        // Both requests finish through callbacks, so setup waits, with 10000 as the AppRunner.idle
        // limit, until ProcessUtil reports a stored user, and every test starts logged in.
        assertTrue(AppRunner.idle(10000, () -> ProcessUtil.getUser(app) != null));
    }

    private UXinPublicWebActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the WebView has its
        // first URL and its bridges before a test reads them.
        return Robolectric.buildActivity(UXinPublicWebActivity.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    private static WebJsBridge page(Activity activity) {
        // The bridge is read back by the name the activity registered on the WebView; another
        // object under that name makes the cast throw.
        return (WebJsBridge) shadowOf(web(activity)).getJavascriptInterface("UXinJSInterface");
    }

    private static AudioJsBridge speech(Activity activity) {
        return (AudioJsBridge) shadowOf(web(activity)).getJavascriptInterface("UXinJSInterfaceSpeech");
    }

    private UXinPublicWebActivity home() {
        // The same 4121 goes into the URL through UrlBuilder and into the mType extra; the first
        // test shows the URL this yields.
        String url = new UrlBuilder().getRequestUrl(app, 4121);
        return open(new Intent(app, UXinPublicWebActivity.class).putExtra("url", url).putExtra("mType", 4121));
    }

    @Test
    public void homePageHasBothBridgesAndTheLoggedInUser() throws Exception {
        UXinPublicWebActivity activity = home();
        // Only the prefix is compared, so parameters after user_name do not matter.
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith(base + "/web/index.html?type=4121&user_name=t_zhang"));
        assertTrue(speech(activity) != null);
        JSONObject user = new JSONObject(page(activity).getUserInfo());
        assertEquals("t_zhang", user.getString("username"));
        assertEquals("张老师", user.getString("realName"));
        assertEquals("android", user.getString("client"));
    }

    @Test
    public void openNewWebPageOpensASecondContainerThatCloseCloses() {
        UXinPublicWebActivity first = home();
        page(first).openNewWebPage("第二页", base + "/web/index.html?p=2");
        // The second container is built from the very intent the bridge started, so the url and
        // title extras reach it unchanged.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(UXinPublicWebActivity.class.getName(), next.getComponent().getClassName());
        UXinPublicWebActivity second = open(next);
        assertEquals(base + "/web/index.html?p=2", shadowOf(web(second)).getLastLoadedUrl());
        assertEquals("第二页", ((android.widget.TextView) second.findViewById(R.id.web_title)).getText().toString());
        page(second).closeWebView();
        assertTrue(second.isFinishing());
        // Closing finishes only the container whose bridge was called.
        assertTrue(!first.isFinishing());
    }

    @Test
    public void recordingStartsStopsLeavesAFileAndIsUploaded() {
        UXinPublicWebActivity activity = home();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        speech(activity).startRecordVoice();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The button row is the popup content's second child; the lookups here use fixed child
        // positions, so reordering the popup layout breaks them.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1);
        buttons.getChildAt(0).performClick(); // 录音
        buttons.getChildAt(0).performClick(); // 停止
        // The file is found through the bridge's record name, and its length is above zero only
        // because Microphone wrote bytes on stop.
        File record = new File(FileUtil.getAudioFilePathByName(speech(activity).getRecordName()));
        assertTrue(record.length() > 0);
        buttons.getChildAt(2).performClick(); // 保存: 上传后把地址交给网页
        assertTrue(AppRunner.idle(10000, () -> shadowOf(web(activity)).getLastLoadedUrl().startsWith("javascript:getVoicePath(")));
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("javascript:getVoicePath('" + base + "/cache/"));
        // opened again, the window records anew, and cancelling keeps the saved recording
        speech(activity).startRecordVoice();
        // buttons still holds the views found on the first opening, so this check and the cancel
        // act on those views.
        assertTrue(buttons.getChildAt(0).isEnabled());
        buttons.getChildAt(3).performClick(); // 取消
        assertTrue(record.exists());
    }

    @Test
    public void cachedAudioPlaysFromAFractionalSecond() throws Exception {
        UXinPublicWebActivity activity = home();
        String url = base + "/web/audio.wav";
        File cached = new File(FileUtil.getWebAudioByUrl(url));
        // The file is placed where FileUtil maps this URL, creating a missing folder first, so the
        // audio is already cached when playAudioAtTime runs.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[256]);
        }
        speech(activity).playAudioAtTime(url, "1.5");
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("javascript:AudioHavePlayAtTime("));
    }

    @Test
    public void shareWithoutWeChatSaysItIsNotInstalled() {
        UXinPublicWebActivity activity = home();
        // No package is installed in Robolectric's package manager here, so the WeChat check gives
        // 0 and choosing the first share channel ends in the toast.
        assertEquals(0, page(activity).checkAppInstalled("com.tencent.mm"));
        speech(activity).webShare("优信", "分享", base + "/web/index.html");
        ListView channels = (ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        channels.performItemClick(null, 0, 0);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentsAnswerUnpaid() {
        UXinPublicWebActivity activity = home();
        // PayTask in this build always answers resultStatus 4000, so the Alipay path ends unpaid:
        // the test waits for the failure toast, then expects a fixed error page in the WebView.
        page(activity).toalipay("order", base + "/web/index.html?paid=1");
        assertTrue(AppRunner.idle(10000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("https://pay.payportal.example/phonepay/errors.jsp", shadowOf(web(activity)).getLastLoadedUrl());

        // Without WeChat installed, the WeChat payment shows a toast and reloads the page once.
        page(activity).towxpay("wx0000000000000000", "p", "prepay", "n", "Sign=WXPay", "0", "");
        // The condition is never true and the result is ignored, unlike the waits above.
        AppRunner.idle(200, () -> false);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void appGridOpensTheAppPageUnlessTheAppIsNotAuthorised() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved after MainActivity is set up but before the clicks, this marks 教学云盘 unauthorised
        // with the message the alert shows later.
        new JiaoXueYingYongDBO().saveAuthorityData(app, "[{\"appName\":\"教学云盘\",\"message\":\"未开通教学云盘\"}]");
        GridView grid = (GridView) main.findViewById(R.id.gv_apps);
        assertEquals("教案设计", ((AppItem) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(null, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UXinPublicWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(base + "/web/index.html?type=4106"));

        // Position 3 is refused: no activity is started, and the alert carries the stored message.
        grid.performItemClick(null, 3, 3); // 教学云盘
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("未开通教学云盘", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scannedRcodeOpensItsResource() {
        // the platform holds R1001's recording
        JsonObject audio = new JsonObject();
        // The first stored resource gets a bodList array; Api.resource writes each array entry as
        // a bodList element of its VCOM answer, so the finder sees one mp3 file.
        audio.addProperty("file_type", "mp3");
        audio.addProperty("path", base + "/res/gushi.mp3");
        JsonArray files = new JsonArray();
        files.add(audio);
        AppRunner.server().getStore().resources.get(0).add("bodList", files);

        UXinPublicWebActivity activity = home();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page(activity).scanRcodeImage(0);
        // The scan goes out through startActivityForResult; receiveResult answers it as a scanner
        // would, with the JSON text under the result key, the same as QrScanner.EXTRA_RESULT.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"rcode\":\"R1001\",\"rsType\":1}"));
        Intent found = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrFinderResultActivity.class.getName(), found.getComponent().getClassName());

        // an mp3 asks whether to open or download it; opening hands the address to a player
        QrFinderResultActivity finder = Robolectric.buildActivity(QrFinderResultActivity.class, found).setup().get();
        // The finder loads the resource in the background, so the test waits for its dialog before
        // pressing the positive button.
        assertTrue(AppRunner.idle(10000, () -> ShadowDialog.getLatestDialog() != null));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(0, () -> true);
        Intent player = shadowOf(finder).getNextStartedActivity();
        // Opening hands the mp3 to an outside player as a VIEW intent, with the resource URL as
        // data and audio/mpeg as type.
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(base + "/res/gushi.mp3", player.getDataString());
        assertEquals("audio/mpeg", player.getType());
    }
}
