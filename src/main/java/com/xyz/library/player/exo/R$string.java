package com.xyz.library.player.exo;

/**
 * Each field is a static final int set from a literal, so it is a compile-time constant that Java
 * copies into every class that uses it. Editing a value here only reaches those callers after they
 * are recompiled.
 */
public final class R$string {

    /**
     * Only static constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private R$string() {
    }

    /**
     * The desc for action bar home button.
     */
    public static final int abc_action_bar_home_description = 2131820555;

    /**
     * The desc for action bar up button.
     */
    public static final int abc_action_bar_up_description = 2131820556;

    /**
     * The desc for action menu overflow button.
     */
    public static final int abc_action_menu_overflow_description = 2131820557;

    /**
     * Values run one apart in name order. For example, abc_action_mode_done is 2131820558, one
     * above abc_action_menu_overflow_description. Keep each value distinct, since callers cannot
     * tell apart two names that share a value.
     */
    public static final int abc_action_mode_done = 2131820558;

    public static final int abc_activity_chooser_view_see_all = 2131820559;

    public static final int abc_activitychooserview_choose_application = 2131820560;

    public static final int abc_capital_off = 2131820561;

    public static final int abc_capital_on = 2131820562;

    public static final int abc_menu_alt_shortcut_label = 2131820563;

    public static final int abc_menu_ctrl_shortcut_label = 2131820564;

    public static final int abc_menu_delete_shortcut_label = 2131820565;

    public static final int abc_menu_enter_shortcut_label = 2131820566;

    public static final int abc_menu_function_shortcut_label = 2131820567;

    public static final int abc_menu_meta_shortcut_label = 2131820568;

    public static final int abc_menu_shift_shortcut_label = 2131820569;

    public static final int abc_menu_space_shortcut_label = 2131820570;

    public static final int abc_menu_sym_shortcut_label = 2131820571;

    /**
     * Prepend shortcut label
     */
    public static final int abc_prepend_shortcut_label = 2131820572;

    /**
     * The text of the SearchView query hint
     */
    public static final int abc_search_hint = 2131820573;

    public static final int abc_searchview_description_clear = 2131820574;

    public static final int abc_searchview_description_query = 2131820575;

    public static final int abc_searchview_description_search = 2131820576;

    public static final int abc_searchview_description_submit = 2131820577;

    public static final int abc_searchview_description_voice = 2131820578;

    public static final int abc_shareactionprovider_share_with = 2131820579;

    public static final int abc_shareactionprovider_share_with_application = 2131820580;

    /**
     * The desc for toolbar collapse button.
     */
    public static final int abc_toolbar_collapse_description = 2131820581;

    /**
     * The sequence jumps here from 2131820581 to 2131820605, so adjacent names need not have
     * adjacent values.
     */
    public static final int app_name = 2131820605;

    /**
     * drop down list footer default text.
     */
    public static final int drop_down_list_footer_default_text = 2131820669;

    /**
     * drop down list footer loading text.
     */
    public static final int drop_down_list_footer_loading_text = 2131820670;

    /**
     * drop down list footer get no more text.
     */
    public static final int drop_down_list_footer_no_more_text = 2131820671;

    /**
     * drop down list header default text.
     */
    public static final int drop_down_list_header_default_text = 2131820672;

    /**
     * drop down list header loading text.
     */
    public static final int drop_down_list_header_loading_text = 2131820673;

    public static final int drop_down_list_header_pull_text = 2131820674;

    public static final int drop_down_list_header_release_text = 2131820675;

    /**
     * image content.
     */
    public static final int image_content = 2131820743;

    public static final int mock_auth_retcode = 2131820830;

    public static final int search_menu_title = 2131820940;

    public static final int status_bar_notification_info_overflow = 2131820952;
}
