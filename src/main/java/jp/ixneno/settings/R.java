package jp.ixneno.settings;

/**
 * Declaration of Resource ID.
 *
 */
public final class R {
    public static final class attr {
    }
    public static final class style {
        public static final int layout_form=0x7f050000;
        public static final int layout_form_channel_edit_item=0x7f050001;
        public static final int devidingbar=0x7f050002;
        public static final int devidingbar_horizontal=0x7f050003;
        public static final int btn_command_frame=0x7f050004;
        public static final int remote_command_btn=0x7f050005;
        public static final int remote_command_detail=0x7f050006;
        public static final int background=0x7f050007;
        public static final int progress_dialog=0x7f050008;
        public static final int type_select_window=0x7f050009;
        public static final int btn_common=0x7f05000a;
        public static final int btn_common_middle=0x7f05000b;
        public static final int btn_common_large=0x7f05000c;
        public static final int list_item_form=0x7f05000d;
        public static final int channel_no_style=0x7f05000e;
        public static final int channel_no_style_header=0x7f05000f;
        public static final int channel_name_style=0x7f050010;
        public static final int channel_name_style_header=0x7f050011;
        public static final int channel_edit_style=0x7f050012;
        public static final int channel_edit_style_no=0x7f050013;
        public static final int channel_edit_style_no_header=0x7f050014;
        public static final int channel_edit_style_name=0x7f050015;
        public static final int channel_edit_style_name_header=0x7f050016;
        public static final int channel_edit_style_remote=0x7f050017;
        public static final int channel_edit_style_remote_header=0x7f050018;
        public static final int channel_edit_style_used=0x7f050019;
        public static final int channel_edit_style_used_header=0x7f05001a;
        public static final int to_reserve=0x7f05001b;
        public static final int to_reserve_channel=0x7f05001c;
        public static final int to_reserve_detail=0x7f05001d;
        public static final int eventinfo_inner=0x7f05001e;
        public static final int eventinfo_inner_channel=0x7f05001f;
    }
    public static final class string {
        public static final int application_name=0x7f040000;
        public static final int test_version=0x7f040001;
        public static final int test_new_verion=0x7f040002;
        public static final int ok=0x7f040003;
        public static final int cancel=0x7f040004;
        public static final int reserve_delete=0x7f040005;
        public static final int back=0x7f040006;
        public static final int close=0x7f040007;
        public static final int check=0x7f040008;
        public static final int save=0x7f040009;
        public static final int yes=0x7f04000a;
        public static final int no=0x7f04000b;
        public static final int one=0x7f04000c;
        public static final int two=0x7f04000d;
        public static final int three=0x7f04000e;
        public static final int four=0x7f04000f;
        public static final int channel_scan_detail1=0x7f040010;
        public static final int channel_scan_detail2=0x7f040011;
        public static final int channel_scan_detail3=0x7f040012;
        public static final int channel_scan_detail4=0x7f040013;
        public static final int channel_edit_detail1=0x7f040014;
        public static final int channel_edit_detail2=0x7f040015;
        public static final int channel_edit_detail3=0x7f040016;
        public static final int channel_edit_detail4=0x7f040017;
        public static final int channel_menu_title=0x7f040018;
        public static final int channel_scan=0x7f040019;
        public static final int lna_setting=0x7f04001a;
        public static final int lnb_setting=0x7f04001b;
        public static final int lna_setting_title=0x7f04001c;
        public static final int lna_setting_message=0x7f04001d;
        public static final int on=0x7f04001e;
        public static final int off=0x7f04001f;
        public static final int lnb_setting_title=0x7f040020;
        public static final int lnb_setting_message=0x7f040021;
        public static final int channel_use=0x7f040022;
        public static final int channel_not_use=0x7f040023;
        public static final int initial_dialog=0x7f040024;
        public static final int scan_start_dialog=0x7f040025;
        public static final int remote_dialog=0x7f040026;
        public static final int isdb_t=0x7f040027;
        public static final int bs=0x7f040028;
        public static final int cs=0x7f040029;
        public static final int update_title=0x7f04002a;
        public static final int new_version=0x7f04002b;
        public static final int setup_message=0x7f04002c;
        public static final int find_message=0x7f04002d;
        public static final int not_find_message=0x7f04002e;
        public static final int update_message=0x7f04002f;
        public static final int copy_message=0x7f040030;
        public static final int comp_message=0x7f040031;
        public static final int update_error_message=0x7f040032;
        public static final int invalid_firmware=0x7f040033;
        public static final int update_detail1=0x7f040034;
        public static final int update_detail2=0x7f040035;
        public static final int update_detail3=0x7f040036;
        public static final int update_detail4=0x7f040037;
        public static final int reset_check_title=0x7f040038;
        public static final int reset_check_message=0x7f040039;
        public static final int auto=0x7f04003a;
        public static final int channel_edit_item=0x7f04003b;
        public static final int sh_title=0x7f04003c;
        public static final int show=0x7f04003d;
        public static final int hide=0x7f04003e;
        public static final int delete=0x7f04003f;
        public static final int start=0x7f040040;
        public static final int stop=0x7f040041;
        public static final int frequency=0x7f040042;
        public static final int rec_strongs=0x7f040043;
        public static final int khz=0x7f040044;
        public static final int db=0x7f040045;
        public static final int channel_scan_result=0x7f040046;
        public static final int headerNo=0x7f040047;
        public static final int headerName=0x7f040048;
        public static final int headerRemote=0x7f040049;
        public static final int headerUsed=0x7f04004a;
    }
    public static final class drawable {
        public static final int channel_frame=0x7f020000;
        public static final int deviding_bar=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int inner_list_focus_frame=0x7f020003;
        public static final int inner_list_frame=0x7f020004;
        public static final int inner_list_header_frame=0x7f020005;
        public static final int inner_list_normal_frame=0x7f020006;
        public static final int number_frame=0x7f020007;
        public static final int progress_back=0x7f020008;
        public static final int progress_bar=0x7f020009;
        public static final int remote_color_btn=0x7f02000a;
        public static final int shadow_frame1=0x7f02000b;
        public static final int signal_progress=0x7f02000c;
        public static final int view_frame=0x7f02000d;
    }
    public static final class layout {
        public static final int channel_edit=0x7f030000;
        public static final int channel_edit_list_item=0x7f030001;
        public static final int channel_list=0x7f030002;
        public static final int channel_menu=0x7f030003;
        public static final int channel_scan=0x7f030004;
        public static final int channel_scan_result=0x7f030005;
        public static final int channel_scan_start_check=0x7f030006;
        public static final int lna_setting=0x7f030007;
        public static final int lnb_setting=0x7f030008;
        public static final int reset_check=0x7f030009;
        public static final int settings=0x7f03000a;
        public static final int update=0x7f03000b;
    }
    public static final class id {
        public static final int selectTypeEdit=0x7f060000;
        public static final int channelScanText=0x7f060001;
        public static final int listView=0x7f060002;
        public static final int channelEditNo=0x7f060003;
        public static final int channelEditName=0x7f060004;
        public static final int channelEditRemote=0x7f060005;
        public static final int channelEditUsed=0x7f060006;
        public static final int channelNo=0x7f060007;
        public static final int channelName=0x7f060008;
        public static final int lna_or_lnb=0x7f060009;
        public static final int selectType=0x7f06000a;
        public static final int textFrequency=0x7f06000b;
        public static final int textSignalLevel=0x7f06000c;
        public static final int signalBar=0x7f06000d;
        public static final int listHeader=0x7f06000e;
        public static final int progressBar=0x7f06000f;
        public static final int buttonClose=0x7f060010;
        public static final int scanStartMessage=0x7f060011;
        public static final int scanStartBtn=0x7f060012;
        public static final int selectOn=0x7f060013;
        public static final int selectOff=0x7f060014;
        public static final int ResultOk=0x7f060015;
        public static final int ResultCancel=0x7f060016;
        public static final int search_column=0x7f060017;
        public static final int start_column=0x7f060018;
        public static final int stop_column=0x7f060019;
        public static final int reset_column=0x7f06001a;
        public static final int informationScroll=0x7f06001b;
        public static final int information=0x7f06001c;
        public static final int new_version_no=0x7f06001d;
    }
}
