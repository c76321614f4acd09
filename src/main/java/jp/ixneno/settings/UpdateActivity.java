/*
 * Runs a maintenance screen driven by key presses: search USB storage for a firmware zip, start an
 * over-the-air upgrade through OtaUpgradeUtils, or wipe the data databases and reboot. The status
 * field gates which keys act. Upgrade work runs on a background thread, and the ProgressListener
 * callbacks come back through mHandler to update the progress bar and the scrolling message log. A
 * progress bar split in halves shows the verify phase and then the copy phase.
 */
package jp.ixneno.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ISaganoManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;

public class UpdateActivity extends Activity implements OtaUpgradeUtils.ProgressListener {
	private final String TAG = "UpdateActivity";

	/**
	 * Stays null when the service is absent, in which case onCreate sets no layout and no views.
	 */
	private ISaganoManager mService = null;
	private OtaUpgradeUtils mUpdateUtils;
	
	private TextView searchColumnText = null;
	private TextView startColumnText = null;
	private TextView resetColumnText = null;
	private TextView informationText = null;
	private ScrollView informationScroll = null;
	private TextView versionText = null;
	private ProgressBar progressBar = null;
	
	/**
	 * 0 means no package chosen, 1 means a package was found and can be started, and 2 means an
	 * upgrade is running.
	 */
	private int status = 0;
	
	private File packageFile = null;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		IBinder binder = ServiceManager.getService("ixneno");
		if (binder == null) {
			Log.d(TAG, "binder = null");
		} else {
			mService = ISaganoManager.Stub.asInterface(binder);
			if (mService == null) {
				Log.d(TAG, "mService = null");
			} else {
		
				// スクリーンロックを抑止
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				this.setContentView(R.layout.update);
				
				searchColumnText = findViewById(R.id.search_column);
				startColumnText = findViewById(R.id.start_column);
				resetColumnText = findViewById(R.id.reset_column);
				informationText = findViewById(R.id.information);
				informationScroll = findViewById(R.id.informationScroll);
				versionText = findViewById(R.id.new_version_no);
				
				progressBar = findViewById(R.id.progressBar);
				// Each of the two upgrade phases fills half of this 0–100 range.
				progressBar.setMax(100);
				
				mUpdateUtils = new OtaUpgradeUtils(this);
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Without the service there are no views; during an upgrade the screen and its lock stay.
		if ((mService != null) && (status != 2)) {
			// 名称を設定する
			informationText.setText(R.string.setup_message);
			searchColumnText.setText(R.string.update_detail1);
			startColumnText.setText("");
			resetColumnText.setText(R.string.update_detail4);
			versionText.setText("");
			progressBar.setProgress(0);
		
			// Every other return to the screen drops any package found earlier, so the search must be
			// repeated.
			packageFile = null;
			status = 0;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// While an upgrade runs, every key returns true without reaching super, so all keys are
		// consumed and ignored.
		if (status != 2) {
			if ((keyCode == KeyEvent.KEYCODE_1) && (mService != null) && ((status == 0) || (status == 1))) { // 検索
				FindFirmware();
			} else if ((keyCode == KeyEvent.KEYCODE_2) && (status == 1)) { // Start
				StartUpdate();
			} else if ((keyCode == KeyEvent.KEYCODE_4) && (mService != null)) { // Reset
				StartReset();
	        } else if (keyCode == KeyEvent.KEYCODE_F10) { // For back2
	            finish();
	        } else {
	            result = super.onKeyDown(keyCode, event);
			}
		}
		
		return result;
	}

	private void StartReset() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reset_check);
		
		dialog.findViewById(R.id.ResultOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each database is deleted along with its -journal file; files that do not exist
				// are skipped silently by delFile.
				delFile("/data/ixneno/channel_t.db");
				delFile("/data/ixneno/channel_t_2.db");
				delFile("/data/ixneno/channel_t_3.db");
				delFile("/data/ixneno/channel_t_4.db");
				delFile("/data/ixneno/channel_bs.db");
				delFile("/data/ixneno/channel_bs_2.db");
				delFile("/data/ixneno/channel_bs_3.db");
				delFile("/data/ixneno/channel_cs.db");
				delFile("/data/ixneno/channel_cs_2.db");
				delFile("/data/ixneno/channel_cs_3.db");
				delFile("/data/ixneno/env.db");
				delFile("/data/ixneno/env_2.db");
				delFile("/data/ixneno/epg.db");
				delFile("/data/ixneno/reserve.db");
				delFile("/data/ixneno/reserve_2.db");
				delFile("/data/ixneno/reserve_3.db");

				delFile("/data/ixneno/channel_t.db-journal");
				delFile("/data/ixneno/channel_t_2.db-journal");
				delFile("/data/ixneno/channel_t_3.db-journal");
				delFile("/data/ixneno/channel_t_4.db-journal");
				delFile("/data/ixneno/channel_bs.db-journal");
				delFile("/data/ixneno/channel_bs_2.db-journal");
				delFile("/data/ixneno/channel_bs_3.db-journal");
				delFile("/data/ixneno/channel_cs.db-journal");
				delFile("/data/ixneno/channel_cs_2.db-journal");
				delFile("/data/ixneno/channel_cs_3.db-journal");
				delFile("/data/ixneno/env.db-journal");
				delFile("/data/ixneno/env_2.db-journal");
				delFile("/data/ixneno/epg.db-journal");
				delFile("/data/ixneno/reserve.db-journal");
				delFile("/data/ixneno/reserve_2.db-journal");
				delFile("/data/ixneno/reserve_3.db-journal");
				
				ShowMessage(getText(R.string.comp_message).toString());
				
				// 再起動
				try {
					// A failed lock-mode call is only printed, and the reboot still goes ahead.
					mService.setLockMode(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				((PowerManager)getSystemService(POWER_SERVICE)).reboot(null);
				
				dialog.dismiss();
            }
        });
    
		dialog.findViewById(R.id.ResultCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
            }
        });
    
		dialog.show();
	}

	/**
	 * File.delete returns false for a missing file, and any exception is swallowed, so the reset
	 * list can name files that may not exist.
	 */
	private void delFile(String path) {
		try {
			File file = new File(path);
			file.delete();
		} catch (Exception e) {
		}
	}
	
	private void FindFirmware() {
		packageFile = null;
		status = 0;
		// 名称を設定する
		startColumnText.setText("");
		versionText.setText("");
		
		File rootDirectory = new File("/mnt/usbhost0");
		// The first mount with a match wins, and within a mount whichever match listFiles returns
		// first is used.
		File[] fileList = rootDirectory.listFiles(getFileRegexFilter("sagano_[0-9]+\\.zip"));
		if ((fileList != null) && (fileList.length > 0)) {
			packageFile = fileList[0];
		}
		if (packageFile == null) {
			rootDirectory = new File("/mnt/usbhost1");
			fileList = rootDirectory.listFiles(getFileRegexFilter("sagano_[0-9]+\\.zip"));
			if ((fileList != null) && (fileList.length > 0)) {
				packageFile = fileList[0];
			}
		}
		
		if (packageFile == null) {
			ShowMessage(getText(R.string.not_find_message).toString());
		} else {
			ShowMessage(getText(R.string.find_message).toString());
			// 名称を設定する
			versionText.setText(packageFile.getName());
			// 実行可能
			startColumnText.setText(R.string.update_detail2);
			status = 1;
		}	
	}
	
	/**
	 * String.matches must match the whole name, so "sagano_12.zip" passes while "sagano_.zip" and
	 * "sagano_12.zip.bak" do not.
	 */
	public static FilenameFilter getFileRegexFilter (final String pattern) {
		return new FilenameFilter() {
			public boolean accept(File file, String s) {
				return s.matches(pattern);
			}
		};
	}

	private void StartUpdate() {
		searchColumnText.setText("");
		startColumnText.setText("");
		resetColumnText.setText("");
		ShowMessage(getText(R.string.update_message).toString());
		// Status is set to 2 before the thread starts, so key presses are already blocked when the
		// upgrade begins.
		this.status = 2;
		// アップデート開始
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Listener callbacks arrive on this worker thread, which is why each one posts its
				// view work to mHandler.
				mUpdateUtils.upgradeFromOta(packageFile.getAbsolutePath(), UpdateActivity.this);
			}	
		}).start();
	}

	@Override
	public void onProgress(final int progress) {
		mHandler.post(new Runnable() {
			public void run() {
				// The first phase maps to 0–50, so a reported 60 shows as 30.
				progressBar.setProgress(progress / 2);
				if (progress == 100) {
					ShowMessage(getText(R.string.copy_message).toString());
				}
			}
		});
	}

	@Override
	public void onCopyProgress(final int progress) {
		// コピー中の進捗を表示する
		mHandler.post(new Runnable(){
			public void run() {
				// The copy phase maps to 50–100, so a reported 60 shows as 80.
				progressBar.setProgress(progress / 2 + 50);
				if (progress == 100) {
					ShowMessage(getText(R.string.comp_message).toString());
				}
			}
		});
	}

	@Override
	public void onVerifyFailed(int errorCode, Object object) {
		mHandler.post(new Runnable() {
			public void run() {
				ShowMessage(getString(R.string.invalid_firmware));
				// Going back to status 0 and restoring the search hint re-enables the search key,
				// while the start hint stays blank until a new search.
				packageFile = null;
				status = 0;
				// 名称を設定する
				searchColumnText.setText(R.string.update_detail1);
				versionText.setText("");
			}
		});
	}

	@Override
	public void onCopyFailed(int errorCode, Object object) {
		mHandler.post(new Runnable() {
			public void run() {
				ShowMessage(getString(R.string.update_error_message));
				packageFile = null;
				status = 0;
				// 名称を設定する
				searchColumnText.setText(R.string.update_detail1);
				versionText.setText("");
			}
		});
	}
	
	private void ShowMessage(String message) {
		// Messages pile up as new lines, and the scroll is posted so that it runs after the new
		// text is laid out and its measured size includes it.
		informationText.setText(informationText.getText() + "\n" + message);
		
		informationScroll.post(new Runnable() {
			public void run() {
				informationScroll.scrollTo(informationText.getMeasuredWidth(), informationText.getMeasuredHeight());
			}
		});
	}
}
