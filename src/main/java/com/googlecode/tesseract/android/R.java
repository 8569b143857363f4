package com.googlecode.tesseract.android;

public final class R {
    public static final class array {
        public static final int ecdb_catagories=0x7f060001;
        public static final int ecdb_catagory_int_bindings=0x7f060002;
        public static final int prefs_search_amount=0x7f060000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int ecdb_button_idle=0x7f070001;
        public static final int ecdb_button_pressed=0x7f070000;
        public static final int general_background=0x7f070007;
        public static final int manual_button_idle=0x7f070005;
        public static final int manual_button_pressed=0x7f070004;
        public static final int manual_button_text=0x7f070006;
        public static final int ocr_button_idle=0x7f070003;
        public static final int ocr_button_pressed=0x7f070002;
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int camera_crop_height=0x7f020001;
        public static final int camera_crop_width=0x7f020002;
        public static final int cowatar=0x7f020003;
        public static final int cowatar_loading=0x7f020004;
        public static final int cowatar_noimage=0x7f020005;
        public static final int ecdb_button=0x7f020006;
        public static final int ecdb_logo_long=0x7f020007;
        public static final int ecdb_logo_square=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int indicator_autocrop=0x7f02000a;
        public static final int loading_screen=0x7f02000b;
        public static final int manual_search_button=0x7f02000c;
        public static final int menu_background_img=0x7f02000d;
        public static final int ocd_button=0x7f02000e;
    }
    public static final class id {
        public static final int add_part_to_ecdb=0x7f0a0053;
        public static final int base_linlay=0x7f0a0021;
        public static final int base_linlay_ad=0x7f0a0003;
        public static final int basic_info_view=0x7f0a0047;
        public static final int button1=0x7f0a0033;
        public static final int button2=0x7f0a0032;
        public static final int datasheet_and_link_details=0x7f0a0040;
        public static final int datasheet_link=0x7f0a0042;
        public static final int datasheet_link_box=0x7f0a0041;
        public static final int description=0x7f0a0050;
        public static final int detail_link=0x7f0a0044;
        public static final int detail_link_box=0x7f0a0043;
        public static final int discard=0x7f0a0002;
        public static final int doImgScanButton=0x7f0a002b;
        public static final int doManualEntry=0x7f0a002c;
        public static final int ecdb_catagory_combo_box=0x7f0a0010;
        public static final int ecdb_common_options=0x7f0a0004;
        public static final int ecdb_header=0x7f0a0024;
        public static final int ecdb_images_view=0x7f0a000a;
        public static final int ecdb_is_public=0x7f0a0009;
        public static final int ecdb_is_scrap=0x7f0a0008;
        public static final int ecdb_is_smd=0x7f0a0007;
        public static final int ecdb_logo_view=0x7f0a0020;
        public static final int ecdb_part_amount=0x7f0a0016;
        public static final int ecdb_part_comments=0x7f0a001f;
        public static final int ecdb_part_cost=0x7f0a001b;
        public static final int ecdb_part_datasheet=0x7f0a0013;
        public static final int ecdb_part_dimm_h=0x7f0a0019;
        public static final int ecdb_part_dimm_l=0x7f0a0017;
        public static final int ecdb_part_dimm_w=0x7f0a0018;
        public static final int ecdb_part_location=0x7f0a001c;
        public static final int ecdb_part_manuf=0x7f0a001a;
        public static final int ecdb_part_name=0x7f0a0006;
        public static final int ecdb_part_order_quant=0x7f0a001e;
        public static final int ecdb_part_package=0x7f0a0012;
        public static final int ecdb_part_pins=0x7f0a0011;
        public static final int ecdb_part_upload_prog=0x7f0a0023;
        public static final int ecdb_part_view_list_group=0x7f0a0028;
        public static final int ecdb_part_weight=0x7f0a001d;
        public static final int ecdb_progr_text_view=0x7f0a0027;
        public static final int ecdb_uncommon_options=0x7f0a0015;
        public static final int ecdb_upload_text=0x7f0a0022;
        public static final int ecdb_vies_db_progress_group=0x7f0a0025;
        public static final int editText1=0x7f0a004b;
        public static final int edit_image1=0x7f0a000b;
        public static final int edit_image2=0x7f0a000c;
        public static final int edit_image3=0x7f0a000d;
        public static final int edit_image4=0x7f0a000e;
        public static final int forbackbuts=0x7f0a0036;
        public static final int get_chip_details=0x7f0a0051;
        public static final int image=0x7f0a0000;
        public static final int linebase=0x7f0a004a;
        public static final int loading_data_view=0x7f0a0048;
        public static final int loading_metadata_progress=0x7f0a003d;
        public static final int loading_view=0x7f0a0029;
        public static final int long_desctription=0x7f0a0045;
        public static final int metadata_body_text=0x7f0a002f;
        public static final int metadata_linear_layout=0x7f0a002e;
        public static final int metadata_loading_block=0x7f0a003a;
        public static final int metadata_spanner=0x7f0a0046;
        public static final int metadata_title_text=0x7f0a000f;
        public static final int metadata_view=0x7f0a0049;
        public static final int more_options_button=0x7f0a0014;
        public static final int number_of_results=0x7f0a0038;
        public static final int ocr_image_preview=0x7f0a0030;
        public static final int ocrstatus=0x7f0a0031;
        public static final int octobase=0x7f0a004d;
        public static final int octobase_no_search=0x7f0a0052;
        public static final int octoimage=0x7f0a004e;
        public static final int open_settings=0x7f0a0054;
        public static final int part_view_encompasing_scrollview=0x7f0a003e;
        public static final int part_view_global_linlay=0x7f0a003f;
        public static final int progr_test_view=0x7f0a0035;
        public static final int progressBar1=0x7f0a002a;
        public static final int relativeLayout1=0x7f0a003b;
        public static final int retakephoto=0x7f0a0037;
        public static final int save=0x7f0a0001;
        public static final int scrollView1=0x7f0a0039;
        public static final int search_button=0x7f0a004c;
        public static final int searching_spinner=0x7f0a0026;
        public static final int textView1=0x7f0a003c;
        public static final int textView2=0x7f0a0005;
        public static final int text_prog_group=0x7f0a0034;
        public static final int title=0x7f0a004f;
        public static final int viewecDB=0x7f0a002d;
    }
    public static final class layout {
        public static final int cropimage=0x7f030000;
        public static final int ecdb_add_part_common_options=0x7f030001;
        public static final int ecdb_add_part_uncommon=0x7f030002;
        public static final int ecdb_adding_to_database_diascreen=0x7f030003;
        public static final int ecdb_parts_view=0x7f030004;
        public static final int loading_screen=0x7f030005;
        public static final int main=0x7f030006;
        public static final int misc_metadata_box=0x7f030007;
        public static final int ocr_deleg_screen=0x7f030008;
        public static final int octopart_view=0x7f030009;
        public static final int part_details_loading_data=0x7f03000a;
        public static final int part_details_octopart_sub_solid_readonly=0x7f03000b;
        public static final int part_details_octopart_view=0x7f03000c;
        public static final int sub_chip_list=0x7f03000d;
        public static final int sup_ecdb_list=0x7f03000e;
        public static final int sup_octopart_list=0x7f03000f;
        public static final int sup_octopart_list_no_search=0x7f030010;
        public static final int valid_chip_name_screen=0x7f030011;
    }
    public static final class menu {
        public static final int ecdb_add_part_menu=0x7f090000;
        public static final int main_menu_with_settings=0x7f090001;
        public static final int octopart_readonly_menu=0x7f090002;
    }
    public static final class raw {
        public static final int eng=0x7f050000;
    }
    public static final class string {
        public static final int ad_id=0x7f080037;
        public static final int ad_keywords=0x7f080036;
        public static final int add_part_header=0x7f08000a;
        public static final int add_to_ecdb_from_octo=0x7f080009;
        public static final int analyt_track_id=0x7f080007;
        public static final int app_name=0x7f080000;
        public static final int crop_discard_text=0x7f080005;
        public static final int crop_label=0x7f080006;
        public static final int crop_save_text=0x7f080004;
        public static final int default_val_max_search=0x7f080042;
        public static final int ecdb_add_part_attr_catagory=0x7f08001e;
        public static final int ecdb_add_part_attr_comments=0x7f080025;
        public static final int ecdb_add_part_attr_datasheet=0x7f080022;
        public static final int ecdb_add_part_attr_height_hint=0x7f080019;
        public static final int ecdb_add_part_attr_length_hint=0x7f080017;
        public static final int ecdb_add_part_attr_location=0x7f080013;
        public static final int ecdb_add_part_attr_location_hint=0x7f08001a;
        public static final int ecdb_add_part_attr_manuf=0x7f080011;
        public static final int ecdb_add_part_attr_more_options=0x7f080023;
        public static final int ecdb_add_part_attr_order_quant=0x7f080015;
        public static final int ecdb_add_part_attr_order_quant_hint=0x7f08001c;
        public static final int ecdb_add_part_attr_package=0x7f080020;
        public static final int ecdb_add_part_attr_package_hint=0x7f080021;
        public static final int ecdb_add_part_attr_part_name=0x7f08001d;
        public static final int ecdb_add_part_attr_pins=0x7f08001f;
        public static final int ecdb_add_part_attr_previous_screen=0x7f080024;
        public static final int ecdb_add_part_attr_price=0x7f080012;
        public static final int ecdb_add_part_attr_quant_hint=0x7f080016;
        public static final int ecdb_add_part_attr_quantity=0x7f080010;
        public static final int ecdb_add_part_attr_weight=0x7f080014;
        public static final int ecdb_add_part_attr_weight_hint=0x7f08001b;
        public static final int ecdb_add_part_attr_width_hint=0x7f080018;
        public static final int ecdb_button_tag=0x7f080003;
        public static final int ecdb_page_one_subheader=0x7f08000e;
        public static final int ecdb_page_two_subheader=0x7f08000f;
        public static final int ecdb_parts_view_header=0x7f080026;
        public static final int ecdb_save_part_to_database=0x7f08000d;
        public static final int ecdb_spinner_prompt=0x7f08000c;
        public static final int ecdb_view_initalizing=0x7f080027;
        public static final int ecdp_post_part=0x7f080035;
        public static final int main_screen_ecdb_tools=0x7f08002a;
        public static final int main_screen_manual_button=0x7f080029;
        public static final int main_screen_ocr_text=0x7f080028;
        public static final int manual_button_tag=0x7f080002;
        public static final int menu_button_open_settings_long=0x7f080043;
        public static final int menu_button_open_settings_short=0x7f080044;
        public static final int ocr_deleg_screen_retake_photo=0x7f08002c;
        public static final int ocr_deleg_screen_scan=0x7f08002d;
        public static final int ocr_deleg_screen_waiting=0x7f08002b;
        public static final int ocr_results=0x7f080034;
        public static final int octo_change_part=0x7f08002e;
        public static final int octo_misc_data=0x7f080033;
        public static final int octo_part_detail_no_desc=0x7f080032;
        public static final int octo_part_detail_no_webpage=0x7f080031;
        public static final int octo_part_detail_nodatasheet=0x7f080030;
        public static final int prefs_ecdb_head=0x7f08003c;
        public static final int prefs_ecdb_password=0x7f08003e;
        public static final int prefs_ecdb_username=0x7f08003d;
        public static final int prefs_header=0x7f08003b;
        public static final int prefs_max_search=0x7f08003a;
        public static final int prefs_max_search_head=0x7f080039;
        public static final int prefs_misc_anal_head=0x7f080041;
        public static final int prefs_misc_head=0x7f080040;
        public static final int prefs_password_key=0x7f08003f;
        public static final int prefs_search_header=0x7f080038;
        public static final int random_download_screen=0x7f08002f;
        public static final int saving_image=0x7f08000b;
        public static final int scan_button_tag=0x7f080001;
        public static final int search_hint=0x7f080008;
    }
    public static final class xml {
        public static final int baseprefs=0x7f040000;
        public static final int chip_search=0x7f040001;
    }
}
