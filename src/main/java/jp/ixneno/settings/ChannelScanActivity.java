/*
 * Runs a channel scan for one broadcast type on the "ixneno" service and shows its progress. The
 * type comes from the CURRENT_TYPE extra. onCreate registers a callback stub and onResume starts
 * the scan; the service then reports progress, each channel found and completion through that stub
 * on a binder thread. The stub only packs the values into a ChannelResultMessage and posts it to
 * onChannelResultHandler, which updates the views on the main thread, and the completion message
 * finishes the activity. While a scan runs, every key is consumed and key 2 sends a stop request
 * once; onDestroy unregisters the callback.
 */
package jp.ixneno.settings;

import android.app.Activity;
import android.app.ISaganoManager;
import android.app.ISaganoManagerChannelScanCallback;
import android.app.SaganoChannelInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelScanActivity extends Activity {
    
    private static final String TAG = "ChannelScanActivity";
    
    /**
     * Broadcast type to scan, read from the CURRENT_TYPE extra. 0 uses the 30-unit signal scale
     * and the isdb_t label; other values use the 15-unit scale.
     */
    private int              mType              = 0;
    private ISaganoManager  mService = null;
    /**
     * True only from a successful startChannelScan call until the completion message arrives. It
     * prevents a restart in onResume and decides how keys are handled.
     */
    private boolean            isChannelScanning  = false;
    /**
     * Set once a stop has been requested, so repeated presses of key 2 send stopChannelScan only
     * once per scan.
     */
    private boolean            isCancel           = false;
    /**
     * Backing list for the ChannelInfoAdapter; it is cleared at the start of each scan.
     */
    private ArrayList<SaganoChannelInfo> channelInfoList = new ArrayList<SaganoChannelInfo>();

    private TextView frequencyText    = null;
    private TextView signalLevelText  = null;
    private ProgressBar signalProgressBar = null;
    private ProgressBar progressBar   = null;
    private ListView channelList      = null;
    
    /**
     * Created while the activity is constructed, so its messages are handled on that thread's
     * looper and may touch views. what 1 is progress, 2 is a channel found and 3 is completion.
     * msg.obj is always a ChannelResultMessage with only the fields for that case filled in.
     */
    final Handler onChannelResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            
            ChannelResultMessage data = (ChannelResultMessage)msg.obj;
            
            switch(msg.what){
                case 1: // onChannelScanNotify
                {
                    Log.v(TAG, "Progress  = " + data.progress);
                    Log.v(TAG, "Frequency = " + data.frequency);
                    Log.v(TAG, "Signal    = " + data.signal);
                    
                        progressBar.setProgress(data.progress);
                    frequencyText.setText(String.valueOf(data.frequency));
                    signalLevelText.setText(String.format("%.1f", data.signal));
                    
                    int scale;
                    int percent;
                    if(mType == 0){
                        // 地デジ(30dBを100%とする)
                        scale = 30;
                    }else{
                        // BS/CS(15dBを100%とする)
                        scale = 15;
                    }
                    // The signal is converted to a percentage of the scale and truncated: 10.0 on
                    // type 0 gives 33, 7.5 on other types gives 50, and 20 on other types gives
                    // 133, which is clamped to 100.
                    percent = (int)(100 * data.signal / scale);
                    if(percent > 100){
                        percent = 100;
                    }
                    Log.v(TAG, "Signal(%) = " + percent);
                    
                        signalProgressBar.setProgress(percent);
                    break;
                }
                case 2: // onChannelScanDetect
                {
                    // Each channel found is built here with the scan type; the channel number is
                    // stored exactly as reported.
                    SaganoChannelInfo chInfo = new SaganoChannelInfo();
                    chInfo.setType(mType);
                    chInfo.setChannelNo(data.channelNo);
                    chInfo.setChannelName(data.channelName);
                    
                    // チャンネルリストへ追加
                    ChannelInfoAdapter channels = (ChannelInfoAdapter)channelList.getAdapter();
                    channels.add(chInfo);
                    // Selecting the last row keeps the newest channel in view.
                    channelList.setSelection(channels.getCount() - 1);
                    break;
                }
                case 3: // onChannelScanResult
                {
                    // The status value is ignored; completion and cancellation both close the
                    // screen and return to the screen that started it.
                    isChannelScanning = false;
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    private IxnenoCallback cb = new IxnenoCallback();

    /**
     * Callback stub that the service invokes. Each method only forwards its values to the handler,
     * so no view is touched off the main thread.
     */
    class IxnenoCallback extends ISaganoManagerChannelScanCallback.Stub {
        
        // 進行状況通知
        public void onChannelScanNotify(int progress, int frequency, double signal) {
            Log.d(TAG, "onChannelScanNotify");

            ChannelResultMessage result = new ChannelResultMessage();
            result.progress = progress;
            result.frequency = frequency;
            result.signal = signal;
            
            // obtainMessage sets what and obj in one call, taking the Message from the shared
            // pool.
            Message msg = onChannelResultHandler.obtainMessage(1 , result);
            onChannelResultHandler.sendMessage(msg);
        }

        // チャンネル通知
        public void onChannelScanDetect(int channelNo, String channelName) {
            Log.d(TAG, "onChannelScanDetect");

            ChannelResultMessage result = new ChannelResultMessage();
            result.channelNo = channelNo;
            result.channelName = channelName;
            
            Message msg = onChannelResultHandler.obtainMessage(2 , result);
            onChannelResultHandler.sendMessage(msg);
        }

        // チャンネルスキャン完了/キャンセル通知
        public void onChannelScanResult(int status) {
            Log.d(TAG, "onChannelScanResult");
            
            ChannelResultMessage result = new ChannelResultMessage();
            // Only the status is filled in, and the handler never reads it.
            result.result = status;
            
            Message msg = onChannelResultHandler.obtainMessage(3 , result);
            onChannelResultHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        mType = getIntent().getIntExtra("CURRENT_TYPE", 0);
        Log.d(TAG, "mType = " + mType);

        IBinder b = ServiceManager.getService("ixneno");
        if(b == null){
            Log.d(TAG, "binder = null");
            return;
        }else{
            mService = ISaganoManager.Stub.asInterface(b);
            
            if(mService == null) {
                Log.d(TAG, "mService = null");
                return;
            }
            else{
                // コールバック登録
                try {
                    // The callback is registered before the layout is set; if registration fails,
                    // onCreate stops and no layout is loaded.
                    mService.registerChannelScanCallback(cb);
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                setContentView(R.layout.channel_scan);
                
                
                
                TextView text = findViewById(R.id.selectType);
                if(mType == 0){
                    text.setText(R.string.isdb_t);
                } else if(mType == 1){
                    text.setText(R.string.bs);
                } else{
                    text.setText(R.string.cs);
                }
                
                frequencyText = findViewById(R.id.textFrequency);
                signalLevelText = findViewById(R.id.textSignalLevel);
                    signalProgressBar = findViewById(R.id.signalBar);
                    signalProgressBar.setMax(100);
                    signalProgressBar.setProgress(0);
                // The custom drawable replaces the default one. The two layout calls then move the
                // left edge by one pixel and back, leaving the original bounds.
                if(signalProgressBar != null){
                        signalProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.signal_progress));
                    signalProgressBar.layout(signalProgressBar.getLeft() - 1, signalProgressBar.getTop(), signalProgressBar.getRight(), signalProgressBar.getBottom());
                    signalProgressBar.layout(signalProgressBar.getLeft() + 1, signalProgressBar.getTop(), signalProgressBar.getRight(), signalProgressBar.getBottom());
                    }
                
                channelList = findViewById(R.id.listView);
                
                progressBar = findViewById(R.id.progressBar);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
            }
        }
    }
    
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        
        // チャンネルスキャン開始
        if(isChannelScanning == false && channelList != null){
            // A scan starts only when none is running, so a resume during a scan does not restart
            // it, and only when onCreate found the service and set the layout.
            startChannelScan();
        }
    }
    
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        
        if(mService != null){
            // コールバック解除
            try {
                // Removes the callback registered in onCreate; a failure is only logged.
                mService.unregisterChannelScanCallback(cb);
            }
            catch(RemoteException e) {
                e.printStackTrace();
            }
        }
        
        mService = null;
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // During a scan every key returns true, so BACK cannot leave mid-scan. The screen closes
        // only on the completion message, which key 2 can bring about through its stop request.
        if(isChannelScanning == true){
            if(keyCode == KeyEvent.KEYCODE_2){
                // チャンネルスキャン中止
                if(isCancel == false){
                    try{
                        // isCancel is set before the remote call, so further presses of 2 during
                        // this scan are ignored even if this call throws.
                        isCancel = true;
                        mService.stopChannelScan();
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }               
                }
            }
        }else{  // スキャン中でない
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    /*
     *  チャンネルスキャン開始処理
     */
    private void startChannelScan(){
        // リストクリア
        channelInfoList.clear();
        // A new adapter over the emptied list starts each scan with no rows.
        channelList.setAdapter(new ChannelInfoAdapter(this, R.layout.channel_list, channelInfoList));
        
        try{
            isCancel = false;
            // isChannelScanning is set only after the call returns. A thrown RemoteException
            // leaves it false, so the next onResume tries the scan again.
            mService.startChannelScan(mType);
            isChannelScanning = true;
        }
        catch(RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Simple carrier from the callback thread to the handler; each message type fills in only its
     * own fields.
     */
    private class ChannelResultMessage {
        public int channelNo;
        public String channelName;
        public int result;
        public int frequency;
        public int progress;
        public double signal;
    }

}
