package unnamed;

/**
 * Fixed integer ids for packaged resources, grouped by resource type. Each value must equal the id
 * assigned in the compiled resource table. A wrong number resolves to another entry or to none at
 * all, which Android reports with Resources.NotFoundException. Every field is a static final int
 * with a constant initializer, so Java copies the value into each class that reads it. A changed
 * number only takes effect after those readers are recompiled too.
 */
public final class AppResources
{
	/**
	 * String ids. The first 31 entries run consecutively from 2131623936 up to 2131623966, one per
	 * entry.
	 */
	public static final class StringResources
	{
		public static final int abc_action_bar_home_description = 2131623936;

		public static final int abc_action_bar_home_description_format = 2131623937;

		public static final int abc_action_bar_home_subtitle_description_format = 2131623938;

		public static final int abc_action_bar_up_description = 2131623939;

		public static final int abc_action_menu_overflow_description = 2131623940;

		public static final int abc_action_mode_done = 2131623941;

		public static final int abc_activity_chooser_view_see_all = 2131623942;

		public static final int abc_activitychooserview_choose_application = 2131623943;

		public static final int abc_capital_off = 2131623944;

		public static final int abc_capital_on = 2131623945;

		public static final int abc_font_family_body_1_material = 2131623946;

		public static final int abc_font_family_body_2_material = 2131623947;

		public static final int abc_font_family_button_material = 2131623948;

		public static final int abc_font_family_caption_material = 2131623949;

		public static final int abc_font_family_display_1_material = 2131623950;

		public static final int abc_font_family_display_2_material = 2131623951;

		public static final int abc_font_family_display_3_material = 2131623952;

		public static final int abc_font_family_display_4_material = 2131623953;

		public static final int abc_font_family_headline_material = 2131623954;

		public static final int abc_font_family_menu_material = 2131623955;

		public static final int abc_font_family_subhead_material = 2131623956;

		public static final int abc_font_family_title_material = 2131623957;

		public static final int abc_search_hint = 2131623958;

		public static final int abc_searchview_description_clear = 2131623959;

		public static final int abc_searchview_description_query = 2131623960;

		public static final int abc_searchview_description_search = 2131623961;

		public static final int abc_searchview_description_submit = 2131623962;

		public static final int abc_searchview_description_voice = 2131623963;

		public static final int abc_shareactionprovider_share_with = 2131623964;

		public static final int abc_shareactionprovider_share_with_application = 2131623965;

		public static final int abc_toolbar_collapse_description = 2131623966;

		/**
		 * Numbering jumps here from 2131623966 to 2131623983, a gap of 17. An id must therefore
		 * come from its named field, never from adding an offset to a neighbour.
		 */
		public static final int ble_min_android_version = 2131623983;

		public static final int ble_min_sdk_int = 2131623984;

		public static final int client_notif_failed = 2131623987;

		public static final int client_notif_started = 2131623988;

		public static final int client_notif_success = 2131623989;

		public static final int client_notif_text = 2131623990;

		public static final int client_notif_ticker = 2131623991;

		public static final int client_notif_title = 2131623992;

		public static final int long_write_min_sdk_int = 2131624027;

		public static final int proximity_event_channel_name = 2131624048;

		public static final int sb_accept = 2131624050;

		public static final int sb_app_needs_permission = 2131624051;

		public static final int sb_deny = 2131624052;

		public static final int sb_denying_location_access = 2131624053;

		public static final int sb_location_permission_toast = 2131624054;

		public static final int sb_location_services_needs_enabling = 2131624055;

		public static final int sb_location_services_toast = 2131624056;

		public static final int sb_ok = 2131624057;

		public static final int sb_requires_location_permission = 2131624058;

		public static final int sb_requires_location_permission_and_services = 2131624059;

		public static final int search_menu_title = 2131624090;

		public static final int service_channel_name = 2131624091;

		public static final int service_notif_exit = 2131624092;

		public static final int service_notif_text = 2131624093;

		public static final int service_notif_title = 2131624094;

		public static final int status_bar_notification_info_overflow = 2131624097;
	}

	/**
	 * Raw resource ids. The single value, 2131558400, lies outside the range of every other class
	 * in this file. Ids of different types here therefore never share a value.
	 */
	public static final class RawResources
	{
		public static final int certs = 2131558400;
	}

	/**
	 * Layout ids in two consecutive runs: 2131361792 to 2131361818, then 2131361860 to 2131361880.
	 * The jump of 42 between them means the runs must not be treated as one sequence.
	 */
	public static final class LayoutResources
	{
		public static final int abc_action_bar_title_item = 2131361792;

		public static final int abc_action_bar_up_container = 2131361793;

		public static final int abc_action_bar_view_list_nav_layout = 2131361794;

		public static final int abc_action_menu_item_layout = 2131361795;

		public static final int abc_action_menu_layout = 2131361796;

		public static final int abc_action_mode_bar = 2131361797;

		public static final int abc_action_mode_close_item_material = 2131361798;

		public static final int abc_activity_chooser_view = 2131361799;

		public static final int abc_activity_chooser_view_list_item = 2131361800;

		public static final int abc_alert_dialog_button_bar_material = 2131361801;

		public static final int abc_alert_dialog_material = 2131361802;

		public static final int abc_alert_dialog_title_material = 2131361803;

		public static final int abc_dialog_title_material = 2131361804;

		public static final int abc_expanded_menu_layout = 2131361805;

		public static final int abc_list_menu_item_checkbox = 2131361806;

		public static final int abc_list_menu_item_icon = 2131361807;

		public static final int abc_list_menu_item_layout = 2131361808;

		public static final int abc_list_menu_item_radio = 2131361809;

		public static final int abc_popup_menu_header_item_layout = 2131361810;

		public static final int abc_popup_menu_item_layout = 2131361811;

		public static final int abc_screen_content_include = 2131361812;

		public static final int abc_screen_simple = 2131361813;

		public static final int abc_screen_simple_overlay_action_mode = 2131361814;

		public static final int abc_screen_toolbar = 2131361815;

		public static final int abc_search_dropdown_item_icons_2line = 2131361816;

		public static final int abc_search_view = 2131361817;

		public static final int abc_select_dialog_material = 2131361818;

		public static final int inner_notification = 2131361860;

		public static final int notification_action = 2131361861;

		public static final int notification_action_tombstone = 2131361862;

		public static final int notification_media_action = 2131361863;

		public static final int notification_media_cancel_action = 2131361864;

		public static final int notification_template_big_media = 2131361865;

		public static final int notification_template_big_media_custom = 2131361866;

		public static final int notification_template_big_media_narrow = 2131361867;

		public static final int notification_template_big_media_narrow_custom = 2131361868;

		public static final int notification_template_custom_big = 2131361869;

		public static final int notification_template_icon_group = 2131361870;

		public static final int notification_template_lines_media = 2131361871;

		public static final int notification_template_media = 2131361872;

		public static final int notification_template_media_custom = 2131361873;

		public static final int notification_template_part_chronometer = 2131361874;

		public static final int notification_template_part_time = 2131361875;

		public static final int select_dialog_item_material = 2131361876;

		public static final int select_dialog_multichoice_material = 2131361877;

		public static final int select_dialog_singlechoice_material = 2131361878;

		public static final int support_simple_spinner_dropdown_item = 2131361879;

		public static final int tooltip = 2131361880;
	}

	/**
	 * View ids, spaced unevenly. For example, action0 is 2131230726 but action_bar is 2131230728,
	 * so none may be derived from another.
	 */
	public static final class IdResources
	{
		public static final int action0 = 2131230726;

		public static final int action_bar = 2131230728;

		public static final int action_bar_activity_content = 2131230729;

		public static final int action_bar_container = 2131230730;

		public static final int action_bar_root = 2131230731;

		public static final int action_bar_spinner = 2131230732;

		public static final int action_bar_subtitle = 2131230733;

		public static final int action_bar_title = 2131230734;

		public static final int action_container = 2131230736;

		public static final int action_context_bar = 2131230737;

		public static final int action_divider = 2131230739;

		public static final int action_image = 2131230740;

		public static final int action_menu_divider = 2131230744;

		public static final int action_menu_presenter = 2131230745;

		public static final int action_mode_bar = 2131230746;

		public static final int action_mode_bar_stub = 2131230747;

		public static final int action_mode_close_button = 2131230748;

		public static final int action_text = 2131230752;

		public static final int actions = 2131230753;

		public static final int activity_chooser_view_content = 2131230754;

		public static final int add = 2131230755;

		public static final int alertTitle = 2131230759;

		public static final int async = 2131230764;

		public static final int blocking = 2131230768;

		public static final int buttonPanel = 2131230772;

		public static final int cancel_action = 2131230773;

		public static final int checkbox = 2131230778;

		public static final int chronometer = 2131230779;

		public static final int contentPanel = 2131230787;

		public static final int custom = 2131230803;

		public static final int customPanel = 2131230804;

		public static final int decor_content_parent = 2131230807;

		public static final int default_activity_button = 2131230808;

		public static final int edit_query = 2131230817;

		public static final int end_padder = 2131230819;

		public static final int expand_activities_button = 2131230823;

		public static final int expanded_menu = 2131230824;

		public static final int forever = 2131230831;

		public static final int home = 2131230836;

		public static final int icon = 2131230839;

		public static final int icon_group = 2131230840;

		public static final int image = 2131230843;

		public static final int info = 2131230847;

		public static final int italic = 2131230849;

		public static final int line1 = 2131230855;

		public static final int line3 = 2131230856;

		public static final int listMode = 2131230858;

		public static final int list_item = 2131230859;

		public static final int media_actions = 2131230863;

		public static final int message = 2131230864;

		public static final int multiply = 2131230868;

		public static final int none = 2131230873;

		public static final int normal = 2131230874;

		public static final int notification_background = 2131230875;

		public static final int notification_content = 2131230876;

		public static final int notification_main_column = 2131230877;

		public static final int notification_main_column_container = 2131230878;

		public static final int parentPanel = 2131230887;

		public static final int progress_circular = 2131230893;

		public static final int progress_horizontal = 2131230894;

		public static final int radio = 2131230895;

		public static final int right_icon = 2131230911;

		public static final int right_side = 2131230912;

		public static final int screen = 2131230919;

		public static final int scrollIndicatorDown = 2131230921;

		public static final int scrollIndicatorUp = 2131230922;

		public static final int scrollView = 2131230923;

		public static final int search_badge = 2131230925;

		public static final int search_bar = 2131230926;

		public static final int search_button = 2131230927;

		public static final int search_close_btn = 2131230928;

		public static final int search_edit_frame = 2131230929;

		public static final int search_go_btn = 2131230930;

		public static final int search_mag_icon = 2131230931;

		public static final int search_plate = 2131230932;

		public static final int search_src_text = 2131230933;

		public static final int search_voice_btn = 2131230934;

		public static final int select_dialog_listview = 2131230935;

		public static final int shortcut = 2131230939;

		public static final int spacer = 2131230948;

		public static final int split_action_bar = 2131230949;

		public static final int src_atop = 2131230952;

		public static final int src_in = 2131230953;

		public static final int src_over = 2131230954;

		public static final int status_bar_latest_event_content = 2131230957;

		public static final int submenuarrow = 2131230959;

		public static final int submit_area = 2131230960;

		public static final int tabMode = 2131230962;

		public static final int text = 2131230963;

		public static final int text2 = 2131230964;

		public static final int textSpacerNoButtons = 2131230965;

		public static final int textSpacerNoTitle = 2131230966;

		public static final int time = 2131230970;

		public static final int title = 2131230971;

		public static final int titleDividerNoCustom = 2131230972;

		public static final int title_template = 2131230973;

		public static final int topPanel = 2131230975;

		public static final int uniform = 2131230984;

		public static final int up = 2131230986;

		public static final int wrap_content = 2131231001;
	}

	/**
	 * Drawable ids, the lowest range in this file. The 83 entries from 2131165190 through
	 * 2131165272 are consecutive. After them, close_action jumps to 2131165297.
	 */
	public static final class DrawableResources
	{
		public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;

		public static final int abc_action_bar_item_background_material = 2131165191;

		public static final int abc_btn_borderless_material = 2131165192;

		public static final int abc_btn_check_material = 2131165193;

		public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;

		public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;

		public static final int abc_btn_colored_material = 2131165196;

		public static final int abc_btn_default_mtrl_shape = 2131165197;

		public static final int abc_btn_radio_material = 2131165198;

		public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;

		public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;

		public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;

		public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;

		public static final int abc_cab_background_internal_bg = 2131165203;

		public static final int abc_cab_background_top_material = 2131165204;

		public static final int abc_cab_background_top_mtrl_alpha = 2131165205;

		public static final int abc_control_background_material = 2131165206;

		public static final int abc_dialog_material_background = 2131165207;

		public static final int abc_edit_text_material = 2131165208;

		public static final int abc_ic_ab_back_material = 2131165209;

		public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;

		public static final int abc_ic_clear_material = 2131165211;

		public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;

		public static final int abc_ic_go_search_api_material = 2131165213;

		public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;

		public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;

		public static final int abc_ic_menu_overflow_material = 2131165216;

		public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;

		public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;

		public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;

		public static final int abc_ic_search_api_material = 2131165220;

		public static final int abc_ic_star_black_16dp = 2131165221;

		public static final int abc_ic_star_black_36dp = 2131165222;

		public static final int abc_ic_star_black_48dp = 2131165223;

		public static final int abc_ic_star_half_black_16dp = 2131165224;

		public static final int abc_ic_star_half_black_36dp = 2131165225;

		public static final int abc_ic_star_half_black_48dp = 2131165226;

		public static final int abc_ic_voice_search_api_material = 2131165227;

		public static final int abc_item_background_holo_dark = 2131165228;

		public static final int abc_item_background_holo_light = 2131165229;

		public static final int abc_list_divider_mtrl_alpha = 2131165230;

		public static final int abc_list_focused_holo = 2131165231;

		public static final int abc_list_longpressed_holo = 2131165232;

		public static final int abc_list_pressed_holo_dark = 2131165233;

		public static final int abc_list_pressed_holo_light = 2131165234;

		public static final int abc_list_selector_background_transition_holo_dark = 2131165235;

		public static final int abc_list_selector_background_transition_holo_light = 2131165236;

		public static final int abc_list_selector_disabled_holo_dark = 2131165237;

		public static final int abc_list_selector_disabled_holo_light = 2131165238;

		public static final int abc_list_selector_holo_dark = 2131165239;

		public static final int abc_list_selector_holo_light = 2131165240;

		public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;

		public static final int abc_popup_background_mtrl_mult = 2131165242;

		public static final int abc_ratingbar_indicator_material = 2131165243;

		public static final int abc_ratingbar_material = 2131165244;

		public static final int abc_ratingbar_small_material = 2131165245;

		public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;

		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;

		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;

		public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;

		public static final int abc_scrubber_track_mtrl_alpha = 2131165250;

		public static final int abc_seekbar_thumb_material = 2131165251;

		public static final int abc_seekbar_tick_mark_material = 2131165252;

		public static final int abc_seekbar_track_material = 2131165253;

		public static final int abc_spinner_mtrl_am_alpha = 2131165254;

		public static final int abc_spinner_textfield_background_material = 2131165255;

		public static final int abc_switch_thumb_material = 2131165256;

		public static final int abc_switch_track_mtrl_alpha = 2131165257;

		public static final int abc_tab_indicator_material = 2131165258;

		public static final int abc_tab_indicator_mtrl_alpha = 2131165259;

		public static final int abc_text_cursor_material = 2131165260;

		public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;

		public static final int abc_text_select_handle_left_mtrl_light = 2131165262;

		public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;

		public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;

		public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;

		public static final int abc_text_select_handle_right_mtrl_light = 2131165266;

		public static final int abc_textfield_activated_mtrl_alpha = 2131165267;

		public static final int abc_textfield_default_mtrl_alpha = 2131165268;

		public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;

		public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;

		public static final int abc_textfield_search_material = 2131165271;

		public static final int abc_vector_test = 2131165272;

		public static final int close_action = 2131165297;

		public static final int icon_welcomr = 2131165347;

		public static final int notification_action_background = 2131165359;

		public static final int notification_bg = 2131165360;

		public static final int notification_bg_low = 2131165361;

		public static final int notification_bg_low_normal = 2131165362;

		public static final int notification_bg_low_pressed = 2131165363;

		public static final int notification_bg_normal = 2131165364;

		public static final int notification_bg_normal_pressed = 2131165365;

		public static final int notification_icon_background = 2131165366;

		public static final int notification_template_icon_bg = 2131165367;

		public static final int notification_template_icon_low_bg = 2131165368;

		public static final int notification_tile_bg = 2131165369;

		public static final int notify_panel_notification_icon_bg = 2131165370;

		public static final int tooltip_frame_dark = 2131165379;

		public static final int tooltip_frame_light = 2131165380;
	}
}
