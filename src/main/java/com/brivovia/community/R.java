package com.brivovia.community;

public final class R {

	public static final class anim {
		public static final int close_slide_in=0x7f040000;

		public static final int close_slide_out=0x7f040001;

		public static final int fade_in=0x7f040002;

		public static final int fade_out=0x7f040003;

		public static final int footview_loading_bg=0x7f040004;

		public static final int image_loading_bg=0x7f040005;

		public static final int open_slide_in=0x7f040006;

		public static final int open_slide_out=0x7f040007;

		public static final int slide_in_from_bottom=0x7f040008;

		public static final int slide_in_from_top=0x7f040009;

		public static final int slide_out_to_bottom=0x7f04000a;

		public static final int slide_out_to_top=0x7f04000b;

		public static final int tips_fade_in=0x7f04000c;
	}

	public static final class attr {

		public static final int alertDialogCenterButtons=0x7f01001b;

		public static final int alertDialogStyle=0x7f01001c;

		public static final int alertDialogTheme=0x7f01001d;

		public static final int alertDialogTitleDividerColor=0x7f01001e;

		public static final int border_color=0x7f010009;

		public static final int border_width=0x7f010008;

		public static final int borderlessButtonStyle=0x7f01001f;

		public static final int bottomBright=0x7f01000c;

		public static final int bottomDark=0x7f01000d;

		public static final int bottomMedium=0x7f01000e;

		public static final int buttonBarButtonStyle=0x7f010020;

		public static final int buttonBarStyle=0x7f010021;

		public static final int centerBright=0x7f01000f;

		public static final int centerDark=0x7f010010;

		public static final int centerMedium=0x7f010011;

		public static final int centered=0x7f010041;

		public static final int circle_border_color=0x7f01003a;

		public static final int circle_border_width=0x7f010039;

		public static final int corner_radius=0x7f010007;

		public static final int dialogTheme=0x7f010022;

		public static final int displayIconCount=0x7f010003;

		public static final int dividerHorizontal=0x7f010023;

		public static final int drawableHighlight=0x7f010002;

		public static final int drawableNormal=0x7f010001;

		public static final int fillColor=0x7f010045;

		public static final int fullBright=0x7f010012;

		public static final int fullDark=0x7f010013;

		public static final int header_More=0x7f01002f;

		public static final int header_Top=0x7f01002e;

		public static final int header_title=0x7f01002d;

		public static final int hlv_absHListViewStyle=0x7f01004b;

		public static final int hlv_dividerWidth=0x7f01004e;

		public static final int hlv_expandableListViewStyle=0x7f01004d;

		public static final int hlv_footerDividersEnabled=0x7f010050;

		public static final int hlv_headerDividersEnabled=0x7f01004f;

		public static final int hlv_listPreferredItemWidth=0x7f01004c;

		public static final int hlv_listViewStyle=0x7f01004a;

		public static final int hlv_measureWithChild=0x7f010053;

		public static final int hlv_overScrollFooter=0x7f010052;

		public static final int hlv_overScrollHeader=0x7f010051;

		public static final int hlv_stackFromRight=0x7f010054;

		public static final int hlv_transcriptMode=0x7f010055;

		public static final int iconDrawable=0x7f010004;

		public static final int layout=0x7f010014;

		public static final int listDividerAlertDialog=0x7f010024;

		public static final int listItemLayout=0x7f010015;

		public static final int listLayout=0x7f010016;

		public static final int multiChoiceItemLayout=0x7f010017;

		public static final int mutate_background=0x7f01000a;

		public static final int oval=0x7f01000b;

		public static final int pageColor=0x7f010046;

		public static final int pb_colorComplete=0x7f010034;

		public static final int pb_colorError=0x7f010035;

		public static final int pb_colorNormal=0x7f010037;

		public static final int pb_colorPressed=0x7f010036;

		public static final int pb_colorProgress=0x7f010033;

		public static final int pb_cornerRadius=0x7f010038;

		public static final int pb_textComplete=0x7f010031;

		public static final int pb_textError=0x7f010032;

		public static final int pb_textProgress=0x7f010030;

		public static final int radius=0x7f010047;

		public static final int redrawDelay=0x7f010000;

		public static final int rotateDegree=0x7f010005;

		public static final int rotateDirection=0x7f010006;

		public static final int selectedColor=0x7f010042;

		public static final int singleChoiceItemLayout=0x7f010018;

		public static final int snap=0x7f010048;

		public static final int strokeColor=0x7f010049;

		public static final int strokeWidth=0x7f010043;

		public static final int textAppearanceListItem=0x7f010025;

		public static final int textColorAlertDialogListItem=0x7f010026;

		public static final int topBright=0x7f010019;

		public static final int topDark=0x7f01001a;

		public static final int unselectedColor=0x7f010044;

		public static final int vpiCirclePageIndicatorStyle=0x7f01003b;

		public static final int vpiIconPageIndicatorStyle=0x7f01003c;

		public static final int vpiLinePageIndicatorStyle=0x7f01003d;

		public static final int vpiTabPageIndicatorStyle=0x7f01003f;

		public static final int vpiTitlePageIndicatorStyle=0x7f01003e;

		public static final int vpiUnderlinePageIndicatorStyle=0x7f010040;

		public static final int windowFixedHeightMajor=0x7f010027;

		public static final int windowFixedHeightMinor=0x7f010028;

		public static final int windowFixedWidthMajor=0x7f010029;

		public static final int windowFixedWidthMinor=0x7f01002a;

		public static final int windowMinHeightMajor=0x7f01002b;

		public static final int windowMinHeightMinor=0x7f01002c;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered=0x7f080001;

		public static final int default_circle_indicator_snap=0x7f080002;

		public static final int default_underline_indicator_fades=0x7f080000;
	}

	public static final class color {
		public static final int about_blue=0x7f070056;

		public static final int about_orange=0x7f070055;

		public static final int app_list_item_color_pressed=0x7f070007;

		public static final int assistant_default_img_bg_color=0x7f07001e;

		public static final int background_color=0x7f070009;

		public static final int background_dark=0x7f070024;

		public static final int background_holo_dark=0x7f070026;

		public static final int background_holo_light=0x7f070027;

		public static final int background_light=0x7f070025;

		public static final int black=0x7f070002;

		public static final int blue_normal=0x7f070049;

		public static final int blue_pressed=0x7f070048;

		public static final int bright_foreground_disabled_holo_light=0x7f070029;

		public static final int bright_foreground_holo_light=0x7f070028;

		public static final int btn_download_normal1=0x7f070038;

		public static final int btn_download_normal2=0x7f07003a;

		public static final int btn_download_normal3=0x7f07003c;

		public static final int btn_download_pressed1=0x7f070039;

		public static final int btn_download_pressed2=0x7f07003b;

		public static final int btn_download_pressed3=0x7f07003d;

		public static final int button_text_color_selector=0x7f070067;

		public static final int clearMemoryGreen=0x7f07004f;

		public static final int clearMemoryRed=0x7f070050;

		public static final int daily3_1=0x7f07001b;

		public static final int daily3_2=0x7f07001c;

		public static final int daily3_3=0x7f07001d;

		public static final int daily_line=0x7f070016;

		public static final int dark_red=0x7f07000e;

		public static final int default_circle_indicator_fill_color=0x7f070064;

		public static final int default_circle_indicator_page_color=0x7f070065;

		public static final int default_circle_indicator_stroke_color=0x7f070066;

		public static final int default_underline_indicator_selected_color=0x7f07004d;

		public static final int dialog_input_text=0x7f070052;

		public static final int dialog_line_bg=0x7f070051;

		public static final int download_group_bg=0x7f070018;

		public static final int download_group_divider=0x7f070017;

		public static final int download_operate_btn=0x7f070015;

		public static final int downloads_line=0x7f07000b;

		public static final int feedback_input_hint=0x7f070047;

		public static final int gift_green=0x7f070058;

		public static final int gift_tips_light_gray=0x7f070057;

		public static final int gray=0x7f070000;

		public static final int gray_ebecf0=0x7f070053;

		public static final int green_complete=0x7f07004a;

		public static final int group_bg=0x7f070011;

		public static final int half_transparent=0x7f07004e;

		public static final int highlighted_text_uc_dark=0x7f07002c;

		public static final int highlighted_text_uc_light=0x7f07002d;

		public static final int hint_foreground_uc_dark=0x7f07002a;

		public static final int hint_foreground_uc_light=0x7f07002b;

		public static final int home_page_bg=0x7f07001f;

		public static final int item_line_grey_bg=0x7f070054;

		public static final int light_black=0x7f070014;

		public static final int light_gray=0x7f070001;

		public static final int light_gray3=0x7f070035;

		public static final int light_gray_text=0x7f07000a;

		public static final int line_color_1=0x7f070034;

		public static final int list_divider=0x7f07000c;

		public static final int little_black=0x7f07000f;

		public static final int nagivation_bar_text_color_selector=0x7f070068;

		public static final int nagivation_bar_viewpager_text_color_selector=0x7f070069;

		public static final int nav_title_text_color=0x7f070037;

		public static final int navigation_title_color=0x7f070059;

		public static final int notification_bg=0x7f070020;

		public static final int notification_summry_color=0x7f070022;

		public static final int notification_title_color=0x7f070021;

		public static final int orange=0x7f070005;

		public static final int primary_text_uc_light=0x7f07006a;

		public static final int purple_progress=0x7f07004b;

		public static final int radio_btn_normal=0x7f070010;

		public static final int red=0x7f070004;

		public static final int red_error=0x7f07004c;

		public static final int search_keyword_bg1=0x7f07003e;

		public static final int search_keyword_bg2=0x7f07003f;

		public static final int search_keyword_bg3=0x7f070040;

		public static final int search_keyword_bg4=0x7f070041;

		public static final int search_keyword_bg5=0x7f070042;

		public static final int search_keyword_bg6=0x7f070043;

		public static final int search_keyword_bg7=0x7f070044;

		public static final int search_keyword_bg8=0x7f070045;

		public static final int search_keyword_bg9=0x7f070046;

		public static final int search_result=0x7f070019;

		public static final int tab_point_bg=0x7f070013;

		public static final int tabbar_btn_text_color=0x7f070008;

		public static final int text_click_blue=0x7f07001a;

		public static final int text_color_1=0x7f07002e;

		public static final int text_color_2=0x7f07002f;

		public static final int text_color_3=0x7f070030;

		public static final int text_color_4=0x7f070031;

		public static final int text_color_5=0x7f070032;

		public static final int text_color_6=0x7f070033;

		public static final int theme_bg=0x7f070012;

		public static final int top_nav_tips_num_color=0x7f070036;

		public static final int uc_orange_light=0x7f070023;

		public static final int vpi__background_holo_dark=0x7f07005a;

		public static final int vpi__background_holo_light=0x7f07005b;

		public static final int vpi__bright_foreground_disabled_holo_dark=0x7f07005e;

		public static final int vpi__bright_foreground_disabled_holo_light=0x7f07005f;

		public static final int vpi__bright_foreground_holo_dark=0x7f07005c;

		public static final int vpi__bright_foreground_holo_light=0x7f07005d;

		public static final int vpi__bright_foreground_inverse_holo_dark=0x7f070060;

		public static final int vpi__bright_foreground_inverse_holo_light=0x7f070061;

		public static final int vpi_dark_theme=0x7f07006b;

		public static final int vpi_fill_color=0x7f070063;

		public static final int vpi_page_color=0x7f070062;

		public static final int white=0x7f070003;

		public static final int white_pressed=0x7f07000d;

		public static final int yellow_bar=0x7f070006;
	}

	public static final class dimen {
		public static final int abs__search_view_preferred_width=0x7f0a0012;

		public static final int actionbar_height=0x7f0a000c;

		public static final int actionbar_item_height=0x7f0a000d;

		public static final int actionbar_item_width=0x7f0a000e;

		public static final int alert_dialog_button_bar_height=0x7f0a001e;

		public static final int alert_dialog_title_height=0x7f0a001d;

		public static final int app_detail_rec_apps_hight=0x7f0a0049;

		public static final int app_icon_round_size=0x7f0a0008;

		public static final int app_icon_size=0x7f0a0006;

		public static final int app_list_btn_size=0x7f0a0035;

		public static final int banner_point=0x7f0a0030;

		public static final int banner_title_horizontal_padding=0x7f0a0031;

		public static final int bottom_bar_height=0x7f0a0010;

		public static final int button_text_size=0x7f0a0001;

		public static final int category_icon_height=0x7f0a005a;

		public static final int category_icon_size=0x7f0a0007;

		public static final int category_icon_width=0x7f0a0059;

		public static final int category_margin=0x7f0a005b;

		public static final int corner_radius=0x7f0a0044;

		public static final int daily3_icon_size=0x7f0a0042;

		public static final int daily3_padding_left=0x7f0a003f;

		public static final int daily3_padding_right=0x7f0a0040;

		public static final int daily3_padding_top=0x7f0a0041;

		public static final int daily_icon=0x7f0a0025;

		public static final int daily_left_height=0x7f0a0024;

		public static final int daily_left_width=0x7f0a0023;

		public static final int default_circle_indicator_radius=0x7f0a005d;

		public static final int default_circle_indicator_stroke_width=0x7f0a005e;

		public static final int dialog_button_height=0x7f0a0051;

		public static final int dialog_button_width=0x7f0a0050;

		public static final int dialog_list_item_min_height=0x7f0a001f;

		public static final int dialog_min_width_major=0x7f0a0020;

		public static final int dialog_min_width_minor=0x7f0a0021;

		public static final int dialog_title_hight=0x7f0a004a;

		public static final int divider_top=0x7f0a0045;

		public static final int dp_10=0x7f0a0052;

		public static final int dp_16=0x7f0a004d;

		public static final int featured_hot_padding_horizontal=0x7f0a0029;

		public static final int feedback_content_height=0x7f0a0047;

		public static final int feedback_email_height=0x7f0a0048;

		public static final int game_center_bottomlayout_hight=0x7f0a0036;

		public static final int gamecenter_download_group_hight=0x7f0a0043;

		public static final int gift_btn_height=0x7f0a0056;

		public static final int gift_btn_width=0x7f0a0055;

		public static final int gift_receive_list_item_icon_size=0x7f0a0057;

		public static final int group_hight=0x7f0a0032;

		public static final int group_horizontal_padding=0x7f0a0034;

		public static final int group_text_size=0x7f0a0033;

		public static final int header_text_size=0x7f0a0000;

		public static final int home_bottom=0x7f0a0026;

		public static final int home_mygame_icon_height=0x7f0a0005;

		public static final int home_mygame_icon_width=0x7f0a0004;

		public static final int home_page_title_hight=0x7f0a003e;

		public static final int home_panel_margin=0x7f0a0058;

		public static final int icon_corner_radius=0x7f0a0037;

		public static final int list_item_hight=0x7f0a002e;

		public static final int list_item_icon_size=0x7f0a002f;

		public static final int listitem_date=0x7f0a001b;

		public static final int listitem_divider_height=0x7f0a001c;

		public static final int listitem_operate_button_height=0x7f0a0018;

		public static final int listitem_operate_button_left=0x7f0a001a;

		public static final int listitem_operate_button_width=0x7f0a0019;

		public static final int listitem_operate_height=0x7f0a0017;

		public static final int login_dialog_width=0x7f0a004f;

		public static final int main_download_badge_text_size=0x7f0a0053;

		public static final int menu_height=0x7f0a000a;

		public static final int menu_item_height=0x7f0a000b;

		public static final int menu_width=0x7f0a0009;

		public static final int mygame_draw_round_rect=0x7f0a0014;

		public static final int mygame_draw_round_rect_2=0x7f0a0015;

		public static final int no_network_width=0x7f0a0016;

		public static final int noticaticon_icons_size=0x7f0a003d;

		public static final int noticaticon_max_hight=0x7f0a003c;

		public static final int notification_title=0x7f0a003b;

		public static final int otherPlaying_hotGame_menu_height=0x7f0a0039;

		public static final int otherPlaying_item_padding=0x7f0a003a;

		public static final int other_playing_8dp=0x7f0a0038;

		public static final int panel_header_bar_padding_right=0x7f0a0028;

		public static final int panel_navigation_icon_width=0x7f0a0054;

		public static final int panel_padding_left_right_1=0x7f0a0027;

		public static final int price_delete_line_hight=0x7f0a004b;

		public static final int pull_loading_layout_height=0x7f0a0011;

		public static final int reatured_hot_item_heigt=0x7f0a005c;

		public static final int reatured_hot_item_image_heigt=0x7f0a004c;

		public static final int search_history_item_height=0x7f0a0046;

		public static final int search_text_size=0x7f0a0003;

		public static final int slide_view_height=0x7f0a0013;

		public static final int tab_text_size=0x7f0a0022;

		public static final int textSize_18px=0x7f0a004e;

		public static final int text_size_large=0x7f0a002b;

		public static final int text_size_larger=0x7f0a002a;

		public static final int text_size_middle=0x7f0a002c;

		public static final int text_size_small=0x7f0a002d;

		public static final int top_bar_height=0x7f0a000f;

		public static final int webview_font_size=0x7f0a0002;
	}

	public static final class drawable {
		public static final int about_blue_bg=0x7f020000;

		public static final int about_blue_normal=0x7f020001;

		public static final int about_fb_icon=0x7f020002;

		public static final int about_orange_bg=0x7f020003;

		public static final int about_orange_normal=0x7f020004;

		public static final int about_rate_icon=0x7f020005;

		public static final int about_update_icon=0x7f020006;

		public static final int accelerate_start=0x7f020007;

		public static final int account_change_edit_bg=0x7f020008;

		public static final int account_change_edit_clear=0x7f020009;

		public static final int account_choose_library=0x7f02000a;

		public static final int account_game_icon=0x7f02000b;

		public static final int account_game_icon_grey=0x7f02000c;

		public static final int account_gift_icon=0x7f02000d;

		public static final int account_gift_icon_grey=0x7f02000e;

		public static final int account_message_icon=0x7f02000f;

		public static final int account_message_icon_grey=0x7f020010;

		public static final int account_signup_bg=0x7f020011;

		public static final int account_take_photo=0x7f020012;

		public static final int action_bar=0x7f020013;

		public static final int action_bar_back=0x7f020014;

		public static final int action_bar_back_ar=0x7f020015;

		public static final int action_bar_back_ar_bg=0x7f020016;

		public static final int action_bar_back_bg=0x7f020017;

		public static final int action_bar_back_pressed=0x7f020018;

		public static final int action_bar_back_pressed_ar=0x7f020019;

		public static final int action_bar_home_down=0x7f02001a;

		public static final int action_bar_home_down_normal=0x7f02001b;

		public static final int action_bar_home_down_press=0x7f02001c;

		public static final int action_bar_home_menu=0x7f02001d;

		public static final int action_bar_home_menu_normal=0x7f02001e;

		public static final int action_bar_home_menu_press=0x7f02001f;

		public static final int action_bar_home_search=0x7f020020;

		public static final int action_bar_home_search_normal=0x7f020021;

		public static final int action_bar_home_search_press=0x7f020022;

		public static final int action_bar_search_src=0x7f020023;

		public static final int action_bar_sure=0x7f020024;

		public static final int actionbar_logo=0x7f020025;

		public static final int add_to_desk_img=0x7f020026;

		public static final int alter_dialog_down_bg=0x7f020027;

		public static final int alter_dialog_down_line=0x7f020028;

		public static final int alter_dialog_up_bg=0x7f020029;

		public static final int app_comment_radiobtn_=0x7f02002a;

		public static final int app_comment_rdbtn=0x7f02002b;

		public static final int app_delete=0x7f02002c;

		public static final int app_detail_btn_top_bg=0x7f02002d;

		public static final int app_detail_tab_btn_=0x7f02002e;

		public static final int app_has_9pk=0x7f02002f;

		public static final int app_icon_default=0x7f020030;

		public static final int app_icon_default_large=0x7f020031;

		public static final int app_list_item_selector=0x7f020032;

		public static final int app_rate_empty_star=0x7f020033;

		public static final int app_rate_full_star=0x7f020034;

		public static final int app_rate_star=0x7f020035;

		public static final int apprating_empty=0x7f020036;

		public static final int apprating_full=0x7f020037;

		public static final int background=0x7f02017a;

		public static final int background_cache_hint_selector_uc_light=0x7f020038;

		public static final int background_uc_light=0x7f020039;

		public static final int battery_save_img=0x7f02003a;

		public static final int bg_blue_fullwidth_without_space=0x7f02003b;

		public static final int bg_edittext_nor=0x7f02003c;

		public static final int bg_lg_s=0x7f02003d;

		public static final int bg_tabhost=0x7f02003e;

		public static final int black=0x7f020177;

		public static final int bluetooth_off=0x7f02003f;

		public static final int bluetooth_on=0x7f020040;

		public static final int bluetooth_selector=0x7f020041;

		public static final int booster_guide=0x7f020042;

		public static final int bright_off=0x7f020043;

		public static final int bright_on=0x7f020044;

		public static final int brightness_selector=0x7f020045;

		public static final int btn_account_two=0x7f020046;

		public static final int btn_add=0x7f020047;

		public static final int btn_add_pressed=0x7f020048;

		public static final int btn_add_selector=0x7f020049;

		public static final int btn_added=0x7f02004a;

		public static final int btn_blue=0x7f02004b;

		public static final int btn_blue_n=0x7f02004c;

		public static final int btn_cancel_selector=0x7f02004d;

		public static final int btn_download_bg1=0x7f02004e;

		public static final int btn_download_bg2=0x7f02004f;

		public static final int btn_download_bg3=0x7f020050;

		public static final int btn_download_normal1=0x7f020051;

		public static final int btn_download_normal2=0x7f020052;

		public static final int btn_download_normal3=0x7f020053;

		public static final int btn_download_pressed1=0x7f020054;

		public static final int btn_download_pressed2=0x7f020055;

		public static final int btn_download_pressed3=0x7f020056;

		public static final int btn_get_gift=0x7f020057;

		public static final int btn_login=0x7f020058;

		public static final int btn_login_press=0x7f020059;

		public static final int btn_login_selector=0x7f02005a;

		public static final int btn_memory_clean=0x7f02005b;

		public static final int btn_memory_clean_pressed=0x7f02005c;

		public static final int btn_memory_clean_selector=0x7f02005d;

		public static final int btn_red=0x7f02005e;

		public static final int btn_red_p=0x7f02005f;

		public static final int btn_regist=0x7f020060;

		public static final int btn_regist_press=0x7f020061;

		public static final int btn_regist_selector=0x7f020062;

		public static final int btn_ux_selector=0x7f020063;

		public static final int btn_white=0x7f020064;

		public static final int btn_white_pressed=0x7f020065;

		public static final int btn_window_app_add_selector=0x7f020066;

		public static final int button_background_color_selector=0x7f020067;

		public static final int cancel_bg=0x7f020068;

		public static final int cancel_bg_press=0x7f020069;

		public static final int category_color_down=0x7f020180;

		public static final int category_color_up=0x7f020181;

		public static final int category_shape1=0x7f02006a;

		public static final int category_shape10=0x7f02006b;

		public static final int category_shape11=0x7f02006c;

		public static final int category_shape2=0x7f02006d;

		public static final int category_shape3=0x7f02006e;

		public static final int category_shape4=0x7f02006f;

		public static final int category_shape5=0x7f020070;

		public static final int category_shape6=0x7f020071;

		public static final int category_shape7=0x7f020072;

		public static final int category_shape8=0x7f020073;

		public static final int category_shape9=0x7f020074;

		public static final int check_unchecked=0x7f02017e;

		public static final int checkbox_check=0x7f020075;

		public static final int checkbox_selector=0x7f020076;

		public static final int checkbox_uncheck=0x7f020077;

		public static final int circle_bg=0x7f020078;

		public static final int color_drwable_list_divider=0x7f020174;

		public static final int comment_edit_bg=0x7f020079;

		public static final int conner_open_icon=0x7f02007a;

		public static final int custom_ratingbar_progress=0x7f02007b;

		public static final int custom_toast_bottom=0x7f02007c;

		public static final int custom_toast_mid=0x7f02007d;

		public static final int custom_toast_top=0x7f02007e;

		public static final int darker_gray_round_conner_bg=0x7f02007f;

		public static final int data_off=0x7f020080;

		public static final int data_on=0x7f020081;

		public static final int data_selector=0x7f020082;

		public static final int detail_gift_tips_icon=0x7f020083;

		public static final int dialog_close=0x7f020084;

		public static final int discuss=0x7f020085;

		public static final int edit_text_bg=0x7f020086;

		public static final int editor_recommed=0x7f020087;

		public static final int email_icon=0x7f020088;

		public static final int empty_data_icon=0x7f020089;

		public static final int error_icon=0x7f02008a;

		public static final int expand_off=0x7f02008b;

		public static final int expand_off_red=0x7f02008c;

		public static final int expand_on=0x7f02008d;

		public static final int expand_on_red=0x7f02008e;

		public static final int expired_icon=0x7f02008f;

		public static final int fast_search_notification_black_searchbox=0x7f020090;

		public static final int fast_search_notification_button_background_normal=0x7f020183;

		public static final int fast_search_notification_button_background_pressed=0x7f020182;

		public static final int fast_search_notification_color_selector=0x7f020091;

		public static final int fast_search_notification_searchbox=0x7f020092;

		public static final int fast_start_down_bg=0x7f020093;

		public static final int float_dialog_close_btn=0x7f020094;

		public static final int float_free_img=0x7f020095;

		public static final int float_gift_box_normal=0x7f020096;

		public static final int float_gift_box_select=0x7f020097;

		public static final int float_view_btn=0x7f020098;

		public static final int float_view_btn_gray=0x7f020099;

		public static final int float_view_discuss_hot_img=0x7f02009a;

		public static final int float_view_half_anmi_left_bg=0x7f02009b;

		public static final int float_view_half_anmi_right_bg=0x7f02009c;

		public static final int float_view_left_close=0x7f02009d;

		public static final int float_view_left_open=0x7f02009e;

		public static final int float_view_new_post_img=0x7f02009f;

		public static final int float_view_right_close=0x7f0200a0;

		public static final int float_view_right_open=0x7f0200a1;

		public static final int float_view_tab_normal_0=0x7f0200a2;

		public static final int float_view_tab_normal_1=0x7f0200a3;

		public static final int float_view_tab_normal_2=0x7f0200a4;

		public static final int float_view_tab_normal_3=0x7f0200a5;

		public static final int float_view_tab_select_0=0x7f0200a6;

		public static final int float_view_tab_select_1=0x7f0200a7;

		public static final int float_view_tab_select_2=0x7f0200a8;

		public static final int float_view_tab_select_3=0x7f0200a9;

		public static final int floatview_back_ar_bg=0x7f0200aa;

		public static final int floatview_back_bg=0x7f0200ab;

		public static final int flyball=0x7f0200ac;

		public static final int footer_more=0x7f0200ad;

		public static final int footview_loading_img=0x7f0200ae;

		public static final int footview_loading_tv=0x7f0200af;

		public static final int footview_loading_tv_ar=0x7f0200b0;

		public static final int gift_box_icon=0x7f0200b1;

		public static final int gift_btn_red=0x7f0200b2;

		public static final int gift_empty_box=0x7f0200b3;

		public static final int gift_get_fail_icon=0x7f0200b4;

		public static final int gift_get_success_icon=0x7f0200b5;

		public static final int gift_green_box=0x7f0200b6;

		public static final int gift_icon=0x7f0200b7;

		public static final int gift_received_icon=0x7f0200b8;

		public static final int gift_red_round_conner_bg=0x7f0200b9;

		public static final int gift_red_round_conner_bg_press=0x7f0200ba;

		public static final int gifts=0x7f0200bb;

		public static final int gps_off=0x7f0200bc;

		public static final int gps_on=0x7f0200bd;

		public static final int gps_selector=0x7f0200be;

		public static final int gray_left_arrow=0x7f0200bf;

		public static final int gray_right_arrow=0x7f0200c0;

		public static final int gray_round_conner_bg=0x7f0200c1;

		public static final int green_retangle_round_conner_bg=0x7f0200c2;

		public static final int green_round_conner_bg=0x7f0200c3;

		public static final int greenbtn=0x7f0200c4;

		public static final int guide1=0x7f0200c5;

		public static final int guide3=0x7f0200c6;

		public static final int home_bottom_bg=0x7f0200c7;

		public static final int home_bottom_red=0x7f0200c8;

		public static final int home_btn_white_dis=0x7f0200c9;

		public static final int home_icon_arrow=0x7f0200ca;

		public static final int icon=0x7f0200cb;

		public static final int icon_account_default=0x7f0200cc;

		public static final int icon_clear=0x7f0200cd;

		public static final int icon_discuss=0x7f0200ce;

		public static final int icon_face=0x7f0200cf;

		public static final int icon_face_1=0x7f0200d0;

		public static final int icon_gifts=0x7f0200d1;

		public static final int icon_guide=0x7f0200d2;

		public static final int icon_guides=0x7f0200d3;

		public static final int icon_guild=0x7f0200d4;

		public static final int icon_hot=0x7f0200d5;

		public static final int icon_left_ar=0x7f0200d6;

		public static final int icon_loading=0x7f0200d7;

		public static final int icon_new=0x7f0200d8;

		public static final int icon_rank=0x7f0200d9;

		public static final int icon_refresh=0x7f0200da;

		public static final int icon_right=0x7f0200db;

		public static final int icon_search=0x7f0200dc;

		public static final int icon_search_close=0x7f0200dd;

		public static final int info=0x7f0200de;

		public static final int inner_ring=0x7f0200df;

		public static final int input_bg=0x7f0200e0;

		public static final int input_cursor_bg=0x7f0200e1;

		public static final int input_error_down=0x7f0200e2;

		public static final int input_error_up=0x7f0200e3;

		public static final int input_layout=0x7f0200e4;

		public static final int item_background_uc_light=0x7f0200e5;

		public static final int language_checked=0x7f0200e6;

		public static final int language_uncheck=0x7f0200e7;

		public static final int layout_border_white_background=0x7f0200e8;

		public static final int light_orange_round_conner_bg=0x7f0200e9;

		public static final int list_divider_uc_light=0x7f0200ea;

		public static final int list_selector_uc_light=0x7f0200eb;

		public static final int listitem_normal=0x7f02017c;

		public static final int listitem_press=0x7f02017d;

		public static final int loading_bg=0x7f02017b;

		public static final int login_arrow=0x7f0200ec;

		public static final int login_arrow_ar=0x7f0200ed;

		public static final int ltgray=0x7f020175;

		public static final int main_badge_bg=0x7f0200ee;

		public static final int main_btn_bg_white_selector=0x7f0200ef;

		public static final int main_page_download_gray_icon=0x7f0200f0;

		public static final int main_page_download_icon=0x7f0200f1;

		public static final int main_page_empty_star=0x7f0200f2;

		public static final int main_page_full_star=0x7f0200f3;

		public static final int main_page_half_star=0x7f0200f4;

		public static final int main_page_half_star_ar=0x7f0200f5;

		public static final int main_radio_button_selector=0x7f0200f6;

		public static final int menu_bg_color=0x7f02017f;

		public static final int menu_transparent=0x7f020179;

		public static final int nav_bg=0x7f0200f7;

		public static final int navigation_bar_radio_button_selector=0x7f0200f8;

		public static final int navigation_bar_radio_textview_selector=0x7f0200f9;

		public static final int no_connect_icon=0x7f0200fa;

		public static final int no_network_img=0x7f0200fb;

		public static final int notification_icon=0x7f0200fc;

		public static final int notify_download=0x7f0200fd;

		public static final int orange_arrow=0x7f0200fe;

		public static final int other_playing_item_bg=0x7f0200ff;

		public static final int ovelshape=0x7f020100;

		public static final int peopeo_radio_bg=0x7f020176;

		public static final int point_gray=0x7f020101;

		public static final int point_green=0x7f020102;

		public static final int point_red=0x7f020103;

		public static final int popup_window_button_background_color_selector=0x7f020104;

		public static final int progress_bar_style=0x7f020105;

		public static final int progress_large_uc=0x7f020106;

		public static final int progress_medium_uc=0x7f020107;

		public static final int progress_small_uc=0x7f020108;

		public static final int pwd_hide=0x7f020109;

		public static final int pwd_icon=0x7f02010a;

		public static final int pwd_show=0x7f02010b;

		public static final int radio_btn_selector=0x7f02010c;

		public static final int rect_complete=0x7f02010d;

		public static final int rect_error=0x7f02010e;

		public static final int rect_normal=0x7f02010f;

		public static final int rect_pressed=0x7f020110;

		public static final int rect_progress=0x7f020111;

		public static final int red_left_arrow=0x7f020112;

		public static final int red_left_round_conner_bg=0x7f020113;

		public static final int red_point=0x7f020114;

		public static final int red_right_arrow=0x7f020115;

		public static final int red_right_round_conner_bg=0x7f020116;

		public static final int red_round_conner_bg=0x7f020117;

		public static final int red_round_conner_bg_press=0x7f020118;

		public static final int regist_arrow=0x7f020119;

		public static final int regist_arrow_ar=0x7f02011a;

		public static final int reply_count_img=0x7f02011b;

		public static final int right_arrow=0x7f02011c;

		public static final int right_divider=0x7f02011d;

		public static final int right_icon=0x7f02011e;

		public static final int saving_battery_popwin_bg=0x7f02011f;

		public static final int saving_mode_btn_normal=0x7f020120;

		public static final int saving_mode_btn_selected=0x7f020121;

		public static final int saving_mode_img_selector=0x7f020122;

		public static final int scrollbar_vertical_thumb=0x7f020123;

		public static final int sdk_home_icon=0x7f020124;

		public static final int search_history_delete=0x7f020125;

		public static final int search_history_item=0x7f020126;

		public static final int search_keyword_bg1=0x7f020127;

		public static final int search_keyword_bg2=0x7f020128;

		public static final int search_keyword_bg3=0x7f020129;

		public static final int search_keyword_bg4=0x7f02012a;

		public static final int search_keyword_bg5=0x7f02012b;

		public static final int search_keyword_bg6=0x7f02012c;

		public static final int search_keyword_bg7=0x7f02012d;

		public static final int search_keyword_bg8=0x7f02012e;

		public static final int search_keyword_bg9=0x7f02012f;

		public static final int select_mode_down=0x7f020130;

		public static final int select_mode_fingure=0x7f020131;

		public static final int select_mode_tips1=0x7f020132;

		public static final int select_mode_tips2=0x7f020133;

		public static final int select_mode_up=0x7f020134;

		public static final int sequare=0x7f020135;

		public static final int simple_searchbox=0x7f020136;

		public static final int spinner_16_inner_uc=0x7f020137;

		public static final int spinner_16_outer_uc=0x7f020138;

		public static final int spinner_48_inner_uc=0x7f020139;

		public static final int spinner_48_outer_uc=0x7f02013a;

		public static final int spinner_76_inner_uc=0x7f02013b;

		public static final int spinner_76_outer_uc=0x7f02013c;

		public static final int system_icon_close=0x7f02013d;

		public static final int system_icon_close_press=0x7f02013e;

		public static final int system_icon_close_selector=0x7f02013f;

		public static final int system_line=0x7f020140;

		public static final int system_msgbox_bg=0x7f020141;

		public static final int tabbar_btn_categories=0x7f020142;

		public static final int tabbar_btn_categories_pressed=0x7f020143;

		public static final int tabbar_btn_categories_selector=0x7f020144;

		public static final int tabbar_btn_home=0x7f020145;

		public static final int tabbar_btn_home_pressed=0x7f020146;

		public static final int tabbar_btn_home_selector=0x7f020147;

		public static final int tabbar_btn_me=0x7f020148;

		public static final int tabbar_btn_me_pressed=0x7f020149;

		public static final int tabbar_btn_me_selector=0x7f02014a;

		public static final int tabbar_btn_online=0x7f02014b;

		public static final int tabbar_btn_online_pressed=0x7f02014c;

		public static final int tabbar_btn_online_selector=0x7f02014d;

		public static final int tabbar_btn_rank=0x7f02014e;

		public static final int tabbar_btn_rank_pressed=0x7f02014f;

		public static final int tabbar_btn_rank_selector=0x7f020150;

		public static final int tabbar_btn_text_selector=0x7f020151;

		public static final int text_input_bg=0x7f020152;

		public static final int thumb_scrollbar_bg=0x7f020153;

		public static final int toast_icon=0x7f020154;

		public static final int toast_img=0x7f020155;

		public static final int toggle_btn_normal=0x7f020156;

		public static final int toggle_btn_selected=0x7f020157;

		public static final int toggle_btn_selector=0x7f020158;

		public static final int trans_bottom_round_bg=0x7f020159;

		public static final int trans_bottom_round_bg_ar=0x7f02015a;

		public static final int trans_normal_round_bg=0x7f02015b;

		public static final int trans_normal_round_bg_ar=0x7f02015c;

		public static final int trans_top_round_bg=0x7f02015d;

		public static final int trans_top_round_bg_ar=0x7f02015e;

		public static final int transparents=0x7f020178;

		public static final int uc=0x7f02015f;

		public static final int uc_floatbutton=0x7f020160;

		public static final int user_icon=0x7f020161;

		public static final int user_icon_default=0x7f020162;

		public static final int user_nologin_icon_default=0x7f020163;

		public static final int user_select_off=0x7f020164;

		public static final int user_select_on=0x7f020165;

		public static final int ux_checked=0x7f020166;

		public static final int ux_unchecked=0x7f020167;

		public static final int while_round_conner_bg=0x7f020168;

		public static final int white_left_round_conner_bg=0x7f020169;

		public static final int white_left_round_conner_bg_ar=0x7f02016a;

		public static final int wifi_off=0x7f02016b;

		public static final int wifi_on=0x7f02016c;

		public static final int wifi_selector=0x7f02016d;

		public static final int window_app_add=0x7f02016e;

		public static final int window_app_add_pressed=0x7f02016f;

		public static final int window_memory_clean_bg=0x7f020170;

		public static final int window_memory_clean_progress=0x7f020171;

		public static final int write_tips=0x7f020172;

		public static final int xlistview_arrow=0x7f020173;
	}

	public static final class id {
		public static final int about_version=0x7f060007;

		public static final int account_center_list=0x7f06001a;

		public static final int account_email_layout=0x7f060022;

		public static final int account_info_view=0x7f060016;

		public static final int account_item_title=0x7f060013;

		public static final int account_name=0x7f06002e;

		public static final int account_password_layout=0x7f060025;

		public static final int account_photo=0x7f060018;

		public static final int account_photo_layout=0x7f06001d;

		public static final int account_user_info=0x7f060017;

		public static final int account_username=0x7f060019;

		public static final int account_username_logout=0x7f060027;

		public static final int action_bar=0x7f06009b;

		public static final int action_bar_left=0x7f06004c;

		public static final int action_bar_logo=0x7f060050;

		public static final int action_bar_menu=0x7f060053;

		public static final int action_bar_right_layout=0x7f060051;

		public static final int action_bar_search=0x7f060052;

		public static final int action_bar_sure=0x7f060054;

		public static final int action_bar_title=0x7f06004f;

		public static final int actionbar=0x7f060006;

		public static final int actionbar_left_btn=0x7f06004d;

		public static final int addToDeskTopBtn=0x7f060057;

		public static final int add_app=0x7f060146;

		public static final int add_more_layout=0x7f0601eb;

		public static final int addon_webview=0x7f060058;

		public static final int after_tv=0x7f060012;

		public static final int alwaysScroll=0x7f060004;

		public static final int app_category=0x7f060091;

		public static final int app_comment_list=0x7f060066;

		public static final int app_delete=0x7f06015a;

		public static final int app_details_root=0x7f06006c;

		public static final int app_download_btn=0x7f060069;

		public static final int app_icon_mask=0x7f060096;

		public static final int app_image=0x7f06006e;

		public static final int app_intro_horizontal_view=0x7f060090;

		public static final int app_list_item_btn_download=0x7f0600b5;

		public static final int app_list_item_icon=0x7f0600b2;

		public static final int app_list_item_layout=0x7f0600b1;

		public static final int app_list_item_ratingbar=0x7f0600b4;

		public static final int app_list_item_tv=0x7f0600b3;

		public static final int app_status=0x7f060070;

		public static final int app_summary_layout=0x7f06006d;

		public static final int app_title=0x7f060145;

		public static final int app_update=0x7f060093;

		public static final int app_version=0x7f060092;

		public static final int average_text=0x7f060061;

		public static final int badge_view=0x7f06009e;

		public static final int banner_icon=0x7f0600ac;

		public static final int batter_title_text=0x7f060056;

		public static final int before_tv=0x7f060011;

		public static final int bluetoothBtn=0x7f060152;

		public static final int bluetoothTxt=0x7f060153;

		public static final int boosterWindowLayout=0x7f06015c;

		public static final int booster_guide=0x7f0600ae;

		public static final int bottom_btn=0x7f0600ec;

		public static final int bottom_layout=0x7f060140;

		public static final int brightnessBtn=0x7f060150;

		public static final int brightnessTxt=0x7f060151;

		public static final int btn=0x7f06022a;

		public static final int btnAccept=0x7f06005b;

		public static final int btnBottomCategories=0x7f0601f1;

		public static final int btnBottomFeatured=0x7f0601f3;

		public static final int btnBottomHome=0x7f0601f0;

		public static final int btnBottomPersonalCenter=0x7f0601f6;

		public static final int btnBottomRank=0x7f0601f2;

		public static final int btnComment=0x7f060065;

		public static final int btnDownload=0x7f06026f;

		public static final int btnForum=0x7f06005f;

		public static final int btnHotGame=0x7f0601e4;

		public static final int btnOtherPlaying=0x7f0601e3;

		public static final int btnSpinningPopupCancel=0x7f060299;

		public static final int btn_cancel=0x7f060030;

		public static final int btn_login=0x7f060041;

		public static final int btn_ok=0x7f06002f;

		public static final int btn_one=0x7f060112;

		public static final int btn_submit=0x7f06003f;

		public static final int btn_two=0x7f060113;

		public static final int category_icon1=0x7f06023d;

		public static final int category_icon2=0x7f060240;

		public static final int category_icon3=0x7f060243;

		public static final int category_icon4=0x7f060246;

		public static final int category_icon5=0x7f060249;

		public static final int category_icon6=0x7f06024c;

		public static final int category_item1=0x7f06023c;

		public static final int category_item2=0x7f06023f;

		public static final int category_item3=0x7f060242;

		public static final int category_item4=0x7f060245;

		public static final int category_item5=0x7f060248;

		public static final int category_item6=0x7f06024b;

		public static final int category_name1=0x7f06023e;

		public static final int category_name2=0x7f060241;

		public static final int category_name3=0x7f060244;

		public static final int category_name4=0x7f060247;

		public static final int category_name5=0x7f06024a;

		public static final int category_name6=0x7f06024d;

		public static final int category_panel_grid=0x7f06023b;

		public static final int category_panel_loading=0x7f06023a;

		public static final int cbUXCheck=0x7f06000c;

		public static final int choose_from_library=0x7f06001c;

		public static final int clear=0x7f06002a;

		public static final int clearMemoryAmount=0x7f06014c;

		public static final int close=0x7f06002c;

		public static final int comment=0x7f06007a;

		public static final int comment_edit=0x7f060064;

		public static final int comment_message=0x7f0600c3;

		public static final int comment_name=0x7f0600c2;

		public static final int comment_time=0x7f0600c4;

		public static final int confirm_show=0x7f060048;

		public static final int container=0x7f0601ed;

		public static final int create_account=0x7f060040;

		public static final int daily1=0x7f06022d;

		public static final int daily3_content=0x7f06022c;

		public static final int daily3_view=0x7f0601d0;

		public static final int daily_download1=0x7f060231;

		public static final int daily_download2=0x7f060235;

		public static final int daily_download3=0x7f060239;

		public static final int daily_icon1=0x7f06022e;

		public static final int daily_icon2=0x7f060232;

		public static final int daily_icon3=0x7f060236;

		public static final int daily_ratingbar1=0x7f060230;

		public static final int daily_ratingbar2=0x7f060234;

		public static final int daily_ratingbar3=0x7f060238;

		public static final int daily_title1=0x7f06022f;

		public static final int daily_title2=0x7f060233;

		public static final int daily_title3=0x7f060237;

		public static final int dataBtn=0x7f060158;

		public static final int dataTxt=0x7f060159;

		public static final int detail_by_replycount=0x7f0600e1;

		public static final int detail_by_time=0x7f0600df;

		public static final int detail_by_title=0x7f0600e0;

		public static final int detail_by_user=0x7f0600de;

		public static final int dialogTitle=0x7f060221;

		public static final int dialog_close_btn=0x7f060120;

		public static final int disabled=0x7f060002;

		public static final int disscuz_author=0x7f0600e8;

		public static final int disscuz_detai_time=0x7f0600e4;

		public static final int disscuz_detail_author=0x7f0600e3;

		public static final int disscuz_detail_content=0x7f0600e5;

		public static final int disscuz_detail_floor=0x7f0600e2;

		public static final int disscuz_time=0x7f0600e9;

		public static final int disscuz_title=0x7f0600e7;

		public static final int divder1=0x7f0600cc;

		public static final int divider_left=0x7f060143;

		public static final int downImmediatelyBtn=0x7f060224;

		public static final int downOnlyWifiBtn=0x7f060225;

		public static final int down_btn=0x7f0600c5;

		public static final int downapk=0x7f060222;

		public static final int downdata=0x7f060223;

		public static final int download_layout=0x7f060068;

		public static final int download_list=0x7f0600ea;

		public static final int download_operate_layout1=0x7f060109;

		public static final int download_operate_layout2=0x7f06010c;

		public static final int download_operate_pad=0x7f0600cd;

		public static final int download_text=0x7f06009d;

		public static final int editor_choice_download=0x7f0600f4;

		public static final int editor_choice_horizontal_view=0x7f060083;

		public static final int editor_choice_item_image=0x7f0600f2;

		public static final int editor_choice_item_layout=0x7f0600f1;

		public static final int editor_choice_item_ratingbar=0x7f060060;

		public static final int editor_choice_item_tv=0x7f0600f3;

		public static final int editor_choice_layout=0x7f060081;

		public static final int editor_rason=0x7f060077;

		public static final int editor_rason_layout=0x7f060076;

		public static final int email_input=0x7f060035;

		public static final int email_layout=0x7f060034;

		public static final int email_text=0x7f060023;

		public static final int empty_view=0x7f06015b;

		public static final int error_button=0x7f06029f;

		public static final int error_text=0x7f06029e;

		public static final int error_tip=0x7f060032;

		public static final int error_view=0x7f06029d;

		public static final int etCaptcha=0x7f06003a;

		public static final int expand=0x7f0600ef;

		public static final int expand_intro_img=0x7f060095;

		public static final int face=0x7f060144;

		public static final int fast_start_stub=0x7f0600a1;

		public static final int feature_details_header_description=0x7f0600f8;

		public static final int feature_indicator_layout=0x7f060266;

		public static final int feature_item_image1=0x7f0601fa;

		public static final int feature_item_image2=0x7f0601fb;

		public static final int feature_layout_background=0x7f0601f9;

		public static final int feature_root_layout=0x7f0601f8;

		public static final int feature_viewpager=0x7f060265;

		public static final int feedback_content=0x7f060101;

		public static final int feedback_content_hint=0x7f060102;

		public static final int feedback_email=0x7f060103;

		public static final int feedback_email_hint=0x7f060104;

		public static final int feedback_submit_btn=0x7f060105;

		public static final int fgelv_tag_changed_visibility=0x7f060005;

		public static final int file_manager=0x7f06009c;

		public static final int flContentContainer=0x7f0601ee;

		public static final int floatDiscussNewPost=0x7f060137;

		public static final int floatDiscussReply=0x7f06013c;

		public static final int floatViewDiscussDetailLayout=0x7f06013a;

		public static final int floatViewDiscussDetailTitle=0x7f06013b;

		public static final int floatViewDiscussListLayout=0x7f060136;

		public static final int floatViewGiftDetail=0x7f060122;

		public static final int floatViewGiftDetailTitle=0x7f060124;

		public static final int floatView_tab_container=0x7f060114;

		public static final int float_alert_dialog_msg=0x7f06012b;

		public static final int float_alert_dialog_not_now_btn=0x7f06012d;

		public static final int float_alert_dialog_open_btn=0x7f06012e;

		public static final int float_alert_dialog_remind_checkbox=0x7f06012c;

		public static final int float_discuss_more=0x7f060139;

		public static final int float_disscuz_page_empty_data=0x7f060135;

		public static final int float_disscuz_page_no_connection=0x7f060134;

		public static final int float_gift_page_empty_data=0x7f060085;

		public static final int float_gift_page_no_connection=0x7f060121;

		public static final int float_view_btn_tab_0=0x7f060116;

		public static final int float_view_btn_tab_1=0x7f060119;

		public static final int float_view_btn_tab_2=0x7f06011b;

		public static final int float_view_btn_tab_3=0x7f06011d;

		public static final int float_view_btn_tab_txt_0=0x7f060118;

		public static final int float_view_btn_tab_txt_1=0x7f06011a;

		public static final int float_view_btn_tab_txt_2=0x7f06011c;

		public static final int float_view_btn_tab_txt_3=0x7f06011e;

		public static final int float_view_discuss_hot_img=0x7f0600e6;

		public static final int float_view_free_img=0x7f060117;

		public static final int footer_load_layout=0x7f060275;

		public static final int fragment_container=0x7f060080;

		public static final int fragment_viewpager=0x7f06011f;

		public static final int fuction_button=0x7f060099;

		public static final int game_booster=0x7f06009f;

		public static final int game_booster_grid=0x7f06013e;

		public static final int game_booster_manager_empty=0x7f060148;

		public static final int game_booster_manager_list=0x7f060147;

		public static final int game_booster_txt=0x7f0600a0;

		public static final int giftCenterActionBar=0x7f06016e;

		public static final int giftCenterBtn=0x7f060171;

		public static final int giftContent=0x7f060130;

		public static final int giftDetailActionBar=0x7f06016a;

		public static final int giftFragmentCloseTips=0x7f06008a;

		public static final int giftFragmentList=0x7f06008b;

		public static final int giftFragmentTabGetBtn=0x7f060131;

		public static final int giftFragmentTipsLayout=0x7f060089;

		public static final int giftGetSuccessPage=0x7f0601bd;

		public static final int giftMessageBtn=0x7f06020d;

		public static final int giftName=0x7f06012f;

		public static final int giftReceivedBtn=0x7f060170;

		public static final int gift_app_name0=0x7f06019b;

		public static final int gift_app_name1=0x7f06019f;

		public static final int gift_app_name2=0x7f0601a3;

		public static final int gift_blue_box1=0x7f0601ac;

		public static final int gift_blue_box2=0x7f0601ad;

		public static final int gift_blue_box3=0x7f0601ae;

		public static final int gift_box_img=0x7f0601be;

		public static final int gift_center_grid=0x7f060176;

		public static final int gift_center_grid_layout=0x7f060175;

		public static final int gift_center_invalid_layout=0x7f060177;

		public static final int gift_center_login_tips_layout=0x7f060173;

		public static final int gift_center_tab_controller=0x7f06016f;

		public static final int gift_center_view_pager=0x7f060172;

		public static final int gift_code=0x7f0601b9;

		public static final int gift_detail_btn_play=0x7f06016c;

		public static final int gift_detail_invalid_layout=0x7f06016d;

		public static final int gift_detail_more_header=0x7f06018b;

		public static final int gift_detail_other_header=0x7f060198;

		public static final int gift_detail_other_layout0=0x7f060199;

		public static final int gift_detail_other_layout1=0x7f06019d;

		public static final int gift_detail_other_layout2=0x7f0601a1;

		public static final int gift_detail_raiders_header=0x7f0601a5;

		public static final int gift_detail_raiders_layout1=0x7f0601a6;

		public static final int gift_detail_raiders_layout2=0x7f0601a8;

		public static final int gift_detail_raiders_layout3=0x7f0601aa;

		public static final int gift_detail_use_layout=0x7f060188;

		public static final int gift_detail_use_title=0x7f060189;

		public static final int gift_detail_valid_time_layout=0x7f060185;

		public static final int gift_detail_valid_time_title=0x7f060186;

		public static final int gift_dialog_giftcode_layout=0x7f0601b8;

		public static final int gift_expired_dialog_close_btn=0x7f0601b1;

		public static final int gift_expired_dialog_msg=0x7f0601b0;

		public static final int gift_expired_dialog_try_btn=0x7f0601b2;

		public static final int gift_fail_dialog_close_btn=0x7f0601b4;

		public static final int gift_fail_dialog_msg=0x7f0601b3;

		public static final int gift_fail_dialog_titile=0x7f0601af;

		public static final int gift_fail_dialog_try_btn=0x7f0601b5;

		public static final int gift_fragment_loading_view=0x7f060084;

		public static final int gift_fragment_tab_detail_layout=0x7f060132;

		public static final int gift_fragmet_app_name=0x7f060179;

		public static final int gift_fragmet_count=0x7f06017a;

		public static final int gift_fragmet_icon=0x7f060178;

		public static final int gift_green_box1=0x7f060195;

		public static final int gift_green_box2=0x7f060196;

		public static final int gift_green_box3=0x7f060197;

		public static final int gift_history_login_tips_layout=0x7f0601c0;

		public static final int gift_icon0=0x7f06019a;

		public static final int gift_icon1=0x7f06019e;

		public static final int gift_icon2=0x7f0601a2;

		public static final int gift_list=0x7f06016b;

		public static final int gift_login_tips=0x7f060174;

		public static final int gift_name0=0x7f06019c;

		public static final int gift_name1=0x7f0601a0;

		public static final int gift_name2=0x7f0601a4;

		public static final int gift_panel_appName_0=0x7f0601d3;

		public static final int gift_panel_appName_1=0x7f0601d7;

		public static final int gift_panel_appName_2=0x7f0601db;

		public static final int gift_panel_appName_3=0x7f0601df;

		public static final int gift_panel_giftName_0=0x7f0601d4;

		public static final int gift_panel_giftName_1=0x7f0601d8;

		public static final int gift_panel_giftName_2=0x7f0601dc;

		public static final int gift_panel_giftName_3=0x7f0601e0;

		public static final int gift_panel_icon_0=0x7f0601d2;

		public static final int gift_panel_icon_1=0x7f0601d6;

		public static final int gift_panel_icon_2=0x7f0601da;

		public static final int gift_panel_icon_3=0x7f0601de;

		public static final int gift_panel_layout_0=0x7f0601d1;

		public static final int gift_panel_layout_1=0x7f0601d5;

		public static final int gift_panel_layout_2=0x7f0601d9;

		public static final int gift_panel_layout_3=0x7f0601dd;

		public static final int gift_raiders1=0x7f0601a7;

		public static final int gift_raiders2=0x7f0601a9;

		public static final int gift_raiders3=0x7f0601ab;

		public static final int gift_receive_invalid_layout=0x7f0601bf;

		public static final int gift_reveive_login_tips=0x7f0601c1;

		public static final int gift_success_dialog_close_btn=0x7f0601bb;

		public static final int gift_success_dialog_copy_btn=0x7f0601ba;

		public static final int gift_success_dialog_msg=0x7f0601b7;

		public static final int gift_success_dialog_titile=0x7f0601b6;

		public static final int gift_success_dialog_use_btn=0x7f0601bc;

		public static final int gpsBtn=0x7f060154;

		public static final int gpsTxt=0x7f060155;

		public static final int grid_item=0x7f060284;

		public static final int group_no_task=0x7f0600f0;

		public static final int guide_content_layout=0x7f0601c7;

		public static final int guide_grid_view=0x7f0601cf;

		public static final int guide_list=0x7f06008f;

		public static final int guide_view_content=0x7f060129;

		public static final int guide_view_list=0x7f060128;

		public static final int gvCategory=0x7f0600ba;

		public static final int h_divider=0x7f060160;

		public static final int head_layout=0x7f0600ee;

		public static final int history_item=0x7f060283;

		public static final int hlist=0x7f060082;

		public static final int hot_games=0x7f060149;

		public static final int hotgame=0x7f060169;

		public static final int icon=0x7f060228;

		public static final int icon_1=0x7f06024f;

		public static final int icon_2=0x7f060253;

		public static final int icon_3=0x7f060257;

		public static final int icon_4=0x7f06025b;

		public static final int icon_5=0x7f06025f;

		public static final int imGiftIcon=0x7f06017b;

		public static final int image_bg=0x7f0600db;

		public static final int imgV_line=0x7f0600aa;

		public static final int inGiftFragmentFooterView=0x7f06008c;

		public static final int indicator_layout=0x7f06022b;

		public static final int intro=0x7f060079;

		public static final int intro_details=0x7f060094;

		public static final int intro_item_image=0x7f0601e1;

		public static final int item_1=0x7f06024e;

		public static final int item_2=0x7f060252;

		public static final int item_3=0x7f060256;

		public static final int item_4=0x7f06025a;

		public static final int item_5=0x7f06025e;

		public static final int item_more_btn=0x7f060133;

		public static final int item_view_foot=0x7f0601ec;

		public static final int ivAppIcon=0x7f060097;

		public static final int ivArraow=0x7f0600ff;

		public static final int ivArrow=0x7f060014;

		public static final int ivBack=0x7f060123;

		public static final int ivCaptcha=0x7f06003c;

		public static final int ivCategoryContent=0x7f0600be;

		public static final int ivGameIcon=0x7f0601c9;

		public static final int ivGiftBadge=0x7f06007e;

		public static final int ivIcon=0x7f060202;

		public static final int ivIconClose=0x7f060203;

		public static final int ivMeBadge=0x7f0601f7;

		public static final int ivUserPhoto=0x7f060110;

		public static final int keyword_view=0x7f06028c;

		public static final int label=0x7f060285;

		public static final int langauge_check=0x7f0601e7;

		public static final int langauge_title=0x7f0601e6;

		public static final int language_list=0x7f06029a;

		public static final int larger_picture_indicator_layout=0x7f0601e9;

		public static final int larger_picture_item=0x7f0601ea;

		public static final int larger_picture_viewpager=0x7f0601e8;

		public static final int launch_btn=0x7f060108;

		public static final int layout=0x7f060033;

		public static final int layout_buttom=0x7f0600a8;

		public static final int layout_content=0x7f0600a6;

		public static final int layout_main=0x7f0600a2;

		public static final int layout_title=0x7f0600a3;

		public static final int layout_title_line=0x7f0600a5;

		public static final int left=0x7f060001;

		public static final int listLayout=0x7f060088;

		public static final int listView=0x7f060138;

		public static final int llBottomNav=0x7f0601ef;

		public static final int llBtn=0x7f060106;

		public static final int llButtonLayout=0x7f060298;

		public static final int llCheckupdate=0x7f060009;

		public static final int llContent=0x7f060100;

		public static final int llGiftCodeLayout=0x7f06017f;

		public static final int llGiftDetailInfoLayout=0x7f060182;

		public static final int llGiftDetailMoreLayout1=0x7f06018c;

		public static final int llGiftDetailMoreLayout2=0x7f06018f;

		public static final int llGiftDetailMoreLayout3=0x7f060192;

		public static final int llLikeus=0x7f06000a;

		public static final int llLoadView=0x7f060273;

		public static final int llNavigationDiscuss=0x7f06026b;

		public static final int llNavigationGifts=0x7f060267;

		public static final int llNavigationGuides=0x7f060269;

		public static final int llNavigationRank=0x7f06026d;

		public static final int llRateClient=0x7f060008;

		public static final int llTopNav=0x7f0601ce;

		public static final int llUx=0x7f06000b;

		public static final int loadingView=0x7f060031;

		public static final int loading_gift_list_tips=0x7f060087;

		public static final int loading_layout=0x7f0600af;

		public static final int loading_tips_layout=0x7f060086;

		public static final int loading_view=0x7f06008d;

		public static final int login=0x7f060049;

		public static final int login_change_tip=0x7f06002d;

		public static final int lvDownloadedForHomePage=0x7f060274;

		public static final int main_badge=0x7f06004e;

		public static final int main_container=0x7f060201;

		public static final int main_page_empty_discovery=0x7f0601f5;

		public static final int main_scroll_view=0x7f060200;

		public static final int memory_layout=0x7f060010;

		public static final int message=0x7f060276;

		public static final int message_center_tab_controller=0x7f06020b;

		public static final int message_center_view_pager=0x7f06020e;

		public static final int message_list=0x7f060206;

		public static final int more_delete=0x7f0600ce;

		public static final int more_detail=0x7f06010d;

		public static final int more_ignore=0x7f06010b;

		public static final int more_new=0x7f06010a;

		public static final int more_uninstall=0x7f06010e;

		public static final int my_game_app_name=0x7f060211;

		public static final int my_game_btn_list_layout=0x7f060213;

		public static final int my_game_discuss_btn=0x7f060215;

		public static final int my_game_empty_layout=0x7f060218;

		public static final int my_game_gift_btn=0x7f060214;

		public static final int my_game_gift_icon=0x7f060210;

		public static final int my_game_guide_btn=0x7f060216;

		public static final int my_game_info_btn=0x7f060217;

		public static final int my_game_item_layout=0x7f06020f;

		public static final int my_game_list=0x7f06021a;

		public static final int my_game_open=0x7f060212;

		public static final int my_gift_item_code=0x7f0601c5;

		public static final int my_gift_item_copy_btn=0x7f0601c6;

		public static final int my_gift_item_icon=0x7f0601c2;

		public static final int my_gift_item_title=0x7f0601c3;

		public static final int my_gift_item_validity=0x7f0601c4;

		public static final int mygame_nogame_text=0x7f060219;

		public static final int name=0x7f060229;

		public static final int name_1=0x7f060250;

		public static final int name_2=0x7f060254;

		public static final int name_3=0x7f060258;

		public static final int name_4=0x7f06025c;

		public static final int name_5=0x7f060260;

		public static final int noConnectionView=0x7f06012a;

		public static final int no_login_list=0x7f060043;

		public static final int no_login_view=0x7f060015;

		public static final int no_network_btns_layout=0x7f06021e;

		public static final int no_network_img=0x7f06021b;

		public static final int no_network_layout=0x7f06006a;

		public static final int no_network_refresh=0x7f060220;

		public static final int no_network_setup=0x7f06021f;

		public static final int no_network_tv1=0x7f06021c;

		public static final int no_network_tv2=0x7f06021d;

		public static final int nogame_text=0x7f060142;

		public static final int normal=0x7f060003;

		public static final int normalMode=0x7f060279;

		public static final int normalModeRadio=0x7f06027a;

		public static final int notification_icon1=0x7f0600d4;

		public static final int notification_icon2=0x7f0600d5;

		public static final int notification_icon3=0x7f0600d6;

		public static final int notification_icon4=0x7f0600d7;

		public static final int notification_icon5=0x7f0600d8;

		public static final int notification_icons=0x7f0600d3;

		public static final int notification_left_icon=0x7f0600d0;

		public static final int notify_download=0x7f0600dd;

		public static final int operatioNn_all_layout=0x7f0600eb;

		public static final int otherPlayingAppName=0x7f0601fd;

		public static final int otherPlayingDownImage=0x7f0601fe;

		public static final int otherPlayingIcon=0x7f0601fc;

		public static final int otherPlayingTime=0x7f0601ff;

		public static final int other_and_hot_tab_controller=0x7f0601e2;

		public static final int other_playing_rolling_view=0x7f060226;

		public static final int parent_layout=0x7f060161;

		public static final int password_confirm_input=0x7f060047;

		public static final int password_confirm_layout=0x7f060046;

		public static final int password_input=0x7f060037;

		public static final int password_layout=0x7f060036;

		public static final int pbCaptcha=0x7f06003d;

		public static final int pbLoading=0x7f060028;

		public static final int point_layout=0x7f060141;

		public static final int popup_menu_layout=0x7f06004a;

		public static final int progress=0x7f06005c;

		public static final int progress_bar=0x7f0600c7;

		public static final int progress_number=0x7f06005e;

		public static final int progress_percent=0x7f06005d;

		public static final int pull_listview=0x7f0600f5;

		public static final int pull_refresh_scrollview=0x7f060067;

		public static final int radio_all=0x7f0600fd;

		public static final int radio_category=0x7f0600b8;

		public static final int radio_hot=0x7f0600fc;

		public static final int radio_mustplay=0x7f0600b9;

		public static final int radio_new=0x7f0600b7;

		public static final int radio_top=0x7f0600b6;

		public static final int radio_weekly=0x7f060277;

		public static final int rate_btn=0x7f060063;

		public static final int rate_size_line=0x7f060073;

		public static final int rates_text=0x7f060062;

		public static final int replylistView=0x7f06013d;

		public static final int retrieve=0x7f06003e;

		public static final int riNpkFlag=0x7f060075;

		public static final int riReaderIcon=0x7f0600f6;

		public static final int right=0x7f060000;

		public static final int right_arrow=0x7f06001f;

		public static final int right_arrow2=0x7f060024;

		public static final int right_arrow3=0x7f060021;

		public static final int right_arrow4=0x7f060026;

		public static final int right_layout=0x7f0600cf;

		public static final int rlBottom=0x7f060059;

		public static final int rlBottomPersonalCenter=0x7f0601f4;

		public static final int rlCaptcha=0x7f060039;

		public static final int rlCaptcha_icon=0x7f06003b;

		public static final int rlCategoryContent=0x7f0600bd;

		public static final int rlContent=0x7f0600b0;

		public static final int rlGame=0x7f0601c8;

		public static final int rlHeader=0x7f060262;

		public static final int rlLayout2=0x7f060270;

		public static final int rlLyout1=0x7f0600dc;

		public static final int rlTitleLayout=0x7f0600bb;

		public static final int root_contain=0x7f0600ad;

		public static final int root_layout=0x7f06006b;

		public static final int root_window=0x7f06009a;

		public static final int rotateRing=0x7f06014b;

		public static final int rvFeaturedIcon=0x7f0600f9;

		public static final int save_baettery_text=0x7f060164;

		public static final int save_selector_icon=0x7f060165;

		public static final int savingMode=0x7f06027b;

		public static final int savingModeRadio=0x7f06027c;

		public static final int saving_batteryTxt=0x7f06014f;

		public static final int saving_battery_FrameLayout=0x7f06014a;

		public static final int saving_battery_RelativeLayout=0x7f06014d;

		public static final int saving_battery_img=0x7f06014e;

		public static final int saving_toast_txt=0x7f060278;

		public static final int search_actionbar_layout=0x7f060055;

		public static final int search_close_btn=0x7f060296;

		public static final int search_go_btn=0x7f060297;

		public static final int search_history_delete_view=0x7f060289;

		public static final int search_history_lv=0x7f060288;

		public static final int search_history_view=0x7f060287;

		public static final int search_init_layout=0x7f06028b;

		public static final int search_keyword_gv=0x7f060286;

		public static final int search_noresult_view=0x7f060280;

		public static final int search_progressbar=0x7f06028e;

		public static final int search_result=0x7f060281;

		public static final int search_result_show_view=0x7f06027f;

		public static final int search_result_title=0x7f060282;

		public static final int search_root_layout=0x7f06028a;

		public static final int search_src_text=0x7f060295;

		public static final int search_tip_app=0x7f060290;

		public static final int search_tip_list=0x7f060291;

		public static final int search_tips_item_tv=0x7f06028f;

		public static final int select_dialog_listview=0x7f060292;

		public static final int select_mode_layout=0x7f060162;

		public static final int setting_item_title=0x7f060293;

		public static final int setting_list=0x7f060294;

		public static final int show=0x7f060038;

		public static final int sigup_text=0x7f060042;

		public static final int small_icon=0x7f0600da;

		public static final int smarttips_view=0x7f06028d;

		public static final int srAppRating=0x7f060071;

		public static final int status_failured=0x7f0600cb;

		public static final int status_succeeded=0x7f0600ca;

		public static final int status_text1=0x7f0600c8;

		public static final int status_text2=0x7f0600c9;

		public static final int status_text_group=0x7f0600c6;

		public static final int summary=0x7f06008e;

		public static final int superSavingMode=0x7f06027d;

		public static final int superSavingRadio=0x7f06027e;

		public static final int svContent=0x7f060204;

		public static final int sysMessageBtn=0x7f06020c;

		public static final int tabBtnGift=0x7f06007d;

		public static final int tabGift=0x7f06007b;

		public static final int tabGuide=0x7f06007f;

		public static final int tab_controller=0x7f060078;

		public static final int tab_layout=0x7f060115;

		public static final int take_photo=0x7f06001b;

		public static final int time=0x7f060227;

		public static final int title=0x7f06002b;

		public static final int title_1=0x7f060251;

		public static final int title_2=0x7f060255;

		public static final int title_3=0x7f060259;

		public static final int title_4=0x7f06025d;

		public static final int title_5=0x7f060261;

		public static final int title_text=0x7f060163;

		public static final int toast_speed_up=0x7f06000e;

		public static final int tvAppName=0x7f06006f;

		public static final int tvAppSize=0x7f060074;

		public static final int tvCategoryContentFirst=0x7f0600bf;

		public static final int tvCategoryContentSecond=0x7f0600c0;

		public static final int tvCategoryContentThird=0x7f0600c1;

		public static final int tvCategoryTitle=0x7f0600bc;

		public static final int tvContent=0x7f06005a;

		public static final int tvDownloadCount=0x7f060072;

		public static final int tvDscription=0x7f060263;

		public static final int tvFeaturedDescription=0x7f0600fb;

		public static final int tvFeaturedTitle=0x7f0600fa;

		public static final int tvGameName=0x7f0601ca;

		public static final int tvGamecount=0x7f0600fe;

		public static final int tvGiftAppName=0x7f06017c;

		public static final int tvGiftCode=0x7f060180;

		public static final int tvGiftCopyBtn=0x7f060181;

		public static final int tvGiftDetailInfoMsg=0x7f060184;

		public static final int tvGiftDetailInfoTitle=0x7f060183;

		public static final int tvGiftDetailValidTime=0x7f060187;

		public static final int tvGiftGetBtn=0x7f06017e;

		public static final int tvGiftInstruction=0x7f06018a;

		public static final int tvGiftMoreDetailContent1=0x7f06018e;

		public static final int tvGiftMoreDetailContent2=0x7f060191;

		public static final int tvGiftMoreDetailContent3=0x7f060194;

		public static final int tvGiftMoreTitle1=0x7f06018d;

		public static final int tvGiftMoreTitle2=0x7f060190;

		public static final int tvGiftMoreTitle3=0x7f060193;

		public static final int tvGiftName=0x7f06017d;

		public static final int tvGuideAuthor=0x7f060125;

		public static final int tvGuideTime=0x7f060126;

		public static final int tvGuideTitle=0x7f0601cb;

		public static final int tvMenuTitle=0x7f06004b;

		public static final int tvMore=0x7f060264;

		public static final int tvMsg=0x7f060205;

		public static final int tvMsgContent=0x7f06020a;

		public static final int tvMsgNew=0x7f060209;

		public static final int tvMsgTime=0x7f060207;

		public static final int tvMsgTitle=0x7f060208;

		public static final int tvNavigatioGuidesTitle=0x7f06026a;

		public static final int tvNavigationDiscussTitle=0x7f06026c;

		public static final int tvNavigationGiftsTitle=0x7f060268;

		public static final int tvNavigationRankTitle=0x7f06026e;

		public static final int tvNotifText=0x7f0600d2;

		public static final int tvNotifTime=0x7f0600d9;

		public static final int tvNotifTitle=0x7f0600d1;

		public static final int tvReaderTitle=0x7f0600f7;

		public static final int tvSmmary=0x7f060272;

		public static final int tvTitle=0x7f06010f;

		public static final int tvUX=0x7f06000d;

		public static final int tvUserName=0x7f060111;

		public static final int tv_cancel=0x7f0600a9;

		public static final int tv_confirm=0x7f0600ab;

		public static final int tv_layout=0x7f06000f;

		public static final int tv_msg=0x7f0600a7;

		public static final int tv_titile=0x7f0600a4;

		public static final int update_btn=0x7f060107;

		public static final int user_input=0x7f060045;

		public static final int user_layout=0x7f060044;

		public static final int user_photo=0x7f06001e;

		public static final int username_change=0x7f060029;

		public static final int username_text=0x7f060020;

		public static final int vbIcon=0x7f060098;

		public static final int viLine=0x7f060271;

		public static final int viTopDivider=0x7f0600ed;

		public static final int vi_detail_empty_discovery=0x7f06007c;

		public static final int vi_more_gift=0x7f0601cc;

		public static final int vi_more_guide=0x7f0601cd;

		public static final int view_pager=0x7f0601e5;

		public static final int viewpage=0x7f06029b;

		public static final int viewpager=0x7f06013f;

		public static final int web_view=0x7f06029c;

		public static final int webview_root_layout=0x7f0602a0;

		public static final int wifiBtn=0x7f060156;

		public static final int wifiTxt=0x7f060157;

		public static final int window_app_progress=0x7f060167;

		public static final int window_clear_memory=0x7f06015f;

		public static final int window_clear_memory_layout=0x7f06015d;

		public static final int window_clear_memory_progress=0x7f06015e;

		public static final int window_grid=0x7f060166;

		public static final int window_nogame_text=0x7f060168;

		public static final int wvContent=0x7f060127;

		public static final int xlistview_header_arrow=0x7f0602a3;

		public static final int xlistview_header_content=0x7f0602a1;

		public static final int xlistview_header_hint_textview=0x7f0602a2;

		public static final int xlistview_header_progressbar=0x7f0602a4;

		public static final int action_bar_right=0x7f0602a5;
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation=0x7f090004;

		public static final int default_underline_indicator_fade_delay=0x7f090000;

		public static final int default_underline_indicator_fade_length=0x7f090001;

		public static final int notifications_interval=0x7f090003;

		public static final int send_stat_interval=0x7f090002;
	}

	public static final class layout {
		public static final int about_page=0x7f030000;

		public static final int accelerate_start_hint=0x7f030001;

		public static final int account_center_item=0x7f030002;

		public static final int account_center_layout=0x7f030003;

		public static final int account_center_view=0x7f030004;

		public static final int account_change_photo_dialog=0x7f030005;

		public static final int account_detail_layout=0x7f030006;

		public static final int account_edit=0x7f030007;

		public static final int account_login_change_page=0x7f030008;

		public static final int account_login_page=0x7f030009;

		public static final int account_no_login_view=0x7f03000a;

		public static final int account_regist_layout=0x7f03000b;

		public static final int account_signup_toast=0x7f03000c;

		public static final int action_bar_base=0x7f03000d;

		public static final int action_bar_menu_item=0x7f03000e;

		public static final int action_bar_view=0x7f03000f;

		public static final int add_to_desktop_dialog_layout=0x7f030010;

		public static final int addon_content_view=0x7f030011;

		public static final int agreement_page=0x7f030012;

		public static final int alert_dialog_progress_uc=0x7f030013;

		public static final int app_comment_fragment=0x7f030014;

		public static final int app_detail_fragment=0x7f030015;

		public static final int app_details=0x7f030016;

		public static final int app_details_content=0x7f030017;

		public static final int app_gift_fragment=0x7f030018;

		public static final int app_guide_item=0x7f030019;

		public static final int app_guide_page=0x7f03001a;

		public static final int app_intro_fragment=0x7f03001b;

		public static final int app_list_icon_mask=0x7f03001c;

		public static final int app_list_item_view=0x7f03001d;

		public static final int app_list_loading_view=0x7f03001e;

		public static final int app_list_loading_view_horizontal=0x7f03001f;

		public static final int app_manager_activity=0x7f030020;

		public static final int auto_cacle_alter_dialog=0x7f030021;

		public static final int banner_item_view=0x7f030022;

		public static final int base_activity=0x7f030023;

		public static final int base_tab_viewpager_view=0x7f030024;

		public static final int booster_guide_view=0x7f030025;

		public static final int category_best_game_app_item=0x7f030026;

		public static final int category_detail_fragment=0x7f030027;

		public static final int category_fragment_view=0x7f030028;

		public static final int category_item=0x7f030029;

		public static final int category_item_view=0x7f03002a;

		public static final int comment_item=0x7f03002b;

		public static final int complex_app_list_item_view=0x7f03002c;

		public static final int custom_push_notification=0x7f03002d;

		public static final int custom_push_notification2=0x7f03002e;

		public static final int disscuss_detail_header=0x7f03002f;

		public static final int disscuz_detail_item=0x7f030030;

		public static final int disscuz_list_item=0x7f030031;

		public static final int download_fragment_view=0x7f030032;

		public static final int download_group_view=0x7f030033;

		public static final int download_no_task=0x7f030034;

		public static final int editor_choice_item=0x7f030035;

		public static final int feature_details=0x7f030036;

		public static final int feature_details_header=0x7f030037;

		public static final int featured_all_item=0x7f030038;

		public static final int featured_fragment_view=0x7f030039;

		public static final int featured_hot_item=0x7f03003a;

		public static final int feedback_layout=0x7f03003b;

		public static final int file_manager_list_item_view=0x7f03003c;

		public static final int float_account_page=0x7f03003d;

		public static final int float_dialog_empty_data_layout=0x7f03003e;

		public static final int float_dialog_layout=0x7f03003f;

		public static final int float_dialog_no_connection_layout=0x7f030040;

		public static final int float_gift_page=0x7f030041;

		public static final int float_guide_content_layout=0x7f030042;

		public static final int float_guide_item=0x7f030043;

		public static final int float_guide_list_page=0x7f030044;

		public static final int float_guide_page=0x7f030045;

		public static final int float_view_alert_dialog=0x7f030046;

		public static final int float_view_gift_tab_item=0x7f030047;

		public static final int float_view_item_more=0x7f030048;

		public static final int fragment_list_layout=0x7f030049;

		public static final int game_booster_child_fragment=0x7f03004a;

		public static final int game_booster_fragment=0x7f03004b;

		public static final int game_booster_grid_item=0x7f03004c;

		public static final int game_booster_manager_empty=0x7f03004d;

		public static final int game_booster_manager_item=0x7f03004e;

		public static final int game_booster_manager_layout=0x7f03004f;

		public static final int game_booster_new_layout=0x7f030050;

		public static final int game_booster_window_item=0x7f030051;

		public static final int game_booster_window_layout=0x7f030052;

		public static final int gift_activity=0x7f030053;

		public static final int gift_center_activity=0x7f030054;

		public static final int gift_center_fragment=0x7f030055;

		public static final int gift_center_fragment_item=0x7f030056;

		public static final int gift_detail_header=0x7f030057;

		public static final int gift_detail_info=0x7f030058;

		public static final int gift_detail_more=0x7f030059;

		public static final int gift_detail_other=0x7f03005a;

		public static final int gift_detail_raiders=0x7f03005b;

		public static final int gift_fragment_tab_item=0x7f03005c;

		public static final int gift_get_expired_dialog=0x7f03005d;

		public static final int gift_get_fail_dialog=0x7f03005e;

		public static final int gift_get_success_dialog=0x7f03005f;

		public static final int gift_get_success_toast=0x7f030060;

		public static final int gift_received_fragment=0x7f030061;

		public static final int gift_received_fragment_llist_item=0x7f030062;

		public static final int guide_detail_content=0x7f030063;

		public static final int guide_detail_page=0x7f030064;

		public static final int guide_group_page=0x7f030065;

		public static final int home_fragment_header_view=0x7f030066;

		public static final int homepage_gift_panel=0x7f030067;

		public static final int horizontal_intro_item_view=0x7f030068;

		public static final int hot_other_layout=0x7f030069;

		public static final int language_item=0x7f03006a;

		public static final int larger_picture_gallery=0x7f03006b;

		public static final int larger_picture_gallery_item=0x7f03006c;

		public static final int list_footer_load_more=0x7f03006d;

		public static final int listview_divider=0x7f03006e;

		public static final int main=0x7f03006f;

		public static final int main_page=0x7f030070;

		public static final int main_page_feature_view_item=0x7f030071;

		public static final int main_page_other_playing_item=0x7f030072;

		public static final int main_scroll_view=0x7f030073;

		public static final int message_box=0x7f030074;

		public static final int message_center_fragment=0x7f030075;

		public static final int message_center_list_item=0x7f030076;

		public static final int message_center_page=0x7f030077;

		public static final int my_game_list_item=0x7f030078;

		public static final int mygame_fragment=0x7f030079;

		public static final int no_network_layout=0x7f03007a;

		public static final int npk_dialog=0x7f03007b;

		public static final int other_playing_rolling_view=0x7f03007c;

		public static final int others_playing_item_layout=0x7f03007d;

		public static final int others_playing_layout=0x7f03007e;

		public static final int panel_banner_view=0x7f03007f;

		public static final int panel_daily3_view=0x7f030080;

		public static final int panel_game_category_view=0x7f030081;

		public static final int panel_game_guide_view=0x7f030082;

		public static final int panel_header_view=0x7f030083;

		public static final int panel_horizontal_apps_view=0x7f030084;

		public static final int panel_horizontal_featureds_view2=0x7f030085;

		public static final int panel_navigation_view=0x7f030086;

		public static final int panel_single_app_view=0x7f030087;

		public static final int panel_top_games_view=0x7f030088;

		public static final int progress_dialog_uc=0x7f030089;

		public static final int pull_listview_layout=0x7f03008a;

		public static final int rank_fragment_view=0x7f03008b;

		public static final int saving_battery_toast=0x7f03008c;

		public static final int saving_mode_pop_window=0x7f03008d;

		public static final int search_fragment=0x7f03008e;

		public static final int search_header_view=0x7f03008f;

		public static final int search_history_item=0x7f030090;

		public static final int search_keyword_item=0x7f030091;

		public static final int search_keyword_view=0x7f030092;

		public static final int search_layout=0x7f030093;

		public static final int search_tip_list_item=0x7f030094;

		public static final int search_tip_window=0x7f030095;

		public static final int select_dialog_item_uc=0x7f030096;

		public static final int select_dialog_multichoice_uc=0x7f030097;

		public static final int select_dialog_singlechoice_uc=0x7f030098;

		public static final int select_dialog_uc=0x7f030099;

		public static final int setting_item=0x7f03009a;

		public static final int setting_layout=0x7f03009b;

		public static final int simple_search_view=0x7f03009c;

		public static final int spinning_popup_window=0x7f03009d;

		public static final int switch_language=0x7f03009e;

		public static final int user_guide_view=0x7f03009f;

		public static final int vertical_intro_item_view=0x7f0300a0;

		public static final int web_view_fragment=0x7f0300a1;

		public static final int webview_layout=0x7f0300a2;

		public static final int webview_post_page=0x7f0300a3;

		public static final int xlistview_header=0x7f0300a4;
	}

	public static final class raw {
		public static final int finish=0x7f050000;

		public static final int index=0x7f050001;

		public static final int sys_observer=0x7f050002;
	}

	public static final class string {
		public static final int ByUser=0x7f0b0152;

		public static final int KASCENE_EXPRIED=0x7f0b0116;

		public static final int KASCENE_NOTEXIST=0x7f0b0114;

		public static final int KASCENE_STOPORPAUSE=0x7f0b0115;

		public static final int KASCENE_USERHASGOTGIFT=0x7f0b0117;

		public static final int Reply=0x7f0b0154;

		public static final int about=0x7f0b0138;

		public static final int accept=0x7f0b014d;

		public static final int accepted=0x7f0b0156;

		public static final int account=0x7f0b0119;

		public static final int account_tourist=0x7f0b013f;

		public static final int adaptive=0x7f0b008e;

		public static final int addToDesktop=0x7f0b00a1;

		public static final int add_all_apps=0x7f0b00bb;

		public static final int add_download_task_failed=0x7f0b0047;

		public static final int addon_description=0x7f0b000c;

		public static final int addon_detail=0x7f0b000d;

		public static final int addon_name=0x7f0b000b;

		public static final int after=0x7f0b006f;

		public static final int again_password_error=0x7f0b012a;

		public static final int ago=0x7f0b00ab;

		public static final int all=0x7f0b0029;

		public static final int api_host=0x7f0b0006;

		public static final int api_host_prepublish=0x7f0b0007;

		public static final int api_host_server=0x7f0b0008;

		public static final int app_manager_activity_title=0x7f0b0003;

		public static final int app_name=0x7f0b0000;

		public static final int app_ratting_submitted=0x7f0b00a6;

		public static final int app_score_submitted=0x7f0b00a5;

		public static final int app_version=0x7f0b0139;

		public static final int average=0x7f0b0063;

		public static final int bad_data=0x7f0b0045;

		public static final int batterSavingTitle=0x7f0b00a2;

		public static final int before=0x7f0b006e;

		public static final int best_game=0x7f0b005f;

		public static final int bind_email=0x7f0b0159;

		public static final int bluetooth=0x7f0b008c;

		public static final int bright_twenty=0x7f0b00bd;

		public static final int brightness=0x7f0b008d;

		public static final int btn_cancel=0x7f0b00cb;

		public static final int btn_edit_info=0x7f0b014f;

		public static final int btn_login=0x7f0b00ca;

		public static final int btn_regist=0x7f0b00cc;

		public static final int btn_signup=0x7f0b014e;

		public static final int build=0x7f0b000a;

		public static final int cancel=0x7f0b001b;

		public static final int captchar_null=0x7f0b00d7;

		public static final int category=0x7f0b001f;

		public static final int category2=0x7f0b004f;

		public static final int category_occur_error=0x7f0b0034;

		public static final int change_email=0x7f0b0130;

		public static final int change_password=0x7f0b012f;

		public static final int change_user_name=0x7f0b012e;

		public static final int check_update=0x7f0b0021;

		public static final int check_upgrade_failed=0x7f0b00a4;

		public static final int checking=0x7f0b006a;

		public static final int checking2=0x7f0b006b;

		public static final int choose_form_library=0x7f0b012d;

		public static final int clean_running_apps=0x7f0b0088;

		public static final int client_latest_version=0x7f0b00a3;

		public static final int coming_soon=0x7f0b0082;

		public static final int comment=0x7f0b0056;

		public static final int connect_failure=0x7f0b0073;

		public static final int copyright_declare=0x7f0b013b;

		public static final int current_password_error=0x7f0b0129;

		public static final int daily_three=0x7f0b0036;

		public static final int data=0x7f0b0091;

		public static final int data_access_failed=0x7f0b0075;

		public static final int delete_app=0x7f0b003b;

		public static final int detail=0x7f0b0039;

		public static final int dialog_sure=0x7f0b00b5;

		public static final int dlg_msg_not_wifi_tip=0x7f0b0012;

		public static final int dlg_msg_not_wifi_tip2=0x7f0b0013;

		public static final int dlg_msg_signature_incompatible=0x7f0b0015;

		public static final int do_you_launch=0x7f0b003e;

		public static final int download=0x7f0b007a;

		public static final int download_data=0x7f0b0054;

		public static final int download_download=0x7f0b009c;

		public static final int download_error=0x7f0b002e;

		public static final int download_installed=0x7f0b009d;

		public static final int download_noti_failed=0x7f0b0144;

		public static final int download_noti_failed_retry=0x7f0b0145;

		public static final int download_noti_reconnected=0x7f0b0146;

		public static final int download_noti_succeed=0x7f0b0143;

		public static final int download_noti_succeed_install=0x7f0b0142;

		public static final int download_now=0x7f0b00c2;

		public static final int download_service_name=0x7f0b0001;

		public static final int download_success=0x7f0b002d;

		public static final int download_update=0x7f0b009e;

		public static final int download_wifi=0x7f0b00c3;

		public static final int downloaded=0x7f0b002b;

		public static final int downloading=0x7f0b002a;

		public static final int editor_choice=0x7f0b0083;

		public static final int email=0x7f0b011d;

		public static final int email_add_failed=0x7f0b0147;

		public static final int email_hint=0x7f0b00cf;

		public static final int email_invalid=0x7f0b00d4;

		public static final int email_wrong=0x7f0b0099;

		public static final int english=0x7f0b009a;

		public static final int english_fixed=0x7f0b009b;

		public static final int exit=0x7f0b0066;

		public static final int extend_battery_use=0x7f0b0085;

		public static final int extend_battery_use_1=0x7f0b0086;

		public static final int extend_battery_use_2=0x7f0b0087;

		public static final int extend_time=0x7f0b00a9;

		public static final int fastdownload=0x7f0b0053;

		public static final int featured=0x7f0b001e;

		public static final int feedback=0x7f0b0005;

		public static final int feedback_content=0x7f0b0094;

		public static final int feedback_email=0x7f0b0095;

		public static final int feedback_hint=0x7f0b0096;

		public static final int feedback_submit=0x7f0b0097;

		public static final int feedback_tips=0x7f0b0098;

		public static final int file_manager=0x7f0b0041;

		public static final int find_the_wifi=0x7f0b0076;

		public static final int floatViewDisscuss=0x7f0b0149;

		public static final int float_dialog_account_edit_tips=0x7f0b0161;

		public static final int float_dialog_disscuz_comments_tips=0x7f0b0160;

		public static final int float_dialog_disscuz_new_tips=0x7f0b015f;

		public static final int float_dialog_dont_again=0x7f0b0164;

		public static final int float_dialog_empty_data=0x7f0b015b;

		public static final int float_dialog_gift_alert_more_tips=0x7f0b015d;

		public static final int float_dialog_gift_alert_tips=0x7f0b015c;

		public static final int float_dialog_guide_more_tips=0x7f0b015e;

		public static final int float_dialog_no_connection=0x7f0b015a;

		public static final int float_dialog_not_now_tips=0x7f0b0162;

		public static final int float_dialog_open_tips=0x7f0b0163;

		public static final int float_dialog_title=0x7f0b0165;

		public static final int force_update=0x7f0b0092;

		public static final int forum=0x7f0b0135;

		public static final int free=0x7f0b0018;

		public static final int game_apk=0x7f0b00bf;

		public static final int game_booster=0x7f0b004a;

		public static final int game_center=0x7f0b0022;

		public static final int game_data=0x7f0b00c0;

		public static final int game_installed=0x7f0b00a7;

		public static final int game_mode=0x7f0b004b;

		public static final int game_short_cut=0x7f0b004c;

		public static final int games=0x7f0b00aa;

		public static final int games_short_cut_added=0x7f0b00a0;

		public static final int games_short_cut_unadd=0x7f0b009f;

		public static final int get_hot_games=0x7f0b00a8;

		public static final int gift=0x7f0b00dd;

		public static final int gift_app_name=0x7f0b00e1;

		public static final int gift_app_no_install=0x7f0b010e;

		public static final int gift_btn_status_expired=0x7f0b0108;

		public static final int gift_btn_status_get=0x7f0b0106;

		public static final int gift_btn_status_received=0x7f0b0107;

		public static final int gift_btn_status_runout=0x7f0b0109;

		public static final int gift_center=0x7f0b0120;

		public static final int gift_center_fragmet_title=0x7f0b00ef;

		public static final int gift_center_invalid=0x7f0b0111;

		public static final int gift_code=0x7f0b00e3;

		public static final int gift_code_copy_success=0x7f0b010c;

		public static final int gift_code_tips=0x7f0b010b;

		public static final int gift_copy=0x7f0b00e0;

		public static final int gift_detail_invalid=0x7f0b010f;

		public static final int gift_dialog_success_title=0x7f0b00fe;

		public static final int gift_dialog_title=0x7f0b00fd;

		public static final int gift_expired_dialog_msg=0x7f0b010d;

		public static final int gift_fail_dialog_left_btn=0x7f0b0100;

		public static final int gift_fail_dialog_msg=0x7f0b00ff;

		public static final int gift_fail_dialog_right_btn=0x7f0b0101;

		public static final int gift_fragment_tab_tips0=0x7f0b0105;

		public static final int gift_get=0x7f0b00df;

		public static final int gift_info_title=0x7f0b00e4;

		public static final int gift_login_dialog_tips=0x7f0b0113;

		public static final int gift_login_tips0=0x7f0b00f0;

		public static final int gift_login_tips1=0x7f0b00f1;

		public static final int gift_login_tips2=0x7f0b00f2;

		public static final int gift_more=0x7f0b00e7;

		public static final int gift_more_title=0x7f0b00e8;

		public static final int gift_my_game_open=0x7f0b00f4;

		public static final int gift_other_title=0x7f0b00ea;

		public static final int gift_play_game=0x7f0b00eb;

		public static final int gift_raiders_title=0x7f0b00e9;

		public static final int gift_receive_invalid=0x7f0b0112;

		public static final int gift_receive_success=0x7f0b00ed;

		public static final int gift_receive_success_toast=0x7f0b00f3;

		public static final int gift_receive_txt=0x7f0b00ec;

		public static final int gift_received_fragmet_title=0x7f0b00ee;

		public static final int gift_success_dialog_left_btn=0x7f0b0103;

		public static final int gift_success_dialog_msg=0x7f0b0102;

		public static final int gift_success_dialog_tips=0x7f0b0118;

		public static final int gift_successs_dialog_right_btn=0x7f0b0104;

		public static final int gift_tips_msg=0x7f0b00fc;

		public static final int gift_to_use=0x7f0b00e6;

		public static final int gift_type=0x7f0b00e2;

		public static final int gift_validity_time=0x7f0b00e5;

		public static final int gift_validity_tips=0x7f0b010a;

		public static final int gifts=0x7f0b00de;

		public static final int gps=0x7f0b008a;

		public static final int guide=0x7f0b0132;

		public static final int guides=0x7f0b0133;

		public static final int guides_more=0x7f0b0134;

		public static final int home=0x7f0b001c;

		public static final int home_me=0x7f0b00d2;

		public static final int hot=0x7f0b0028;

		public static final int hot_category=0x7f0b00c4;

		public static final int hot_game=0x7f0b00b1;

		public static final int hot_games=0x7f0b00b2;

		public static final int id=0x7f0b011c;

		public static final int ignore=0x7f0b0038;

		public static final int in_hand=0x7f0b0060;

		public static final int in_your_life=0x7f0b0061;

		public static final int info=0x7f0b0004;

		public static final int install=0x7f0b007c;

		public static final int installed=0x7f0b002c;

		public static final int intro=0x7f0b0055;

		public static final int invalid_current_pass=0x7f0b0127;

		public static final int invalid_email=0x7f0b0126;

		public static final int invalid_new_pass=0x7f0b0128;

		public static final int invalid_photo=0x7f0b013e;

		public static final int join=0x7f0b014a;

		public static final int language=0x7f0b0137;

		public static final int later=0x7f0b00b9;

		public static final int latest_version_installed=0x7f0b00b6;

		public static final int launch=0x7f0b003d;

		public static final int like_us=0x7f0b0023;

		public static final int like_us_facebook=0x7f0b013c;

		public static final int like_us_url=0x7f0b0024;

		public static final int loading=0x7f0b0048;

		public static final int local_top_games=0x7f0b00c5;

		public static final int log_out=0x7f0b012b;

		public static final int login_again=0x7f0b0158;

		public static final int login_captcha_hint=0x7f0b00dc;

		public static final int login_change_tip=0x7f0b00db;

		public static final int login_forget_tip=0x7f0b00c8;

		public static final int login_hint=0x7f0b0157;

		public static final int login_out=0x7f0b0166;

		public static final int login_tip=0x7f0b00cd;

		public static final int login_title=0x7f0b00c6;

		public static final int mega=0x7f0b0067;

		public static final int memory_release=0x7f0b00bc;

		public static final int message_center_giftMsg_title=0x7f0b00fb;

		public static final int message_center_sysMsg_title=0x7f0b00fa;

		public static final int message_new=0x7f0b0148;

		public static final int messages=0x7f0b0121;

		public static final int more=0x7f0b0019;

		public static final int moreTopic=0x7f0b0151;

		public static final int more_1=0x7f0b001a;

		public static final int more_action_games=0x7f0b0059;

		public static final int more_hot_game=0x7f0b0043;

		public static final int must_play=0x7f0b0020;

		public static final int my_game_discuss=0x7f0b00f6;

		public static final int my_game_fragment_title=0x7f0b00f9;

		public static final int my_game_gifts=0x7f0b00f5;

		public static final int my_game_guilds=0x7f0b00f7;

		public static final int my_game_info=0x7f0b00f8;

		public static final int my_game_notgeme_tips=0x7f0b0110;

		public static final int my_games=0x7f0b0122;

		public static final int name_exists=0x7f0b00d9;

		public static final int name_invalid=0x7f0b00d3;

		public static final int network_unavailable_notice=0x7f0b002f;

		public static final int network_unavailable_notice_click=0x7f0b0031;

		public static final int network_unavailable_toast=0x7f0b0030;

		public static final int newPost=0x7f0b0150;

		public static final int new_=0x7f0b0027;

		public static final int new_version_tip=0x7f0b003f;

		public static final int ngame_user=0x7f0b00ba;

		public static final int no=0x7f0b0017;

		public static final int no_account=0x7f0b0140;

		public static final int no_game_devider_str=0x7f0b0069;

		public static final int no_game_installed=0x7f0b0068;

		public static final int no_googleplay=0x7f0b0046;

		public static final int no_update=0x7f0b0049;

		public static final int normal_mode=0x7f0b0084;

		public static final int off=0x7f0b008b;

		public static final int ok=0x7f0b007e;

		public static final int open=0x7f0b007d;

		public static final int others_playing=0x7f0b00be;

		public static final int password=0x7f0b011f;

		public static final int password_agin=0x7f0b0125;

		public static final int password_confirm_hint=0x7f0b00d1;

		public static final int password_current=0x7f0b0123;

		public static final int password_differ=0x7f0b00d8;

		public static final int password_error=0x7f0b00da;

		public static final int password_hint=0x7f0b00d0;

		public static final int password_invalid=0x7f0b00d6;

		public static final int password_new=0x7f0b0124;

		public static final int password_null=0x7f0b00d5;

		public static final int pause=0x7f0b007b;

		public static final int photo=0x7f0b011a;

		public static final int photo_upload_error=0x7f0b0131;

		public static final int play_game_with_data=0x7f0b00c1;

		public static final int popular=0x7f0b004d;

		public static final int post=0x7f0b0062;

		public static final int privacy_policy=0x7f0b0155;

		public static final int pull_to_refresh_pull_label=0x7f0b0070;

		public static final int pull_to_refresh_refreshing_label=0x7f0b0072;

		public static final int pull_to_refresh_release_label=0x7f0b0071;

		public static final int rank=0x7f0b001d;

		public static final int rate=0x7f0b0065;

		public static final int rate_9game=0x7f0b013a;

		public static final int rates=0x7f0b0064;

		public static final int rating=0x7f0b0057;

		public static final int refresh_network_status=0x7f0b0033;

		public static final int regist_title=0x7f0b00c7;

		public static final int remove=0x7f0b00b8;

		public static final int remove_old_version=0x7f0b00b7;

		public static final int replies=0x7f0b0153;

		public static final int results=0x7f0b00ae;

		public static final int resume=0x7f0b007f;

		public static final int retrieve=0x7f0b00c9;

		public static final int retry=0x7f0b0081;

		public static final int saving_mode=0x7f0b0089;

		public static final int search_history_delete=0x7f0b0093;

		public static final int search_no_result=0x7f0b00b4;

		public static final int search_result=0x7f0b0044;

		public static final int server_error=0x7f0b00ad;

		public static final int settings=0x7f0b0136;

		public static final int setup_internet=0x7f0b00ac;

		public static final int setup_network_setting=0x7f0b0032;

		public static final int sign_up=0x7f0b0141;

		public static final int signup_toast_text=0x7f0b013d;

		public static final int size=0x7f0b0051;

		public static final int sorry=0x7f0b00b3;

		public static final int speed_up=0x7f0b006d;

		public static final int spinner_msg_checking_app=0x7f0b0014;

		public static final int status=0x7f0b004e;

		public static final int super_saving_mode=0x7f0b008f;

		public static final int tab_category=0x7f0b005b;

		public static final int tab_featured=0x7f0b005d;

		public static final int tab_home=0x7f0b005a;

		public static final int tab_rank=0x7f0b005c;

		public static final int take_photo=0x7f0b012c;

		public static final int title_choose_game_mode=0x7f0b00af;

		public static final int title_clean_app=0x7f0b00b0;

		public static final int toast_msg_add_download_task_failed=0x7f0b0010;

		public static final int toast_msg_i_am_running=0x7f0b000e;

		public static final int toast_msg_no_network_tip=0x7f0b0011;

		public static final int toast_msg_start_app_failed=0x7f0b000f;

		public static final int top=0x7f0b0025;

		public static final int uc_plus_addon_url=0x7f0b0009;

		public static final int uninstall=0x7f0b003a;

		public static final int update=0x7f0b003c;

		public static final int update_latest=0x7f0b0074;

		public static final int update_now=0x7f0b0040;

		public static final int update_tips=0x7f0b0052;

		public static final int upgrade=0x7f0b0080;

		public static final int upgrade_all=0x7f0b0042;

		public static final int upgrade_download_service_name=0x7f0b0002;

		public static final int user_hint=0x7f0b00ce;

		public static final int user_id=0x7f0b011b;

		public static final int user_name=0x7f0b011e;

		public static final int user_reviews=0x7f0b0058;

		public static final int ux_link=0x7f0b014b;

		public static final int ux_tips=0x7f0b014c;

		public static final int version=0x7f0b0050;

		public static final int waitting=0x7f0b0079;

		public static final int weekly=0x7f0b0026;

		public static final int what_is_new=0x7f0b0037;

		public static final int what_others_playing=0x7f0b005e;

		public static final int wifi=0x7f0b0090;

		public static final int wifi_only=0x7f0b0078;

		public static final int write_review=0x7f0b006c;

		public static final int yes=0x7f0b0016;

		public static final int yikes=0x7f0b0077;

		public static final int you_can=0x7f0b0035;
	}

	public static final class style {

		public static final int AppBaseTheme=0x7f0c002c;

		public static final int AutoCancleAlterStyle=0x7f0c0018;

		public static final int CaptureTheme=0x7f0c002d;

		public static final int CustomerProgressBar=0x7f0c0019;

		public static final int ImageProgressBar=0x7f0c001a;

		public static final int LargePictureGalleryTheme=0x7f0c0012;

		public static final int BrivoViaListView=0x7f0c0016;

		public static final int BrivoViaMainRadioButton=0x7f0c001d;

		public static final int BrivoViaRadioButton=0x7f0c0013;

		public static final int BrivoViaRadioGroup=0x7f0c0015;

		public static final int BrivoViaViewPagerRadioButton=0x7f0c0014;

		public static final int BrivoViaWindowTheme=0x7f0c0011;

		public static final int NotificationText=0x7f0c0001;

		public static final int NotificationTitle=0x7f0c0000;

		public static final int account_item=0x7f0c0028;

		public static final int account_item_arrow=0x7f0c002a;

		public static final int account_item_title=0x7f0c0029;

		public static final int action_bar_title=0x7f0c002b;

		public static final int addon_dialog_activity_theme=0x7f0c0010;

		public static final int alpha_transform_popup=0x7f0c0003;

		public static final int app_rate_style=0x7f0c0017;

		public static final int blackDialogStyle=0x7f0c0027;

		public static final int checkboxStyle=0x7f0c001b;

		public static final int download_btn=0x7f0c0023;

		public static final int download_count_drawable=0x7f0c0024;

		public static final int game_style_large_c1=0x7f0c0005;

		public static final int game_style_larger_c1=0x7f0c0004;

		public static final int game_style_middle_c1=0x7f0c0007;

		public static final int game_style_small_c1=0x7f0c0006;

		public static final int game_style_small_c4=0x7f0c000b;

		public static final int game_style_small_c5=0x7f0c000c;

		public static final int group_bar_view=0x7f0c0025;

		public static final int list_item_text=0x7f0c0026;

		public static final int no_title_theme=0x7f0c0002;

		public static final int panel_category_image=0x7f0c0020;

		public static final int panel_category_item_layout=0x7f0c0022;

		public static final int panel_category_text=0x7f0c0021;

		public static final int text_style_larger_white=0x7f0c000d;

		public static final int text_style_middle_c2=0x7f0c0008;

		public static final int text_style_middle_c3=0x7f0c000f;

		public static final int text_style_middle_c5=0x7f0c0009;

		public static final int text_style_middle_c6=0x7f0c000a;

		public static final int text_style_small_white=0x7f0c000e;

		public static final int toggleBtnStyle=0x7f0c001c;

		public static final int view_divider_horizontal=0x7f0c001e;

		public static final int view_divider_vertical=0x7f0c001f;
	}

	public static final class styleable {
		public static final int AbsHListView_android_cacheColorHint=3;

		public static final int AbsHListView_android_choiceMode=4;

		public static final int AbsHListView_android_drawSelectorOnTop=1;

		public static final int AbsHListView_android_listSelector=0;

		public static final int AbsHListView_android_scrollingCache=2;

		public static final int AbsHListView_android_smoothScrollbar=5;

		public static final int AbsHListView_hlv_stackFromRight=6;

		public static final int AbsHListView_hlv_transcriptMode=7;

		public static final int AlertDialog_android_gravity=0;

		public static final int AlertDialog_bottomBright=1;

		public static final int AlertDialog_bottomDark=2;

		public static final int AlertDialog_bottomMedium=3;

		public static final int AlertDialog_centerBright=4;

		public static final int AlertDialog_centerDark=5;

		public static final int AlertDialog_centerMedium=6;

		public static final int AlertDialog_fullBright=7;

		public static final int AlertDialog_fullDark=8;

		public static final int AlertDialog_layout=9;

		public static final int AlertDialog_listItemLayout=10;

		public static final int AlertDialog_listLayout=11;

		public static final int AlertDialog_multiChoiceItemLayout=12;

		public static final int AlertDialog_singleChoiceItemLayout=13;

		public static final int AlertDialog_topBright=14;

		public static final int AlertDialog_topDark=15;

		public static final int CircleImageView_circle_border_color=1;

		public static final int CircleImageView_circle_border_width=0;

		public static final int CirclePageIndicator_android_background=1;

		public static final int CirclePageIndicator_android_orientation=0;

		public static final int CirclePageIndicator_centered=2;

		public static final int CirclePageIndicator_fillColor=4;

		public static final int CirclePageIndicator_pageColor=5;

		public static final int CirclePageIndicator_radius=6;

		public static final int CirclePageIndicator_snap=7;

		public static final int CirclePageIndicator_strokeColor=8;

		public static final int CirclePageIndicator_strokeWidth=3;

		public static final int FlatButton_pb_colorNormal=1;

		public static final int FlatButton_pb_colorPressed=0;

		public static final int FlatButton_pb_cornerRadius=2;

		public static final int HListView_android_divider=1;

		public static final int HListView_android_entries=0;

		public static final int HListView_hlv_dividerWidth=2;

		public static final int HListView_hlv_footerDividersEnabled=4;

		public static final int HListView_hlv_headerDividersEnabled=3;

		public static final int HListView_hlv_measureWithChild=7;

		public static final int HListView_hlv_overScrollFooter=6;

		public static final int HListView_hlv_overScrollHeader=5;

		public static final int PanelHeaderView_header_More=2;

		public static final int PanelHeaderView_header_Top=1;

		public static final int PanelHeaderView_header_title=0;

		public static final int ProcessButton_pb_colorComplete=4;

		public static final int ProcessButton_pb_colorError=5;

		public static final int ProcessButton_pb_colorProgress=3;

		public static final int ProcessButton_pb_textComplete=1;

		public static final int ProcessButton_pb_textError=2;

		public static final int ProcessButton_pb_textProgress=0;

		public static final int ProgressIndicator_displayIconCount=3;

		public static final int ProgressIndicator_drawableHighlight=2;

		public static final int ProgressIndicator_drawableNormal=1;

		public static final int ProgressIndicator_redrawDelay=0;

		public static final int RoundedImageView_android_scaleType=0;

		public static final int RoundedImageView_border_color=3;

		public static final int RoundedImageView_border_width=2;

		public static final int RoundedImageView_corner_radius=1;

		public static final int RoundedImageView_mutate_background=4;

		public static final int RoundedImageView_oval=5;

		public static final int SpinningWheel_iconDrawable=1;

		public static final int SpinningWheel_redrawDelay=0;

		public static final int SpinningWheel_rotateDegree=2;

		public static final int SpinningWheel_rotateDirection=3;

		public static final int TextAppearance_android_fontFamily=8;

		public static final int TextAppearance_android_textAllCaps=7;

		public static final int TextAppearance_android_textColor=3;

		public static final int TextAppearance_android_textColorHighlight=4;

		public static final int TextAppearance_android_textColorHint=5;

		public static final int TextAppearance_android_textColorLink=6;

		public static final int TextAppearance_android_textSize=0;

		public static final int TextAppearance_android_textStyle=2;

		public static final int TextAppearance_android_typeface=1;

		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;

		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;

		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;

		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;

		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;

		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;

		public static final int[] AbsHListView={0x010100fb, 0x010100fc, 0x010100fe, 0x01010101, 0x0101012b, 0x01010231,
				0x7f010054, 0x7f010055};

		public static final int[] AlertDialog={0x010100af, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a};

		public static final int[] CircleImageView={0x7f010039, 0x7f01003a};

		public static final int[] CirclePageIndicator={0x010100c4, 0x010100d4, 0x7f010041, 0x7f010043, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049};

		public static final int[] FlatButton={0x7f010036, 0x7f010037, 0x7f010038};

		public static final int[] HListView={0x010100b2, 0x01010129, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
				0x7f010052, 0x7f010053};

		public static final int[] PanelHeaderView={0x7f01002d, 0x7f01002e, 0x7f01002f};

		public static final int[] ProcessButton={0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
				0x7f010035};

		public static final int[] ProgressIndicator={0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};

		public static final int[] RoundedImageView={0x0101011d, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b};

		public static final int[] SpinningWheel={0x7f010000, 0x7f010004, 0x7f010005, 0x7f010006};

		public static final int[] TextAppearance={0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x01010099, 0x0101009a,
				0x0101009b, 0x0101038c, 0x010103ac};

		public static final int[] ViewPagerIndicator={0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
				0x7f010040};
	}
}
