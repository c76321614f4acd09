/*
 * Runs the first-time setup chain: on the first resume it shows a non-cancellable progress dialog
 * that fills over about ten seconds, then opens ChannelScanActivity for a result. When that
 * returns, onActivityResult opens EpgUpdateActivity (request 2), and when that returns it opens
 * LivePreviewActivity and finishes this activity. The Handler and the Runnable field drive the
 * timed dialog on the main thread, and request codes 1 and 2 order the later steps.
 */
package jp.ixneno.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

public class InitialSetupActivity extends Activity {
	private final String TAG = "InitialSetupActivity";
	
	/**
	 * Ticks are posted to the main thread; the Runnable is kept in a field so its run method can
	 * post itself again.
	 */
	private Handler handler = new Handler();
    private Runnable runnable = null;
	private final int MAX_TIME = 10000;
	private final int SLEEP_TIME = 100;
	
	/**
	 * Makes the dialog and scan chain start only on the first onResume of this instance, not on
	 * every return from a child activity.
	 */
	private boolean mFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// スクリーンロックを抑止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.settings);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// プログレスダイアログを表示してチャンネルスキャンを起動する
		if (mFirst) {
			mFirst = false;
			setProgressDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// A closed screen drops its pending tick, so it neither touches its dialog nor starts a scan.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void setProgressDialog() {
		Log.d(TAG, "setProgressDialog");
		ProgressDialog dialog = new ProgressDialog(this);
        String message = getResources().getString(R.string.initial_dialog);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress units are milliseconds, and the blanked number and percent formats leave only
        // the bar visible.
        dialog.setMax(MAX_TIME);
        dialog.setCancelable(false);
        dialog.setProgressNumberFormat("");
        dialog.setProgressPercentFormat(null);
        dialog.show();

        Log.d(TAG, "progressbar update start . ");
        runnable = new Runnable() {
            int time = 0;
            public void run() {
                // time starts at 0 and grows by 100 per tick, so the dialog closes on the tick
                // after it reaches 10000 (time 10100), about 101 ticks or roughly 10.1 seconds.
                if (MAX_TIME < time) {
                    dialog.dismiss();
                    channelScan(0);
                } else {
                    time += SLEEP_TIME;
                    dialog.setProgress(time);
                    handler.postDelayed(runnable, SLEEP_TIME);
                }
            }
        };
        handler.postDelayed(runnable, 1);
	}

	private void channelScan(int type) {
		Log.v(TAG, "channelScan");
		
		Intent intent = new Intent();
		intent.setClass(this, ChannelScanActivity.class);
		// Scan type 0 is passed to ChannelScanActivity; the EPG step below gets -1.
		intent.putExtra("CURRENT_TYPE", type);
		intent.setAction(Intent.ACTION_VIEW);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		Log.d(TAG, "requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// If a target activity is missing, the exception is only printed and this activity stays
		// open at that step.
		try {
			if (requestCode == 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("CURRENT_TYPE", -1);
				intent.setClassName("jp.ixneno.livepreview", "jp.ixneno.livepreview.EpgUpdateActivity");
				startActivityForResult(intent, 2);
			} else if (requestCode == 2) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.setClassName("jp.ixneno.livepreview", "jp.ixneno.livepreview.LivePreviewActivity");
				startActivity(intent);
				finish();
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
