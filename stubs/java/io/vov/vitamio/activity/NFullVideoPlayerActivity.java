// Stand-in for Vitamio's full-screen player activity (io.vov.vitamio, a native renderer no registry
// serves): a plain screen that reads the video extras, shows the title and plays the path in
// Android's own VideoView.
package io.vov.vitamio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class NFullVideoPlayerActivity extends Activity {

    protected TextView titleView;
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (getIntent().hasExtra("screenPortrait")) {
            setRequestedOrientation(getIntent().getBooleanExtra("screenPortrait", false)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (path != null) {
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        }
    }

    /** Hands the position back to the caller, which tells from it whether the video was watched to the end. */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("duration", (long) videoView.getDuration());
        data.putExtra("currentTime", (long) videoView.getCurrentPosition());
        setResult(RESULT_OK, data);
        super.finish();
    }
}
