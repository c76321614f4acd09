/*
 * Renders rows of the channel edit list: number, name, assigned remote button and whether the
 * channel is in use. ChannelEditActivity changes the shown objects in place and calls
 * invalidateViews, which runs getView again for the visible rows so the new values appear.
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

public class ChannelInfoEditAdapter extends ArrayAdapter<SaganoChannelInfo> {

    /**
     * Supplies the layout inflater for new rows.
     */
    private Activity context;

    public ChannelInfoEditAdapter(Activity context, int textViewResourceId, SaganoChannelInfo[] objects){
        super(context, textViewResourceId, objects);
        this.context = context;
    }
    
    public ChannelInfoEditAdapter(Activity context, int textViewResourceId, List<SaganoChannelInfo> objects){
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        /* Positionを元にArrayAdapterから取得 */
        final SaganoChannelInfo chInfo = getItem(position);
        
        /* チャンネルリストのレイアウトファイルをインフレートして(コピー作成して) */
        if(row == null){
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.channel_edit_list_item, null);
        }
        
        /* データをセットして */
        /*  インフレートしたレイアウトからTextViewなリソースにアクセスして */
        /*  チャンネル番号(テキスト)を設定 */
        TextView cNo = row.findViewById(R.id.channelEditNo);
        // For type 0, the last digit is a sub-number shown after a dash only when it is not zero:
        // 270 gives "027" and 271 gives "027-1". Other types print the whole number padded to
        // three digits.
        if(chInfo.getType() == 0){
            int wNo = chInfo.getChannelNo();
            if((wNo % 10) == 0){
                cNo.setText(String.format("%03d", (wNo / 10)));
            }else{
                cNo.setText(String.format("%03d-%d", (wNo / 10), (wNo % 10)));
            }
        }else{
            int wNo = chInfo.getChannelNo();
            cNo.setText(String.format("%03d", wNo));
        }
        
        TextView cName = row.findViewById(R.id.channelEditName);
        cName.setText(chInfo.getChannelName());
        
        // リモコンボタン番号 (0は未割り当て)
        TextView remoteNo = row.findViewById(R.id.channelEditRemote);
        // Zero shows "---"; any other button number, such as 10 for the 0 key, is printed as is.
        if(chInfo.getRemokonNo() != 0){
            remoteNo.setText(String.format("%d", chInfo.getRemokonNo()));
        }else{
            remoteNo.setText("---");
        }
        
        // チャンネルを使うor使わない
        TextView isUsed = row.findViewById(R.id.channelEditUsed);
        // Only exactly 1 counts as in use; any other value shows the not-used label.
        if(chInfo.getVisible() == 1){
            isUsed.setText(R.string.channel_use);
        }else{
            isUsed.setText(R.string.channel_not_use);
        }
        
        /* データをセットされた行Viewを返す => ArrayAdapterを介してListViewにViewとして登録される */
        return row;
    }

}
