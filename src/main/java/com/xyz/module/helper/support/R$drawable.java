/*
 * Holds int constants, one per drawable name, each an Android resource identifier that can be
 * passed to APIs such as Resources.getDrawable or View.setBackgroundResource to load the drawable
 * it names. The class keeps no state and has no methods, so callers simply read the static fields.
 * Because every field is a static final int initialised with a literal, Java treats it as a
 * compile-time constant and copies the value into each class that references it, so changing a
 * value here does not reach classes compiled earlier. Every value shares the high half 0x7f08, and
 * only the low 16 bits tell entries apart.
 */
package com.xyz.module.helper.support;

/**
 * Final with no instance members, so the class acts only as a namespace for the constants below
 * and cannot be subclassed to add or shadow fields.
 */
public final class R$drawable {
    /**
     * Private so the class is never instantiated; all access goes through the static fields.
     */
    private R$drawable() {
    }

    /**
     * The lowest value in this class is 0x7f080007, not 0x7f080000, so the low 16 bits do not
     * start at zero and cannot be used as an index into this list of fields.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

    public static final int abc_action_bar_item_background_material = 0x7f080008;

    public static final int abc_btn_borderless_material = 0x7f080009;

    public static final int abc_btn_check_material = 0x7f08000a;

    /**
     * Each variant gets its own constant rather than being derived from a base one:
     * abc_btn_check_material is 0x7f08000a and this one is 0x7f08000b, but that plus-one relation
     * is just a matter of position and breaks wherever the numbering jumps, so always refer to the
     * named field.
     */
    public static final int abc_btn_check_material_anim = 0x7f08000b;

    /**
     * Names that differ only in a trailing number, such as _000 and _015 here, are separate
     * entries with their own values (0x7f08000c and 0x7f08000d) and are not steps of one computed
     * sequence.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

    public static final int abc_btn_colored_material = 0x7f08000e;

    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;

    public static final int abc_btn_radio_material = 0x7f080010;

    public static final int abc_btn_radio_material_anim = 0x7f080011;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

    public static final int abc_cab_background_internal_bg = 0x7f080016;

    public static final int abc_cab_background_top_material = 0x7f080017;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;

    public static final int abc_control_background_material = 0x7f080019;

    public static final int abc_dialog_material_background = 0x7f08001a;

    public static final int abc_edit_text_material = 0x7f08001b;

    public static final int abc_ic_ab_back_material = 0x7f08001c;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

    public static final int abc_ic_clear_material = 0x7f08001e;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

    public static final int abc_ic_go_search_api_material = 0x7f080020;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

    public static final int abc_ic_menu_overflow_material = 0x7f080023;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

    public static final int abc_ic_search_api_material = 0x7f080027;

    public static final int abc_ic_star_black_16dp = 0x7f080028;

    public static final int abc_ic_star_black_36dp = 0x7f080029;

    public static final int abc_ic_star_black_48dp = 0x7f08002a;

    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;

    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;

    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;

    public static final int abc_ic_voice_search_api_material = 0x7f08002e;

    public static final int abc_item_background_holo_dark = 0x7f08002f;

    public static final int abc_item_background_holo_light = 0x7f080030;

    public static final int abc_list_divider_material = 0x7f080031;

    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;

    public static final int abc_list_focused_holo = 0x7f080033;

    public static final int abc_list_longpressed_holo = 0x7f080034;

    public static final int abc_list_pressed_holo_dark = 0x7f080035;

    public static final int abc_list_pressed_holo_light = 0x7f080036;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;

    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;

    public static final int abc_list_selector_holo_dark = 0x7f08003b;

    public static final int abc_list_selector_holo_light = 0x7f08003c;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;

    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;

    public static final int abc_ratingbar_indicator_material = 0x7f08003f;

    public static final int abc_ratingbar_material = 0x7f080040;

    public static final int abc_ratingbar_small_material = 0x7f080041;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;

    public static final int abc_seekbar_thumb_material = 0x7f080047;

    public static final int abc_seekbar_tick_mark_material = 0x7f080048;

    public static final int abc_seekbar_track_material = 0x7f080049;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;

    public static final int abc_spinner_textfield_background_material = 0x7f08004b;

    public static final int abc_switch_thumb_material = 0x7f08004c;

    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;

    public static final int abc_tab_indicator_material = 0x7f08004e;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;

    public static final int abc_text_cursor_material = 0x7f080050;

    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;

    public static final int abc_textfield_search_material = 0x7f08005b;

    public static final int abc_vector_test = 0x7f08005c;

    /**
     * The values jump here from 0x7f08005c to 0x7f080073, a difference of 0x17 (23), so no code
     * should compute an identifier by adding an offset to a neighbouring field.
     */
    public static final int bg_network_test_window = 0x7f080073;

    public static final int bg_trans_bg = 0x7f080079;

    public static final int bg_tv_dialog_content = 0x7f08007a;

    public static final int bg_tv_dialog_header = 0x7f08007b;

    public static final int bg_upgrade_btn = 0x7f08007c;

    public static final int bg_upgrade_content = 0x7f08007d;

    public static final int bg_upgrade_header = 0x7f08007e;

    /**
     * Values keep rising strictly in declaration order through the whole class, which makes it
     * possible to check by scanning that no two fields share a value.
     */
    public static final int bg_xyz_btn = 0x7f08007f;

    public static final int btn_checkbox_checked_mtrl = 0x7f080080;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080081;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f080082;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080083;

    public static final int btn_radio_off_mtrl = 0x7f080084;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080085;

    public static final int btn_radio_on_mtrl = 0x7f080086;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080087;

    /**
     * Another jump, from 0x7f080087 to 0x7f080091. The four divider entries are then consecutive,
     * 0x91 to 0x94.
     */
    public static final int divider_px12 = 0x7f080091;

    public static final int divider_px24 = 0x7f080092;

    public static final int divider_px36 = 0x7f080093;

    public static final int divider_px48 = 0x7f080094;

    /**
     * These three related names hold consecutive values 0x9b, 0x9c and 0x9d. A lookup keyed by
     * name still needs all three fields, because the focused and unfocused forms are not reachable
     * from the base value by rule.
     */
    public static final int drawable_collapsable_button_bg = 0x7f08009b;

    public static final int drawable_collapsable_button_bg_focused = 0x7f08009c;

    public static final int drawable_collapsable_button_bg_unfocused = 0x7f08009d;

    /**
     * The numbering jumps from 0x9d to 0xb1, and the two fields that follow sit at 0xb1 and 0xb2.
     */
    public static final int drop_down_list_arrow = 0x7f0800b1;

    public static final int focus = 0x7f0800b2;

    /**
     * The icon values below are not consecutive (0xbc, 0xbe, 0xc5, 0xd2, 0xd5), so even
     * same-prefixed fields cannot be iterated by incrementing.
     */
    public static final int ic_check_white_24dp = 0x7f0800bc;

    public static final int ic_clear_white_24dp = 0x7f0800be;

    public static final int ic_error_outline_white_24dp = 0x7f0800c5;

    public static final int ic_info_outline_white_24dp = 0x7f0800d2;

    public static final int ic_launcher = 0x7f0800d5;

    /**
     * The largest jump in this class, from 0x7f0800d5 to 0x7f08010e, a difference of 0x39 (57).
     */
    public static final int itoast_frame = 0x7f08010e;

    /**
     * The lb_ fields run without a gap from 0x7f080110 to 0x7f080141, which is 0x32 (50) values
     * for the 50 fields declared in that run.
     */
    public static final int lb_action_bg = 0x7f080110;

    public static final int lb_action_bg_focused = 0x7f080111;

    public static final int lb_background = 0x7f080112;

    public static final int lb_card_foreground = 0x7f080113;

    public static final int lb_card_shadow_focused = 0x7f080114;

    public static final int lb_card_shadow_normal = 0x7f080115;

    public static final int lb_control_button_primary = 0x7f080116;

    public static final int lb_control_button_secondary = 0x7f080117;

    public static final int lb_headers_right_fading = 0x7f080118;

    public static final int lb_ic_actions_right_arrow = 0x7f080119;

    public static final int lb_ic_cc = 0x7f08011a;

    public static final int lb_ic_fast_forward = 0x7f08011b;

    public static final int lb_ic_fast_rewind = 0x7f08011c;

    public static final int lb_ic_guidedactions_item_chevron = 0x7f08011d;

    public static final int lb_ic_hq = 0x7f08011e;

    public static final int lb_ic_in_app_search = 0x7f08011f;

    public static final int lb_ic_loop = 0x7f080120;

    public static final int lb_ic_loop_one = 0x7f080121;

    public static final int lb_ic_more = 0x7f080122;

    public static final int lb_ic_nav_arrow = 0x7f080123;

    public static final int lb_ic_pause = 0x7f080124;

    public static final int lb_ic_pip = 0x7f080125;

    public static final int lb_ic_play = 0x7f080126;

    public static final int lb_ic_play_fit = 0x7f080127;

    public static final int lb_ic_playback_loop = 0x7f080128;

    public static final int lb_ic_replay = 0x7f080129;

    public static final int lb_ic_sad_cloud = 0x7f08012a;

    public static final int lb_ic_search_mic = 0x7f08012b;

    public static final int lb_ic_search_mic_out = 0x7f08012c;

    public static final int lb_ic_shuffle = 0x7f08012d;

    public static final int lb_ic_skip_next = 0x7f08012e;

    public static final int lb_ic_skip_previous = 0x7f08012f;

    public static final int lb_ic_stop = 0x7f080130;

    public static final int lb_ic_thumb_down = 0x7f080131;

    public static final int lb_ic_thumb_down_outline = 0x7f080132;

    public static final int lb_ic_thumb_up = 0x7f080133;

    public static final int lb_ic_thumb_up_outline = 0x7f080134;

    public static final int lb_in_app_search_bg = 0x7f080135;

    public static final int lb_in_app_search_shadow_focused = 0x7f080136;

    public static final int lb_in_app_search_shadow_normal = 0x7f080137;

    public static final int lb_onboarding_start_button_background = 0x7f080138;

    public static final int lb_playback_now_playing_bar = 0x7f080139;

    public static final int lb_playback_progress_bar = 0x7f08013a;

    public static final int lb_search_orb = 0x7f08013b;

    public static final int lb_selectable_item_rounded_rect = 0x7f08013c;

    public static final int lb_speech_orb = 0x7f08013d;

    public static final int lb_text_dot_one = 0x7f08013e;

    public static final int lb_text_dot_one_small = 0x7f08013f;

    public static final int lb_text_dot_two = 0x7f080140;

    public static final int lb_text_dot_two_small = 0x7f080141;

    /**
     * The notification and notify_ fields that follow are consecutive from 0x7f080158 to
     * 0x7f080163, twelve values for twelve fields.
     */
    public static final int notification_action_background = 0x7f080158;

    public static final int notification_bg = 0x7f080159;

    public static final int notification_bg_low = 0x7f08015a;

    public static final int notification_bg_low_normal = 0x7f08015b;

    public static final int notification_bg_low_pressed = 0x7f08015c;

    public static final int notification_bg_normal = 0x7f08015d;

    public static final int notification_bg_normal_pressed = 0x7f08015e;

    public static final int notification_icon_background = 0x7f08015f;

    public static final int notification_template_icon_bg = 0x7f080160;

    public static final int notification_template_icon_low_bg = 0x7f080161;

    public static final int notification_tile_bg = 0x7f080162;

    public static final int notify_panel_notification_icon_bg = 0x7f080163;

    /**
     * Sharing the shape_ prefix does not make these values contiguous: they are 0x16f, 0x178,
     * 0x179 and 0x17c.
     */
    public static final int shape_divider_identifying = 0x7f08016f;

    public static final int shape_icv_et_bg_focus = 0x7f080178;

    public static final int shape_icv_et_bg_normal = 0x7f080179;

    public static final int shape_tv_dialog_spacing = 0x7f08017c;

    public static final int tooltip_frame_dark = 0x7f08017e;

    public static final int tooltip_frame_light = 0x7f08017f;

    /**
     * These camelCase names are ordinary entries of the same int type. xyzDialogTitleBackground at
     * 0x7f080182 is the highest value here, still below 0x7f090000, where the fraction identifiers
     * begin, so the two kinds never collide.
     */
    public static final int xyzButtonBackground = 0x7f080180;

    public static final int xyzDialogMsgBackground = 0x7f080181;

    public static final int xyzDialogTitleBackground = 0x7f080182;

}
