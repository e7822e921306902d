package com.quameto.app.ursafeexplorer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        /**  List of programs modes. 
         */
        public static final int program_mode_list=0x7f050000;
        /**  Array to hold themes names. 
         */
        public static final int theme_list=0x7f050001;
        public static final int theme_number=0x7f050002;
        /**  Selection options list. 
         */
        public static final int sort_order_list=0x7f050003;
        /** Populate the sort order list 
         */
        public static final int sort_order_list_entry=0x7f050004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060004;
        public static final int blue=0x7f060012;
        public static final int brightBlue=0x7f060011;
        public static final int brightGreen=0x7f06000c;
        public static final int brightRed=0x7f06000b;
        public static final int darkGray=0x7f060007;
        public static final int darkWhite=0x7f060003;
        public static final int gray=0x7f06000a;
        public static final int green=0x7f06000f;
        public static final int lightGray=0x7f060009;
        public static final int lightGreen=0x7f06000d;
        public static final int offBlack=0x7f060005;
        public static final int offWhite=0x7f060002;
        public static final int orange=0x7f060018;
        public static final int pink=0x7f06001a;
        public static final int red=0x7f060016;
        public static final int transBlack=0x7f060006;
        public static final int transBlue=0x7f060013;
        public static final int transDarkGray=0x7f060008;
        public static final int transGray=0x7f06001d;
        public static final int transGreen=0x7f060010;
        public static final int transLightGray=0x7f06001e;
        public static final int transLightGreen=0x7f06000e;
        public static final int transOrange=0x7f060019;
        public static final int transPink=0x7f06001b;
        public static final int transRed=0x7f060017;
        public static final int transWhite=0x7f060001;
        public static final int transYellow=0x7f060015;
        public static final int transZipColor=0x7f060020;
        public static final int transparent=0x7f06001c;
        public static final int white=0x7f060000;
        public static final int yellow=0x7f060014;
        public static final int zipColor=0x7f06001f;
    }
    public static final class drawable {
        public static final int add_black=0x7f020000;
        public static final int add_blue=0x7f020001;
        public static final int add_green=0x7f020002;
        public static final int add_orange=0x7f020003;
        public static final int add_pink=0x7f020004;
        public static final int add_red=0x7f020005;
        public static final int add_white=0x7f020006;
        public static final int add_yellow=0x7f020007;
        public static final int appicon=0x7f020008;
        public static final int back_black=0x7f020009;
        public static final int back_blue=0x7f02000a;
        public static final int back_green=0x7f02000b;
        public static final int back_orange=0x7f02000c;
        public static final int back_pink=0x7f02000d;
        public static final int back_red=0x7f02000e;
        public static final int back_to_click=0x7f02000f;
        public static final int back_white=0x7f020010;
        public static final int back_yellow=0x7f020011;
        public static final int backup=0x7f020012;
        public static final int cancel=0x7f020013;
        public static final int config32=0x7f020014;
        public static final int copy=0x7f020015;
        public static final int database=0x7f020016;
        public static final int decrypt=0x7f020017;
        public static final int delete=0x7f020018;
        public static final int encrypt=0x7f020019;
        public static final int excel=0x7f02001a;
        public static final int file_info=0x7f02001b;
        public static final int folder_black=0x7f02001c;
        public static final int folder_blue=0x7f02001d;
        public static final int folder_full=0x7f02001e;
        public static final int folder_green=0x7f02001f;
        public static final int folder_orange=0x7f020020;
        public static final int folder_pink=0x7f020021;
        public static final int folder_red=0x7f020022;
        public static final int folder_white=0x7f020023;
        public static final int folder_yellow=0x7f020024;
        public static final int font=0x7f020025;
        public static final int help_black=0x7f020026;
        public static final int help_blue=0x7f020027;
        public static final int help_green=0x7f020028;
        public static final int help_orange=0x7f020029;
        public static final int help_pink=0x7f02002a;
        public static final int help_red=0x7f02002b;
        public static final int help_white=0x7f02002c;
        public static final int help_yellow=0x7f02002d;
        public static final int home=0x7f02002e;
        public static final int html32=0x7f02002f;
        public static final int ic_dialog_menu_generic=0x7f020030;
        public static final int ic_menu_archive=0x7f020031;
        public static final int ic_menu_upload=0x7f020032;
        public static final int icon=0x7f020033;
        public static final int image=0x7f020034;
        public static final int info_black=0x7f020035;
        public static final int info_blue=0x7f020036;
        public static final int info_green=0x7f020037;
        public static final int info_orange=0x7f020038;
        public static final int info_pink=0x7f020039;
        public static final int info_red=0x7f02003a;
        public static final int info_white=0x7f02003b;
        public static final int info_yellow=0x7f02003c;
        public static final int jar32=0x7f02003d;
        public static final int logout=0x7f02003e;
        public static final int more=0x7f02003f;
        public static final int move=0x7f020040;
        public static final int movies=0x7f020041;
        public static final int music=0x7f020042;
        public static final int notecasedocs=0x7f020043;
        public static final int password=0x7f020044;
        public static final int paste=0x7f020045;
        public static final int pdf=0x7f020046;
        public static final int ppt=0x7f020047;
        public static final int refresh=0x7f020048;
        public static final int rename=0x7f020049;
        public static final int search=0x7f02004a;
        public static final int sel_black=0x7f02004b;
        public static final int sel_blue=0x7f02004c;
        public static final int sel_green=0x7f02004d;
        public static final int sel_orange=0x7f02004e;
        public static final int sel_pink=0x7f02004f;
        public static final int sel_red=0x7f020050;
        public static final int sel_white=0x7f020051;
        public static final int sel_yellow=0x7f020052;
        public static final int setting=0x7f020053;
        public static final int settings=0x7f020054;
        public static final int share_black=0x7f020055;
        public static final int share_blue=0x7f020056;
        public static final int share_green=0x7f020057;
        public static final int share_orange=0x7f020058;
        public static final int share_pink=0x7f020059;
        public static final int share_red=0x7f02005a;
        public static final int share_white=0x7f02005b;
        public static final int share_yellow=0x7f02005c;
        public static final int sort=0x7f02005d;
        public static final int space=0x7f02005e;
        public static final int sync_black=0x7f02005f;
        public static final int sync_blue=0x7f020060;
        public static final int sync_green=0x7f020061;
        public static final int sync_orange=0x7f020062;
        public static final int sync_pink=0x7f020063;
        public static final int sync_red=0x7f020064;
        public static final int sync_white=0x7f020065;
        public static final int sync_yellow=0x7f020066;
        public static final int synch_white=0x7f020067;
        public static final int text=0x7f020068;
        public static final int themechooser=0x7f020069;
        public static final int transparent_image=0x7f02006a;
        public static final int unknown_file_type=0x7f02006b;
        public static final int unzip=0x7f02006c;
        public static final int user_locked=0x7f02006d;
        public static final int user_unlocked=0x7f02006e;
        public static final int warning=0x7f02006f;
        public static final int word=0x7f020070;
        public static final int xml32=0x7f020071;
        public static final int xxxemail=0x7f020072;
        public static final int zip=0x7f020073;
    }
    public static final class id {
        public static final int about_info=0x7f080001;
        public static final int action_buttons=0x7f080035;
        public static final int adview=0x7f080045;
        public static final int app_backup_button=0x7f08002d;
        public static final int back_button=0x7f080026;
        public static final int body=0x7f080054;
        public static final int bottom_view=0x7f08005b;
        public static final int btCancelLogin=0x7f080053;
        public static final int btCancelPassword=0x7f08000f;
        public static final int btCreatePassword=0x7f08000e;
        public static final int btLogin=0x7f080052;
        public static final int clipboard_label=0x7f080042;
        public static final int compact_ratio=0x7f08005e;
        public static final int compact_size=0x7f08005d;
        public static final int copyright=0x7f080000;
        public static final int detail_label=0x7f080067;
        public static final int etConfirmPassword=0x7f08000c;
        public static final int etNewPassword=0x7f08000a;
        public static final int etOldPassword=0x7f080008;
        public static final int etPassword=0x7f080051;
        public static final int grid_view=0x7f080034;
        public static final int help_button=0x7f08002f;
        public static final int hidden_buttons=0x7f080046;
        public static final int hidden_cancel=0x7f080038;
        public static final int hidden_copy=0x7f080047;
        public static final int hidden_crypt_cancel=0x7f080041;
        public static final int hidden_crypt_cancel_buttons=0x7f08003f;
        /**  anchor to place cancel/save buttons 
         */
        public static final int hidden_crypt_to=0x7f080040;
        public static final int hidden_decrypt=0x7f08004e;
        public static final int hidden_delete=0x7f080049;
        public static final int hidden_encrypt=0x7f08004d;
        public static final int hidden_info=0x7f08004f;
        public static final int hidden_move=0x7f080048;
        public static final int hidden_paste=0x7f080037;
        /**  ********* paste cancel file ***********     
         */
        public static final int hidden_paste_cancel_buttons=0x7f080036;
        public static final int hidden_rename=0x7f08004a;
        public static final int hidden_share=0x7f08004b;
        public static final int hidden_unzip_cancel=0x7f08003b;
        /**  ********* Unzip in place ***********     
         */
        public static final int hidden_unzip_cancel_buttons=0x7f080039;
        public static final int hidden_unzipto=0x7f08003a;
        public static final int hidden_zip=0x7f08004c;
        public static final int hidden_zip_cancel=0x7f08003e;
        public static final int hidden_zip_cancel_buttons=0x7f08003c;
        public static final int hidden_zipto=0x7f08003d;
        public static final int home_button=0x7f080027;
        public static final int info_button=0x7f080062;
        public static final int info_contains=0x7f080019;
        public static final int info_date_medium=0x7f080017;
        public static final int info_date_short=0x7f080018;
        public static final int info_files=0x7f08001a;
        public static final int info_folder=0x7f08001d;
        public static final int info_folders=0x7f08001b;
        public static final int info_hidden=0x7f08001c;
        public static final int info_icon=0x7f080011;
        public static final int info_location=0x7f080014;
        public static final int info_name=0x7f080013;
        public static final int info_ok=0x7f080020;
        public static final int info_read=0x7f08001e;
        public static final int info_size=0x7f080015;
        public static final int info_size_bytes=0x7f080016;
        /**  ************Info Layout *************** 
         */
        public static final int info_title=0x7f080012;
        public static final int info_write=0x7f08001f;
        public static final int input_cancel_b=0x7f080025;
        public static final int input_create_b=0x7f080024;
        public static final int input_icon=0x7f080022;
        public static final int input_inputText=0x7f080023;
        public static final int input_label=0x7f080021;
        public static final int lblConfirmPassword=0x7f08000b;
        public static final int lblNewPassword=0x7f080009;
        public static final int lblOldPassword=0x7f080007;
        public static final int lblPassword=0x7f080050;
        public static final int lbl_about=0x7f080043;
        public static final int lbl_copyright=0x7f080044;
        public static final int ll_file_dir_line=0x7f080059;
        /**  ********* Grid view *********** 
         */
        public static final int ll_grid=0x7f080033;
        public static final int ll_line=0x7f080056;
        public static final int ll_list=0x7f080065;
        /**  ************* zip file manager ************ 
         */
        public static final int ll_zip_line=0x7f08005f;
        public static final int message=0x7f080055;
        public static final int multiselect_button=0x7f080028;
        public static final int new_folder_button=0x7f080029;
        public static final int original_size=0x7f08005c;
        public static final int path_label=0x7f080032;
        public static final int pb_image=0x7f080058;
        public static final int progress=0x7f080003;
        public static final int progress_info=0x7f080005;
        public static final int progress_number=0x7f080006;
        public static final int progress_percent=0x7f080004;
        public static final int progress_text=0x7f080002;
        public static final int refresh_button=0x7f08002a;
        public static final int row_image=0x7f080057;
        public static final int search_button=0x7f08002b;
        public static final int settings=0x7f08002e;
        public static final int storage_label=0x7f080030;
        public static final int storage_line=0x7f080031;
        public static final int top_view=0x7f08005a;
        public static final int tvMsgPassword=0x7f08000d;
        public static final int tv_file_dir_name=0x7f080060;
        public static final int tv_file_dir_propr=0x7f080061;
        public static final int tv_help_text=0x7f080010;
        public static final int tv_storage_label=0x7f080063;
        public static final int tv_storage_line=0x7f080064;
        public static final int user_logon=0x7f08002c;
        public static final int zip_action_buttons=0x7f080066;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int alert_dialog_progress=0x7f030001;
        public static final int change_password=0x7f030002;
        public static final int help=0x7f030003;
        public static final int info_layout=0x7f030004;
        public static final int input_layout=0x7f030005;
        public static final int main=0x7f030006;
        /**  ********* Menu Items ***********     
         */
        public static final int menu_items=0x7f030007;
        public static final int new_password=0x7f030008;
        public static final int password=0x7f030009;
        public static final int progress_dialog=0x7f03000a;
        public static final int tablerow=0x7f03000b;
        public static final int zip_file_info=0x7f03000c;
        public static final int zip_file_row=0x7f03000d;
        public static final int zip_main=0x7f03000e;
    }
    public static final class string {
        public static final int about_info=0x7f070036;
        public static final int activity_name=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int copyright=0x7f070035;
        public static final int dir_info=0x7f070003;
        public static final int lbl_cancel=0x7f070010;
        public static final int lbl_change_password=0x7f07000c;
        public static final int lbl_close=0x7f070005;
        public static final int lbl_confirm_password=0x7f07000a;
        public static final int lbl_create_password=0x7f07000e;
        public static final int lbl_login=0x7f07000d;
        public static final int lbl_new_password=0x7f070009;
        public static final int lbl_old_password=0x7f070008;
        public static final int lbl_password=0x7f070007;
        public static final int lbl_pro_msg=0x7f070006;
        public static final int lbl_save=0x7f07000f;
        public static final int lbl_save_new_password=0x7f07000b;
        public static final int manager_act=0x7f070004;
        public static final int media_dialog=0x7f070002;
        public static final int msg_error_reading_pwd=0x7f070015;
        public static final int msg_error_writing_pwd=0x7f070016;
        public static final int msg_file_pwd_error=0x7f070017;
        public static final int msg_help=0x7f07001a;
        public static final int msg_lite_alert=0x7f07001b;
        public static final int msg_old_password_invalid=0x7f070013;
        public static final int msg_protected_operation=0x7f070018;
        public static final int msg_senha_invalida=0x7f070012;
        public static final int msg_senha_nao_confere=0x7f070011;
        public static final int msg_senha_tamanho_formato_invalida=0x7f070014;
        public static final int msg_to_support=0x7f070019;
        public static final int pref_about=0x7f070033;
        /**  ********* About Page ***********     
         */
        public static final int pref_about_descr=0x7f070034;
        /**  ********* Encrypt/Decrypt ***********     
         */
        public static final int pref_decrypt_copy_mode=0x7f07002f;
        public static final int pref_decrypt_copy_mode_summ=0x7f070030;
        public static final int pref_encr_decr_ext_summ=0x7f070032;
        public static final int pref_encr_decr_ext_title=0x7f070031;
        /**  ********* Encrypt/Decrypt ***********     
         */
        public static final int pref_encrypt_copy_mode=0x7f07002d;
        public static final int pref_encrypt_copy_mode_summ=0x7f07002e;
        /**  ********* Encrypt/Decrypt ***********     
         */
        public static final int pref_encrypt_decrypt=0x7f07002c;
        public static final int pref_hidden_files=0x7f070022;
        public static final int pref_hidden_files_summ=0x7f070023;
        public static final int pref_home_directory=0x7f07001d;
        /**  ********* Image preview ***********     
         */
        public static final int pref_image_preview=0x7f070024;
        public static final int pref_image_preview_summ=0x7f070025;
        public static final int pref_preference_tab=0x7f07001c;
        public static final int pref_program_mode=0x7f07002a;
        public static final int pref_program_mode_summ=0x7f07002b;
        /**  ********* Sort Mode and order ***********     
         */
        public static final int pref_sort_order=0x7f070028;
        public static final int pref_sort_order_summ=0x7f070029;
        /**  ********* Show Storages ***********     
         */
        public static final int pref_storage_banner=0x7f070026;
        public static final int pref_storage_banner_summ=0x7f070027;
        /**  ********* Text Color ***********     
         */
        public static final int pref_text_color=0x7f070020;
        public static final int pref_text_color_summ=0x7f070021;
        /**  ********* Theme/Color ***********     
         */
        public static final int pref_theme=0x7f07001e;
        public static final int pref_theme_summ=0x7f07001f;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
