// Stand-in for the maker's camera QR scanner (com.valrivel.qrcode, a camera device library no
// registry serves): startScan asks for a scan by intent, and parseResult reads the text a scanner
// hands back.
package com.valrivel.qrcode.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class QrScanner {
    public static final String ACTION_SCAN = "com.valrivel.qrcode.SCAN";
    public static final String EXTRA_RESULT = "result";
    public static final int REQUEST_CODE = 0x5C;

    private final Activity activity;

    public QrScanner(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        try {
            activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("QrScanner", "no scanner: " + e.getMessage());
        }
    }

    /** The scan result, or null when the result is not a scan or the scan was cancelled. */
    public static QrResult parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return new QrResult(data.getStringExtra(EXTRA_RESULT));
    }
}
