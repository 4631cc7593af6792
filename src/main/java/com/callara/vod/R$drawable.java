/*
 * Maps each drawable resource name to its Android resource ID as a public static final int, for
 * calls that take a drawable ID such as Resources.getDrawable or View.setBackgroundResource. Each
 * initializer is a constant, so Java treats every field as a compile-time constant. A class that
 * reads one keeps the number it was compiled against, and the fields can serve as switch case
 * labels. Nothing here changes at run time, no call order is needed, and no instance can exist.
 */
package com.callara.vod;

/**
 * Declared final so no subclass can add members that look like drawable IDs. All access goes
 * through the static fields; for example, code that names the back field passes the plain int
 * 0x7f080063 and nothing else.
 */
public final class R$drawable {
    /**
     * Private and empty so the class is never instantiated. With only static constants there is no
     * per-object state for an instance to hold, and only code inside this class could call it.
     */
    private R$drawable() {
    }

    /**
     * In Android's resource ID layout the top byte is the package, the second byte the resource
     * type and the low 16 bits the entry index. Here 0x7f080007 splits as package 0x7f, type 0x08
     * and entry 0x0007, so this first field is entry 7. Every field in the class shares the 0x7f08
     * prefix, and entries rise by one from each field to the next with no gaps.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f080007;
    public static final int abc_action_bar_item_background_material=0x7f080008;
    public static final int abc_btn_borderless_material=0x7f080009;
    public static final int abc_btn_check_material=0x7f08000a;
    public static final int abc_btn_check_material_anim=0x7f08000b;
    /**
     * abc_btn_check_to_on_mtrl_000 and _015 are consecutive entries, 0x0c and 0x0d. The numeric
     * suffixes are part of the names, not offsets, so 015 does not mean entry 0x0c plus 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000=0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015=0x7f08000d;
    public static final int abc_btn_colored_material=0x7f08000e;
    public static final int abc_btn_default_mtrl_shape=0x7f08000f;
    public static final int abc_btn_radio_material=0x7f080010;
    public static final int abc_btn_radio_material_anim=0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000=0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015=0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00001=0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012=0x7f080015;
    public static final int abc_cab_background_internal_bg=0x7f080016;
    public static final int abc_cab_background_top_material=0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha=0x7f080018;
    public static final int abc_control_background_material=0x7f080019;
    public static final int abc_dialog_material_background=0x7f08001a;
    public static final int abc_edit_text_material=0x7f08001b;
    /**
     * Logs and debuggers often print IDs in decimal. 0x7f080000 is 2130706432 plus 8 times 65536,
     * or 2131230720, so this entry 0x1c (28) appears as 2131230748. Adding the entry index to
     * 2131230720 gives the decimal form of any field here.
     */
    public static final int abc_ic_ab_back_material=0x7f08001c;
    public static final int abc_ic_arrow_drop_right_black_24dp=0x7f08001d;
    public static final int abc_ic_clear_material=0x7f08001e;
    public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f08001f;
    public static final int abc_ic_go_search_api_material=0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha=0x7f080022;
    public static final int abc_ic_menu_overflow_material=0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha=0x7f080026;
    public static final int abc_ic_search_api_material=0x7f080027;
    public static final int abc_ic_star_black_16dp=0x7f080028;
    public static final int abc_ic_star_black_36dp=0x7f080029;
    public static final int abc_ic_star_black_48dp=0x7f08002a;
    public static final int abc_ic_star_half_black_16dp=0x7f08002b;
    public static final int abc_ic_star_half_black_36dp=0x7f08002c;
    public static final int abc_ic_star_half_black_48dp=0x7f08002d;
    public static final int abc_ic_voice_search_api_material=0x7f08002e;
    /**
     * The dark and light forms differ by one (0x2f, 0x30). The same dark-then-light pairing
     * repeats through the pressed, transition, disabled and plain list selector entries below.
     */
    public static final int abc_item_background_holo_dark=0x7f08002f;
    public static final int abc_item_background_holo_light=0x7f080030;
    public static final int abc_list_divider_material=0x7f080031;
    public static final int abc_list_divider_mtrl_alpha=0x7f080032;
    public static final int abc_list_focused_holo=0x7f080033;
    public static final int abc_list_longpressed_holo=0x7f080034;
    public static final int abc_list_pressed_holo_dark=0x7f080035;
    public static final int abc_list_pressed_holo_light=0x7f080036;
    /**
     * Each field name is also the resource name used for lookups by string. Code that builds a
     * name such as abc_list_selector_holo_ plus dark or light must match these spellings exactly,
     * or Resources.getIdentifier returns 0.
     */
    public static final int abc_list_selector_background_transition_holo_dark=0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light=0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark=0x7f080039;
    public static final int abc_list_selector_disabled_holo_light=0x7f08003a;
    public static final int abc_list_selector_holo_dark=0x7f08003b;
    public static final int abc_list_selector_holo_light=0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f08003d;
    public static final int abc_popup_background_mtrl_mult=0x7f08003e;
    public static final int abc_ratingbar_indicator_material=0x7f08003f;
    public static final int abc_ratingbar_material=0x7f080040;
    public static final int abc_ratingbar_small_material=0x7f080041;
    public static final int abc_scrubber_control_off_mtrl_alpha=0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha=0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha=0x7f080046;
    public static final int abc_seekbar_thumb_material=0x7f080047;
    public static final int abc_seekbar_tick_mark_material=0x7f080048;
    public static final int abc_seekbar_track_material=0x7f080049;
    public static final int abc_spinner_mtrl_am_alpha=0x7f08004a;
    public static final int abc_spinner_textfield_background_material=0x7f08004b;
    public static final int abc_switch_thumb_material=0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha=0x7f08004d;
    public static final int abc_tab_indicator_material=0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha=0x7f08004f;
    public static final int abc_text_cursor_material=0x7f080050;
    public static final int abc_text_select_handle_left_mtrl_dark=0x7f080051;
    public static final int abc_text_select_handle_left_mtrl_light=0x7f080052;
    public static final int abc_text_select_handle_middle_mtrl_dark=0x7f080053;
    public static final int abc_text_select_handle_middle_mtrl_light=0x7f080054;
    public static final int abc_text_select_handle_right_mtrl_dark=0x7f080055;
    public static final int abc_text_select_handle_right_mtrl_light=0x7f080056;
    public static final int abc_textfield_activated_mtrl_alpha=0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha=0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha=0x7f08005a;
    public static final int abc_textfield_search_material=0x7f08005b;
    public static final int abc_vector_test=0x7f08005c;
    public static final int album_btn_bg=0x7f08005d;
    public static final int album_btn_focus=0x7f08005e;
    public static final int album_btn_normal=0x7f08005f;
    /**
     * Names here are case-sensitive and mix styles: authBackground is camelCase while its
     * neighbours use underscores, so a lookup by the lowercase string authbackground finds
     * nothing. No field can equal 0, the value such failed lookups return, because every ID
     * carries the nonzero 0x7f top byte.
     */
    public static final int authBackground=0x7f080060;
    public static final int avd_hide_password=0x7f080061;
    public static final int avd_show_password=0x7f080062;
    public static final int back=0x7f080063;
    /**
     * The bg_ entries fill 0x64 through 0x7f, twenty-eight consecutive IDs. Their order follows
     * the names, so bg_focusable_01 sits directly after bg_focusable.
     */
    public static final int bg_auth_code_input=0x7f080064;
    public static final int bg_changed_pw=0x7f080065;
    public static final int bg_cmm=0x7f080066;
    public static final int bg_dialog=0x7f080067;
    public static final int bg_favorite=0x7f080068;
    public static final int bg_focusable=0x7f080069;
    public static final int bg_focusable_01=0x7f08006a;
    public static final int bg_focusable_dark=0x7f08006b;
    public static final int bg_focusable_round=0x7f08006c;
    public static final int bg_focusable_round_left=0x7f08006d;
    public static final int bg_focusable_round_right=0x7f08006e;
    public static final int bg_head_indicator=0x7f08006f;
    public static final int bg_history=0x7f080070;
    public static final int bg_item_content_navigator=0x7f080071;
    public static final int bg_main=0x7f080072;
    public static final int bg_network_test_window=0x7f080073;
    public static final int bg_player_loading=0x7f080074;
    public static final int bg_search=0x7f080075;
    public static final int bg_search_key=0x7f080076;
    public static final int bg_seek_bar=0x7f080077;
    public static final int bg_spinner_item=0x7f080078;
    public static final int bg_trans_bg=0x7f080079;
    public static final int bg_tv_dialog_content=0x7f08007a;
    public static final int bg_tv_dialog_header=0x7f08007b;
    public static final int bg_upgrade_btn=0x7f08007c;
    public static final int bg_upgrade_content=0x7f08007d;
    public static final int bg_upgrade_header=0x7f08007e;
    public static final int bg_xyz_btn=0x7f08007f;
    /**
     * Crossing from entry 0x7f to 0x80 does not change the sign. The sign bit lives in the top
     * byte, and 0x7f leaves it clear, so every ID here is a positive int and compares or sorts
     * correctly with plain signed int operations.
     */
    public static final int btn_checkbox_checked_mtrl=0x7f080080;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7f080081;
    public static final int btn_checkbox_unchecked_mtrl=0x7f080082;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7f080083;
    public static final int btn_radio_off_mtrl=0x7f080084;
    public static final int btn_radio_off_to_on_mtrl_animation=0x7f080085;
    public static final int btn_radio_on_mtrl=0x7f080086;
    public static final int btn_radio_on_to_off_mtrl_animation=0x7f080087;
    /**
     * delete, 0x88, sits between the btn_ and design_ groups purely by name order. design_ then
     * takes six entries, 0x89 to 0x8e.
     */
    public static final int delete=0x7f080088;
    public static final int design_bottom_navigation_item_background=0x7f080089;
    public static final int design_fab_background=0x7f08008a;
    public static final int design_ic_visibility=0x7f08008b;
    public static final int design_ic_visibility_off=0x7f08008c;
    public static final int design_password_eye=0x7f08008d;
    public static final int design_snackbar_background=0x7f08008e;
    public static final int details_focus_bg=0x7f08008f;
    public static final int details_history_sign=0x7f080090;
    /**
     * Entry order follows the names as strings, not the numbers inside them: divider_px12 is 0x91,
     * but divider_px6 comes last at 0x95, after divider_px48. Code that picks a divider by size
     * must map sizes to these fields explicitly rather than add an offset.
     */
    public static final int divider_px12=0x7f080091;
    public static final int divider_px24=0x7f080092;
    public static final int divider_px36=0x7f080093;
    public static final int divider_px48=0x7f080094;
    public static final int divider_px6=0x7f080095;
    /**
     * The drawable_ group spans 0x96 to 0xb0, twenty-seven entries. The prefix is part of each
     * resource name, so it must appear in string lookups too.
     */
    public static final int drawable_album_bg=0x7f080096;
    public static final int drawable_album_item_foreground=0x7f080097;
    public static final int drawable_bg_round_black_30=0x7f080098;
    public static final int drawable_bg_round_white_10=0x7f080099;
    public static final int drawable_black_to_transparent=0x7f08009a;
    public static final int drawable_collapsable_button_bg=0x7f08009b;
    public static final int drawable_collapsable_button_bg_focused=0x7f08009c;
    public static final int drawable_collapsable_button_bg_unfocused=0x7f08009d;
    public static final int drawable_column_tab_divider=0x7f08009e;
    public static final int drawable_divider=0x7f08009f;
    public static final int drawable_focusable=0x7f0800a0;
    public static final int drawable_focusable_round=0x7f0800a1;
    public static final int drawable_gradient_trans_to_black_270=0x7f0800a2;
    public static final int drawable_gradient_trans_to_black_90=0x7f0800a3;
    public static final int drawable_index_background=0x7f0800a4;
    public static final int drawable_main_album_view_background=0x7f0800a5;
    public static final int drawable_menu_item_divider=0x7f0800a6;
    public static final int drawable_play_menu_window_bg=0x7f0800a7;
    public static final int drawable_play_state=0x7f0800a8;
    public static final int drawable_red_pot=0x7f0800a9;
    public static final int drawable_seek_bar_thumb=0x7f0800aa;
    /**
     * The three spacing entries sit at 0xab, 0xac and 0xad. Each is a separate constant, so code
     * should name the field it wants rather than step from one ID to the next by adding 1.
     */
    public static final int drawable_spacing_12px=0x7f0800ab;
    public static final int drawable_spacing_24px=0x7f0800ac;
    public static final int drawable_spacing_36px=0x7f0800ad;
    public static final int drawable_stb_auth_keyboard_key=0x7f0800ae;
    public static final int drawable_sub_tab_bg=0x7f0800af;
    public static final int drawable_white_stroke_frame=0x7f0800b0;
    public static final int drop_down_list_arrow=0x7f0800b1;
    /**
     * focus, focus_channel and focus_recommend_hlw take 0xb2 to 0xb4. focus sorts first because a
     * name that is a prefix of another comes before it.
     */
    public static final int focus=0x7f0800b2;
    public static final int focus_channel=0x7f0800b3;
    public static final int focus_recommend_hlw=0x7f0800b4;
    /**
     * The ic_ group is the largest here, with eighty-one entries from 0xb5 to 0x105. Entry numbers
     * past 0xff still fit easily, since the low 16 bits allow entries up to 0xffff, 65535.
     */
    public static final int ic_4k=0x7f0800b5;
    public static final int ic_add_to_favorite=0x7f0800b6;
    public static final int ic_album_top_decor=0x7f0800b7;
    public static final int ic_audio_track=0x7f0800b8;
    public static final int ic_back=0x7f0800b9;
    public static final int ic_bluray=0x7f0800ba;
    public static final int ic_change_password=0x7f0800bb;
    public static final int ic_check_white_24dp=0x7f0800bc;
    public static final int ic_clear=0x7f0800bd;
    public static final int ic_clear_white_24dp=0x7f0800be;
    public static final int ic_clock_black_24dp=0x7f0800bf;
    public static final int ic_close=0x7f0800c0;
    public static final int ic_dolby=0x7f0800c1;
    public static final int ic_dolby_small=0x7f0800c2;
    public static final int ic_down=0x7f0800c3;
    public static final int ic_episodes=0x7f0800c4;
    public static final int ic_error_outline_white_24dp=0x7f0800c5;
    public static final int ic_fail=0x7f0800c6;
    public static final int ic_favoirte=0x7f0800c7;
    public static final int ic_filter=0x7f0800c8;
    public static final int ic_fish_l=0x7f0800c9;
    public static final int ic_fish_m=0x7f0800ca;
    public static final int ic_fish_r=0x7f0800cb;
    public static final int ic_flower=0x7f0800cc;
    public static final int ic_folder=0x7f0800cd;
    public static final int ic_fullscreen=0x7f0800ce;
    public static final int ic_history=0x7f0800cf;
    public static final int ic_hot=0x7f0800d0;
    public static final int ic_info=0x7f0800d1;
    public static final int ic_info_outline_white_24dp=0x7f0800d2;
    public static final int ic_jump=0x7f0800d3;
    public static final int ic_keyboard_black_24dp=0x7f0800d4;
    /**
     * ic_launcher, ic_launcher_background and ic_launcher_foreground are three distinct IDs, 0xd5
     * to 0xd7. The shared stem does not link them in code, so each must be referenced on its own.
     */
    public static final int ic_launcher=0x7f0800d5;
    public static final int ic_launcher_background=0x7f0800d6;
    public static final int ic_launcher_foreground=0x7f0800d7;
    public static final int ic_left=0x7f0800d8;
    public static final int ic_left_right=0x7f0800d9;
    public static final int ic_light=0x7f0800da;
    public static final int ic_like=0x7f0800db;
    public static final int ic_menu=0x7f0800dc;
    public static final int ic_mic=0x7f0800dd;
    public static final int ic_microphone=0x7f0800de;
    public static final int ic_microphone_white=0x7f0800df;
    public static final int ic_move_up=0x7f0800e0;
    public static final int ic_mtrl_checked_circle=0x7f0800e1;
    public static final int ic_mtrl_chip_checked_black=0x7f0800e2;
    public static final int ic_mtrl_chip_checked_circle=0x7f0800e3;
    public static final int ic_mtrl_chip_close_circle=0x7f0800e4;
    /**
     * ic_multi_audio and ic_multi_sub (0xe5, 0xe6) sit apart from ic_audio_track (0xb8) and
     * ic_subtitles (0xfc). IDs are grouped only by name order, not by meaning.
     */
    public static final int ic_multi_audio=0x7f0800e5;
    public static final int ic_multi_sub=0x7f0800e6;
    public static final int ic_ok=0x7f0800e7;
    public static final int ic_ok_w=0x7f0800e8;
    public static final int ic_play=0x7f0800e9;
    public static final int ic_play_line=0x7f0800ea;
    public static final int ic_play_speed=0x7f0800eb;
    public static final int ic_play_state_pause=0x7f0800ec;
    public static final int ic_play_state_play=0x7f0800ed;
    public static final int ic_player=0x7f0800ee;
    public static final int ic_product_logo=0x7f0800ef;
    public static final int ic_ratio=0x7f0800f0;
    public static final int ic_refresh=0x7f0800f1;
    public static final int ic_remove_favorite=0x7f0800f2;
    public static final int ic_removed=0x7f0800f3;
    public static final int ic_right=0x7f0800f4;
    public static final int ic_scale=0x7f0800f5;
    public static final int ic_search=0x7f0800f6;
    public static final int ic_selected=0x7f0800f7;
    public static final int ic_settings=0x7f0800f8;
    public static final int ic_sign_in=0x7f0800f9;
    public static final int ic_sign_up=0x7f0800fa;
    public static final int ic_star=0x7f0800fb;
    public static final int ic_subtitles=0x7f0800fc;
    public static final int ic_summary=0x7f0800fd;
    public static final int ic_tab_bg_l=0x7f0800fe;
    public static final int ic_tab_bg_r=0x7f0800ff;
    /**
     * ic_time is entry 0x100, or 256, the first whose index needs a third hex digit. In decimal it
     * is 2131230720 plus 256, or 2131230976.
     */
    public static final int ic_time=0x7f080100;
    public static final int ic_trailer=0x7f080101;
    public static final int ic_up=0x7f080102;
    public static final int ic_up_down=0x7f080103;
    public static final int ic_version=0x7f080104;
    public static final int ic_yugao=0x7f080105;
    /**
     * The img_ entries run from 0x106 to 0x10c, seven consecutive IDs, followed by single entries
     * for input_line, itoast_frame and label_selector.
     */
    public static final int img_ablum_poster_placeholder=0x7f080106;
    public static final int img_arrow=0x7f080107;
    public static final int img_err=0x7f080108;
    public static final int img_item_placeholder=0x7f080109;
    public static final int img_movie_filter_back=0x7f08010a;
    public static final int img_movie_poster_default=0x7f08010b;
    public static final int img_round_pot=0x7f08010c;
    public static final int input_line=0x7f08010d;
    public static final int itoast_frame=0x7f08010e;
    public static final int label_selector=0x7f08010f;
    /**
     * The lb_ group holds fifty entries, 0x110 to 0x141, and shares the 0x7f08 prefix with every
     * other field. That prefix alone tells a drawable ID apart from other types, such as the
     * 0x7f09 IDs in the fraction table.
     */
    public static final int lb_action_bg=0x7f080110;
    public static final int lb_action_bg_focused=0x7f080111;
    public static final int lb_background=0x7f080112;
    public static final int lb_card_foreground=0x7f080113;
    public static final int lb_card_shadow_focused=0x7f080114;
    public static final int lb_card_shadow_normal=0x7f080115;
    public static final int lb_control_button_primary=0x7f080116;
    public static final int lb_control_button_secondary=0x7f080117;
    public static final int lb_headers_right_fading=0x7f080118;
    public static final int lb_ic_actions_right_arrow=0x7f080119;
    public static final int lb_ic_cc=0x7f08011a;
    public static final int lb_ic_fast_forward=0x7f08011b;
    public static final int lb_ic_fast_rewind=0x7f08011c;
    public static final int lb_ic_guidedactions_item_chevron=0x7f08011d;
    public static final int lb_ic_hq=0x7f08011e;
    public static final int lb_ic_in_app_search=0x7f08011f;
    public static final int lb_ic_loop=0x7f080120;
    public static final int lb_ic_loop_one=0x7f080121;
    public static final int lb_ic_more=0x7f080122;
    public static final int lb_ic_nav_arrow=0x7f080123;
    public static final int lb_ic_pause=0x7f080124;
    public static final int lb_ic_pip=0x7f080125;
    public static final int lb_ic_play=0x7f080126;
    public static final int lb_ic_play_fit=0x7f080127;
    public static final int lb_ic_playback_loop=0x7f080128;
    public static final int lb_ic_replay=0x7f080129;
    public static final int lb_ic_sad_cloud=0x7f08012a;
    public static final int lb_ic_search_mic=0x7f08012b;
    public static final int lb_ic_search_mic_out=0x7f08012c;
    public static final int lb_ic_shuffle=0x7f08012d;
    public static final int lb_ic_skip_next=0x7f08012e;
    public static final int lb_ic_skip_previous=0x7f08012f;
    public static final int lb_ic_stop=0x7f080130;
    /**
     * lb_ic_thumb_down and its outline form are adjacent entries, 0x131 and 0x132, as are the two
     * thumb_up forms at 0x133 and 0x134. A toggle between filled and outline forms needs both
     * fields.
     */
    public static final int lb_ic_thumb_down=0x7f080131;
    public static final int lb_ic_thumb_down_outline=0x7f080132;
    public static final int lb_ic_thumb_up=0x7f080133;
    public static final int lb_ic_thumb_up_outline=0x7f080134;
    public static final int lb_in_app_search_bg=0x7f080135;
    public static final int lb_in_app_search_shadow_focused=0x7f080136;
    public static final int lb_in_app_search_shadow_normal=0x7f080137;
    public static final int lb_onboarding_start_button_background=0x7f080138;
    public static final int lb_playback_now_playing_bar=0x7f080139;
    public static final int lb_playback_progress_bar=0x7f08013a;
    public static final int lb_search_orb=0x7f08013b;
    public static final int lb_selectable_item_rounded_rect=0x7f08013c;
    public static final int lb_speech_orb=0x7f08013d;
    public static final int lb_text_dot_one=0x7f08013e;
    public static final int lb_text_dot_one_small=0x7f08013f;
    public static final int lb_text_dot_two=0x7f080140;
    public static final int lb_text_dot_two_small=0x7f080141;
    /**
     * main_logo (0x142) and mas3 (0x143) are single entries between the lb_ and material_ groups.
     */
    public static final int main_logo=0x7f080142;
    public static final int mas3=0x7f080143;
    /**
     * The material_ and mtrl_ names together take 0x144 to 0x156, nineteen entries. They stay
     * distinct prefixes in lookups by name.
     */
    public static final int material_cursor_drawable=0x7f080144;
    public static final int material_ic_calendar_black_24dp=0x7f080145;
    public static final int material_ic_clear_black_24dp=0x7f080146;
    public static final int material_ic_edit_black_24dp=0x7f080147;
    public static final int material_ic_keyboard_arrow_left_black_24dp=0x7f080148;
    public static final int material_ic_keyboard_arrow_next_black_24dp=0x7f080149;
    public static final int material_ic_keyboard_arrow_previous_black_24dp=0x7f08014a;
    public static final int material_ic_keyboard_arrow_right_black_24dp=0x7f08014b;
    public static final int material_ic_menu_arrow_down_black_24dp=0x7f08014c;
    public static final int material_ic_menu_arrow_up_black_24dp=0x7f08014d;
    public static final int mtrl_dialog_background=0x7f08014e;
    public static final int mtrl_dropdown_arrow=0x7f08014f;
    public static final int mtrl_ic_arrow_drop_down=0x7f080150;
    public static final int mtrl_ic_arrow_drop_up=0x7f080151;
    public static final int mtrl_ic_cancel=0x7f080152;
    public static final int mtrl_ic_error=0x7f080153;
    public static final int mtrl_popupmenu_background=0x7f080154;
    public static final int mtrl_popupmenu_background_dark=0x7f080155;
    public static final int mtrl_tabs_default_indicator=0x7f080156;
    public static final int navigation_empty_icon=0x7f080157;
    /**
     * The notification entries take twelve IDs, 0x158 to 0x163. notify_panel_notification_icon_bg
     * comes last because notify sorts after notification.
     */
    public static final int notification_action_background=0x7f080158;
    public static final int notification_bg=0x7f080159;
    public static final int notification_bg_low=0x7f08015a;
    public static final int notification_bg_low_normal=0x7f08015b;
    public static final int notification_bg_low_pressed=0x7f08015c;
    public static final int notification_bg_normal=0x7f08015d;
    public static final int notification_bg_normal_pressed=0x7f08015e;
    public static final int notification_icon_background=0x7f08015f;
    public static final int notification_template_icon_bg=0x7f080160;
    public static final int notification_template_icon_low_bg=0x7f080161;
    public static final int notification_tile_bg=0x7f080162;
    public static final int notify_panel_notification_icon_bg=0x7f080163;
    /**
     * progress_drawable (0x164) and progressbar (0x165) are separate resources despite their
     * similar names. The underscore makes progress_drawable sort first.
     */
    public static final int progress_drawable=0x7f080164;
    public static final int progressbar=0x7f080165;
    public static final int search_icon=0x7f080166;
    /**
     * The four selector_ entries take 0x167 to 0x16a.
     */
    public static final int selector_btn=0x7f080167;
    public static final int selector_channel_text2=0x7f080168;
    public static final int selector_favorite_icon=0x7f080169;
    public static final int selector_filter_tag_bg=0x7f08016a;
    /**
     * The shape_ group spans 0x16b to 0x17c, eighteen entries. Some gradient names differ only in
     * digits, such as shape_gradient_70black2white_270 at 0x175 and its _90 form at 0x176. Through
     * a string lookup, a one-character slip silently selects a different drawable.
     */
    public static final int shape_album_detail_tag_divider=0x7f08016b;
    public static final int shape_black_to_transparent_270=0x7f08016c;
    public static final int shape_black_to_transparent_90=0x7f08016d;
    public static final int shape_divider=0x7f08016e;
    public static final int shape_divider_identifying=0x7f08016f;
    public static final int shape_dot_line=0x7f080170;
    public static final int shape_filter_tag_bg_focused=0x7f080171;
    public static final int shape_filter_tag_bg_selected=0x7f080172;
    public static final int shape_filter_tag_bg_selected_focused=0x7f080173;
    public static final int shape_gradient_50black2white_270=0x7f080174;
    public static final int shape_gradient_70black2white_270=0x7f080175;
    public static final int shape_gradient_70black2white_90=0x7f080176;
    public static final int shape_gradient_black=0x7f080177;
    public static final int shape_icv_et_bg_focus=0x7f080178;
    public static final int shape_icv_et_bg_normal=0x7f080179;
    public static final int shape_left_round=0x7f08017a;
    public static final int shape_round=0x7f08017b;
    public static final int shape_tv_dialog_spacing=0x7f08017c;
    public static final int test_custom_background=0x7f08017d;
    /**
     * The two tooltip frames are adjacent, dark at 0x17e and light at 0x17f. Code that switches
     * between them by theme must refer to each field.
     */
    public static final int tooltip_frame_dark=0x7f08017e;
    public static final int tooltip_frame_light=0x7f08017f;
    /**
     * The last three entries, 0x180 to 0x182, use camelCase names with the xyz stem. The final
     * entry, 0x182, is index 386, so the class holds 380 IDs from 7 to 386, or 2131230727 through
     * 2131231106 in decimal.
     */
    public static final int xyzButtonBackground=0x7f080180;
    public static final int xyzDialogMsgBackground=0x7f080181;
    public static final int xyzDialogTitleBackground=0x7f080182;
}
