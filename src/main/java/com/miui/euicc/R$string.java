/*
 * Holds one public static final int per named string entry, each a fixed numeric handle that other
 * code passes around in place of the text itself; nothing here reads, formats or looks up text.
 * The private constructor blocks instances, so every field is reached through the class name
 * alone. Each field is a constant variable, so it can be a switch case label and is copied into
 * calling classes when they compile. Fields run in code-point order of their names, and values
 * rise strictly down the class, so no two fields share a value, though the values jump in places.
 */
package com.miui.euicc;

/**
 * 应用全局字符串资源定义类
 */
public final class R$string {
    // 包含各种界面文字、错误提示、通知内容等字符串资源
    private R$string() {
    }
    /**
     * Comes first only because names sort by code point and uppercase 'F' (70) is below lowercase
     * 'a' (97). Its value, 2131755008, is the smallest in the class, and every field below holds a
     * larger number. A maintainer renaming it to lowercase would move it, not change its role.
     */
    public static final int Flashlight=2131755008;
    /**
     * The abc_ names run with no jump from 2131755009 to 2131755035, which is 27 values for the 27
     * fields on these lines. That exact fit holds inside this block only; code outside it must
     * still name each field rather than add offsets to this first one.
     */
    public static final int abc_action_bar_home_description=2131755009;
    public static final int abc_action_bar_up_description=2131755010;
    public static final int abc_action_menu_overflow_description=2131755011;
    public static final int abc_action_mode_done=2131755012;
    public static final int abc_activity_chooser_view_see_all=2131755013;
    public static final int abc_activitychooserview_choose_application=2131755014;
    public static final int abc_capital_off=2131755015;
    public static final int abc_capital_on=2131755016;
    /**
     * The nine abc_menu_*_shortcut_label fields sit in name order (alt, ctrl, delete, enter,
     * function, meta, shift, space, sym), not keyboard order. So, for example, meta at 2131755022
     * lies between function and shift, and a key-to-ID mapping has to list each field by name.
     */
    public static final int abc_menu_alt_shortcut_label=2131755017;
    public static final int abc_menu_ctrl_shortcut_label=2131755018;
    public static final int abc_menu_delete_shortcut_label=2131755019;
    public static final int abc_menu_enter_shortcut_label=2131755020;
    public static final int abc_menu_function_shortcut_label=2131755021;
    public static final int abc_menu_meta_shortcut_label=2131755022;
    public static final int abc_menu_shift_shortcut_label=2131755023;
    public static final int abc_menu_space_shortcut_label=2131755024;
    public static final int abc_menu_sym_shortcut_label=2131755025;
    public static final int abc_prepend_shortcut_label=2131755026;
    /**
     * The search hint and the five abc_searchview_description_* fields take consecutive values
     * 2131755027 to 2131755032. The description fields are ordered clear, query, search, submit,
     * voice purely by spelling. Any lookup by role should name the field rather than count from
     * the hint.
     */
    public static final int abc_search_hint=2131755027;
    public static final int abc_searchview_description_clear=2131755028;
    public static final int abc_searchview_description_query=2131755029;
    public static final int abc_searchview_description_search=2131755030;
    public static final int abc_searchview_description_submit=2131755031;
    public static final int abc_searchview_description_voice=2131755032;
    public static final int abc_shareactionprovider_share_with=2131755033;
    public static final int abc_shareactionprovider_share_with_application=2131755034;
    public static final int abc_toolbar_collapse_description=2131755035;
    
    /**
     * 确认按钮文字
     */
    public static final int accept_button=2131755036;
    
    /**
     * Two near-identical names, accessibility_tab_state_description_unselect (2131755039) and
     * accessibility_tab_statedesc_unselect (2131755040), are separate fields with separate values.
     * Passing one where the other is expected is not caught by the compiler, since both are plain
     * ints.
     */
    public static final int accessibility_sliding_button_state_description_off=2131755037;
    public static final int accessibility_sliding_button_state_description_on=2131755038;
    public static final int accessibility_tab_state_description_unselect=2131755039;
    public static final int accessibility_tab_statedesc_unselect=2131755040;
    
    /**
     * 设置菜单标题
     */
    public static final int action_settings=2131755041;
    
    /**
     * Holds 2131755042, which differs from abc_action_bar_up_description at 2131755010 despite the
     * similar wording. Comparing an ID against one of them never matches the other, so code that
     * accepts either must test both.
     */
    public static final int actionbar_button_up_description=2131755042;
    
    /**
     * 手动激活按钮文字
     */
    public static final int active_btn_manual=2131755043;
    
    /**
     * 激活码错误提示
     */
    public static final int active_code_error=2131755044;
    
    /**
     * 激活确认按钮文字
     */
    public static final int active_confirm_btn=2131755045;
    
    /**
     * 激活确认摘要
     */
    public static final int active_confirm_summary=2131755046;
    
    /**
     * 激活确认标题
     */
    public static final int active_confirm_title=2131755047;
    
    /**
     * The values jump here: active_confirm_title holds 2131755047 and this field holds 2131755050,
     * a step of three rather than one. Code that takes a neighbouring field's value and adds one
     * would therefore land on no field in this class.
     */
    public static final int active_continue=2131755050;
    
    /**
     * 手动激活注意事项
     */
    public static final int active_manual_notice=2131755051;
    
    /**
     * 手动激活标题
     */
    public static final int active_manual_title=2131755052;
    
    /**
     * Name order puts active_process_cancel (2131755053) between active_manual_title and
     * active_progress_loading. The ordering follows letters only, so fields used on the same
     * screen need not sit next to each other.
     */
    public static final int active_process_cancel=2131755053;
    
    /**
     * 激活进行中加载文字
     */
    public static final int active_progress_loading=2131755054;
    
    /**
     * A suffixed twin of active_progress_loading, one value higher at 2131755055. Nothing in this
     * class picks between the two; whichever caller shows the loading text must choose the field
     * itself, and both stay valid handles.
     */
    public static final int active_progress_loading_for_m2=2131755055;
    
    /**
     * 激活结果确认文字
     */
    public static final int active_result_confirm=2131755056;
    
    /**
     * 添加eSIM按钮文字
     */
    public static final int add_esim=2131755058;
    
    /**
     * The guide and its two sample fields take 2131755059, 2131755060 and 2131755061 in a row
     * because _sample_1 and _sample_2 extend the same prefix. Before them, add_esim holds
     * 2131755058, while active_result_confirm sits at 2131755056, so the step into this group is
     * two.
     */
    public static final int add_esim_manual_activation_info_guide=2131755059;
    
    public static final int add_esim_manual_activation_info_guide_sample_1=2131755060;
    
    public static final int add_esim_manual_activation_info_guide_sample_2=2131755061;
    
    /**
     * 手动添加eSIM确认码错误提示
     */
    public static final int add_esim_manual_confirm_code_error_tip=2131755062;
    
    /**
     * 手动添加eSIM确认码输入提示
     */
    public static final int add_esim_manual_confirm_code_tip=2131755063;
    
    /**
     * The add_esim_manual_edit_* fields come in title and hint forms for the activation code,
     * confirmation code and SM-DP field, interleaved by spelling: activation_code_title at
     * 2131755064, then confirm_code_hint, confirm_code_title, plain hint, and smdp_title at
     * 2131755068.
     */
    public static final int add_esim_manual_edit_activation_code_title=2131755064;
    
    public static final int add_esim_manual_edit_confirm_code_hint=2131755065;
    
    public static final int add_esim_manual_edit_confirm_code_title=2131755066;
    
    public static final int add_esim_manual_edit_hint=2131755067;
    
    public static final int add_esim_manual_edit_smdp_title=2131755068;
    
    public static final int add_esim_manual_request_loading_text=2131755069;
    
    public static final int add_esim_manual_sub_title=2131755070;
    
    public static final int add_esim_manual_title=2131755071;
    
    /**
     * Time-of-day words are spread across the class by spelling: afternoon 2131755072, am
     * 2131755077, early_morning 2131755296, evening 2131755374, midnight 2131755473, morning
     * 2131755578, night 2131755581, noon 2131755583, pm 2131755590. No arithmetic on an hour can
     * reach them; each must be named.
     */
    public static final int afternoon=2131755072;
    
    public static final int album=2131755073;
    
    /**
     * Three related failure fields sit close together: the alert_msg_ pair at 2131755074 and
     * 2131755075 and the alert_title_ field at 2131755076. The _with_ppr1 variant is its own
     * handle, so code showing the plain message does not get the variant by default.
     */
    public static final int alert_msg_ca_add_failed=2131755074;
    
    public static final int alert_msg_ca_add_failed_with_ppr1=2131755075;
    
    public static final int alert_title_ca_add_failed=2131755076;
    
    public static final int am=2131755077;
    
    /**
     * 应用名称
     */
    public static final int app_name=2131755078;
    
    /**
     * Sits one above app_name (2131755078) only because "app_n" sorts before "app_v". The int
     * holds a handle, not a version number; no arithmetic or comparison on it says anything about
     * a version.
     */
    public static final int app_version=2131755079;
    
    public static final int authentication_install=2131755080;
    
    public static final int authentication_ppr_description=2131755081;
    
    /**
     * 自动获取eSIM按钮文字
     */
    public static final int auto_get_esim=2131755082;
    
    /**
     * The generic cancel_button at 2131755083 is distinct from the many dialog_*_cancel fields
     * further down. A click handler comparing a view's text ID against this field will not match
     * any of those dialog-specific handles.
     */
    public static final int cancel_button=2131755083;
    
    public static final int channel_description=2131755084;
    
    public static final int channel_name=2131755085;
    
    /**
     * The thirty chinese_day_ number fields fill 2131755086 to 2131755115 in string order, not
     * numeric order: _1, then _10 to _19, then _2. Day n is therefore not chinese_day_1 plus n
     * minus 1.
     */
    public static final int chinese_day_1=2131755086;
    
    public static final int chinese_day_10=2131755087;
    
    public static final int chinese_day_11=2131755088;
    
    public static final int chinese_day_12=2131755089;
    
    public static final int chinese_day_13=2131755090;
    
    public static final int chinese_day_14=2131755091;
    
    public static final int chinese_day_15=2131755092;
    
    public static final int chinese_day_16=2131755093;
    
    public static final int chinese_day_17=2131755094;
    
    public static final int chinese_day_18=2131755095;
    
    public static final int chinese_day_19=2131755096;
    
    /**
     * Worked case of the string ordering: chinese_day_2 holds 2131755097, which is 11 above
     * chinese_day_1 (2131755086), because ten two-digit names starting with 1 sort in between. A
     * lookup table indexed by day number has to list the fields one by one.
     */
    public static final int chinese_day_2=2131755097;
    
    public static final int chinese_day_20=2131755098;
    
    public static final int chinese_day_21=2131755099;
    
    public static final int chinese_day_22=2131755100;
    
    public static final int chinese_day_23=2131755101;
    
    public static final int chinese_day_24=2131755102;
    
    public static final int chinese_day_25=2131755103;
    
    public static final int chinese_day_26=2131755104;
    
    public static final int chinese_day_27=2131755105;
    
    public static final int chinese_day_28=2131755106;
    
    public static final int chinese_day_29=2131755107;
    
    public static final int chinese_day_3=2131755108;
    
    /**
     * chinese_day_30 (2131755109) falls between _3 and _4, and the single-digit days _4 to _9
     * close the block at 2131755115. So the largest day number is neither the first nor the last
     * value of the run.
     */
    public static final int chinese_day_30=2131755109;
    
    public static final int chinese_day_4=2131755110;
    
    public static final int chinese_day_5=2131755111;
    
    public static final int chinese_day_6=2131755112;
    
    public static final int chinese_day_7=2131755113;
    
    public static final int chinese_day_8=2131755114;
    
    public static final int chinese_day_9=2131755115;
    
    /**
     * chinese_day_elementary takes 2131755116, one past chinese_day_9, because "e" sorts after
     * every digit. It is outside the numbered run, so code iterating days 1 to 30 over this block
     * by value would reach it if it stepped one too far.
     */
    public static final int chinese_day_elementary=2131755116;
    
    /**
     * The eleven chinese_digit_ fields run 2131755117 to 2131755127 in alphabetical order of the
     * English word: eight, five, four, nine, one, seven, six, ten, three, two, zero. Indexing this
     * block by digit value gives the wrong field for every digit.
     */
    public static final int chinese_digit_eight=2131755117;
    
    public static final int chinese_digit_five=2131755118;
    
    public static final int chinese_digit_four=2131755119;
    
    public static final int chinese_digit_nine=2131755120;
    
    public static final int chinese_digit_one=2131755121;
    
    public static final int chinese_digit_seven=2131755122;
    
    public static final int chinese_digit_six=2131755123;
    
    public static final int chinese_digit_ten=2131755124;
    
    public static final int chinese_digit_three=2131755125;
    
    public static final int chinese_digit_two=2131755126;
    
    /**
     * Worked case: chinese_digit_zero is last at 2131755127, ten above chinese_digit_eight at
     * 2131755117, even though zero is the smallest digit. Mapping digit 0 to the first value of
     * the block would return the eight field instead.
     */
    public static final int chinese_digit_zero=2131755127;
    
    /**
     * chinese_leap (2131755128) and the bare chinese_month (2131755129) precede the twelve named
     * months because "l" sorts before "m" and the shorter name precedes its extensions. They are
     * separate handles from any month name.
     */
    public static final int chinese_leap=2131755128;
    
    public static final int chinese_month=2131755129;
    
    /**
     * The twelve chinese_month_ names fill 2131755130 to 2131755141 alphabetically, from april to
     * september. January is 2131755134, the sixth value, so a month number cannot be added to the
     * first value to reach its field.
     */
    public static final int chinese_month_april=2131755130;
    
    public static final int chinese_month_august=2131755131;
    
    public static final int chinese_month_december=2131755132;
    
    public static final int chinese_month_february=2131755133;
    
    public static final int chinese_month_january=2131755134;
    
    public static final int chinese_month_july=2131755135;
    
    public static final int chinese_month_june=2131755136;
    
    public static final int chinese_month_march=2131755137;
    
    public static final int chinese_month_may=2131755138;
    
    public static final int chinese_month_november=2131755139;
    
    public static final int chinese_month_october=2131755140;
    
    public static final int chinese_month_september=2131755141;
    
    /**
     * The twelve chinese_symbol_animals_ fields take 2131755142 to 2131755153 by English spelling,
     * chicken first and tiger last. A cyclic year index cannot step through this block in order;
     * each position has to be mapped to a named field.
     */
    public static final int chinese_symbol_animals_chicken=2131755142;
    
    public static final int chinese_symbol_animals_cow=2131755143;
    
    public static final int chinese_symbol_animals_dog=2131755144;
    
    public static final int chinese_symbol_animals_dragon=2131755145;
    
    public static final int chinese_symbol_animals_horse=2131755146;
    
    public static final int chinese_symbol_animals_monkey=2131755147;
    
    public static final int chinese_symbol_animals_mouse=2131755148;
    
    public static final int chinese_symbol_animals_pig=2131755149;
    
    public static final int chinese_symbol_animals_rabbit=2131755150;
    
    public static final int chinese_symbol_animals_sheep=2131755151;
    
    public static final int chinese_symbol_animals_snake=2131755152;
    
    public static final int chinese_symbol_animals_tiger=2131755153;
    
    /**
     * Holds 2131755154 and is followed by close (2131755155) and close_button (2131755156): two
     * fields whose names suggest the same word but which are distinct handles, so a caller must
     * pick one explicitly.
     */
    public static final int clearable_edittext_clear_description=2131755154;
    
    public static final int close=2131755155;
    
    public static final int close_button=2131755156;
    
    /**
     * The values jump from 2131755156 to 2131755158 here, a step of two. This field lies outside
     * the eSIM names around it only by spelling; its position implies no link to the neighbouring
     * close or confirmation fields.
     */
    public static final int common_google_play_services_unknown_issue=2131755158;
    
    /**
     * 确认码输入框提示文字
     */
    public static final int confirmation_code_hint=2131755159;
    
    public static final int confirmation_code_title=2131755160;
    
    public static final int consent_title=2131755161;
    
    /**
     * 复制按钮文字
     */
    public static final int copy=2131755162;
    
    /**
     * The three date_picker_label_ fields take 2131755163 to 2131755165 in day, month, year order,
     * which is alphabetical, not the order a date is written in. date_picker_lunar and
     * date_time_picker_dialog_title follow at 2131755166 and 2131755167.
     */
    public static final int date_picker_label_day=2131755163;
    
    public static final int date_picker_label_month=2131755164;
    
    public static final int date_picker_label_year=2131755165;
    
    public static final int date_picker_lunar=2131755166;
    
    public static final int date_time_picker_dialog_title=2131755167;
    
    /**
     * Like every field here, this holds only an int handle (2131755168); the text it refers to is
     * not in this class. Reading the field gives a number, never the client id itself.
     */
    public static final int default_web_client_id=2131755168;
    
    /**
     * The zxing-related names are split across the class by spelling: this one at 2131755169, the
     * library_zxingandroidembedded_ block near 2131755449, and the zxing_ fields that close the
     * class. Grouping them by topic requires naming each field.
     */
    public static final int define_zxingandroidembedded=2131755169;
    
    /**
     * 删除eSIM按钮文字
     */
    public static final int delete_esim=2131755170;
    
    /**
     * 删除中加载文字
     */
    public static final int deleting=2131755171;
    
    /**
     * The dialog_ names fill a long run from 2131755173, after a jump from deleting at 2131755171.
     * Within it, each _cancel sits just before its _confirm because "ca" sorts before "co"; here
     * 2131755173 and 2131755174.
     */
    public static final int dialog_activation_code_cancel=2131755173;
    
    public static final int dialog_activation_code_confirm=2131755174;
    
    public static final int dialog_active_confirmation_code_cancel=2131755175;
    
    public static final int dialog_active_confirmation_code_confirm=2131755176;
    
    public static final int dialog_active_process_switch_profile_cancel=2131755177;
    
    public static final int dialog_active_process_switch_profile_confirm=2131755178;
    
    public static final int dialog_active_status_eid_confirm=2131755179;
    
    public static final int dialog_add_profile_manual_hint=2131755180;
    
    /**
     * The _ru suffix makes a separate handle (2131755181) one above the plain manual hint. Nothing
     * in this class picks between them by locale; a caller that wants the variant must pass this
     * field explicitly.
     */
    public static final int dialog_add_profile_manual_hint_ru=2131755181;
    
    public static final int dialog_btn_click_unusable_profile_confirm=2131755182;
    
    public static final int dialog_current_using_network=2131755183;
    
    public static final int dialog_delete_button_cancel=2131755184;
    
    public static final int dialog_delete_button_confirm=2131755185;
    
    /**
     * Delete-dialog text comes in several fields: connect_physical_sim (2131755186), content,
     * content_connect_psim, content_tips, then msg and the title fields further on. Each is its
     * own handle, so showing one variant never pulls in the others.
     */
    public static final int dialog_delete_connect_physical_sim=2131755186;
    
    public static final int dialog_delete_content=2131755187;
    
    public static final int dialog_delete_content_connect_psim=2131755188;
    
    public static final int dialog_delete_content_tips=2131755189;
    
    public static final int dialog_delete_esim_alert_close=2131755190;
    
    /**
     * The _china variants are one above their plain forms: network_content 2131755191 and
     * network_content_china 2131755192, and the same for wifi_content at 2131755194 and
     * 2131755195. Code choosing the regional text has to name the variant field.
     */
    public static final int dialog_delete_esim_alert_network_content=2131755191;
    
    public static final int dialog_delete_esim_alert_network_content_china=2131755192;
    
    public static final int dialog_delete_esim_alert_title=2131755193;
    
    public static final int dialog_delete_esim_alert_wifi_content=2131755194;
    
    public static final int dialog_delete_esim_alert_wifi_content_china=2131755195;
    
    public static final int dialog_delete_msg=2131755196;
    
    public static final int dialog_delete_profile_cancel=2131755197;
    
    public static final int dialog_delete_profile_confirm=2131755198;
    
    public static final int dialog_delete_title=2131755199;
    
    /**
     * The _v2 title (2131755200) sits directly after dialog_delete_title (2131755199). Both are
     * live handles; changing which one a caller passes changes the text shown, with no link
     * between them inside this class.
     */
    public static final int dialog_delete_title_v2=2131755200;
    
    public static final int dialog_disable_button_cancel=2131755201;
    
    public static final int dialog_disable_button_confirm=2131755202;
    
    public static final int dialog_disable_connect_physical_sim=2131755203;
    
    public static final int dialog_disable_content=2131755204;
    
    public static final int dialog_disable_content_connect_psim=2131755205;
    
    public static final int dialog_disable_msg=2131755206;
    
    public static final int dialog_disable_profile_cancel=2131755207;
    
    public static final int dialog_disable_profile_confirm=2131755208;
    
    public static final int dialog_disable_title=2131755209;
    
    public static final int dialog_disable_title_v2=2131755210;
    
    public static final int dialog_display_app_about_confirm=2131755211;
    
    public static final int dialog_display_smds_confirm=2131755212;
    
    public static final int dialog_dp_download_confirmation_code_cancel=2131755213;
    
    public static final int dialog_dp_download_confirmation_code_confirm=2131755214;
    
    /**
     * dialog_edit_smdp_addr_failed (2131755215) precedes _success (2131755216) only because "f"
     * sorts before "s". Their order carries no meaning about which outcome is normal, and callers
     * must not test for success by comparing values.
     */
    public static final int dialog_edit_smdp_addr_failed=2131755215;
    
    public static final int dialog_edit_smdp_addr_success=2131755216;
    
    /**
     * SM-DP+地址输入提示
     */
    public static final int dialog_edit_smdp_hint_text=2131755217;
    
    public static final int dialog_edit_smdp_msg=2131755218;
    
    public static final int dialog_edit_smdp_process_msg=2131755219;
    
    public static final int dialog_edit_smdp_title=2131755220;
    
    public static final int dialog_eid_summary=2131755221;
    
    public static final int dialog_eid_title=2131755222;
    
    public static final int dialog_enable_button_cancel=2131755223;
    
    public static final int dialog_enable_button_confirm=2131755224;
    
    public static final int dialog_enable_content=2131755225;
    
    /**
     * The enable-dialog fields with mep in their names take 2131755226 to 2131755230. The
     * button_disable_esim_value field comes before button_disable_value since "_e" sorts before
     * "_v", though the shorter name might look like the base form.
     */
    public static final int dialog_enable_content_mep_tips=2131755226;
    
    public static final int dialog_enable_content_mep_value=2131755227;
    
    public static final int dialog_enable_mep_button_cancel=2131755228;
    
    public static final int dialog_enable_mep_button_disable_esim_value=2131755229;
    
    public static final int dialog_enable_mep_button_disable_value=2131755230;
    
    public static final int dialog_enable_msg=2131755231;
    
    public static final int dialog_enable_profile_cancel=2131755232;
    
    public static final int dialog_enable_profile_confirm=2131755233;
    
    public static final int dialog_enable_title=2131755234;
    
    public static final int dialog_enable_title_v2=2131755235;
    
    public static final int dialog_esim_manage_enable_profile_cancel=2131755236;
    
    public static final int dialog_esim_manage_enable_profile_confirm=2131755237;
    
    public static final int dialog_esim_manager_disable_profile_cancel=2131755238;
    
    public static final int dialog_esim_manager_disable_profile_confirm=2131755239;
    
    public static final int dialog_lpa_version=2131755240;
    
    public static final int dialog_manual_hint=2131755241;
    
    public static final int dialog_manual_input_eid_confirm=2131755242;
    
    /**
     * The four dialog_msg_ca_permission_ fields run 2131755243 to 2131755246. The last name keeps
     * its spelling "swtich" as it stands; code must use that exact identifier or it fails to
     * compile.
     */
    public static final int dialog_msg_ca_permission_add=2131755243;
    
    public static final int dialog_msg_ca_permission_add_ppr1_limit=2131755244;
    
    public static final int dialog_msg_ca_permission_enable=2131755245;
    
    public static final int dialog_msg_ca_permission_swtich=2131755246;
    
    public static final int dialog_msg_click_unusable_profile=2131755247;
    
    /**
     * 无网络时删除eSIM提示文字
     */
    public static final int dialog_msg_delete_profile_without_internet=2131755248;
    
    /**
     * 无Wi-Fi时删除eSIM提示文字
     */
    public static final int dialog_msg_delete_profile_without_wifi=2131755249;
    
    /**
     * 无网络时重置eSIM提示文字
     */
    public static final int dialog_msg_reset_esim_without_internet=2131755250;
    
    /**
     * 无Wi-Fi时重置eSIM提示文字
     */
    public static final int dialog_msg_reset_esim_without_wifi=2131755251;
    
    public static final int dialog_ppr_user_consent_cancel=2131755252;
    
    public static final int dialog_ppr_user_consent_confirm=2131755253;
    
    public static final int dialog_pre_delete_esim_check_network=2131755254;
    
    public static final int dialog_pre_reset_esim_check_network=2131755255;
    
    public static final int dialog_profile_policy_rule_msg1=2131755256;
    
    /**
     * 删除中加载提示文字
     */
    public static final int dialog_progress_deleting_esim=2131755257;
    
    /**
     * The progress fields order disabling before enabling and, within each, esim before sim,
     * because "e" sorts before "s": disabling_esim 2131755258, disabling_sim 2131755259,
     * enabling_esim 2131755260, enabling_sim 2131755261.
     */
    public static final int dialog_progress_disabling_esim=2131755258;
    
    public static final int dialog_progress_disabling_sim=2131755259;
    
    public static final int dialog_progress_enabling_esim=2131755260;
    
    public static final int dialog_progress_enabling_sim=2131755261;
    
    public static final int dialog_qr_format_error_confirm=2131755262;
    
    /**
     * The dialog_reset_ fields mirror the delete ones by name (connect_physical_sim, content,
     * content_tips, esim_alert_*), but their values are unrelated to the delete values. A
     * delete-to-reset mapping must pair fields by name; no fixed offset holds.
     */
    public static final int dialog_reset_button_cancel=2131755263;
    
    public static final int dialog_reset_button_confirm=2131755264;
    
    public static final int dialog_reset_connect_physical_sim=2131755265;
    
    public static final int dialog_reset_content=2131755266;
    
    public static final int dialog_reset_content_connect_psim=2131755267;
    
    public static final int dialog_reset_content_tips=2131755268;
    
    public static final int dialog_reset_esim_alert_close=2131755269;
    
    public static final int dialog_reset_esim_alert_network_content=2131755270;
    
    public static final int dialog_reset_esim_alert_network_content_china=2131755271;
    
    public static final int dialog_reset_esim_alert_title=2131755272;
    
    public static final int dialog_reset_esim_alert_wifi_content=2131755273;
    
    public static final int dialog_reset_esim_alert_wifi_content_china=2131755274;
    
    public static final int dialog_reset_esim_cancel=2131755275;
    
    public static final int dialog_reset_esim_confirm=2131755276;
    
    public static final int dialog_reset_esim_message=2131755277;
    
    public static final int dialog_reset_title=2131755278;
    
    public static final int dialog_retry_confirmation_code_cancel=2131755279;
    
    public static final int dialog_retry_confirmation_code_confirm=2131755280;
    
    public static final int dialog_set_nickname_cancel=2131755281;
    
    public static final int dialog_set_nickname_confirm=2131755282;
    
    public static final int dialog_settings_get_eid_confirm=2131755283;
    
    public static final int dialog_settings_set_smdp_cancel=2131755284;
    
    public static final int dialog_settings_set_smdp_confirm=2131755285;
    
    /**
     * The identifier keeps the spelling "adress" as it stands. Since fields are found by exact
     * name at compile time, the correct spelling would be a different, undeclared identifier.
     */
    public static final int dialog_sm_ds_adress=2131755286;
    
    public static final int dialog_summary_exist_ppr1=2131755287;
    
    public static final int dialog_switch_network_msg=2131755288;
    
    public static final int dialog_title_ca_permission=2131755289;
    
    public static final int dialog_title_click_unusable_profile=2131755290;
    
    public static final int dialog_title_profile_policy_rule=2131755291;
    
    /**
     * 禁用eSIM按钮文字
     */
    public static final int disable_esim=2131755292;
    
    /**
     * disabled holds 2131755293, and enabled sits far away at 2131755318, so a state flag cannot
     * pick between them by adding to one value. The nearby disable_esim and disabling fields are
     * separate handles again.
     */
    public static final int disabled=2131755293;
    
    /**
     * 禁用中加载文字
     */
    public static final int disabling=2131755294;
    
    public static final int download_progressing=2131755295;
    
    public static final int early_morning=2131755296;
    
    /**
     * The twelve earthly_branches_ fields fill 2131755297 to 2131755308 in alphabetical order of
     * their romanized names, chen first and zi last. That is not the cyclic order, so a cycle
     * index needs an explicit table of fields.
     */
    public static final int earthly_branches_chen=2131755297;
    
    public static final int earthly_branches_chou=2131755298;
    
    public static final int earthly_branches_hai=2131755299;
    
    public static final int earthly_branches_mao=2131755300;
    
    public static final int earthly_branches_shen=2131755301;
    
    public static final int earthly_branches_si=2131755302;
    
    public static final int earthly_branches_wei=2131755303;
    
    public static final int earthly_branches_wu=2131755304;
    
    public static final int earthly_branches_xu=2131755305;
    
    public static final int earthly_branches_yin=2131755306;
    
    public static final int earthly_branches_you=2131755307;
    
    public static final int earthly_branches_zi=2131755308;
    
    /**
     * The edit_ and empty fields take 2131755309 to 2131755315 in a row. empty, empty_title and
     * empty_title_summary are three handles that extend one another's names, so each must be named
     * explicitly.
     */
    public static final int edit_code_title=2131755309;
    
    public static final int edit_hint_code=2131755310;
    
    public static final int edit_hint_nickname=2131755311;
    
    public static final int edit_nick_name=2131755312;
    
    public static final int empty=2131755313;
    
    public static final int empty_title=2131755314;
    
    public static final int empty_title_summary=2131755315;
    
    /**
     * 提示激活成功后启用eSIM
     */
    public static final int enable_after_activation=2131755316;
    
    /**
     * enable_esim, enabled and enabling hold 2131755317, 2131755318 and 2131755319, consecutive
     * only because their spellings share a prefix. Code that swaps these labels by state still has
     * to name each field.
     */
    public static final int enable_esim=2131755317;
    
    public static final int enabled=2131755318;
    
    public static final int enabling=2131755319;
    
    /**
     * The era fields place ad (2131755320) before bc (2131755321) by spelling, not by time. A date
     * formatter choosing between them must test the era itself rather than compare these values.
     */
    public static final int eras_ad=2131755320;
    
    public static final int eras_bc=2131755321;
    
    /**
     * 联系服务商获取协助
     */
    public static final int error_contact_operator_advice=2131755322;
    
    /**
     * Two fields with close wording, error_delete_enabled_profile (2131755323) and
     * error_delete_profile_still_enabled (2131755324), are distinct handles. An error mapper
     * returning one will not match a test for the other.
     */
    public static final int error_delete_enabled_profile=2131755323;
    
    /**
     * 删除仍处于启用状态的profile
     */
    public static final int error_delete_profile_still_enabled=2131755324;
    
    /**
     * eUICC访问被拒绝
     */
    public static final int error_euicc_access_denied=2131755325;
    
    /**
     * eUICC访问超时
     */
    public static final int error_euicc_access_timeout=2131755326;
    
    /**
     * eUICC访问不可用
     */
    public static final int error_euicc_access_unavailable=2131755327;
    
    /**
     * eUICC连接失败
     */
    public static final int error_euicc_conn_failure=2131755328;
    
    /**
     * eUICC连接超时
     */
    public static final int error_euicc_conn_timeout=2131755329;
    
    /**
     * eUICC操作失败
     */
    public static final int error_euicc_generic=2131755330;
    
    /**
     * 获取SM-DP+/SM-DS地址失败
     */
    public static final int error_euicc_get_smdp_smds_address_fail=2131755331;
    
    /**
     * eUICC存储空间不足
     */
    public static final int error_euicc_insufficient_memory=2131755332;
    
    /**
     * eUICC返回数据无效
     */
    public static final int error_euicc_invalid_rapdu=2131755333;
    
    /**
     * eUICC ISD-R不可用
     */
    public static final int error_euicc_isdr_unavailable=2131755334;
    
    /**
     * eUICC通道打开失败
     */
    public static final int error_euicc_open_channel_failure=2131755335;
    
    /**
     * eUICC操作成功完成
     */
    public static final int error_euicc_successful_execution=2131755336;
    
    /**
     * eUICC返回数据不符合预期
     */
    public static final int error_euicc_unexpected_data=2131755337;
    
    /**
     * Sits at 2131755338, just above error_euicc_unexpected_data. It shares the error_euicc_
     * prefix, so any code that groups errors by prefix over this block would include it along with
     * the other eUICC fields.
     */
    public static final int error_euicc_without_smdp_smds_address_config=2131755338;
    
    /**
     * 字符格式错误
     */
    public static final int error_format_of_character=2131755339;
    
    /**
     * 通用错误
     */
    public static final int error_generic=2131755340;
    
    /**
     * 未找到匹配的CI公钥标识符
     */
    public static final int error_no_matching_ci_pk_id=2131755341;
    
    /**
     * 未找到匹配的SM-DP+ OID
     */
    public static final int error_no_matching_smdp_oid=2131755342;
    
    /**
     * 存储空间不足时的处理建议
     */
    public static final int error_no_sufficient_space_advice=2131755343;
    
    /**
     * 超过最大字符数
     */
    public static final int error_over_max_number_of_character=2131755344;
    
    /**
     * The values jump from 2131755344 to 2131755348 here, a step of four. Any range check meant to
     * cover the error_ fields by value would have to account for the jump, which is why naming
     * fields is the only dependable test.
     */
    public static final int error_page_enable_fail_summary=2131755348;
    
    public static final int error_page_enable_fail_title=2131755349;
    
    public static final int error_page_enable_success_title=2131755350;
    
    public static final int error_page_title=2131755351;
    
    /**
     * 已安装PPR1的Profile
     */
    public static final int error_ppr1_profile_installed=2131755352;
    
    /**
     * PPR不被允许
     */
    public static final int error_ppr_not_allowed=2131755353;
    
    /**
     * Profile不被PPR允许
     */
    public static final int error_ppr_profile_not_allowed=2131755354;
    
    /**
     * PPR未定义错误
     */
    public static final int error_ppr_undefined=2131755355;
    
    /**
     * 重启设备后重试
     */
    public static final int error_reboot_device_advice=2131755356;
    
    /**
     * Names with digits sort character by character: error_server_811_38 (2131755357) before
     * 826_38 (2131755358) because '1' is below '2', and 826_38 before 82_12 (2131755359) because
     * '6' (54) is below '_' (95).
     */
    public static final int error_server_811_38=2131755357;
    
    public static final int error_server_826_38=2131755358;
    
    public static final int error_server_82_12=2131755359;
    
    /**
     * The error_server_ block continues from 2131755360 to 2131755370, all in name order. Advice
     * fields such as this one sit among the error fields by spelling, so code pairing an error
     * with its advice has to name both.
     */
    public static final int error_server_activation_code_advice=2131755360;
    
    /**
     * 服务器通信失败
     */
    public static final int error_server_comm_failure=2131755361;
    
    /**
     * 服务器操作执行失败
     */
    public static final int error_server_execution_fail=2131755362;
    
    /**
     * 服务器操作执行未成功
     */
    public static final int error_server_execution_not_successful=2131755363;
    
    /**
     * 服务器操作失败
     */
    public static final int error_server_generic=2131755364;
    
    /**
     * 服务器HTTP错误
     */
    public static final int error_server_http=2131755365;
    
    /**
     * 服务器基础URL无效
     */
    public static final int error_server_invalid_base_url=2131755366;
    
    /**
     * 服务器返回无效响应
     */
    public static final int error_server_invalid_response=2131755367;
    
    /**
     * 无事件条目
     */
    public static final int error_server_no_event_entries=2131755368;
    
    /**
     * 其他ES9错误码
     */
    public static final int error_server_other_es9_codes=2131755369;
    
    /**
     * SM-DS服务器错误
     */
    public static final int error_server_smds=2131755370;
    
    /**
     * 操作超时
     */
    public static final int error_timeout=2131755371;
    
    /**
     * 请重试
     */
    public static final int error_try_again_advice=2131755372;
    
    /**
     * eSIM管理文字
     */
    public static final int esim_management=2131755373;
    
    /**
     * Holds 2131755374, between the esim_management and expand_button_title fields, again only by
     * spelling. See the time-of-day spread earlier: no arithmetic links this to morning or night.
     */
    public static final int evening=2131755374;
    
    /**
     * 展开按钮标题
     */
    public static final int expand_button_title=2131755375;
    
    /**
     * The fmt_ names fill 2131755376 to 2131755427 with no jump, starting with fmt_chinese_date
     * because "c" sorts before "d". Date, time and weekday formats interleave by spelling, not by
     * how often they are used.
     */
    public static final int fmt_chinese_date=2131755376;
    
    public static final int fmt_date=2131755377;
    
    public static final int fmt_date_day=2131755378;
    
    public static final int fmt_date_long_month=2131755379;
    
    public static final int fmt_date_long_month_day=2131755380;
    
    public static final int fmt_date_long_year_month=2131755381;
    
    public static final int fmt_date_long_year_month_day=2131755382;
    
    public static final int fmt_date_numeric_day=2131755383;
    
    public static final int fmt_date_numeric_month=2131755384;
    
    public static final int fmt_date_numeric_month_day=2131755385;
    
    public static final int fmt_date_numeric_year=2131755386;
    
    public static final int fmt_date_numeric_year_month=2131755387;
    
    public static final int fmt_date_numeric_year_month_day=2131755388;
    
    public static final int fmt_date_short_month=2131755389;
    
    public static final int fmt_date_short_month_day=2131755390;
    
    public static final int fmt_date_short_year_month=2131755391;
    
    public static final int fmt_date_short_year_month_day=2131755392;
    
    /**
     * fmt_date_time (2131755393), fmt_date_time_timezone and fmt_date_timezone follow one another
     * because "_time" sorts before "_timezone". Picking a format by whether a timezone is wanted
     * needs a choice between named fields.
     */
    public static final int fmt_date_time=2131755393;
    
    public static final int fmt_date_time_timezone=2131755394;
    
    public static final int fmt_date_timezone=2131755395;
    
    public static final int fmt_date_year=2131755396;
    
    public static final int fmt_time=2131755397;
    
    public static final int fmt_time_12hour=2131755398;
    
    public static final int fmt_time_12hour_minute=2131755399;
    
    /**
     * Each 12-hour form has a _pm twin just above it, such as fmt_time_12hour_minute at 2131755399
     * and fmt_time_12hour_minute_pm at 2131755400. The plain and _pm forms are separate handles,
     * so a caller must choose one.
     */
    public static final int fmt_time_12hour_minute_pm=2131755400;
    
    public static final int fmt_time_12hour_minute_second=2131755401;
    
    public static final int fmt_time_12hour_minute_second_millis=2131755402;
    
    public static final int fmt_time_12hour_minute_second_millis_pm=2131755403;
    
    public static final int fmt_time_12hour_minute_second_pm=2131755404;
    
    public static final int fmt_time_12hour_pm=2131755405;
    
    /**
     * The 24-hour forms run 2131755406 to 2131755409 with no _pm twins, unlike the 12-hour block
     * above. Code switching between the two clocks cannot map fields by a fixed offset, since the
     * blocks differ in size.
     */
    public static final int fmt_time_24hour=2131755406;
    
    public static final int fmt_time_24hour_minute=2131755407;
    
    public static final int fmt_time_24hour_minute_second=2131755408;
    
    public static final int fmt_time_24hour_minute_second_millis=2131755409;
    
    public static final int fmt_time_millis=2131755410;
    
    public static final int fmt_time_minute=2131755411;
    
    public static final int fmt_time_minute_second=2131755412;
    
    public static final int fmt_time_minute_second_millis=2131755413;
    
    public static final int fmt_time_second=2131755414;
    
    public static final int fmt_time_second_millis=2131755415;
    
    public static final int fmt_time_timezone=2131755416;
    
    public static final int fmt_timezone=2131755417;
    
    public static final int fmt_weekday=2131755418;
    
    public static final int fmt_weekday_date=2131755419;
    
    public static final int fmt_weekday_date_time=2131755420;
    
    public static final int fmt_weekday_date_time_timezone=2131755421;
    
    public static final int fmt_weekday_date_timezone=2131755422;
    
    public static final int fmt_weekday_long=2131755423;
    
    public static final int fmt_weekday_short=2131755424;
    
    public static final int fmt_weekday_time=2131755425;
    
    public static final int fmt_weekday_time_timezone=2131755426;
    
    public static final int fmt_weekday_timezone=2131755427;
    
    /**
     * Each weekday has full, _short and _shortest fields on consecutive values, here 2131755428 to
     * 2131755430. The seven weekday triples are scattered by name: friday here, monday at
     * 2131755538, wednesday at 2131755770.
     */
    public static final int friday=2131755428;
    
    public static final int friday_short=2131755429;
    
    public static final int friday_shortest=2131755430;
    
    /**
     * gcm_defaultSenderId and the four google_ fields that follow hold only int handles,
     * 2131755431 to 2131755435. The camelCase part of the first name sorts by code point like the
     * rest, so it stays ahead of the google_ names.
     */
    public static final int gcm_defaultSenderId=2131755431;
    
    public static final int google_api_key=2131755432;
    
    public static final int google_app_id=2131755433;
    
    public static final int google_crash_reporting_api_key=2131755434;
    
    public static final int google_storage_bucket=2131755435;
    
    /**
     * The ten heavenly_stems_ fields fill 2131755436 to 2131755445 alphabetically, bing first and
     * yi last. As with the branches, the cyclic order differs, so code needs an explicit table
     * mapping positions to fields.
     */
    public static final int heavenly_stems_bing=2131755436;
    
    public static final int heavenly_stems_ding=2131755437;
    
    public static final int heavenly_stems_geng=2131755438;
    
    public static final int heavenly_stems_gui=2131755439;
    
    public static final int heavenly_stems_ji=2131755440;
    
    public static final int heavenly_stems_jia=2131755441;
    
    public static final int heavenly_stems_ren=2131755442;
    
    public static final int heavenly_stems_wu=2131755443;
    
    public static final int heavenly_stems_xin=2131755444;
    
    public static final int heavenly_stems_yi=2131755445;
    
    /**
     * HTTP 4xx错误提示
     */
    public static final int http_error_4xx=2131755446;
    
    /**
     * HTTP 5xx错误提示
     */
    public static final int http_error_5xx=2131755447;
    
    /**
     * ICCID文字标识
     */
    public static final int iccid=2131755448;
    
    /**
     * The nine library_zxingandroidembedded_ fields take 2131755449 to 2131755457. author precedes
     * authorWebsite because a name sorts before any longer name that extends it.
     */
    public static final int library_zxingandroidembedded_author=2131755449;
    
    public static final int library_zxingandroidembedded_authorWebsite=2131755450;
    
    public static final int library_zxingandroidembedded_isOpenSource=2131755451;
    
    public static final int library_zxingandroidembedded_libraryDescription=2131755452;
    
    public static final int library_zxingandroidembedded_libraryName=2131755453;
    
    public static final int library_zxingandroidembedded_libraryVersion=2131755454;
    
    public static final int library_zxingandroidembedded_libraryWebsite=2131755455;
    
    public static final int library_zxingandroidembedded_licenseId=2131755456;
    
    public static final int library_zxingandroidembedded_repositoryLink=2131755457;
    
    /**
     * Three loading fields sit in a row: loading 2131755458, loading_text 2131755459,
     * loading_title 2131755460. Each is its own handle, and a view set with one will not match a
     * comparison against another.
     */
    public static final int loading=2131755458;
    
    /**
     * 通用加载提示文字
     */
    public static final int loading_text=2131755459;
    
    /**
     * 加载中文字
     */
    public static final int loading_title=2131755460;
    
    /**
     * The values jump from 2131755460 to 2131755465, a step of five. The lpa_api_ fields continue
     * from here to 2131755471, with failure at 2131755468 and success at 2131755471.
     */
    public static final int lpa_api_channel_description=2131755465;
    
    public static final int lpa_api_channel_name=2131755466;
    
    /**
     * 正在执行中文字
     */
    public static final int lpa_api_execution_title=2131755467;
    
    public static final int lpa_api_failure=2131755468;
    
    public static final int lpa_api_notification_content=2131755469;
    
    public static final int lpa_api_notification_title=2131755470;
    
    public static final int lpa_api_success=2131755471;
    
    /**
     * 手动激活文字
     */
    public static final int manual=2131755472;
    
    public static final int midnight=2131755473;
    
    /**
     * The miuix_ names run without a jump from 2131755474 to 2131755537. They follow the same
     * code-point order, so miuix_access_state_desc precedes miuix_accessibility_title because '_'
     * (95) is below 'i' (105).
     */
    public static final int miuix_access_state_desc=2131755474;
    
    public static final int miuix_accessibility_title=2131755475;
    
    public static final int miuix_alphabet_indexer_name=2131755476;
    
    public static final int miuix_appcompat_accessibility_collapse_state=2131755477;
    
    public static final int miuix_appcompat_accessibility_expand_state=2131755478;
    
    public static final int miuix_appcompat_accessibility_finish_edit_action_mode=2131755479;
    
    public static final int miuix_appcompat_accessibility_new_message=2131755480;
    
    public static final int miuix_appcompat_accessibility_start_edit_action_mode=2131755481;
    
    public static final int miuix_appcompat_action_mode_deselect_all=2131755482;
    
    public static final int miuix_appcompat_action_mode_select_all=2131755483;
    
    public static final int miuix_appcompat_action_mode_title_empty=2131755484;
    
    public static final int miuix_appcompat_actionbar_immersion_button_more_description=2131755485;
    
    public static final int miuix_appcompat_cancel_description=2131755486;
    
    public static final int miuix_appcompat_confirm_description=2131755487;
    
    public static final int miuix_appcompat_delete_description=2131755488;
    
    public static final int miuix_appcompat_deselect_all=2131755489;
    
    public static final int miuix_appcompat_deselect_all_description=2131755490;
    
    public static final int miuix_appcompat_edit=2131755491;
    
    public static final int miuix_appcompat_search_action_mode_cancel=2131755492;
    
    public static final int miuix_appcompat_search_input_description=2131755493;
    
    public static final int miuix_appcompat_select_all=2131755494;
    
    public static final int miuix_appcompat_select_all_description=2131755495;
    
    public static final int miuix_appcompat_select_item=2131755496;
    
    public static final int miuix_appcompat_show_dialog_description=2131755497;
    
    /**
     * The eleven font-family fields take 2131755498 to 2131755508 by weight name in alphabetical
     * order, bold first and thin last. That order does not match increasing weight, so weight
     * lookups must name each field.
     */
    public static final int miuix_font_style_misans_bold_font_family=2131755498;
    
    public static final int miuix_font_style_misans_demibold_font_family=2131755499;
    
    public static final int miuix_font_style_misans_extralight_font_family=2131755500;
    
    public static final int miuix_font_style_misans_font_family=2131755501;
    
    public static final int miuix_font_style_misans_heavy_font_family=2131755502;
    
    public static final int miuix_font_style_misans_light_font_family=2131755503;
    
    public static final int miuix_font_style_misans_medium_font_family=2131755504;
    
    public static final int miuix_font_style_misans_normal_font_family=2131755505;
    
    public static final int miuix_font_style_misans_regular_font_family=2131755506;
    
    public static final int miuix_font_style_misans_semibold_font_family=2131755507;
    
    public static final int miuix_font_style_misans_thin_font_family=2131755508;
    
    /**
     * The miuix_font_weight_ fields take 2131755509 to 2131755523. body1 and body2 precede button,
     * and title1 to title4 close the run, with subtitle2 and subtitle3 just before title1.
     */
    public static final int miuix_font_weight_body1=2131755509;
    
    public static final int miuix_font_weight_body2=2131755510;
    
    public static final int miuix_font_weight_button=2131755511;
    
    public static final int miuix_font_weight_footnote1=2131755512;
    
    public static final int miuix_font_weight_footnote2=2131755513;
    
    public static final int miuix_font_weight_footnote3=2131755514;
    
    public static final int miuix_font_weight_headline1=2131755515;
    
    public static final int miuix_font_weight_headline2=2131755516;
    
    public static final int miuix_font_weight_subtitle=2131755517;
    
    public static final int miuix_font_weight_subtitle2=2131755518;
    
    public static final int miuix_font_weight_subtitle3=2131755519;
    
    public static final int miuix_font_weight_title1=2131755520;
    
    public static final int miuix_font_weight_title2=2131755521;
    
    public static final int miuix_font_weight_title3=2131755522;
    
    public static final int miuix_font_weight_title4=2131755523;
    
    public static final int miuix_indexer_collect=2131755524;
    
    public static final int miuix_pairing_dialog_closable_icon_description=2131755525;
    
    public static final int miuix_progressbar_loading=2131755526;
    
    /**
     * The eight miuix_sbl_tracking_progress_labe_ fields keep "labe" as it stands and run
     * 2131755527 to 2131755534. Their order follows spelling, not the sequence of refresh states.
     */
    public static final int miuix_sbl_tracking_progress_labe_pull_to_refresh=2131755527;
    
    public static final int miuix_sbl_tracking_progress_labe_refreshed=2131755528;
    
    public static final int miuix_sbl_tracking_progress_labe_refreshing=2131755529;
    
    public static final int miuix_sbl_tracking_progress_labe_release_to_refresh=2131755530;
    
    public static final int miuix_sbl_tracking_progress_labe_up_nodata=2131755531;
    
    public static final int miuix_sbl_tracking_progress_labe_up_none=2131755532;
    
    public static final int miuix_sbl_tracking_progress_labe_up_refresh=2131755533;
    
    public static final int miuix_sbl_tracking_progress_labe_up_refresh_fail=2131755534;
    
    public static final int miuix_show_password=2131755535;
    
    public static final int miuix_stretchablewidget_collapsed=2131755536;
    
    public static final int miuix_stretchablewidget_expanded=2131755537;
    
    public static final int monday=2131755538;
    
    public static final int monday_short=2131755539;
    
    public static final int monday_shortest=2131755540;
    
    /**
     * The month_ block spans 2131755541 to 2131755576, 36 values as full, _short and _shortest
     * triples per month. Months are alphabetical, so january's triple starts at 2131755553, the
     * fifth triple, not the first.
     */
    public static final int month_april=2131755541;
    
    public static final int month_april_short=2131755542;
    
    public static final int month_april_shortest=2131755543;
    
    public static final int month_august=2131755544;
    
    public static final int month_august_short=2131755545;
    
    public static final int month_august_shortest=2131755546;
    
    public static final int month_december=2131755547;
    
    public static final int month_december_short=2131755548;
    
    public static final int month_december_shortest=2131755549;
    
    public static final int month_february=2131755550;
    
    public static final int month_february_short=2131755551;
    
    public static final int month_february_shortest=2131755552;
    
    public static final int month_january=2131755553;
    
    public static final int month_january_short=2131755554;
    
    public static final int month_january_shortest=2131755555;
    
    public static final int month_july=2131755556;
    
    public static final int month_july_short=2131755557;
    
    public static final int month_july_shortest=2131755558;
    
    public static final int month_june=2131755559;
    
    public static final int month_june_short=2131755560;
    
    public static final int month_june_shortest=2131755561;
    
    public static final int month_march=2131755562;
    
    public static final int month_march_short=2131755563;
    
    public static final int month_march_shortest=2131755564;
    
    public static final int month_may=2131755565;
    
    public static final int month_may_short=2131755566;
    
    public static final int month_may_shortest=2131755567;
    
    public static final int month_november=2131755568;
    
    public static final int month_november_short=2131755569;
    
    public static final int month_november_shortest=2131755570;
    
    public static final int month_october=2131755571;
    
    public static final int month_october_short=2131755572;
    
    public static final int month_october_shortest=2131755573;
    
    public static final int month_september=2131755574;
    
    public static final int month_september_short=2131755575;
    
    public static final int month_september_shortest=2131755576;
    
    public static final int more=2131755577;
    
    public static final int morning=2131755578;
    
    /**
     * network_error holds 2131755579 and subtitle_network_error holds 2131755687. These are
     * unrelated handles despite the shared words, so showing one does not show the other.
     */
    public static final int network_error=2131755579;
    
    public static final int nick_name=2131755580;
    
    public static final int night=2131755581;
    
    public static final int no_sm_ds_msg=2131755582;
    
    public static final int noon=2131755583;
    
    /**
     * The values jump from noon at 2131755583 to 2131755585 here, and again from not_switch_euicc
     * at 2131755586 to perm_desc_lpa_api at 2131755588. Neighbouring fields are not always one
     * apart.
     */
    public static final int not_set=2131755585;
    
    /**
     * 不切换eUICC
     */
    public static final int not_switch_euicc=2131755586;
    
    public static final int perm_desc_lpa_api=2131755588;
    
    public static final int perm_label_lpa_api=2131755589;
    
    public static final int pm=2131755590;
    
    public static final int postpone=2131755591;
    
    /**
     * ppr1_summary (2131755592) and ppr2_summary (2131755593) are consecutive because their names
     * differ only in that digit. Other ppr1/ppr2 pairs appear under the profile_list_ and
     * profile_manage_ prefixes with their own values.
     */
    public static final int ppr1_summary=2131755592;
    
    public static final int ppr2_summary=2131755593;
    
    public static final int ppr_status_parentheses=2131755594;
    
    /**
     * 设置页面EID提示文字
     */
    public static final int pref_display_eid_message=2131755595;
    
    /**
     * 复制成功提示
     */
    public static final int preference_copied=2131755596;
    
    /**
     * Profile列表页添加eSIM文字
     */
    public static final int profile_list_add_esim=2131755597;
    
    /**
     * 扫描二维码按钮文字
     */
    public static final int profile_list_add_esim_scan=2131755598;
    
    /**
     * 发现eSIM按钮文字
     */
    public static final int profile_list_discovery_esim=2131755599;
    
    /**
     * 空列表提示文字
     */
    public static final int profile_list_empty_summary=2131755600;
    
    /**
     * The profile_list_ fields run 2131755597 to 2131755611. sim_disabled comes before
     * sim_enabled, then the ppr1 and ppr2 summaries, then sim_title and sim_unusable, all by
     * spelling.
     */
    public static final int profile_list_empty_title=2131755601;
    
    public static final int profile_list_esim_title=2131755602;
    
    public static final int profile_list_esim_transfer=2131755603;
    
    public static final int profile_list_sim_disabled=2131755604;
    
    public static final int profile_list_sim_enabled=2131755605;
    
    public static final int profile_list_sim_ppr1_summary=2131755606;
    
    public static final int profile_list_sim_ppr2_summary=2131755607;
    
    public static final int profile_list_sim_title=2131755608;
    
    public static final int profile_list_sim_unusable=2131755609;
    
    public static final int profile_list_title=2131755610;
    
    public static final int profile_list_toast_use_mobile_data_warning=2131755611;
    
    /**
     * Profile管理页面文字
     */
    public static final int profile_manage=2131755612;
    
    /**
     * 切换为eSIM按钮文字
     */
    public static final int profile_manage_convert_to_esim=2131755613;
    
    /**
     * 删除eSIM按钮文字
     */
    public static final int profile_manage_delete_esim=2131755614;
    
    /**
     * Profile ICCID显示标签
     */
    public static final int profile_manage_iccid=2131755615;
    
    /**
     * profile_manage_provider (2131755616) and the bare provider field (2131755630) are separate
     * handles. Code that tests a label's ID against one will not match the other.
     */
    public static final int profile_manage_provider=2131755616;
    
    /**
     * 设置昵称按钮文字
     */
    public static final int profile_manage_set_nickname=2131755617;
    
    public static final int profile_manage_sim_enabled=2131755618;
    
    public static final int profile_manage_sim_ppr1_summary=2131755619;
    
    public static final int profile_manage_sim_ppr2_summary=2131755620;
    
    public static final int profile_manage_sim_unusable=2131755621;
    
    /**
     * Profile状态显示标签
     */
    public static final int profile_manage_status=2131755622;
    
    public static final int profile_manage_switch_title=2131755623;
    
    /**
     * Profile管理页标题
     */
    public static final int profile_manage_title_value=2131755624;
    
    /**
     * profile_policy_rule_1 and _2 hold 2131755625 and 2131755626, while
     * dialog_profile_policy_rule_msg1 is far earlier at 2131755256. Each rule text must be named;
     * there is no base value to add to.
     */
    public static final int profile_policy_rule_1=2131755625;
    
    public static final int profile_policy_rule_2=2131755626;
    
    /**
     * 加载进度文字
     */
    public static final int progress_secondary_message=2131755627;
    
    public static final int progress_text=2131755628;
    
    /**
     * 项目ID值
     */
    public static final int project_id=2131755629;
    
    public static final int provider=2131755630;
    
    public static final int qr_torch_state_off_talkback=2131755631;
    
    public static final int qr_torch_state_on_talkback=2131755632;
    
    /**
     * The quickstart_setup_ fields take 2131755633 to 2131755636 in the order activate_esim, back,
     * skip, title. Because that is alphabetical, it does not reflect the order these labels might
     * appear on screen.
     */
    public static final int quickstart_setup_activate_esim=2131755633;
    
    /**
     * 快速启动设置页面返回按钮文字
     */
    public static final int quickstart_setup_back=2131755634;
    
    public static final int quickstart_setup_skip=2131755635;
    
    public static final int quickstart_setup_title=2131755636;
    
    public static final int request_user_consent=2131755637;
    
    /**
     * 重置成功但无删除提示
     */
    public static final int reset_success_no_deletion=2131755638;
    
    /**
     * 重置eSIM中文字
     */
    public static final int reseting_esim=2131755639;
    
    /**
     * The three retrieving_ fields hold 2131755640 to 2131755642: cfg_address_failed, sm_ds_add
     * and smdp_address_failed. "sm_" sorts before "smd" because '_' (95) is below 'd' (100).
     */
    public static final int retrieving_cfg_address_failed=2131755640;
    
    public static final int retrieving_sm_ds_add=2131755641;
    
    public static final int retrieving_smdp_address_failed=2131755642;
    
    /**
     * 重试选项
     */
    public static final int retry=2131755643;
    
    public static final int saturday=2131755644;
    
    public static final int saturday_short=2131755645;
    
    public static final int saturday_shortest=2131755646;
    
    /**
     * 扫码提示信息
     */
    public static final int scan_qr_note_message=2131755647;
    
    public static final int search_menu_title=2131755648;
    
    public static final int send=2131755649;
    
    /**
     * 关于LPA选项
     */
    public static final int settings_about_lpa=2131755650;
    
    /**
     * The settings_ fields run 2131755650 to 2131755659. The serevice_support names keep that
     * spelling as they stand, and subtitle precedes title because "s" sorts before "t".
     */
    public static final int settings_advanced_setting=2131755651;
    
    public static final int settings_eid=2131755652;
    
    public static final int settings_euicc_info=2131755653;
    
    public static final int settings_notification_list=2131755654;
    
    /**
     * 重置eSIM选项
     */
    public static final int settings_reset_esim=2131755655;
    
    /**
     * 根SM-DS选项
     */
    public static final int settings_root_sm_ds=2131755656;
    
    public static final int settings_serevice_support_subtitle=2131755657;
    
    public static final int settings_serevice_support_title=2131755658;
    
    public static final int settings_sm_dp=2131755659;
    
    /**
     * The twenty-four solar_term_ fields fill 2131755660 to 2131755683 alphabetically,
     * autumn_begins first and winter_solstice last. That is not the calendar order, so a term
     * index needs an explicit field table.
     */
    public static final int solar_term_autumn_begins=2131755660;
    
    public static final int solar_term_autumn_equinox=2131755661;
    
    public static final int solar_term_clear_and_bright=2131755662;
    
    public static final int solar_term_cold_dews=2131755663;
    
    public static final int solar_term_grain_buds=2131755664;
    
    public static final int solar_term_grain_in_ear=2131755665;
    
    public static final int solar_term_grain_rain=2131755666;
    
    public static final int solar_term_great_cold=2131755667;
    
    public static final int solar_term_great_heat=2131755668;
    
    public static final int solar_term_heavy_snow=2131755669;
    
    public static final int solar_term_hoar_frost_falls=2131755670;
    
    public static final int solar_term_insects_awaken=2131755671;
    
    public static final int solar_term_light_snow=2131755672;
    
    public static final int solar_term_slight_cold=2131755673;
    
    public static final int solar_term_slight_heat=2131755674;
    
    public static final int solar_term_spring_begins=2131755675;
    
    public static final int solar_term_stopping_the_heat=2131755676;
    
    public static final int solar_term_summer_begins=2131755677;
    
    public static final int solar_term_summer_solstice=2131755678;
    
    public static final int solar_term_the_rains=2131755679;
    
    public static final int solar_term_vernal_equinox=2131755680;
    
    public static final int solar_term_white_dews=2131755681;
    
    public static final int solar_term_winter_begins=2131755682;
    
    public static final int solar_term_winter_solstice=2131755683;
    
    public static final int status=2131755684;
    
    public static final int status_bar_notification_info_overflow=2131755685;
    
    public static final int submit_button=2131755686;
    
    /**
     * 网络错误副标题
     */
    public static final int subtitle_network_error=2131755687;
    
    /**
     * 不切换eUICC副标题
     */
    public static final int subtitle_not_switch_euicc=2131755688;
    
    /**
     * The _hyper_os variant (2131755689) sits one above subtitle_not_switch_euicc (2131755688).
     * Both stay valid handles, and nothing in this class picks between them.
     */
    public static final int subtitle_not_switch_euicc_hyper_os=2131755689;
    
    public static final int summary_collapsed_preference_list=2131755690;
    
    public static final int summary_discovery_empty=2131755691;
    
    public static final int sunday=2131755692;
    
    public static final int sunday_short=2131755693;
    
    public static final int sunday_shortest=2131755694;
    
    /**
     * The values jump from switch_euicc at 2131755695 to test_mode_disabled at 2131755697. The
     * test_mode_ pair then places disabled before enabled by spelling, as with the other
     * enabled/disabled pairs.
     */
    public static final int switch_euicc=2131755695;
    
    public static final int test_mode_disabled=2131755697;
    
    public static final int test_mode_enabled=2131755698;
    
    /**
     * The forty the_ holiday and day fields fill 2131755699 to 2131755738 alphabetically. Ordinal
     * names are out of sequence: the_fifth_day 2131755711, the_forth_day 2131755713,
     * the_second_day 2131755727, the_third_day 2131755733.
     */
    public static final int the_anniversary_of_lifting_martial_law=2131755699;
    
    public static final int the_anti_aggression_day=2131755700;
    
    public static final int the_arbor_day=2131755701;
    
    public static final int the_armed_forces_day=2131755702;
    
    public static final int the_armys_day=2131755703;
    
    public static final int the_childrens_day=2131755704;
    
    public static final int the_chinese_youth_day=2131755705;
    
    public static final int the_christmas_day=2131755706;
    
    public static final int the_double_ninth_festival=2131755707;
    
    public static final int the_dragon_boat_festival=2131755708;
    
    public static final int the_easter_day=2131755709;
    
    public static final int the_eve_of_the_spring_festival=2131755710;
    
    public static final int the_fifth_day=2131755711;
    
    public static final int the_fools_day=2131755712;
    
    public static final int the_forth_day=2131755713;
    
    public static final int the_hksar_establishment_day=2131755714;
    
    public static final int the_international_womens_day=2131755715;
    
    public static final int the_laba_festival=2131755716;
    
    public static final int the_labour_day=2131755717;
    
    public static final int the_lantern_festival=2131755718;
    
    public static final int the_mid_autumn_festival=2131755719;
    
    public static final int the_national_day=2131755720;
    
    public static final int the_national_father_day=2131755721;
    
    public static final int the_new_years_day=2131755722;
    
    public static final int the_night_of_sevens=2131755723;
    
    public static final int the_partys_day=2131755724;
    
    public static final int the_peace_day=2131755725;
    
    public static final int the_retrocession_day=2131755726;
    
    public static final int the_second_day=2131755727;
    
    public static final int the_seventh_day=2131755728;
    
    public static final int the_sixth_day=2131755729;
    
    public static final int the_spirit_festival=2131755730;
    
    public static final int the_spring_festival=2131755731;
    
    public static final int the_teachers_day=2131755732;
    
    public static final int the_third_day=2131755733;
    
    public static final int the_tw_childrens_day=2131755734;
    
    public static final int the_tw_youth_day=2131755735;
    
    public static final int the_united_nations_day=2131755736;
    
    public static final int the_valentines_day=2131755737;
    
    public static final int the_water_lantern_festival=2131755738;
    
    /**
     * Another weekday triple at 2131755739 to 2131755741, landing among the the_ and time_picker_
     * names. A day-of-week index cannot be turned into one of these values by arithmetic.
     */
    public static final int thursday=2131755739;
    
    public static final int thursday_short=2131755740;
    
    public static final int thursday_shortest=2131755741;
    
    public static final int time_picker_dialog_title=2131755742;
    
    public static final int time_picker_label_hour=2131755743;
    
    public static final int time_picker_label_minute=2131755744;
    
    /**
     * 发现列表为空时的标题
     */
    public static final int title_discovery_empty=2131755745;
    
    /**
     * 扫描二维码页面文字
     */
    public static final int title_scan_qr=2131755746;
    
    /**
     * The toast_ fields run 2131755747 to 2131755760. delete_fail, disable_fail and enable_fail
     * are separate handles, so reporting the right failure depends on the caller naming the
     * matching field.
     */
    public static final int toast_air_plane_mode_on_warning=2131755747;
    
    public static final int toast_calling_warning=2131755748;
    
    public static final int toast_delete_fail=2131755749;
    
    /**
     * 禁用失败提示
     */
    public static final int toast_disable_fail=2131755750;
    
    public static final int toast_enable_fail=2131755751;
    
    public static final int toast_get_eid_error=2131755752;
    
    public static final int toast_manual_code_error=2131755753;
    
    public static final int toast_not_disable_abide_ppr1=2131755754;
    
    /**
     * 遵循PPR1不允许切换提示
     */
    public static final int toast_not_switch_abide_ppr1=2131755755;
    
    public static final int toast_reset_esim_failed=2131755756;
    
    /**
     * 扫码错误提示
     */
    public static final int toast_scan_qr_error=2131755757;
    
    /**
     * 服务超时提示
     */
    public static final int toast_service_timeout=2131755758;
    
    public static final int toast_set_nickname_fail=2131755759;
    
    /**
     * 流量使用警告提示
     */
    public static final int toast_use_mobile_data_warning=2131755760;
    
    /**
     * 今天标签
     */
    public static final int today=2131755761;
    
    /**
     * 明天标签
     */
    public static final int tomorrow=2131755762;
    
    /**
     * Holds 2131755763, directly after tomorrow (2131755762), while yesterday is at 2131755773.
     * The relative-day words today, tomorrow and yesterday are therefore not three consecutive
     * values.
     */
    public static final int tuesday=2131755763;
    
    public static final int tuesday_short=2131755764;
    
    public static final int tuesday_shortest=2131755765;
    
    /**
     * 不可用状态文字
     */
    public static final int unusable=2131755766;
    
    /**
     * v7_preference_off (2131755767) precedes v7_preference_on (2131755768) because "f" sorts
     * before "n". A boolean cannot index these by adding 0 or 1 unless that order is kept, which
     * these names happen to give.
     */
    public static final int v7_preference_off=2131755767;
    
    public static final int v7_preference_on=2131755768;
    
    /**
     * 查看EID标签
     */
    public static final int view_eid=2131755769;
    
    public static final int wednesday=2131755770;
    
    public static final int wednesday_short=2131755771;
    
    public static final int wednesday_shortest=2131755772;
    
    /**
     * yesterday (2131755773) sits after wednesday, far from today (2131755761) and tomorrow
     * (2131755762). Code mapping a day offset of -1, 0 or +1 to these fields has to name each one.
     */
    public static final int yesterday=2131755773;
    
    public static final int zxing_app_name=2131755774;
    
    public static final int zxing_button_ok=2131755775;
    
    public static final int zxing_msg_camera_framework_bug=2131755776;
    
    /**
     * Holds 2131755777, the largest value in the class, so all fields lie between 2131755008 and
     * 2131755777. Because these are compile-time constants copied into callers, editing any value
     * here also requires recompiling every class that uses it.
     */
    public static final int zxing_msg_default_status=2131755777;
}
