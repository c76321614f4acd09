/*
 * Renders the channels found during ChannelScanActivity as rows of number and name. Each row is
 * inflated from channel_list only when no recycled convertView is passed in; otherwise the old
 * view is refilled.
 */
package jp.ixneno.settings;

import android.app.Activity;
import android.app.SaganoChannelInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChannelInfoAdapter extends ArrayAdapter<SaganoChannelInfo> {

    /**
     * The activity that supplies the layout inflater for new rows.
     */
    private Activity context;
    
    public ChannelInfoAdapter(Activity context, int textViewResourceId, SaganoChannelInfo[] objects){
        super(context, textViewResourceId, objects);
        this.context = context;
    }
    
    public ChannelInfoAdapter(Activity context, int textViewResourceId, List<SaganoChannelInfo> objects){
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    /* リストビューは表示される項目までしか呼び出されない */
    /* スクロール時も含めて呼び出される */
    /* ヒント */
    /* 一度インフレートしたものはconvertViewに入っているので、convertViewがnullのときだけインフレートする */
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        /* Positionを元にArrayAdapterから取得 */
        final SaganoChannelInfo chInfo = getItem(position);
        
        /* チャンネルリストのレイアウトファイルをインフレートして(コピー作成して) */
        if(row == null){
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.channel_list, null);
        }
        
        /* データをセットして */
        /*  インフレートしたレイアウトからTextViewなリソースにアクセスして */
        /*  チャンネル番号(テキスト)を設定 */
        TextView cNo = row.findViewById(R.id.channelNo);
        // Type 0 numbers carry an extra last digit, which is dropped here: 271 shows as "027".
        // Other types show the whole number padded to three digits, so 5 becomes "005".
        if(chInfo.getType() == 0){
            final int wNo = chInfo.getChannelNo();
            cNo.setText(String.format("%03d", (wNo / 10)));
        }else{
            final int wNo = chInfo.getChannelNo();
            cNo.setText(String.format("%03d", wNo));
        }
        
        TextView cName = row.findViewById(R.id.channelName);
        cName.setText(chInfo.getChannelName());
        
        /* データをセットされた行Viewを返す => ArrayAdapterを介してListViewにViewとして登録される */
        return row;
    }
    
    
}
