/*
 * Holds int identifiers for string resources as public static final constants, so code can refer
 * to each string by a named field rather than a bare number. The class holds no state and no
 * behaviour, and nothing here is ever instantiated. Callers usually pass these values to an
 * Android API that takes a string resource id, for example Context.getString or TextView.setText.
 */
package com.qmuiteam.qmui.arch;

/**
 * Declared final with a private constructor, so it is neither subclassed nor instantiated, and
 * serves only as a namespace for the constants below. Each field is a compile-time constant, which
 * means Java copies its value into every class that reads it when that class is compiled; editing
 * a value here does not reach callers that are not recompiled.
 */
public final class R$string {
    /**
     * Values increase in declaration order but are not contiguous: after bottom_sheet_behavior at
     * 0x7f0f001e the next one is 0x7f0f0025. Code should never do arithmetic on these ids or
     * assume one follows another, and should always name the field it needs.
     */
    public static final int abc_action_bar_home_description = 0x7f0f0001;
    public static final int abc_action_bar_up_description = 0x7f0f0002;
    public static final int abc_action_menu_overflow_description = 0x7f0f0003;
    public static final int abc_action_mode_done = 0x7f0f0004;
    public static final int abc_activity_chooser_view_see_all = 0x7f0f0005;
    public static final int abc_activitychooserview_choose_application = 0x7f0f0006;
    public static final int abc_capital_off = 0x7f0f0007;
    public static final int abc_capital_on = 0x7f0f0008;
    public static final int abc_menu_alt_shortcut_label = 0x7f0f0009;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0f000a;
    public static final int abc_menu_delete_shortcut_label = 0x7f0f000b;
    public static final int abc_menu_enter_shortcut_label = 0x7f0f000c;
    public static final int abc_menu_function_shortcut_label = 0x7f0f000d;
    public static final int abc_menu_meta_shortcut_label = 0x7f0f000e;
    public static final int abc_menu_shift_shortcut_label = 0x7f0f000f;
    public static final int abc_menu_space_shortcut_label = 0x7f0f0010;
    public static final int abc_menu_sym_shortcut_label = 0x7f0f0011;
    public static final int abc_prepend_shortcut_label = 0x7f0f0012;
    public static final int abc_search_hint = 0x7f0f0013;
    public static final int abc_searchview_description_clear = 0x7f0f0014;
    public static final int abc_searchview_description_query = 0x7f0f0015;
    public static final int abc_searchview_description_search = 0x7f0f0016;
    public static final int abc_searchview_description_submit = 0x7f0f0017;
    public static final int abc_searchview_description_voice = 0x7f0f0018;
    public static final int abc_shareactionprovider_share_with = 0x7f0f0019;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0f001a;
    public static final int abc_toolbar_collapse_description = 0x7f0f001b;
    /**
     * An id resolves to text only through a Resources lookup made at runtime. A value that no
     * resource table of the running app defines makes that lookup fail instead of returning a
     * default string.
     */
    public static final int app_name = 0x7f0f001c;
    public static final int appbar_scrolling_view_behavior = 0x7f0f001d;
    public static final int bottom_sheet_behavior = 0x7f0f001e;
    /**
     * The jump from 0x7f0f001e to 0x7f0f0025 is one of several gaps in the sequence. Because each
     * name maps to a fixed number, two fields must never share a value, or lookups through either
     * name return the same string.
     */
    public static final int character_counter_content_description = 0x7f0f0025;
    public static final int character_counter_overflowed_content_description = 0x7f0f0026;
    public static final int character_counter_pattern = 0x7f0f0027;
    public static final int chip_text = 0x7f0f0028;
    public static final int clear_text_end_icon_content_description = 0x7f0f0029;
    public static final int error_icon_content_description = 0x7f0f002c;
    public static final int exposed_dropdown_menu_content_description = 0x7f0f002d;
    public static final int fab_transformation_scrim_behavior = 0x7f0f002e;
    public static final int fab_transformation_sheet_behavior = 0x7f0f002f;
    /**
     * Another gap sits here, from 0x7f0f002f to 0x7f0f0047, so a new entry cannot be placed by
     * taking the previous value plus one.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f0f0047;
    public static final int icon_content_description = 0x7f0f0048;
    /**
     * Some of these strings are used as accessibility descriptions. Changing which id a field
     * holds changes what screen readers announce, even though the code around them looks the same.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f0f0063;
    public static final int mtrl_chip_close_icon_content_description = 0x7f0f0064;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f0f0066;
    public static final int mtrl_picker_a11y_next_month = 0x7f0f0067;
    public static final int mtrl_picker_a11y_prev_month = 0x7f0f0068;
    public static final int mtrl_picker_announce_current_selection = 0x7f0f0069;
    public static final int mtrl_picker_cancel = 0x7f0f006a;
    public static final int mtrl_picker_confirm = 0x7f0f006b;
    public static final int mtrl_picker_date_header_selected = 0x7f0f006c;
    public static final int mtrl_picker_date_header_title = 0x7f0f006d;
    public static final int mtrl_picker_date_header_unselected = 0x7f0f006e;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f0f006f;
    public static final int mtrl_picker_invalid_format = 0x7f0f0070;
    public static final int mtrl_picker_invalid_format_example = 0x7f0f0071;
    public static final int mtrl_picker_invalid_format_use = 0x7f0f0072;
    public static final int mtrl_picker_invalid_range = 0x7f0f0073;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f0f0074;
    public static final int mtrl_picker_out_of_range = 0x7f0f0075;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f0f0076;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f0f0077;
    public static final int mtrl_picker_range_header_selected = 0x7f0f0078;
    public static final int mtrl_picker_range_header_title = 0x7f0f0079;
    public static final int mtrl_picker_range_header_unselected = 0x7f0f007a;
    public static final int mtrl_picker_save = 0x7f0f007b;
    public static final int mtrl_picker_text_input_date_hint = 0x7f0f007c;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f0f007d;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f0f007e;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f0f007f;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f0f0080;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f0f0081;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f0f0082;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f0f0083;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f0f0084;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f0f0085;
    public static final int password_toggle_content_description = 0x7f0f0089;
    public static final int path_password_eye = 0x7f0f008a;
    public static final int path_password_eye_mask_strike_through = 0x7f0f008b;
    public static final int path_password_eye_mask_visible = 0x7f0f008c;
    public static final int path_password_strike_through = 0x7f0f008d;
    /**
     * qmui_cancel and qmui_tool_fixellipsize sit alongside the other entries in this one table and
     * follow the same rules: a unique value that is resolved at runtime.
     */
    public static final int qmui_cancel = 0x7f0f0092;
    public static final int qmui_tool_fixellipsize = 0x7f0f0093;
    public static final int search_menu_title = 0x7f0f0095;
    /**
     * This last constant has the highest value in the table. As with the others, compiled callers
     * keep the value they were built with.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0f0096;

    /**
     * Stops instances from being created, since the class exists only to hold the static fields
     * above.
     */
    private R$string() {
    }
}
