/*
 * Lets the user edit the stored channel list for one broadcast type through the "ixneno" system
 * service, driven entirely by key presses. onCreate binds the service and reads the starting type
 * and the mPCBA attribute. Every onResume reloads the list into a ChannelInfoEditAdapter, so
 * channels found by ChannelScanActivity appear when that screen finishes. Keys 3 and 4 toggle the
 * selected row's use flag, and key 2 assigns it a remote button through a modal dialog; each
 * change is written through updateChannel and the rows are then redrawn. Key 1 opens a menu that
 * starts a scan or opens the LNA/LNB dialog, F2 to F4 switch type, and F10 closes the screen.
 */
package jp.ixneno.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ISaganoManager;
import android.app.SaganoChannelInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

public class ChannelEditActivity extends Activity {
    
    private static final String TAG = "ChannelEditActivity";
    
    /**
     * Binder proxy to the "ixneno" service. It stays null if the lookup fails and is cleared in
     * onDestroy; in both cases UpdateChannelList does nothing.
     */
    private ISaganoManager  mService   = null;
    /**
     * Holds the value of mService.getAtt(1). When it is 1, the channel menu offers the LNB dialog
     * for types other than 0; otherwise that entry is blank and key 2 does nothing there.
     */
    private int             mPCBA      = 0;
    /**
     * Broadcast type being edited: 0 and 1 select the isdb_t and bs labels, and any other value
     * selects cs. It starts from the type of the last live-preview tuner and is changed by F2 to
     * F4.
     */
    private int             mType      = 0;
    
    private ListView                channelList = null;
    /**
     * Channels last fetched for mType, indexed like the list rows. The adapter shows these same
     * objects, so setters called on an element appear once the list is redrawn.
     */
    private SaganoChannelInfo[]    mChannels;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The service is looked up by name each time the activity is created; if it is missing,
        // onCreate stops before setContentView.
        IBinder b = ServiceManager.getService("ixneno");
        if(b == null){
            Log.d(TAG, "binder = null");
            return;
        }
        else{
            mService = ISaganoManager.Stub.asInterface(b);
        }

        if(mService == null){
            Log.d(TAG, "mService = null");
            return;
        }
        else{
            try{
                // The initial type is taken from whichever tuner was last used for live preview.
                int tuner = mService.getLastLivePreview();
                mType = mService.getType(tuner);
                Log.d(TAG, "mType = " + mType);
                mPCBA = mService.getAtt(1);
                Log.d(TAG, "mPCBA = " + mPCBA);
            }
            catch(RemoteException e){

                e.printStackTrace();
                return;
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.channel_edit);
        
        channelList = findViewById(R.id.listView);
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Reloads on every resume, not only the first, so changes made by ChannelScanActivity
        // (started from the channel menu) are shown when this screen returns.
        UpdateChannelList();
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // With the proxy dropped, any later UpdateChannelList call is a no-op.
        mService = null;
        super.onDestroy();
    }
    
    /*
     *  チャンネルリスト更新
     */
    private void UpdateChannelList() {
        // Nothing is refreshed when the service could not be bound.
        if(mService != null){
            // 説明テキスト、放送種別
            TextView text = findViewById(R.id.channelScanText);
            text.setText(R.string.channel_edit_detail1);
            text = findViewById(R.id.selectTypeEdit);
            // Type 0 shows isdb_t and 1 shows bs; any other value, such as 2 set by F4, shows cs.
            if(mType == 0){
                text.setText(R.string.isdb_t);
            } else if(mType == 1){
                text.setText(R.string.bs);
            } else{
                text.setText(R.string.cs);
            }
            
            try{
                // The service is asked for mType plus three rather than mType itself, so editing
                // type 1 requests list 4. Writes back through updateChannel use plain mType.
                mChannels = mService.getChannelList(mType + 3);
                // A null result removes the adapter, which leaves the list view empty.
                if(mChannels != null){
                    ChannelInfoEditAdapter aChannels = new 
                        ChannelInfoEditAdapter(this, R.layout.channel_edit_list_item, mChannels);
                    // A fresh adapter is built on every reload, replacing the rows for the
                    // previous type.
                    channelList.setAdapter(aChannels);
                } else {
                    channelList.setAdapter(null);
                }
            }
            catch(RemoteException e){
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys handled here return true so the platform does not process them further; unmatched
        // keys, and keys 1 to 4 when the service could not be bound, get Activity's default
        // handling.
        boolean result = true;
        
        if(keyCode == KeyEvent.KEYCODE_1 && mService != null){
            // チャンネルメニュー表示
            showChannelMenu();
        }
        else if(keyCode == KeyEvent.KEYCODE_2 && mService != null){
            // リモコンボタン割り当て
            Dialog setMenuDialog = new Dialog(this);
            // Key 2 opens a borderless dialog that asks which remote button to assign to the
            // selected row.
            setMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            TextView remoteText = new TextView(this);
            remoteText.setText(R.string.remote_dialog);
            remoteText.setTextSize(26);
            remoteText.setPadding(12, 12, 12, 12);
            // 表示直後1秒間のキー入力は無視する
            final long shownTime = System.currentTimeMillis();
            
            // The dialog is not cancelable, so BACK reaches the key listener below, which closes
            // the dialog without assigning anything.
            setMenuDialog.setCancelable(false);
            setMenuDialog.setContentView(remoteText);
            
            // Within the first second, every key is consumed (returns true) without any action: a
            // key pressed 999 ms after opening is ignored, while one at 1000 ms counts. After
            // that, digits 1 to 9 map to buttons 1 to 9, 0 maps to 10, and F11 and F12 map to 11
            // and 12.
            setMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    long currentTime = System.currentTimeMillis();
                    if((currentTime - shownTime) >= 1000) {
                        switch(keyCode){
                        case KeyEvent.KEYCODE_0:
                            updateRemokonNumber(10);
                            break;
                        case KeyEvent.KEYCODE_1:
                            updateRemokonNumber(1);
                            break;
                        case KeyEvent.KEYCODE_2:
                            updateRemokonNumber(2);
                            break;
                        case KeyEvent.KEYCODE_3:
                            updateRemokonNumber(3);
                            break;
                        case KeyEvent.KEYCODE_4:
                            updateRemokonNumber(4);
                            break;
                        case KeyEvent.KEYCODE_5:
                            updateRemokonNumber(5);
                            break;
                        case KeyEvent.KEYCODE_6:
                            updateRemokonNumber(6);
                            break;
                        case KeyEvent.KEYCODE_7:
                            updateRemokonNumber(7);
                            break;
                        case KeyEvent.KEYCODE_8:
                            updateRemokonNumber(8);
                            break;
                        case KeyEvent.KEYCODE_9:
                            updateRemokonNumber(9);
                            break;
                        case KeyEvent.KEYCODE_F11:
                            updateRemokonNumber(11);
                            break;
                        case KeyEvent.KEYCODE_F12:
                            updateRemokonNumber(12);
                            break;
                        // BACK and F10 close the dialog without an assignment; F10 also finishes
                        // the activity further down.
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_F10:
                            break;
                        // Any other key is left unconsumed, and the dialog stays open.
                        default:
                            Log.d(TAG, "setMenuDialog end. : false");
                            
                            return false;
                        }
                        Log.d(TAG, "setMenuDialog end. : true");
                        
                        // Every handled key closes the dialog, whether it made an assignment or
                        // not.
                        dialog.dismiss();
                        
                        if(keyCode == KeyEvent.KEYCODE_F10){
                            finish();
                        }
                    }
                    
                    return true;
                }
            });
            
            setMenuDialog.show();
        }
        else if(keyCode == KeyEvent.KEYCODE_3 && mService != null){
            // チャンネルを使う
            int num = channelList.getSelectedItemPosition();
            
            // Key 3 sets the highlighted row's visible flag to 1; key 4 below sets it to 0. The
            // ListView position indexes mChannels directly because the adapter was built from that
            // array. An empty or missing list has no selected row, and nothing is changed.
            if(num != ListView.INVALID_POSITION){
                mChannels[num].setVisible(1);
                
                updateChannel(mChannels[num]);
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_4 && mService != null){
            // チャンネルを使わない
            int num = channelList.getSelectedItemPosition();
            
            if(num != ListView.INVALID_POSITION){
                mChannels[num].setVisible(0);
                
                updateChannel(mChannels[num]);
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_F2){
            // 地デジ
            if(mType != 0){
                // The list is reloaded only on an actual type change, so pressing the key for the
                // current type leaves the list and selection untouched.
                mType = 0;
                UpdateChannelList();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_F3){
            // BS
            if(mType != 1){
                mType = 1;
                UpdateChannelList();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_F4){
            // CS
            if(mType != 2){
                mType = 2;
                UpdateChannelList();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_F10){
            // 戻る
            finish();
        }
        else{
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    private void showChannelMenu(){
        // Builds the channel menu dialog; its second entry is labelled to match what key 2 will
        // do.
        Dialog channelMenuDialog = new Dialog(this);
        channelMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        channelMenuDialog.setContentView(R.layout.channel_menu);
        
        TextView lnabtn = channelMenuDialog.findViewById(R.id.lna_or_lnb);
        // Type 0 offers LNA. Other types offer LNB only when mPCBA is 1, and otherwise show an
        // empty label.
        if(mType == 0){
            lnabtn.setText(R.string.lna_setting);
        }else{
            if(mPCBA == 1){
                lnabtn.setText(R.string.lnb_setting);
            }else{
                lnabtn.setText("");
            }
        }
        // 表示直後1秒間のキー入力は無視する
        final long shownTime = System.currentTimeMillis();
        
        // After the one-second guard, key 1 opens the scan screen and key 2 opens the LNA or LNB
        // dialog. For a type other than 0 with mPCBA other than 1, key 2 only closes the menu.
        // Keys pressed during the guard are consumed without effect.
        channelMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                long currentTime = System.currentTimeMillis();
                if((currentTime - shownTime) >= 1000) {
                    switch(keyCode){
                    case KeyEvent.KEYCODE_1:
                        showChannelScan();
                        break;
                    case KeyEvent.KEYCODE_2:
                        if(mType == 0){ // 地デジ
                            lnaSetting();
                        }else{
                            if(mPCBA == 1){
                                lnbSetting();
                            }
                        }
                        break;
                    default:
                        // 上記以外のキーは処理しない
                        return false;
                    }
                    
                    // Both handled keys close the menu, including when key 2 had nothing to open.
                    dialog.dismiss();
                }
                
                return true;
            }
        });
        
        channelMenuDialog.show();
    }
    
    /*
     *  リモコンボタン←→チャンネル一覧のリモコンNo更新処理
     */
    private void updateRemokonNumber(int _Number){
        // Keeps each remote button on at most one channel. Every channel already holding _Number
        // is reset to 0 (unassigned) and saved first. For example, assigning 3 to row 7 while row
        // 2 holds 3 saves row 2 with 0, then row 7 with 3. With no row selected nothing is changed.
        int num = channelList.getSelectedItemPosition();
        if(num == ListView.INVALID_POSITION){
            return;
        }
        try{
            for(int i = 0; i < mChannels.length; i++){
                if(mChannels[i].getRemokonNo() == _Number){
                    mChannels[i].setRemokonNo(0);
                    mService.updateChannel(mType, mChannels[i]);
                }
            }
        }catch(RemoteException e){
            e.printStackTrace();
            return;
        }
        
        // If the selected row already held _Number, the loop cleared it and it is set again here.
        mChannels[num].setRemokonNo(_Number);
        updateChannel(mChannels[num]);
    }

    /*
     *  チャンネルの更新処理
     */
    private void updateChannel(SaganoChannelInfo _Info){
        try{
            // Writes one channel under the current type; if the write fails, the list is not
            // redrawn.
            mService.updateChannel(mType, _Info);
        }catch(RemoteException e){
            e.printStackTrace();
            return;
        }
        
        // invalidateViews redraws the visible rows from the changed objects, updating their remote
        // and use columns without rebuilding the adapter.
        channelList.invalidateViews();
    }
    
    /*
    * チャンネルスキャン表示
    */
    private void showChannelScan(){
        Log.d(TAG, "showChannelScan");
        
        Intent intent = new Intent(this, ChannelScanActivity.class);
        // ChannelScanActivity reads CURRENT_TYPE to scan the same type. It finishes itself when
        // the scan ends, and onResume here then reloads the list.
        intent.putExtra("CURRENT_TYPE", mType);
        
        intent.setAction(Intent.ACTION_VIEW);

        startActivity(intent);
    }
    
    /*
    * ＬＮＡ設定画面表示
    */
    private void lnaSetting(){
        // LNA dialog for type 0, using index 0 of getLna and setLna.
        final Dialog lnaDialog = new Dialog(this);
        lnaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lnaDialog.setContentView(R.layout.lna_setting);
        int value = 0;
        try {
            value = mService.getLna(0);
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        // For index 0, the value 0 means On: 0 focuses On and any other value focuses Off. If the
        // read fails, value stays 0, so On gets the focus.
        if(value == 0) {
            lnaDialog.findViewById(R.id.selectOn).requestFocus();
        } else {
            lnaDialog.findViewById(R.id.selectOff).requestFocus();
        }
        
        lnaDialog.findViewById(R.id.selectOn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d(TAG, "LNA ON select");
                    // For index 0, On writes 0 and Off writes 1, the reverse of the index 1
                    // encoding below. Each choice closes the dialog even if the write fails.
                    mService.setLna(0, 0);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
                
                lnaDialog.dismiss();
            }
        });
        
        lnaDialog.findViewById(R.id.selectOff).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d(TAG, "LNA OFF select");
                    mService.setLna(0, 1);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
                
                lnaDialog.dismiss();
            }
        });
        
        lnaDialog.show();
    }
    
    /*
    * ＬＮＢ設定画面表示
    */
    private void lnbSetting(){
        // LNB dialog using index 1, where 1 means On, the opposite of index 0. If the read fails,
        // value stays 1, so On gets the focus.
        final Dialog lnbDialog = new Dialog(this);
        lnbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lnbDialog.setContentView(R.layout.lnb_setting);
        int value = 1;
        try {
            value = mService.getLna(1);
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        if(value == 1) {
            lnbDialog.findViewById(R.id.selectOn).requestFocus();
        } else {
            lnbDialog.findViewById(R.id.selectOff).requestFocus();
        }
        
        lnbDialog.findViewById(R.id.selectOn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d(TAG, "LNB ON select");
                    // On writes 1 and Off writes 0; the dialog closes whether or not the write
                    // succeeded.
                    mService.setLna(1, 1);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
                
                lnbDialog.dismiss();
            }
        });
        
        lnbDialog.findViewById(R.id.selectOff).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d(TAG, "LNB OFF select");
                    mService.setLna(1, 0);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
                
                lnbDialog.dismiss();
            }
        });
        
        lnbDialog.show();
    }
}
