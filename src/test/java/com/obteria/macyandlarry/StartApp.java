/*
 * Drives the app under Robolectric as a person would, starting from the manifest's launcher
 * activity. start brings up the local server and accepts the privacy and permission dialogs when
 * the privacy screen appears. If credentials are given, login signs in, then push sends chats and
 * messages to this user through the server, and tour opens conversation rows, tabs and a fixed
 * list of screens. show follows activities that finish at once. screenshot renders each screen at
 * 480 by 800 into a numbered PNG and prints its visible texts.
 */
package com.obteria.macyandlarry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would (the manifest's launcher activity), follows the screens it opens,
 * prints each screen's visible texts and saves a screenshot of it to target/screens/.
 * Run: mvn -q test -Dtest=StartApp [-Dlogin=NAME:PASSWORD]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = UxinApplication.class)
public class StartApp {

    /**
     * Incremented before each shot, so files are numbered from 01 in capture order and repeated
     * screens never overwrite each other.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Runs first so the HTTP proxy properties point at the server before the app sends any
        // request.
        AppRunner.server();
        Activity activity = show(launchIntent());
        // Any other first screen goes straight to login.
        if (activity instanceof com.obteria.macyandlarry.activity.PrivaceApplyActivity) {
            // agree to the privacy terms and the permissions, as a person would, then go on
            agree();
            activity.findViewById(R.id.btn_enter).performClick();
            agree();
            // show returned the privacy screen itself, so the activity started by the enter button
            // is taken from it here.
            activity = show(shadowOf(activity).getNextStartedActivity());
        }
        login(activity);
    }

    /** with -Dlogin=NAME:PASSWORD: types them into the login screen, presses the button, follows */
    private void login(Activity activity) throws Exception {
        String login = System.getProperty("login");
        // Runs only when a login value is given and the current screen has a login button;
        // otherwise the run ends on that screen.
        if (login != null && !login.isEmpty() && activity.findViewById(R.id.btn_login) != null) {
            // The limit of 2 keeps later colons in the password: "a:b:c" gives name "a" and
            // password "b:c", and "a" alone gives an empty password.
            String[] parts = login.split(":", 2);
            ((EditText) activity.findViewById(R.id.et_login_name)).setText(parts[0]);
            ((EditText) activity.findViewById(R.id.et_login_password)).setText(parts.length > 1 ? parts[1] : "");
            activity.findViewById(R.id.btn_login).performClick();
            // Waits up to ten seconds for an activity to start. peek leaves the intent in place
            // for the next line to take.
            AppRunner.idle(10000, () -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Activity main = show(next);
                updatedTerms();
                push(main);
                tour(main);
            } else {
                // Nothing started within the wait, so the login screen is captured as it stands.
                screenshot(activity);
            }
        }
    }

    /**
     * runs the push service the app started, then another seeded user sends this one a chat through
     * the stand-in: the push tells the app to pull it, and the conversation list shows it
     */
    private void push(Activity main) throws Exception {
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        // With no started service, no messages are sent.
        if (started == null) {
            return;
        }
        Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
        // Lets the service run for three seconds before any message is posted.
        AppRunner.idle(3000, () -> false);
        com.obteria.macyandlarry.entity.User me = com.obteria.macyandlarry.util.ProcessUtil.getUser(main);
        // The sender and the text depend on whether the signed-in user is a teacher.
        String sender = me.isTeacher() ? "p_wang" : "t_zhang";
        String text = me.isTeacher() ? "张老师您好，小明明天上午请假去医院。" : "明天上午八点开家长会，请准时参加。";
        AppRunner.post("/api/message/send", "user_name", sender, "receiver_id", me.getUserId(), "receiver_type", "0",
                "message_type", "1", "text", text);
        if (me.isTeacher()) {
            // and a parent asks the class teacher for leave, for the leave list
            AppRunner.post("/api/message/send", "user_name", "p_wang", "receiver_id", "501", "receiver_type", "1",
                    "message_type", "8", "school_id", "10", "text", "{\"content\":\"王小明发烧，12月17日请假一天。\",\"url\":[],"
                    + "\"leavestarttime\":\"202612170800\",\"leaveendtime\":\"202612171800\"}");
        } else {
            // and the teacher sends the parent a notice, for the notice row
            AppRunner.post("/api/message/sendToUsers", "sender_id", "1001", "receiver_user_ids", me.getUserId(),
                    "message_type", "6", "school_id", "10", "text", "{\"subject\":\"通知\",\"content\":\"周五下午开家长会。\",\"url\":[]}");
        }
        // and the school's account publishes (the platform pushes its type 17)
        AppRunner.server().push(me.getUserId(), java.util.Collections.singletonMap("type", 17));
        // the teacher publishes homework to the class, and p_wang hands in a work with a picture
        String homework = AppRunner.post("/api/message/send", "user_name", "t_zhang", "receiver_id", "501", "receiver_type", "1",
                "message_type", "9", "text", "{\"content\":\"抄写第三课生字，每个三遍。\"}");
        // Takes the word characters after the last "message_id": in the reply, with or without a
        // quote: {"message_id":"88"} gives 88. If there is no match, replaceAll returns the whole
        // reply.
        AppRunner.post("/homework/submitHomework", "user_name", "p_wang", "message_id",
                homework.replaceAll("(?s).*\"message_id\":\"?(\\w+).*", "$1"), "text", "生字抄好了。", "cost_time", "20",
                "attach_json", "[{\"type\":\"1001\",\"source_url\":\"http://upload.example/web/image.png\"}]");
        // Lets the posted messages reach the conversation list before the capture.
        AppRunner.idle(8000, () -> false);
        screenshot(main);
    }

    /** the conversation rows and the screens they open, the main screen's tabs, then the screens its entries open */
    private void tour(Activity main) throws Exception {
        android.widget.ListView chats = main.findViewById(R.id.lv_chat_list);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            shadowOf(chats).performItemClick(i);
            Intent opened = shadowOf(main).getNextStartedActivity();
            System.out.println("== row " + AppRunner.text(chats.getChildAt(i)) + " opens " + (opened == null ? "nothing" : opened.getComponent().getShortClassName()));
            if (opened != null) {
                // Opened screens are captured but never closed; later rows are still clicked on
                // the same main activity.
                show(opened);
            }
        }
        // Clicks each tab in turn and gives it a second before capturing the main activity.
        for (int tab : new int[]{R.id.main_tab_contacts, R.id.main_tab_apps, R.id.main_tab_me}) {
            main.findViewById(tab).performClick();
            AppRunner.idle(1000, () -> false);
            screenshot(main);
        }
        // Each entry holds a class under com.obteria.macyandlarry, then extra name/value pairs (a
        // value starting with # is an int), then trailing @ ids to tap in order. Example: the
        // homework entry passes message_type=9 and a title, then taps btn_reply and then
        // iv_send_notice_img on the screen that opens.
        String[][] screens = {
                {"activity.homework.HomeworkActivity", "message_type", "#9", "title", "作业", "@btn_reply", "@iv_send_notice_img"},
                {"activity.SendNoticeActivity", "message_type", "#6", "title", "通知"},
                {"activity.notice.NoticeListActivity", "message_type", "#10", "title", "通知"},
                {"activity.leave.LeaveHistoryActivity", "message_type", "#19", "title", "请假"},
                {"activity.ChatDetailActivity", "receiver_id", "1002"},
                {"activity.ClassCircleActivity", "@iv_hw_attach"},
                {"activity.contacts.GroupInfoActivity", "group_id", "501"},
                {"activity.school.SchoolNoActivity"},
                {"activity.homework.RecommendActivity"},
                {"activity.cloudfolder.CloudFolderActivity"},
                {"activity.AboutActivity"},
        };
        for (String[] screen : screens) {
            Intent intent = new Intent().setClassName(main, "com.obteria.macyandlarry." + screen[0]);
            // taps ends at the first trailing @ entry: for the 7-item homework entry it drops from
            // 7 to 5. A class-only entry keeps taps at 1.
            int taps = screen.length;
            while (screen[taps - 1].startsWith("@")) {
                taps--;
            }
            // With taps at 5, pairs are read at i = 1 and 3; the condition keeps every value
            // before the taps.
            for (int i = 1; i + 1 < taps; i += 2) {
                if (screen[i + 1].startsWith("#")) {
                    // "#19" becomes the int 19. Other values stay strings, so group_id "501" is
                    // passed as a String.
                    intent.putExtra(screen[i], Integer.parseInt(screen[i + 1].substring(1)));
                } else {
                    intent.putExtra(screen[i], screen[i + 1]);
                }
            }
            // Exceptions and errors only print a line, so one screen that fails does not stop the
            // rest.
            try {
                Activity shown = show(intent);
                // The chat screen also sends a picture.
                if (shown instanceof com.obteria.macyandlarry.activity.ChatDetailActivity) {
                    sendPicture(shown);
                }
                // Each tap acts on the screen that the previous tap opened.
                for (int i = taps; i < screen.length; i++) {
                    shown = tap(shown, screen[i].substring(1));
                }
            } catch (Exception | Error e) {
                System.out.println("== " + screen[0] + " could not be shown: " + e);
            }
        }
    }

    /** taps the first view shown with this id (a cell of a list or grid as an item click), and shows the screen it opens */
    private Activity tap(Activity activity, String idName) throws Exception {
        // An unknown name gives 0, which matches no view. After the full wait, the following null
        // view throws.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Cells of lists may appear only after their data loads, so the code waits for a visible
        // match.
        AppRunner.idle(8000, () -> shown(activity.getWindow().getDecorView(), id) != null);
        screenshot(activity);
        View view = shown(activity.getWindow().getDecorView(), id);
        // Views without their own click listener are treated as inside a list cell, and the code
        // climbs to the direct child of the AdapterView. Without an AdapterView, the climb leaves
        // the root and the cast throws, which tour catches.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            while (!(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            // getPositionForView gives the cell's adapter position, so the click reaches the
            // list's item listener; the id passed is 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        // If no activity started, show receives null and throws.
        AppRunner.idle(3000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return show(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Depth-first search for the first visible view with the id; an invisible or gone view hides
     * its whole subtree.
     */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** presses the chat's picture button and picks the stand-in's picture, as the gallery would hand it back */
    private void sendPicture(Activity chat) throws Exception {
        chat.findViewById(R.id.btn_chat_pic).performClick();
        // Null if the button started nothing for a result, and reading .intent then throws.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The image path is resolved against the working directory.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File("stubs/server/web/image.png").getAbsoluteFile())));
        AppRunner.idle(5000, () -> false);
        screenshot(chat);
        // Prints the receiver and picture of each stored message whose message_type is 2.
        for (standin.Store.Message m : AppRunner.server().getStore().messages) {
            if (m.message_type == 2) {
                System.out.println("  the stand-in holds the picture for " + m.receiver_id + ": " + m.picture);
            }
        }
    }

    /** updated terms, which the main screen shows when they arrive: prints them and agrees, as a person would */
    private static void updatedTerms() {
        // Waits up to three seconds for an AlertDialog to be showing; if none appears, nothing is
        // clicked.
        if (AppRunner.idle(3000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())) {
            System.out.println("== dialog: " + AppRunner.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            agree();
        }
    }

    /**
     * Clicks the latest dialog's positive button and idles briefly; this throws if that dialog is
     * not an AlertDialog.
     */
    private static void agree() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200, () -> false);
    }

    static Intent launchIntent() {
        return AppRunner.launchIntent();
    }

    /** starts the intent's activity, then follows the activities it starts at once */
    private Activity show(Intent intent) throws Exception {
        Activity activity = start(intent);
        Intent next;
        // Follows each started activity while the current one is finishing, for example a launcher
        // that opens login and closes. The first activity that stays open is captured; the intents
        // it started are left for the caller.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
            activity = start(next);
        }
        screenshot(activity);
        return activity;
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible; the 300 ms idle then runs
        // posted work.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        AppRunner.idle(300, () -> false);
        return controller.get();
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fixed 480 by 800 layout so every view fits the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example 03-MainActivity.png; padding to two digits keeps file names sorted up to 99
        // shots.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint instead, so blank inputs still show what they ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
