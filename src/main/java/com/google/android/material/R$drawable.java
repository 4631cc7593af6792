/*
 * Holds named int identifiers for drawable entries as public static final fields on a class that
 * cannot be instantiated and has no methods. Most fields are set in their declaration with a
 * constant expression, so they are compile-time constants that the Java compiler inlines at each
 * use in other classes. Six fields are declared without a value and are assigned in the static
 * initializer instead. Those six are not constant variables: every read goes through this class,
 * happens after its one-time initialization, and cannot appear as a switch case label.
 */
package com.google.android.material;

/**
 * Declared final, with a private constructor, so it cannot be subclassed or instantiated; every
 * member is reached statically as R$drawable.name. Down the declaration order the values rise
 * strictly, including the six assigned later, and no two fields share a value.
 */
public final class R$drawable {
	/**
	 * Each initialized field is a constant variable, so changing its number here alone does not
	 * update classes already compiled against the old value; they keep the inlined number until
	 * they are rebuilt.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
	public static final int abc_action_bar_item_background_material = 0x7f080008;
	public static final int abc_btn_borderless_material = 0x7f080009;
	public static final int abc_btn_check_material = 0x7f08000a;
	public static final int abc_btn_check_material_anim = 0x7f08000b;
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
	 * The numbers are not contiguous: abc_vector_test is 0x7f08005c and this field is 0x7f080061.
	 * Code must look an identifier up by field name and never derive one by adding an offset to a
	 * neighbour.
	 */
	public static final int avd_hide_password = 0x7f080061;
	public static final int avd_show_password = 0x7f080062;
	public static final int btn_checkbox_checked_mtrl = 0x7f080080;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080081;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f080082;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080083;
	public static final int btn_radio_off_mtrl = 0x7f080084;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080085;
	public static final int btn_radio_on_mtrl = 0x7f080086;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080087;
	/**
	 * Blank final: Java's definite-assignment rules require the static block to assign it exactly
	 * once, or the class does not compile. Its value 0x7f080089 falls between
	 * btn_radio_on_to_off_mtrl_animation (0x7f080087) and design_fab_background (0x7f08008a),
	 * which keeps the rising order.
	 */
	public static final int design_bottom_navigation_item_background;
	public static final int design_fab_background = 0x7f08008a;
	public static final int design_ic_visibility = 0x7f08008b;
	public static final int design_ic_visibility_off = 0x7f08008c;
	/**
	 * Blank final like the field above; the static block sets it to 0x7f08008d, between
	 * design_ic_visibility_off (0x7f08008c) and design_snackbar_background (0x7f08008e).
	 */
	public static final int design_password_eye;
	public static final int design_snackbar_background = 0x7f08008e;
	public static final int ic_clock_black_24dp = 0x7f0800bf;
	public static final int ic_keyboard_black_24dp = 0x7f0800d4;
	public static final int ic_mtrl_checked_circle = 0x7f0800e1;
	public static final int ic_mtrl_chip_checked_black = 0x7f0800e2;
	public static final int ic_mtrl_chip_checked_circle = 0x7f0800e3;
	public static final int ic_mtrl_chip_close_circle = 0x7f0800e4;
	public static final int material_cursor_drawable = 0x7f080144;
	public static final int material_ic_calendar_black_24dp = 0x7f080145;
	public static final int material_ic_clear_black_24dp = 0x7f080146;
	public static final int material_ic_edit_black_24dp = 0x7f080147;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080148;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080149;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08014a;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08014b;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08014c;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08014d;
	public static final int mtrl_dialog_background = 0x7f08014e;
	/**
	 * This and the next field are blank finals set in the static block to 0x7f08014f and
	 * 0x7f080150. Together with mtrl_ic_arrow_drop_up at 0x7f080151 they fill the run of values
	 * after mtrl_dialog_background (0x7f08014e).
	 */
	public static final int mtrl_dropdown_arrow;
	public static final int mtrl_ic_arrow_drop_down;
	public static final int mtrl_ic_arrow_drop_up = 0x7f080151;
	/**
	 * Blank final set to 0x7f080152 in the static block, between mtrl_ic_arrow_drop_up
	 * (0x7f080151) and mtrl_ic_error (0x7f080153).
	 */
	public static final int mtrl_ic_cancel;
	public static final int mtrl_ic_error = 0x7f080153;
	public static final int mtrl_popupmenu_background = 0x7f080154;
	public static final int mtrl_popupmenu_background_dark = 0x7f080155;
	public static final int mtrl_tabs_default_indicator = 0x7f080156;
	/**
	 * The last blank final; the static block gives it 0x7f080157, the gap between
	 * mtrl_tabs_default_indicator (0x7f080156) and notification_action_background (0x7f080158).
	 */
	public static final int navigation_empty_icon;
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
	 * After notify_panel_notification_icon_bg (0x7f080163) the numbering jumps to 0x7f08017d,
	 * another gap with no field in this class.
	 */
	public static final int test_custom_background = 0x7f08017d;
	public static final int tooltip_frame_dark = 0x7f08017e;
	public static final int tooltip_frame_light = 0x7f08017f;

	static {
		 // Runs once, when the class is first initialized, before any of these six fields can be
		 // read from outside. The assignments are independent of one another, so their order here
		 // differs from declaration order with no effect. Each one can be checked against the
		 // ordering: navigation_empty_icon gets 0x7f080157, one above mtrl_tabs_default_indicator.
		 navigation_empty_icon = 0x7f080157;
		 design_bottom_navigation_item_background = 0x7f080089;
		 design_password_eye = 0x7f08008d;
		 mtrl_ic_cancel = 0x7f080152;
		 mtrl_ic_arrow_drop_down = 0x7f080150;
		 mtrl_dropdown_arrow = 0x7f08014f;
	}

	/**
	 * Private and empty; it exists only to block instantiation, since all state lives in static
	 * fields.
	 */
	private R$drawable() {
	}
}
