/*
 * Holds integer resource IDs grouped into nested classes by resource type: color, drawable, font,
 * id, layout, mipmap, string, style and xml. Code elsewhere refers to an ID by class and name, for
 * example AppResources.drawable.ic_ni_bell, rather than by the raw number. The IDs are only keys,
 * so the text, images and fonts themselves are read through a resource lookup. Nothing here runs
 * logic, keeps state between calls or needs a call order. Each group is a static nested class that
 * can't be instantiated, and each field is a public static int.
 */
package ru.welbezo.app;

/**
 * The class is final with a private constructor, so it only works as a namespace for its nested
 * classes. The nested class names are lowercase on purpose, so a reference reads as the resource
 * type followed by the entry name.
 */
public final class AppResources {
    /**
     * Blocks instantiation, since every member is static and an instance would carry nothing.
     */
    private AppResources() {}

    /**
     * One color entry. Its value shares the 0x7f05 upper half with no other class here, and each
     * nested class has its own upper half, so IDs from different classes don't overlap.
     */
    public static final class color {
        private color() {}
        /**
         * The fields are public static but not final, so Java doesn't treat them as compile-time
         * constants. Other classes read the value at run time instead of having it inlined, and
         * such a field can't be used as a case label in a switch statement. The same holds for
         * every field in this class.
         */
        public static int ic_launcher_background = 0x7f050035;
    }

    /**
     * Every value in this class begins with 0x7f07, and the values range from 0x7f070054 to
     * 0x7f0700a6. Fields are listed by name, but numeric order doesn't follow name order. For
     * example, ic_ni_brush_outline is 0x7f0700a0 while its neighbours ic_ni_bell_outline and
     * ic_ni_chat are 0x7f07006f and 0x7f070070. Any code that sorts or compares these IDs has to
     * use the values themselves and not the field order.
     */
    public static final class drawable {
        private drawable() {}
        /**
         * brand_acorn and brand_wordmark are consecutive, 0x7f070054 and 0x7f070055.
         * ic_brand_acorn further down is a separate field with its own value, 0x7f070062, so the
         * two acorn names are not interchangeable.
         */
        public static int brand_acorn = 0x7f070054;
        public static int brand_wordmark = 0x7f070055;
        /**
         * The four char_ entries run consecutively from 0x7f07005e to 0x7f070061. A range check
         * such as value >= char_atomka && value <= char_skvorets would match exactly these four,
         * because no other drawable field falls between them.
         */
        public static int char_atomka = 0x7f07005e;
        public static int char_belka = 0x7f07005f;
        public static int char_bobyor = 0x7f070060;
        public static int char_skvorets = 0x7f070061;
        public static int ic_brand_acorn = 0x7f070062;
        /**
         * ic_launcher_oak lives in drawable, while ic_launcher, ic_launcher_foreground and
         * ic_launcher_round are in mipmap and ic_launcher_background is in color. The nested class
         * must be written out each time, because the name stem alone doesn't say which class holds
         * a field.
         */
        public static int ic_launcher_oak = 0x7f070069;
        public static int ic_ni_acorn = 0x7f07006a;
        public static int ic_ni_arrow_down = 0x7f07006b;
        public static int ic_ni_arrow_left = 0x7f07006c;
        public static int ic_ni_arrow_up = 0x7f07006d;
        public static int ic_ni_bell = 0x7f07006e;
        public static int ic_ni_bell_outline = 0x7f07006f;
        /**
         * This is one of the entries in the 0x7f07009a to 0x7f0700a6 band, which sit between
         * fields in the 0x7f07006e to 0x7f070082 band when read in name order. Lock, mail,
         * refresh, play, screen, cross_square, brush, switch, group, phone, external,
         * send_up_right and link all come from the higher band.
         */
        public static int ic_ni_brush_outline = 0x7f0700a0;
        public static int ic_ni_chat = 0x7f070070;
        public static int ic_ni_chevron_right = 0x7f070071;
        public static int ic_ni_controller = 0x7f070072;
        public static int ic_ni_cross = 0x7f070073;
        public static int ic_ni_cross_square_outline = 0x7f07009f;
        public static int ic_ni_crown = 0x7f070074;
        public static int ic_ni_crown_outline = 0x7f070075;
        public static int ic_ni_database = 0x7f070076;
        public static int ic_ni_external_outline = 0x7f0700a4;
        public static int ic_ni_group_outline = 0x7f0700a2;
        public static int ic_ni_link_outline = 0x7f0700a6;
        /**
         * ic_ni_lock (0x7f07009a) is numerically lower than ic_ni_brush_outline (0x7f0700a0), even
         * though it comes later by name.
         */
        public static int ic_ni_lock = 0x7f07009a;
        public static int ic_ni_mail = 0x7f07009b;
        public static int ic_ni_menu = 0x7f070077;
        public static int ic_ni_minus = 0x7f070078;
        public static int ic_ni_phone_outline = 0x7f0700a3;
        public static int ic_ni_play_outline = 0x7f07009d;
        public static int ic_ni_refresh_outline = 0x7f07009c;
        public static int ic_ni_screen_outline = 0x7f07009e;
        public static int ic_ni_send_up_right_outline = 0x7f0700a5;
        public static int ic_ni_settings = 0x7f070079;
        public static int ic_ni_settings_outline = 0x7f07007a;
        public static int ic_ni_shield = 0x7f07007b;
        public static int ic_ni_sparkle = 0x7f07007c;
        public static int ic_ni_sparkle_outline = 0x7f07007d;
        public static int ic_ni_speed = 0x7f07007e;
        public static int ic_ni_switch_outline = 0x7f0700a1;
        public static int ic_ni_user = 0x7f07007f;
        public static int ic_ni_user_outline = 0x7f070080;
        public static int ic_ni_world = 0x7f070081;
        public static int ic_ni_world_outline = 0x7f070082;
        /**
         * island_dot and island_pill_bg share the island_ stem with id.island_root and
         * layout.island_pill. They are still separate IDs: 0x7f070083 in drawable against
         * 0x7f090068 in id and 0x7f0c001f in layout. One name stem can exist in several nested
         * classes because each class is its own namespace.
         */
        public static int island_dot = 0x7f070083;
        public static int island_pill_bg = 0x7f070084;
        /**
         * The five oak_ states are consecutive, from oak_connected at 0x7f070092 to oak_neutral at
         * 0x7f070096. The spacing is one: oak_neutral minus oak_connected is 4. In name order
         * connected comes before connecting, and the values keep that same order.
         */
        public static int oak_connected = 0x7f070092;
        public static int oak_connecting = 0x7f070093;
        public static int oak_disconnected = 0x7f070094;
        public static int oak_error = 0x7f070095;
        public static int oak_neutral = 0x7f070096;
    }

    /**
     * Four font entries, numbered consecutively from 0x7f080000 to 0x7f080003 in the same order as
     * their names.
     */
    public static final class font {
        private font() {}
        public static int inter_variable = 0x7f080000;
        public static int marck_script_regular = 0x7f080001;
        public static int mulish_variable = 0x7f080002;
        public static int playfair_display_bold = 0x7f080003;
    }

    /**
     * The view IDs run consecutively from 0x7f090066 (island_acorn) to 0x7f090069 (island_speed).
     * They are the only id entries, and all of them share the island_ stem.
     */
    public static final class id {
        private id() {}
        public static int island_acorn = 0x7f090066;
        public static int island_label = 0x7f090067;
        public static int island_root = 0x7f090068;
        public static int island_speed = 0x7f090069;
    }

    /**
     * A single layout entry. Its value, 0x7f0c001f, is distinct from every ID in the other nested
     * classes because its upper half is 0x7f0c.
     */
    public static final class layout {
        private layout() {}
        public static int island_pill = 0x7f0c001f;
    }

    /**
     * The three mipmap entries start at 0x7f0d0000 and rise by one in name order: ic_launcher,
     * then ic_launcher_foreground, then ic_launcher_round.
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    /**
     * This is the largest group. Every value begins with 0x7f0e, and the values range from
     * 0x7f0e001c (app_name) to 0x7f0e01c0 (settings_legal_rules). A field holds only an int key
     * for the text, so the text itself comes from a resource lookup, where the wording can differ
     * by language. Name order and numeric order differ in many places, so treat each value as an
     * opaque key.
     */
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
        public static int auth_code = 0x7f0e001d;
        public static int auth_device_limit_body = 0x7f0e001e;
        public static int auth_device_limit_disconnect = 0x7f0e001f;
        public static int auth_device_limit_title = 0x7f0e0020;
        public static int auth_email = 0x7f0e0021;
        /**
         * auth_mode_mail (0x7f0e0192), auth_mode_password (0x7f0e0193) and auth_password
         * (0x7f0e0194) come from the high numeric band. Their neighbours by name, such as
         * auth_email at 0x7f0e0021 and auth_more at 0x7f0e0022, are far lower.
         */
        public static int auth_mode_mail = 0x7f0e0192;
        public static int auth_mode_password = 0x7f0e0193;
        public static int auth_more = 0x7f0e0022;
        public static int auth_or_email = 0x7f0e0023;
        public static int auth_password = 0x7f0e0194;
        public static int auth_remember = 0x7f0e0024;
        public static int auth_request_code = 0x7f0e0025;
        public static int auth_resend_code = 0x7f0e0026;
        public static int auth_resend_code_timer = 0x7f0e0027;
        public static int auth_sending_code = 0x7f0e0028;
        public static int auth_service_body = 0x7f0e0029;
        public static int auth_service_submit = 0x7f0e002a;
        public static int auth_service_title = 0x7f0e002b;
        public static int auth_signup = 0x7f0e002c;
        public static int auth_subtitle = 0x7f0e002d;
        public static int auth_title = 0x7f0e002e;
        public static int auth_verify = 0x7f0e002f;
        public static int auth_verify_body = 0x7f0e0030;
        public static int auth_verify_title = 0x7f0e0031;
        public static int auth_welcome = 0x7f0e0032;
        public static int back_cd = 0x7f0e0033;
        public static int battery_explain = 0x7f0e0034;
        /**
         * beta_test is 0x7f0e0195, well above error_access_body at 0x7f0e0041 on the next line.
         * This is another case where nearby names don't mean nearby values.
         */
        public static int beta_test = 0x7f0e0195;
        /**
         * The error_ entries mostly come as _body and _title pairs, and the body sorts first by
         * name. In each pair the body's value is one below the title's: error_dns_body 0x7f0e0047
         * and error_dns_title 0x7f0e0048.
         */
        public static int error_access_body = 0x7f0e0041;
        public static int error_access_title = 0x7f0e0042;
        public static int error_auth_body = 0x7f0e0043;
        public static int error_auth_title = 0x7f0e0044;
        public static int error_busy_body = 0x7f0e0045;
        public static int error_busy_title = 0x7f0e0046;
        public static int error_dns_body = 0x7f0e0047;
        public static int error_dns_title = 0x7f0e0048;
        public static int error_dropped_body = 0x7f0e0049;
        public static int error_dropped_title = 0x7f0e004a;
        public static int error_handshake_body = 0x7f0e004b;
        public static int error_handshake_title = 0x7f0e004c;
        public static int error_lte_body = 0x7f0e004d;
        public static int error_lte_title = 0x7f0e004e;
        public static int error_migrate_body = 0x7f0e004f;
        public static int error_migrate_title = 0x7f0e0050;
        public static int error_noconfig_body = 0x7f0e0051;
        public static int error_noconfig_title = 0x7f0e0052;
        public static int error_offline_body = 0x7f0e0053;
        public static int error_offline_title = 0x7f0e0054;
        public static int error_othervpn_body = 0x7f0e0055;
        public static int error_othervpn_title = 0x7f0e0056;
        public static int error_request_body = 0x7f0e0057;
        public static int error_request_title = 0x7f0e0058;
        public static int error_server_body = 0x7f0e0059;
        public static int error_server_title = 0x7f0e005a;
        public static int error_timeout_body = 0x7f0e005b;
        public static int error_timeout_title = 0x7f0e005c;
        public static int error_tls_body = 0x7f0e005d;
        public static int error_tls_title = 0x7f0e005e;
        public static int error_unknown_body = 0x7f0e005f;
        public static int error_wss_body = 0x7f0e0060;
        public static int error_wss_title = 0x7f0e0061;
        /**
         * The game_ entries run consecutively from 0x7f0e0062 to 0x7f0e008b with no break. Their
         * values follow their name order, for example game_quest_claim 0x6c, game_quest_claimed
         * 0x6d, game_quest_empty 0x6e.
         */
        public static int game_cards = 0x7f0e0062;
        public static int game_cards_empty = 0x7f0e0063;
        public static int game_error_generic = 0x7f0e0064;
        public static int game_exchange_action = 0x7f0e0065;
        public static int game_exchange_hint = 0x7f0e0066;
        public static int game_exchange_title = 0x7f0e0067;
        public static int game_level = 0x7f0e0068;
        public static int game_overview = 0x7f0e0069;
        public static int game_prestige_button = 0x7f0e006a;
        public static int game_prestige_hint = 0x7f0e006b;
        public static int game_quest_claim = 0x7f0e006c;
        public static int game_quest_claimed = 0x7f0e006d;
        public static int game_quest_empty = 0x7f0e006e;
        public static int game_quest_progress = 0x7f0e006f;
        public static int game_quests = 0x7f0e0070;
        public static int game_referral_activated = 0x7f0e0071;
        public static int game_referral_bonus = 0x7f0e0072;
        public static int game_referral_code = 0x7f0e0073;
        public static int game_referral_copied = 0x7f0e0074;
        public static int game_referral_copy = 0x7f0e0075;
        public static int game_referral_invited = 0x7f0e0076;
        public static int game_referral_pending = 0x7f0e0077;
        public static int game_referral_tier = 0x7f0e0078;
        public static int game_referrals = 0x7f0e0079;
        public static int game_row_complete = 0x7f0e007a;
        public static int game_season = 0x7f0e007b;
        public static int game_season_claim = 0x7f0e007c;
        public static int game_season_claimed = 0x7f0e007d;
        public static int game_season_empty = 0x7f0e007e;
        public static int game_season_ends = 0x7f0e007f;
        public static int game_season_locked = 0x7f0e0080;
        public static int game_shop = 0x7f0e0081;
        public static int game_shop_buy = 0x7f0e0082;
        public static int game_shop_empty = 0x7f0e0083;
        public static int game_shop_owned = 0x7f0e0084;
        public static int game_tap = 0x7f0e0085;
        public static int game_tournament = 0x7f0e0086;
        public static int game_tournament_empty = 0x7f0e0087;
        public static int game_tournament_you = 0x7f0e0088;
        public static int game_upgrade = 0x7f0e0089;
        public static int game_upgrade_max = 0x7f0e008a;
        public static int game_yield = 0x7f0e008b;
        public static int gb_empty_earn = 0x7f0e008c;
        public static int gb_empty_title = 0x7f0e008d;
        public static int gb_empty_topup = 0x7f0e008e;
        public static int home_brand_chip = 0x7f0e008f;
        public static int home_connect_action = 0x7f0e0090;
        public static int home_disconnect_action = 0x7f0e0091;
        public static int home_download = 0x7f0e0092;
        public static int home_error_short = 0x7f0e0093;
        public static int home_gb_unit = 0x7f0e0094;
        public static int home_menu_cd = 0x7f0e0095;
        public static int home_no_plan = 0x7f0e0096;
        public static int home_oak_cd = 0x7f0e0097;
        public static int home_plan_unit = 0x7f0e0098;
        public static int home_plan_until = 0x7f0e0099;
        public static int home_ready_short = 0x7f0e009a;
        public static int home_received = 0x7f0e009b;
        public static int home_sent = 0x7f0e009c;
        /**
         * home_speed_kbps (0x7f0e009d) and home_speed_mbps (0x7f0e00a0) are separate keys with
         * three speed entries between them. Any code choosing a unit label has to reference the
         * right field, because the values give no numeric link between the two units.
         */
        public static int home_speed_kbps = 0x7f0e009d;
        public static int home_speed_max = 0x7f0e009e;
        public static int home_speed_max_now = 0x7f0e009f;
        public static int home_speed_mbps = 0x7f0e00a0;
        public static int home_speed_measuring = 0x7f0e00a1;
        public static int home_speed_peak_cd = 0x7f0e00a2;
        public static int home_speed_peak_short = 0x7f0e00a3;
        public static int home_speed_unavailable = 0x7f0e00a4;
        public static int home_speedometer_cd = 0x7f0e00a5;
        public static int home_status_connecting = 0x7f0e00a6;
        public static int home_status_connecting_lte = 0x7f0e00a7;
        public static int home_status_error = 0x7f0e00a8;
        public static int home_status_migrating = 0x7f0e00a9;
        public static int home_status_off = 0x7f0e00aa;
        public static int home_status_ok = 0x7f0e00ab;
        public static int home_status_on = 0x7f0e00ac;
        public static int home_tap_to_connect = 0x7f0e00ad;
        public static int home_time_label = 0x7f0e00ae;
        public static int home_traffic_left = 0x7f0e00af;
        public static int home_traffic_remaining = 0x7f0e00b0;
        public static int home_traffic_unavailable = 0x7f0e00b1;
        public static int home_upload = 0x7f0e00b2;
        /**
         * The island_ string entries start at 0x7f0e00b5, after home_upload at 0x7f0e00b2.
         * 0x7f0e00b3 and 0x7f0e00b4 have no field in this class.
         */
        public static int island_cd = 0x7f0e00b5;
        public static int island_off = 0x7f0e00b6;
        public static int island_on = 0x7f0e00b7;
        public static int island_vpn = 0x7f0e00b8;
        public static int menu_close_cd = 0x7f0e00f2;
        public static int menu_logout = 0x7f0e00f3;
        public static int menu_premium = 0x7f0e00f4;
        public static int menu_profile = 0x7f0e00f5;
        public static int menu_service = 0x7f0e00f6;
        public static int menu_settings = 0x7f0e00f7;
        public static int menu_terms = 0x7f0e00f8;
        public static int notif_vpn_connected = 0x7f0e00fb;
        public static int notif_vpn_connecting = 0x7f0e00fc;
        public static int notif_vpn_disconnecting = 0x7f0e00fd;
        public static int notif_vpn_title = 0x7f0e00fe;
        public static int offline_retry = 0x7f0e00ff;
        public static int offline_title = 0x7f0e0100;
        public static int onboarding_1_body = 0x7f0e0101;
        public static int onboarding_1_title = 0x7f0e0102;
        public static int onboarding_2_body = 0x7f0e0103;
        public static int onboarding_2_title = 0x7f0e0104;
        public static int onboarding_3_body = 0x7f0e0105;
        public static int onboarding_3_title = 0x7f0e0106;
        public static int onboarding_next = 0x7f0e0107;
        public static int onboarding_skip = 0x7f0e0108;
        public static int plans_buy = 0x7f0e0109;
        public static int plans_checkout_unavailable = 0x7f0e010a;
        public static int plans_device_limit = 0x7f0e010b;
        public static int plans_empty = 0x7f0e010c;
        public static int plans_feature_auto = 0x7f0e010d;
        public static int plans_feature_game = 0x7f0e010e;
        public static int plans_feature_pause = 0x7f0e010f;
        public static int plans_gb_suffix = 0x7f0e0110;
        public static int plans_heading = 0x7f0e0111;
        public static int plans_lead = 0x7f0e0112;
        public static int plans_payments_empty = 0x7f0e0113;
        public static int plans_payments_title = 0x7f0e0114;
        public static int plans_per_month = 0x7f0e0115;
        public static int plans_popular = 0x7f0e0116;
        public static int plans_simultaneous = 0x7f0e0117;
        public static int plans_title = 0x7f0e0118;
        public static int plans_trial_summary = 0x7f0e0119;
        public static int plans_trial_title = 0x7f0e011a;
        /**
         * privacy_policy_url and terms_url hold int IDs like every other field, not link text. A
         * string lookup has to run before there is anything to open.
         */
        public static int privacy_policy_url = 0x7f0e011b;
        public static int security_current_badge = 0x7f0e011f;
        public static int security_empty = 0x7f0e0120;
        public static int security_logout_all = 0x7f0e0121;
        public static int security_sessions_title = 0x7f0e0122;
        public static int security_unlink = 0x7f0e0123;
        public static int settings_about = 0x7f0e0125;
        public static int settings_about_hint = 0x7f0e0126;
        public static int settings_account = 0x7f0e0127;
        public static int settings_auto_connect = 0x7f0e0128;
        public static int settings_auto_connect_hint = 0x7f0e0129;
        public static int settings_background = 0x7f0e012a;
        public static int settings_background_hint = 0x7f0e012b;
        /**
         * settings_background_on is 0x7f0e0196, while settings_background and
         * settings_background_hint just above are 0x7f0e012a and 0x7f0e012b. The _on variant is
         * not reachable by adding an offset to the base entry.
         */
        public static int settings_background_on = 0x7f0e0196;
        public static int settings_created_label = 0x7f0e01a7;
        public static int settings_current_plan = 0x7f0e012c;
        public static int settings_data_mode = 0x7f0e012d;
        public static int settings_data_mode_hint = 0x7f0e012e;
        /**
         * In the settings_ block, entries numbered from 0x7f0e0125 to 0x7f0e0156 are mixed with
         * entries from 0x7f0e0196 to 0x7f0e01c0. For example, settings_devices_count is 0x7f0e01a3
         * and settings_current_plan is 0x7f0e012c, yet they are listed near each other.
         */
        public static int settings_devices_count = 0x7f0e01a3;
        public static int settings_devices_label = 0x7f0e01a5;
        public static int settings_gb = 0x7f0e01a1;
        public static int settings_included = 0x7f0e01a8;
        public static int settings_kill_switch = 0x7f0e012f;
        public static int settings_kill_switch_hint = 0x7f0e0130;
        public static int settings_kill_switch_on = 0x7f0e0131;
        public static int settings_language = 0x7f0e0132;
        public static int settings_language_en = 0x7f0e0133;
        public static int settings_language_ru = 0x7f0e0134;
        public static int settings_language_system = 0x7f0e0135;
        /**
         * Among the legal entries, numeric order differs from name order: settings_legal_offer
         * 0x7f0e01bd, consent 0x7f0e01be, refund 0x7f0e01bf, rules 0x7f0e01c0. The older
         * settings_legal_hint, privacy, sessions and title entries sit between 0x7f0e0136 and
         * 0x7f0e0139.
         */
        public static int settings_legal_consent = 0x7f0e01be;
        public static int settings_legal_hint = 0x7f0e0136;
        public static int settings_legal_offer = 0x7f0e01bd;
        public static int settings_legal_privacy = 0x7f0e0137;
        public static int settings_legal_refund = 0x7f0e01bf;
        public static int settings_legal_rules = 0x7f0e01c0;
        public static int settings_legal_sessions = 0x7f0e0138;
        public static int settings_legal_title = 0x7f0e0139;
        public static int settings_link_site = 0x7f0e01aa;
        public static int settings_link_telegram = 0x7f0e01ab;
        public static int settings_logout = 0x7f0e013a;
        public static int settings_mail_caption = 0x7f0e019e;
        public static int settings_net_block = 0x7f0e0197;
        public static int settings_net_block_hint = 0x7f0e0198;
        public static int settings_net_block_on = 0x7f0e0199;
        public static int settings_no_plan = 0x7f0e019b;
        public static int settings_notifications = 0x7f0e013b;
        public static int settings_notifications_hint = 0x7f0e013c;
        public static int settings_notifications_push = 0x7f0e013d;
        public static int settings_notifications_push_hint = 0x7f0e013e;
        public static int settings_plan_caption = 0x7f0e019f;
        public static int settings_plans = 0x7f0e013f;
        public static int settings_privacy = 0x7f0e0140;
        public static int settings_privacy_hint = 0x7f0e0141;
        /**
         * settings_referral_copied (0x7f0e01af) is listed before settings_referral_copy
         * (0x7f0e01ae) by name, but numerically it is one higher.
         */
        public static int settings_referral_copied = 0x7f0e01af;
        public static int settings_referral_copy = 0x7f0e01ae;
        public static int settings_referral_empty = 0x7f0e01b9;
        public static int settings_referral_guests = 0x7f0e01b8;
        public static int settings_referral_how = 0x7f0e01b0;
        public static int settings_referral_how_body = 0x7f0e01b1;
        public static int settings_referral_invited = 0x7f0e01b5;
        public static int settings_referral_link = 0x7f0e01ac;
        public static int settings_referral_on = 0x7f0e01ba;
        public static int settings_referral_pending = 0x7f0e01b6;
        public static int settings_referral_reward = 0x7f0e01b2;
        public static int settings_referral_reward_body = 0x7f0e01b3;
        public static int settings_referral_stats = 0x7f0e01b4;
        public static int settings_referral_wait = 0x7f0e01ad;
        /**
         * settings_referral_wait_one is 0x7f0e01bb, far from settings_referral_wait at 0x7f0e01ad,
         * so the two must each be named directly.
         */
        public static int settings_referral_wait_one = 0x7f0e01bb;
        public static int settings_referral_weeks = 0x7f0e01b7;
        public static int settings_referrals = 0x7f0e01bc;
        public static int settings_report_problem = 0x7f0e0142;
        public static int settings_report_problem_hint = 0x7f0e0143;
        public static int settings_section_app = 0x7f0e0144;
        public static int settings_section_connection = 0x7f0e0145;
        public static int settings_section_documents = 0x7f0e01a9;
        public static int settings_signed_in = 0x7f0e019a;
        public static int settings_since = 0x7f0e01a4;
        public static int settings_split_apps = 0x7f0e0146;
        public static int settings_split_apps_hint = 0x7f0e0147;
        public static int settings_split_cancel = 0x7f0e0148;
        public static int settings_split_confirm = 0x7f0e0149;
        public static int settings_split_direct_hint = 0x7f0e014a;
        public static int settings_split_empty = 0x7f0e014b;
        public static int settings_split_enable_hint = 0x7f0e014c;
        public static int settings_split_inactive = 0x7f0e014d;
        public static int settings_split_lockdown = 0x7f0e014e;
        public static int settings_split_lockdown_short = 0x7f0e014f;
        public static int settings_split_locked_pause = 0x7f0e0150;
        public static int settings_split_locked_vpn = 0x7f0e0151;
        public static int settings_split_save_failed = 0x7f0e0152;
        public static int settings_split_search = 0x7f0e0153;
        public static int settings_strict_tunnel = 0x7f0e0154;
        public static int settings_strict_tunnel_hint = 0x7f0e0155;
        public static int settings_support = 0x7f0e0156;
        public static int settings_traffic_label = 0x7f0e01a6;
        public static int settings_traffic_line = 0x7f0e01a0;
        public static int settings_unlimited = 0x7f0e01a2;
        public static int settings_up_to_devices = 0x7f0e019d;
        /**
         * settings_up_to_one is 0x7f0e019c and settings_up_to_devices is 0x7f0e019d. Their numeric
         * order is the reverse of their name order.
         */
        public static int settings_up_to_one = 0x7f0e019c;
        public static int splash_kicker = 0x7f0e0157;
        public static int splash_loading = 0x7f0e0158;
        public static int splash_title = 0x7f0e0159;
        public static int support_empty = 0x7f0e015e;
        public static int support_message_hint = 0x7f0e015f;
        public static int support_new_thread = 0x7f0e0160;
        public static int support_reply_hint = 0x7f0e0161;
        public static int support_send = 0x7f0e0162;
        public static int support_subject_hint = 0x7f0e0163;
        public static int tab_game = 0x7f0e0166;
        public static int tab_home = 0x7f0e0167;
        public static int tab_menu = 0x7f0e0168;
        public static int tab_plans = 0x7f0e0169;
        public static int tab_profile = 0x7f0e016a;
        public static int tab_settings = 0x7f0e016b;
        public static int tab_soon = 0x7f0e016c;
        public static int tab_subscription = 0x7f0e016d;
        public static int tab_support = 0x7f0e016e;
        public static int tab_vpn = 0x7f0e016f;
        public static int terms_body = 0x7f0e0171;
        public static int terms_url = 0x7f0e0172;
        /**
         * The traffic_alert_ names sort as text, so _100 comes before _75 and _95. The values
         * 0x7f0e0175, 0x7f0e0176 and 0x7f0e0177 follow that text order, not the size of the suffix
         * number. Mapping a percentage to one of these has to pick the field explicitly rather
         * than by offset.
         */
        public static int traffic_alert_100 = 0x7f0e0175;
        public static int traffic_alert_75 = 0x7f0e0176;
        public static int traffic_alert_95 = 0x7f0e0177;
        public static int traffic_base = 0x7f0e0178;
        public static int traffic_bonus = 0x7f0e0179;
        public static int traffic_buy_extra = 0x7f0e017a;
        public static int traffic_extra = 0x7f0e017b;
        public static int traffic_extra_expiry = 0x7f0e017c;
        public static int traffic_gb = 0x7f0e017d;
        public static int traffic_package = 0x7f0e017e;
        public static int traffic_packages_empty = 0x7f0e017f;
        public static int traffic_retry = 0x7f0e0180;
        public static int traffic_title = 0x7f0e0181;
        public static int traffic_upgrade = 0x7f0e0182;
        public static int traffic_used = 0x7f0e0183;
        public static int traffic_valid_until = 0x7f0e0184;
        public static int ui_loading = 0x7f0e0185;
        public static int ui_retry = 0x7f0e0186;
        public static int ui_retry_history = 0x7f0e0187;
        public static int ui_unavailable = 0x7f0e0188;
        /**
         * The vpn_ entries run consecutively from 0x7f0e0189 to 0x7f0e0191 in name order. They end
         * just below auth_mode_mail at 0x7f0e0192.
         */
        public static int vpn_consent_accept = 0x7f0e0189;
        public static int vpn_consent_body = 0x7f0e018a;
        public static int vpn_consent_checkbox = 0x7f0e018b;
        public static int vpn_consent_kicker = 0x7f0e018c;
        public static int vpn_consent_privacy_link = 0x7f0e018d;
        public static int vpn_consent_title = 0x7f0e018e;
        public static int vpn_permission_body = 0x7f0e018f;
        public static int vpn_permission_open_settings = 0x7f0e0190;
        public static int vpn_permission_title = 0x7f0e0191;
    }

    /**
     * The underscores stand for the dots of the style names, for example Theme.WelbeZo.Base. The
     * base theme's ID is one above the main theme's: 0x7f0f0110 against 0x7f0f010f.
     */
    public static final class style {
        /**
         * Private constructor for the style group, matching the other nested classes: it only
         * holds static IDs.
         */
        private style() {}
        public static int Theme_WelbeZo = 0x7f0f010f;
        public static int Theme_WelbeZo_Base = 0x7f0f0110;
    }

    /**
     * A single xml entry at 0x7f110000. Like the other fields it is a non-final int that a
     * resource lookup resolves.
     */
    public static final class xml {
        private xml() {}
        public static int locales_config = 0x7f110000;
    }
}
