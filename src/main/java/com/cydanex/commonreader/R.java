package com.cydanex.commonreader;

public final class R {
    public static final class attr {
        private attr() {
        }

        public static final int reader_sdk_cpbStyle = 2130969114;
        public static final int reader_sdk_cpb_color = 2130969115;
        public static final int reader_sdk_cpb_colors = 2130969116;
        public static final int reader_sdk_cpb_max_sweep_angle = 2130969117;
        public static final int reader_sdk_cpb_min_sweep_angle = 2130969118;
        public static final int reader_sdk_cpb_rotation_speed = 2130969119;
        public static final int reader_sdk_cpb_stroke_ratio = 2130969120;
        public static final int reader_sdk_cpb_stroke_width = 2130969121;
        public static final int reader_sdk_cpb_sweep_speed = 2130969122;
        public static final int reader_sdk_descText = 2130969123;
        public static final int reader_sdk_descTextColor = 2130969124;
        public static final int reader_sdk_descTextSize = 2130969125;
        public static final int reader_sdk_imgSrc = 2130969126;
    }

    public static final class color {
        private color() {
        }

        public static final int reader_sdk__bar_white_bg_color = 2131101080;
        public static final int reader_sdk_base_activity_bg = 2131101081;
        public static final int reader_sdk_base_activity_title_divider_color = 2131101082;
        public static final int reader_sdk_book_content_textcolor_black = 2131101083;
        public static final int reader_sdk_book_content_title_textcolor_black = 2131101084;
        public static final int reader_sdk_book_curl_theme_0_color = 2131101085;
        public static final int reader_sdk_book_curl_theme_1_color = 2131101086;
        public static final int reader_sdk_book_curl_theme_2_color = 2131101087;
        public static final int reader_sdk_book_curl_theme_3_color = 2131101088;
        public static final int reader_sdk_book_curl_theme_4_color = 2131101089;
        public static final int reader_sdk_book_curl_theme_night_color = 2131101090;
        public static final int reader_sdk_book_highlight_color_black = 2131101091;
        public static final int reader_sdk_book_image_shadow_color = 2131101092;
        public static final int reader_sdk_book_image_shadow_color_black = 2131101093;
        public static final int reader_sdk_book_magnify_edge_color = 2131101094;
        public static final int reader_sdk_book_mark_color = 2131101095;
        public static final int reader_sdk_book_mark_color_black = 2131101096;
        public static final int reader_sdk_book_menu_bg_color = 2131101097;
        public static final int reader_sdk_book_menu_fg_color = 2131101098;
        public static final int reader_sdk_book_navigation_setting_tip_textcolor = 2131101099;
        public static final int reader_sdk_book_note_textcolor = 2131101100;
        public static final int reader_sdk_book_perfect_normal_image_frame_color = 2131101101;
        public static final int reader_sdk_book_perfect_normal_image_frame_color_black = 2131101102;
        public static final int reader_sdk_book_progress_prompt_bg_color = 2131101103;
        public static final int reader_sdk_book_pull_down_background_color = 2131101104;
        public static final int reader_sdk_book_pull_down_background_color_black = 2131101105;
        public static final int reader_sdk_book_pull_down_word_color = 2131101106;
        public static final int reader_sdk_book_pull_down_word_color_black = 2131101107;
        public static final int reader_sdk_book_search_bookname_text_color = 2131101108;
        public static final int reader_sdk_book_search_highlight_color = 2131101109;
        public static final int reader_sdk_book_search_highlight_color_black = 2131101110;
        public static final int reader_sdk_book_selected_color = 2131101111;
        public static final int reader_sdk_book_selected_color_black = 2131101112;
        public static final int reader_sdk_book_setting_turnpage_text_color = 2131101113;
        public static final int reader_sdk_book_speak_highlight_color = 2131101114;
        public static final int reader_sdk_book_special_page_blank_tip_word_color = 2131101115;
        public static final int reader_sdk_book_special_page_title_word_color = 2131101116;
        public static final int reader_sdk_book_status_textcolor_black = 2131101117;
        public static final int reader_sdk_book_sub_menu_bar_anim_bg = 2131101118;
        public static final int reader_sdk_book_sub_menu_seek_bar_text_color = 2131101119;
        public static final int reader_sdk_book_sub_menu_selector_color = 2131101120;
        public static final int reader_sdk_book_sub_menu_txt_color = 2131101121;
        public static final int reader_sdk_book_sub_menu_txt_select_color = 2131101122;
        public static final int reader_sdk_book_sub_menu_txt_unselect_color = 2131101123;
        public static final int reader_sdk_book_theme_0_selection_color = 2131101124;
        public static final int reader_sdk_book_theme_0_status_color = 2131101125;
        public static final int reader_sdk_book_theme_0_text_color = 2131101126;
        public static final int reader_sdk_book_theme_1_selection_color = 2131101127;
        public static final int reader_sdk_book_theme_1_status_color = 2131101128;
        public static final int reader_sdk_book_theme_1_text_color = 2131101129;
        public static final int reader_sdk_book_theme_2_selection_color = 2131101130;
        public static final int reader_sdk_book_theme_2_status_color = 2131101131;
        public static final int reader_sdk_book_theme_2_text_color = 2131101132;
        public static final int reader_sdk_book_theme_3_selection_color = 2131101133;
        public static final int reader_sdk_book_theme_3_status_color = 2131101134;
        public static final int reader_sdk_book_theme_3_text_color = 2131101135;
        public static final int reader_sdk_book_theme_4_selection_color = 2131101136;
        public static final int reader_sdk_book_theme_4_status_color = 2131101137;
        public static final int reader_sdk_book_theme_4_text_color = 2131101138;
        public static final int reader_sdk_book_timeout_buytime_btn_text_color = 2131101139;
        public static final int reader_sdk_book_timeout_freetime_prompt_text_color = 2131101140;
        public static final int reader_sdk_book_title_page_background_color = 2131101141;
        public static final int reader_sdk_book_title_page_background_color_black = 2131101142;
        public static final int reader_sdk_book_top_bar_color = 2131101143;
        public static final int reader_sdk_brightness_mask_color = 2131101144;
        public static final int reader_sdk_cpb_default_color = 2131101145;
        public static final int reader_sdk_load_failed_text_color = 2131101146;
        public static final int reader_sdk_read_book_brightness_seek_bar_fg = 2131101147;
        public static final int reader_sdk_read_book_progress_seek_bar_bg = 2131101148;
        public static final int reader_sdk_read_book_progress_seek_bar_fg = 2131101149;
        public static final int reader_sdk_translucent = 2131101150;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165261;
        public static final int reader_sdk_book_book_mark_click_add = 2131166394;
        public static final int reader_sdk_book_btn_theme_width = 2131166395;
        public static final int reader_sdk_book_click_area_add = 2131166396;
        public static final int reader_sdk_book_magnify_margin_left = 2131166397;
        public static final int reader_sdk_book_magnify_margin_top = 2131166398;
        public static final int reader_sdk_book_mark_ad_large_width = 2131166399;
        public static final int reader_sdk_book_mark_ad_little_click_add = 2131166400;
        public static final int reader_sdk_book_mark_ad_little_draw_right_padding = 2131166401;
        public static final int reader_sdk_book_mark_ad_right_padding = 2131166402;
        public static final int reader_sdk_book_menu_bar_height = 2131166403;
        public static final int reader_sdk_book_menu_seek_bar_shadow_border_width = 2131166404;
        public static final int reader_sdk_book_menu_seek_bar_text_size = 2131166405;
        public static final int reader_sdk_book_menu_setting_font_size_button_gap = 2131166406;
        public static final int reader_sdk_book_menu_setting_font_size_margin_top = 2131166407;
        public static final int reader_sdk_book_menu_setting_item_height = 2131166408;
        public static final int reader_sdk_book_menu_setting_left_padding = 2131166409;
        public static final int reader_sdk_book_menu_setting_right_padding = 2131166410;
        public static final int reader_sdk_book_menu_setting_title_right_margin = 2131166411;
        public static final int reader_sdk_book_menu_setting_title_size = 2131166412;
        public static final int reader_sdk_book_menu_setting_top_padding = 2131166413;
        public static final int reader_sdk_book_navigation_setting_tip_textsize = 2131166414;
        public static final int reader_sdk_book_note_padding = 2131166415;
        public static final int reader_sdk_book_note_popup_height = 2131166416;
        public static final int reader_sdk_book_note_popup_width = 2131166417;
        public static final int reader_sdk_book_note_shadow_height = 2131166418;
        public static final int reader_sdk_book_note_textsize = 2131166419;
        public static final int reader_sdk_book_pageview_bottompadding = 2131166420;
        public static final int reader_sdk_book_pageview_chapter_first_page_toppadding = 2131166421;
        public static final int reader_sdk_book_pageview_leftpadding = 2131166422;
        public static final int reader_sdk_book_pageview_perfect_bottompadding = 2131166423;
        public static final int reader_sdk_book_pageview_perfect_leftpadding = 2131166424;
        public static final int reader_sdk_book_pageview_perfect_rightpadding = 2131166425;
        public static final int reader_sdk_book_pageview_perfect_toppadding = 2131166426;
        public static final int reader_sdk_book_pageview_rightpadding = 2131166427;
        public static final int reader_sdk_book_pageview_toppadding = 2131166428;
        public static final int reader_sdk_book_perfect_normal_image_frame_width = 2131166429;
        public static final int reader_sdk_book_pull_down_arrow_and_ad_mark_gap = 2131166430;
        public static final int reader_sdk_book_pull_down_icon_top_margin = 2131166431;
        public static final int reader_sdk_book_pull_down_word_left_margin = 2131166432;
        public static final int reader_sdk_book_pull_down_word_size = 2131166433;
        public static final int reader_sdk_book_pull_up_threshold = 2131166434;
        public static final int reader_sdk_book_pull_up_word_size = 2131166435;
        public static final int reader_sdk_book_special_page_blank_tip_word_size = 2131166436;
        public static final int reader_sdk_book_special_page_download_progress_bottom_gap = 2131166437;
        public static final int reader_sdk_book_special_page_download_progress_height = 2131166438;
        public static final int reader_sdk_book_special_page_download_progress_tip_word_size = 2131166439;
        public static final int reader_sdk_book_special_page_download_tip_down_gap = 2131166440;
        public static final int reader_sdk_book_special_page_download_tip_word_size = 2131166441;
        public static final int reader_sdk_book_special_page_download_title_down_gap = 2131166442;
        public static final int reader_sdk_book_special_page_title_left_margin = 2131166443;
        public static final int reader_sdk_book_special_page_title_right_margin = 2131166444;
        public static final int reader_sdk_book_special_page_title_word_size = 2131166445;
        public static final int reader_sdk_book_status_textsize = 2131166446;
        public static final int reader_sdk_book_tag_underline_height = 2131166447;
        public static final int reader_sdk_book_text_size_0 = 2131166448;
        public static final int reader_sdk_book_text_size_1 = 2131166449;
        public static final int reader_sdk_book_text_size_2 = 2131166450;
        public static final int reader_sdk_book_text_size_3 = 2131166451;
        public static final int reader_sdk_book_text_size_4 = 2131166452;
        public static final int reader_sdk_book_text_size_5 = 2131166453;
        public static final int reader_sdk_book_timeout_button_height = 2131166454;
        public static final int reader_sdk_book_timeout_button_width = 2131166455;
        public static final int reader_sdk_book_timeout_gettime_btn_text_size = 2131166456;
        public static final int reader_sdk_book_timeout_hint_margin_top = 2131166457;
        public static final int reader_sdk_book_timeout_prompt_text_size = 2131166458;
        public static final int reader_sdk_book_title_and_dotted_line_gap = 2131166459;
        public static final int reader_sdk_book_title_bar_height = 2131166460;
        public static final int reader_sdk_book_title_page_bottom_padding = 2131166461;
        public static final int reader_sdk_book_title_page_left_padding = 2131166462;
        public static final int reader_sdk_book_title_page_line_gap = 2131166463;
        public static final int reader_sdk_book_title_page_right_padding = 2131166464;
        public static final int reader_sdk_book_title_page_top_padding = 2131166465;
        public static final int reader_sdk_line_space_size_0 = 2131166466;
        public static final int reader_sdk_line_space_size_1 = 2131166467;
        public static final int reader_sdk_line_space_size_2 = 2131166468;
        public static final int reader_sdk_line_space_size_3 = 2131166469;
        public static final int reader_sdk_line_space_size_4 = 2131166470;
        public static final int reader_sdk_line_space_size_5 = 2131166471;
        public static final int reader_sdk_load_failed_text_size = 2131166472;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int reader_sdk_back_ic_normal = 2131233023;
        public static final int reader_sdk_back_ic_push = 2131233024;
        public static final int reader_sdk_base_top_bar_back_ic = 2131233025;
        public static final int reader_sdk_book_bg_black_back = 2131233026;
        public static final int reader_sdk_book_brightness_bar_bg = 2131233027;
        public static final int reader_sdk_book_btn_fontsize_bg = 2131233028;
        public static final int reader_sdk_book_btn_fontsize_bg_normal = 2131233029;
        public static final int reader_sdk_book_btn_fontsize_bg_press = 2131233030;
        public static final int reader_sdk_book_btn_fontsize_txt_larger = 2131233031;
        public static final int reader_sdk_book_btn_fontsize_txt_smaller = 2131233032;
        public static final int reader_sdk_book_btn_turnpage_bg_left = 2131233033;
        public static final int reader_sdk_book_btn_turnpage_bg_left_normal = 2131233034;
        public static final int reader_sdk_book_btn_turnpage_bg_left_press = 2131233035;
        public static final int reader_sdk_book_btn_turnpage_bg_right = 2131233036;
        public static final int reader_sdk_book_btn_turnpage_bg_right_normal = 2131233037;
        public static final int reader_sdk_book_btn_turnpage_bg_right_press = 2131233038;
        public static final int reader_sdk_book_ic_tag = 2131233039;
        public static final int reader_sdk_book_ic_tag_black = 2131233040;
        public static final int reader_sdk_book_menu_ic_catalog = 2131233041;
        public static final int reader_sdk_book_menu_ic_catalog_normal = 2131233042;
        public static final int reader_sdk_book_menu_ic_catalog_press = 2131233043;
        public static final int reader_sdk_book_menu_ic_remarks = 2131233044;
        public static final int reader_sdk_book_menu_ic_setting = 2131233045;
        public static final int reader_sdk_book_menu_ic_setting_normal = 2131233046;
        public static final int reader_sdk_book_menu_ic_setting_press = 2131233047;
        public static final int reader_sdk_book_page_bg1_back = 2131233048;
        public static final int reader_sdk_book_page_bg3_back = 2131233049;
        public static final int reader_sdk_book_page_bg4_back = 2131233050;
        public static final int reader_sdk_book_page_bg5_back = 2131233051;
        public static final int reader_sdk_book_page_bg_back = 2131233052;
        public static final int reader_sdk_book_progress_thumb = 2131233053;
        public static final int reader_sdk_book_prompt_popup_bg = 2131233054;
        public static final int reader_sdk_book_pull_down_arrow = 2131233055;
        public static final int reader_sdk_book_pull_down_arrow_black = 2131233056;
        public static final int reader_sdk_book_seek_bar = 2131233057;
        public static final int reader_sdk_book_setting_theme_0 = 2131233058;
        public static final int reader_sdk_book_setting_theme_1 = 2131233059;
        public static final int reader_sdk_book_setting_theme_2 = 2131233060;
        public static final int reader_sdk_book_setting_theme_3 = 2131233061;
        public static final int reader_sdk_book_setting_theme_4 = 2131233062;
        public static final int reader_sdk_book_setting_theme_bg_0 = 2131233063;
        public static final int reader_sdk_book_setting_theme_bg_1 = 2131233064;
        public static final int reader_sdk_book_setting_theme_bg_2 = 2131233065;
        public static final int reader_sdk_book_setting_theme_bg_3 = 2131233066;
        public static final int reader_sdk_book_setting_theme_bg_4 = 2131233067;
        public static final int reader_sdk_book_setting_theme_selected = 2131233068;
        public static final int reader_sdk_book_slideup_arrow = 2131233069;
        public static final int reader_sdk_book_text_note_pop_arrow = 2131233070;
        public static final int reader_sdk_book_text_note_pop_arrow_black = 2131233071;
        public static final int reader_sdk_book_text_note_pop_arrow_up = 2131233072;
        public static final int reader_sdk_book_text_note_pop_arrow_up_black = 2131233073;
        public static final int reader_sdk_book_text_note_pop_bg = 2131233074;
        public static final int reader_sdk_book_text_note_pop_bg_black = 2131233075;
        public static final int reader_sdk_bookmark_empty = 2131233076;
        public static final int reader_sdk_bookreader_image_view_hide_text = 2131233077;
        public static final int reader_sdk_bookreader_image_view_show_text = 2131233078;
        public static final int reader_sdk_bookreader_information_bigpic_ic_descript_hide = 2131233079;
        public static final int reader_sdk_bookreader_information_bigpic_ic_descript_hide_press = 2131233080;
        public static final int reader_sdk_bookreader_information_bigpic_ic_descript_show = 2131233081;
        public static final int reader_sdk_bookreader_information_bigpic_ic_descript_show_press = 2131233082;
        public static final int reader_sdk_bookreader_information_bigpic_ic_save = 2131233083;
        public static final int reader_sdk_bookreader_information_bigpic_ic_save_press = 2131233084;
        public static final int reader_sdk_bookreader_information_bigpic_ic_share = 2131233085;
        public static final int reader_sdk_bookreader_information_bigpic_ic_share_press = 2131233086;
        public static final int reader_sdk_but_dot_normal_black = 2131233087;
        public static final int reader_sdk_buy_btn_normal = 2131233088;
        public static final int reader_sdk_buy_btn_push = 2131233089;
        public static final int reader_sdk_cursor_handle_left = 2131233090;
        public static final int reader_sdk_cursor_handle_right = 2131233091;
        public static final int reader_sdk_illustration_error = 2131233092;
        public static final int reader_sdk_image_foward_bg = 2131233093;
        public static final int reader_sdk_image_save_bg = 2131233094;
        public static final int reader_sdk_image_scan_icon_background = 2131233095;
        public static final int reader_sdk_image_view_hide_text = 2131233096;
        public static final int reader_sdk_image_view_show_text = 2131233097;
        public static final int reader_sdk_image_view_zoomin = 2131233098;
        public static final int reader_sdk_image_view_zoomout = 2131233099;
        public static final int reader_sdk_information_bigpic_ic_descript_hide = 2131233100;
        public static final int reader_sdk_information_bigpic_ic_descript_hide_press = 2131233101;
        public static final int reader_sdk_information_bigpic_ic_descript_show = 2131233102;
        public static final int reader_sdk_information_bigpic_ic_descript_show_press = 2131233103;
        public static final int reader_sdk_logo_illustration = 2131233104;
        public static final int reader_sdk_reading_progress_handle = 2131233105;
        public static final int reader_sdk_text_ic_bookmark = 2131233106;
        public static final int reader_sdk_textbook_ic_power_bgbg = 2131233107;
        public static final int reader_sdk_textbook_ic_power_bgbg_black = 2131233108;
        public static final int reader_sdk_textbook_ic_power_fgbg = 2131233109;
        public static final int reader_sdk_textbook_ic_power_fgbg_black = 2131233110;
        public static final int reader_sdk_viewpic_but_zoomin_disable = 2131233111;
        public static final int reader_sdk_viewpic_but_zoomin_normal = 2131233112;
        public static final int reader_sdk_viewpic_but_zoomin_press = 2131233113;
        public static final int reader_sdk_viewpic_but_zoomout_disable = 2131233114;
        public static final int reader_sdk_viewpic_but_zoomout_normal = 2131233115;
        public static final int reader_sdk_viewpic_but_zoomout_press = 2131233116;
    }

    public static final class id {
        private id() {
        }

        public static final int action_icon_panel = 2131296291;
        public static final int book_comment = 2131296572;
        public static final int book_image_view = 2131296607;
        public static final int book_page_view = 2131296635;
        public static final int forward = 2131297134;
        public static final int icon = 2131297222;
        public static final int imageView_animation = 2131297245;
        public static final int imageView_touch = 2131297296;
        public static final int img_item_text = 2131297318;
        public static final int img_zoom_control_in = 2131297319;
        public static final int img_zoom_control_out = 2131297320;
        public static final int iv_failed = 2131297404;
        public static final int load_error_view = 2131297649;
        public static final int relativeLayout_image = 2131298173;
        public static final int save = 2131298236;
        public static final int show_text = 2131298328;
        public static final int tv_failed = 2131298712;
        public static final int tv_title = 2131298821;
        public static final int view_shadow = 2131298938;
    }

    public static final class integer {
        private integer() {
        }

        public static final int reader_sdk_cpb_default_max_sweep_angle = 2131361815;
        public static final int reader_sdk_cpb_default_min_sweep_angle = 2131361816;
    }

    public static final class layout {
        private layout() {
        }

        public static final int reader_sdk_book_bottombar_item = 2131493321;
        public static final int reader_sdk_book_comment = 2131493322;
        public static final int reader_sdk_book_image_view = 2131493323;
        public static final int reader_sdk_load_failed_retry = 2131493324;
        public static final int reader_sdk_read_book_layout = 2131493325;
    }

    public static final class string {
        private string() {
        }

        public static final int book_mark_reach_first_line = 2131755348;
        public static final int book_mark_reach_last_line = 2131755349;
        public static final int log_book_catalog_list_is_null = 2131756277;
        public static final int log_book_catalog_list_size = 2131756278;
        public static final int log_get_book_content_chapter_id_is_null = 2131756279;
        public static final int log_get_book_content_is_null_and_chapter_id_is = 2131756280;
        public static final int log_open_book_exception = 2131756281;
        public static final int log_open_book_fail = 2131756282;
        public static final int log_open_book_success = 2131756283;
        public static final int reader_sdk_activity_book_require_charge_description = 2131756811;
        public static final int reader_sdk_app_name = 2131756812;
        public static final int reader_sdk_book_brightness_tip = 2131756813;
        public static final int reader_sdk_book_font_size_already_biggest = 2131756814;
        public static final int reader_sdk_book_font_size_already_smallest = 2131756815;
        public static final int reader_sdk_book_fontsize_tip = 2131756816;
        public static final int reader_sdk_book_loading = 2131756817;
        public static final int reader_sdk_book_menu_catalog = 2131756818;
        public static final int reader_sdk_book_menu_setting = 2131756819;
        public static final int reader_sdk_book_open_fail = 2131756820;
        public static final int reader_sdk_book_set_speak_help_interface = 2131756821;
        public static final int reader_sdk_book_speech_finish = 2131756822;
        public static final int reader_sdk_book_text_indent = 2131756823;
        public static final int reader_sdk_book_text_indent_off = 2131756824;
        public static final int reader_sdk_book_text_indent_on = 2131756825;
        public static final int reader_sdk_book_theme_tip = 2131756826;
        public static final int reader_sdk_book_timeout_buy_readtime_text = 2131756827;
        public static final int reader_sdk_cpb_default_rotation_speed = 2131756828;
        public static final int reader_sdk_cpb_default_stroke_width_ratio = 2131756829;
        public static final int reader_sdk_cpb_default_sweep_speed = 2131756830;
        public static final int reader_sdk_image_load_fail_text = 2131756831;
        public static final int reader_sdk_load_failed_retry = 2131756832;
        public static final int reader_sdk_pull_down_add_book_mark = 2131756833;
        public static final int reader_sdk_pull_down_delete_book_mark = 2131756834;
        public static final int reader_sdk_pull_up_add_note = 2131756835;
        public static final int reader_sdk_release_add_book_mark = 2131756836;
        public static final int reader_sdk_release_add_note = 2131756837;
        public static final int reader_sdk_release_delete_book_mark = 2131756838;
    }

    public static final class style {
        private style() {
        }

        public static final int reader_sdk_CommentBubbleDialogStyle = 2131821145;
        public static final int reader_sdk_OnscreenActionIcon = 2131821146;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] reader_sdk_CircularProgressBar = new int[]{
                2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
                2130969119, 2130969120, 2130969121, 2130969122
        };
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpbStyle = 0;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_color = 1;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_colors = 2;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_max_sweep_angle = 3;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_min_sweep_angle = 4;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_rotation_speed = 5;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_stroke_ratio = 6;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_stroke_width = 7;
        public static final int reader_sdk_CircularProgressBar_reader_sdk_cpb_sweep_speed = 8;

        public static final int[] reader_sdk_ImageCheckableButton = new int[]{
                2130969123, 2130969124, 2130969125, 2130969126
        };
        public static final int reader_sdk_ImageCheckableButton_reader_sdk_descText = 0;
        public static final int reader_sdk_ImageCheckableButton_reader_sdk_descTextColor = 1;
        public static final int reader_sdk_ImageCheckableButton_reader_sdk_descTextSize = 2;
        public static final int reader_sdk_ImageCheckableButton_reader_sdk_imgSrc = 3;
    }
}
