package app.galvaza;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_aurora = 0x7f0e0001;

        public static int ic_launcher_dark_glow = 0x7f0e0002;

        public static int ic_launcher_deep_diagonal = 0x7f0e0003;

        public static int ic_launcher_deep_sea = 0x7f0e0004;

        public static int ic_launcher_diagonal = 0x7f0e0005;

        public static int ic_launcher_mesh = 0x7f0e0006;

        public static int ic_launcher_riso = 0x7f0e0007;

        public static int ic_launcher_sunset = 0x7f0e0008;
    }

    public static final class plurals {
        private plurals() {}

        public static int new_games_other_consoles_empty_text = 0x7f0f0000;

        public static int propose_offer_limit = 0x7f0f0001;

        public static int propose_several_games = 0x7f0f0002;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_bookmark = 0x7f080071;

        public static int ic_bookmark_border = 0x7f080072;

        public static int ic_content_copy = 0x7f080079;

        public static int ic_dashboard = 0x7f08007a;

        public static int ic_download = 0x7f08007b;

        public static int ic_group = 0x7f08007c;

        public static int ic_library_books = 0x7f08007d;

        public static int ic_notification = 0x7f08007e;

        public static int ic_pan_tool = 0x7f08007f;

        public static int ic_payments = 0x7f080080;

        public static int ic_qr_code = 0x7f080081;

        public static int ic_sell = 0x7f080082;

        public static int ic_swap = 0x7f080083;

        public static int ic_swap_vert = 0x7f080084;

        public static int ic_sync = 0x7f080085;

        public static int ic_verified_user = 0x7f080086;

        public static int ic_wifi_off = 0x7f080087;
    }

    public static final class string {
        private string() {}

        public static int account_about = 0x7f11001b;

        public static int account_blocked_users = 0x7f11001c;

        public static int account_delete = 0x7f11001d;

        public static int account_delete_confirm = 0x7f11001e;

        public static int account_display_name = 0x7f11001f;

        public static int account_display_name_footer = 0x7f110020;

        public static int account_favourited_users = 0x7f110021;

        public static int account_how_to_use = 0x7f110022;

        public static int account_igdb_credit = 0x7f110023;

        public static int account_location = 0x7f110024;

        public static int account_my_consoles = 0x7f110025;

        public static int account_no_blocked = 0x7f110026;

        public static int account_no_favourites = 0x7f110027;

        public static int account_notifications = 0x7f110028;

        public static int account_privacy_section = 0x7f110029;

        public static int account_public_page = 0x7f11002a;

        public static int account_public_page_copy_link = 0x7f11002b;

        public static int account_public_page_footer = 0x7f11002c;

        public static int account_public_page_link_copied = 0x7f11002d;

        public static int account_public_page_needs_username = 0x7f11002e;

        public static int account_public_page_not_served = 0x7f11002f;

        public static int account_public_wishlist = 0x7f110030;

        public static int account_saved = 0x7f110031;

        public static int account_sign_out = 0x7f110032;

        public static int account_sign_out_confirm = 0x7f110033;

        public static int account_title = 0x7f110034;

        public static int account_username = 0x7f110035;

        public static int add_game_from_igdb = 0x7f110036;

        public static int add_game_no_console = 0x7f110037;

        public static int add_game_no_results = 0x7f110038;

        public static int add_game_search_placeholder = 0x7f110039;

        public static int add_game_which_console = 0x7f11003a;

        public static int app_icon_aurora = 0x7f110040;

        public static int app_icon_dark_glow = 0x7f110041;

        public static int app_icon_deep_diagonal = 0x7f110042;

        public static int app_icon_deep_sea = 0x7f110043;

        public static int app_icon_diagonal = 0x7f110044;

        public static int app_icon_gradients = 0x7f110045;

        public static int app_icon_launcher_note = 0x7f110046;

        public static int app_icon_mesh = 0x7f110047;

        public static int app_icon_riso = 0x7f110048;

        public static int app_icon_special = 0x7f110049;

        public static int app_icon_standard = 0x7f11004a;

        public static int app_icon_sunset = 0x7f11004b;

        public static int app_icon_title = 0x7f11004c;

        public static int app_name = 0x7f11004d;

        public static int app_name_product = 0x7f11004e;

        public static int buy_button = 0x7f11004f;

        public static int buy_exchange_or_buy = 0x7f110050;

        public static int buy_load_failed = 0x7f110051;

        public static int buy_not_for_sale = 0x7f110052;

        public static int buy_nothing_to_offer = 0x7f110053;

        public static int buy_seller_note = 0x7f110054;

        public static int buy_send = 0x7f110055;

        public static int buy_title = 0x7f110056;

        public static int channel_exchanges = 0x7f11005e;

        public static int channel_messages = 0x7f11005f;

        public static int chat_closed = 0x7f110060;

        public static int chat_no_messages = 0x7f110061;

        public static int chat_not_delivered = 0x7f110062;

        public static int chat_send = 0x7f110063;

        public static int chat_send_failed = 0x7f110064;

        public static int chat_type_message = 0x7f110065;

        public static int chats_empty_message = 0x7f110066;

        public static int chats_empty_title = 0x7f110067;

        public static int chats_title = 0x7f110068;

        public static int common_back = 0x7f11006b;

        public static int common_cancel = 0x7f11006c;

        public static int common_close = 0x7f11006d;

        public static int common_continue = 0x7f11006e;

        public static int common_delete = 0x7f11006f;

        public static int common_done = 0x7f110070;

        public static int common_not_now = 0x7f110080;

        public static int common_ok = 0x7f110081;

        public static int common_remove = 0x7f110083;

        public static int common_save = 0x7f110084;

        public static int common_try_again = 0x7f110087;

        public static int console_family_nintendo = 0x7f110089;

        public static int console_family_playstation = 0x7f11008a;

        public static int console_family_xbox = 0x7f11008b;

        public static int console_suggest_add = 0x7f11008c;

        public static int console_suggest_not_now = 0x7f11008d;

        public static int console_suggest_question = 0x7f11008e;

        public static int default_web_client_id = 0x7f110093;

        public static int error_account_suspended = 0x7f110095;

        public static int error_already_sharing = 0x7f110096;

        public static int error_display_name_invalid = 0x7f110097;

        public static int error_email_in_use = 0x7f110098;

        public static int error_exchange_already_resolved = 0x7f110099;

        public static int error_exchange_duplicate = 0x7f11009a;

        public static int error_game_already_owned = 0x7f11009b;

        public static int error_game_no_longer_available = 0x7f11009c;

        public static int error_generic = 0x7f11009d;

        public static int error_google_sign_in_failed = 0x7f11009e;

        public static int error_igdb_rate_limited = 0x7f11009f;

        public static int error_igdb_unavailable = 0x7f1100a0;

        public static int error_invalid_credentials = 0x7f1100a1;

        public static int error_invalid_email = 0x7f1100a2;

        public static int error_network = 0x7f1100a3;

        public static int error_network_sign_in = 0x7f1100a4;

        public static int error_not_signed_in = 0x7f1100a5;

        public static int error_password_reset_failed = 0x7f1100a6;

        public static int error_pending_offer_for_game = 0x7f1100a7;

        public static int error_requires_recent_login = 0x7f1100a8;

        public static int error_sign_in_failed = 0x7f1100a9;

        public static int error_sign_up_failed = 0x7f1100aa;

        public static int error_too_many_attempts = 0x7f1100ab;

        public static int error_user_blocked = 0x7f1100ac;

        public static int error_username_malformed = 0x7f1100ad;

        public static int error_username_not_available = 0x7f1100ae;

        public static int error_username_taken = 0x7f1100af;

        public static int error_weak_password = 0x7f1100b0;

        public static int exchanges_agree = 0x7f1100b1;

        public static int exchanges_agree_purchase = 0x7f1100b2;

        public static int exchanges_approve = 0x7f1100b3;

        public static int exchanges_cancel_confirm = 0x7f1100b4;

        public static int exchanges_cancel_exchange = 0x7f1100b5;

        public static int exchanges_cancel_purchase = 0x7f1100b6;

        public static int exchanges_cancel_purchase_confirm = 0x7f1100b7;

        public static int exchanges_counter_offer = 0x7f1100b8;

        public static int exchanges_deny = 0x7f1100b9;

        public static int exchanges_did_not_happen = 0x7f1100ba;

        public static int exchanges_empty_accepted_message = 0x7f1100bb;

        public static int exchanges_empty_accepted_title = 0x7f1100bc;

        public static int exchanges_empty_completed_message = 0x7f1100bd;

        public static int exchanges_empty_completed_title = 0x7f1100be;

        public static int exchanges_empty_inbox_message = 0x7f1100bf;

        public static int exchanges_empty_inbox_title = 0x7f1100c0;

        public static int exchanges_incoming = 0x7f1100c1;

        public static int exchanges_new_purchase = 0x7f1100c2;

        public static int exchanges_no_cash_topup = 0x7f1100c3;

        public static int exchanges_no_longer_for_share = 0x7f1100c4;

        public static int exchanges_no_other_games = 0x7f1100c5;

        public static int exchanges_open_chat = 0x7f1100c6;

        public static int exchanges_proposed_by_you = 0x7f1100c7;

        public static int exchanges_purchase_did_not_happen = 0x7f1100c8;

        public static int exchanges_removed_from_sale = 0x7f1100c9;

        public static int exchanges_see_other_games = 0x7f1100ca;

        public static int exchanges_show_anyway = 0x7f1100cb;

        public static int exchanges_status_cancelled = 0x7f1100cc;

        public static int exchanges_status_completed = 0x7f1100cd;

        public static int exchanges_successful = 0x7f1100ce;

        public static int exchanges_successful_purchase = 0x7f1100cf;

        public static int exchanges_tab_accepted = 0x7f1100d0;

        public static int exchanges_tab_completed = 0x7f1100d1;

        public static int exchanges_tab_inbox = 0x7f1100d2;

        public static int exchanges_tap_game_you_want = 0x7f1100d3;

        public static int exchanges_title = 0x7f1100d4;

        public static int exchanges_topup_from_you = 0x7f1100d5;

        public static int exchanges_topup_to_you = 0x7f1100d6;

        public static int exchanges_unknown_game = 0x7f1100d7;

        public static int exchanges_unknown_user = 0x7f1100d8;

        public static int exchanges_waiting_confirm = 0x7f1100d9;

        public static int exchanges_waiting_confirm_purchase = 0x7f1100da;

        public static int exchanges_waiting_for = 0x7f1100db;

        public static int exchanges_waiting_seller = 0x7f1100dc;

        public static int exchanges_wrap_up = 0x7f1100dd;

        public static int exchanges_wrap_up_purchase = 0x7f1100de;

        public static int exchanges_you_offer = 0x7f1100df;

        public static int exchanges_you_offer_they_pick = 0x7f1100e0;

        public static int exchanges_you_receive = 0x7f1100e1;

        public static int gcm_defaultSenderId = 0x7f1100ed;

        public static int google_api_key = 0x7f1100f1;

        public static int google_app_id = 0x7f1100f2;

        public static int google_crash_reporting_api_key = 0x7f1100f3;

        public static int google_storage_bucket = 0x7f1100f4;

        public static int howto_ask_text = 0x7f1100f5;

        public static int howto_ask_title = 0x7f1100f6;

        public static int howto_collection_title = 0x7f1100f7;

        public static int howto_exchange_approve = 0x7f1100f8;

        public static int howto_exchange_finish = 0x7f1100f9;

        public static int howto_exchange_propose = 0x7f1100fa;

        public static int howto_exchange_title = 0x7f1100fb;

        public static int howto_intro = 0x7f1100fc;

        public static int howto_move_text = 0x7f1100fd;

        public static int howto_new_games_text = 0x7f1100fe;

        public static int howto_new_games_title = 0x7f1100ff;

        public static int howto_owned_text = 0x7f110100;

        public static int howto_owned_title = 0x7f110101;

        public static int howto_public_page_text = 0x7f110102;

        public static int howto_public_page_title = 0x7f110103;

        public static int howto_qr_text = 0x7f110104;

        public static int howto_qr_title = 0x7f110105;

        public static int howto_safety_text = 0x7f110106;

        public static int howto_safety_title = 0x7f110107;

        public static int howto_search_text = 0x7f110108;

        public static int howto_search_title = 0x7f110109;

        public static int howto_selling_text = 0x7f11010a;

        public static int howto_selling_title = 0x7f11010b;

        public static int howto_shared_text = 0x7f11010c;

        public static int howto_shared_title = 0x7f11010d;

        public static int howto_tab_exchanges = 0x7f11010e;

        public static int howto_tab_library = 0x7f11010f;

        public static int howto_tab_nearby = 0x7f110110;

        public static int howto_tabs_title = 0x7f110111;

        public static int howto_topup_text = 0x7f110112;

        public static int howto_topup_title = 0x7f110113;

        public static int howto_updates_text = 0x7f110114;

        public static int howto_updates_title = 0x7f110115;

        public static int howto_wishlisted_text = 0x7f110116;

        public static int howto_wishlisted_title = 0x7f110117;

        public static int legal_language_note = 0x7f11011a;

        public static int legal_privacy = 0x7f11011b;

        public static int legal_terms = 0x7f11011c;

        public static int library_add_game = 0x7f11011d;

        public static int library_empty_for_share = 0x7f11011e;

        public static int library_empty_library = 0x7f11011f;

        public static int library_empty_message = 0x7f110120;

        public static int library_empty_wishlist = 0x7f110121;

        public static int library_game_removed = 0x7f110122;

        public static int library_status_changed = 0x7f110123;

        public static int library_tab_for_share = 0x7f110124;

        public static int library_tab_library = 0x7f110125;

        public static int library_tab_wishlist = 0x7f110126;

        public static int library_title = 0x7f110127;

        public static int login_account_suspended = 0x7f110128;

        public static int login_apple_unavailable = 0x7f110129;

        public static int login_continue_with_google = 0x7f11012a;

        public static int login_create_account = 0x7f11012b;

        public static int login_email = 0x7f11012c;

        public static int login_forgot_password = 0x7f11012d;

        public static int login_hide_password = 0x7f11012e;

        public static int login_new_here = 0x7f11012f;

        public static int login_or = 0x7f110130;

        public static int login_password = 0x7f110131;

        public static int login_reset_message = 0x7f110132;

        public static int login_reset_sent = 0x7f110133;

        public static int login_reset_title = 0x7f110134;

        public static int login_send_reset = 0x7f110135;

        public static int login_show_password = 0x7f110136;

        public static int login_sign_in = 0x7f110137;

        public static int nearby_exchange_matches = 0x7f11017b;

        public static int nearby_for_share_caption = 0x7f11017c;

        public static int nearby_invite_friend = 0x7f11017d;

        public static int nearby_invite_message = 0x7f11017e;

        public static int nearby_invite_text = 0x7f11017f;

        public static int nearby_local_users = 0x7f110180;

        public static int nearby_match_summary = 0x7f110181;

        public static int nearby_no_games_match = 0x7f110182;

        public static int nearby_no_games_message = 0x7f110183;

        public static int nearby_no_games_title = 0x7f110184;

        public static int nearby_no_location_message = 0x7f110185;

        public static int nearby_no_location_title = 0x7f110186;

        public static int nearby_nobody_in_city = 0x7f110187;

        public static int nearby_nobody_message = 0x7f110188;

        public static int nearby_nobody_title = 0x7f110189;

        public static int nearby_only_my_consoles = 0x7f11018a;

        public static int nearby_picture_note_with_page = 0x7f11018b;

        public static int nearby_picture_note_without_page = 0x7f11018c;

        public static int nearby_reset_filters = 0x7f11018d;

        public static int nearby_search_games = 0x7f11018e;

        public static int nearby_show_sell_only = 0x7f11018f;

        public static int nearby_show_wishlisted = 0x7f110190;

        public static int nearby_tab_games = 0x7f110191;

        public static int nearby_tab_users = 0x7f110192;

        public static int nearby_they_have_your_wishlisted = 0x7f110193;

        public static int nearby_they_want_your_games = 0x7f110194;

        public static int nearby_title = 0x7f110195;

        public static int new_games_alerts_all_digest = 0x7f110196;

        public static int new_games_alerts_all_digest_text = 0x7f110197;

        public static int new_games_alerts_notifications_off = 0x7f110198;

        public static int new_games_alerts_off = 0x7f110199;

        public static int new_games_alerts_off_text = 0x7f11019a;

        public static int new_games_alerts_title = 0x7f11019b;

        public static int new_games_alerts_wishlist_digest = 0x7f11019c;

        public static int new_games_alerts_wishlist_digest_text = 0x7f11019d;

        public static int new_games_alerts_wishlist_immediate = 0x7f11019e;

        public static int new_games_alerts_wishlist_immediate_text = 0x7f11019f;

        public static int new_games_empty_text = 0x7f1101a0;

        public static int new_games_empty_title = 0x7f1101a1;

        public static int new_games_empty_wishlist_text = 0x7f1101a2;

        public static int new_games_filter_all = 0x7f1101a3;

        public static int new_games_filter_wishlist = 0x7f1101a4;

        public static int new_games_load_failed = 0x7f1101a5;

        public static int new_games_other_consoles_empty_title = 0x7f1101a6;

        public static int new_games_other_consoles_more = 0x7f1101a7;

        public static int new_games_other_consoles_section = 0x7f1101a8;

        public static int new_games_other_consoles_show = 0x7f1101a9;

        public static int new_games_title = 0x7f1101aa;

        public static int new_games_today = 0x7f1101ab;

        public static int new_games_yesterday = 0x7f1101ac;

        public static int offline_message = 0x7f1101ae;

        public static int offline_retry = 0x7f1101af;

        public static int offline_title = 0x7f1101b0;

        public static int onboarding_continue = 0x7f1101b1;

        public static int onboarding_exchange_text = 0x7f1101b2;

        public static int onboarding_exchange_title = 0x7f1101b3;

        public static int onboarding_lets_go = 0x7f1101b4;

        public static int onboarding_library_text = 0x7f1101b5;

        public static int onboarding_library_title = 0x7f1101b6;

        public static int onboarding_nearby_text = 0x7f1101b7;

        public static int onboarding_nearby_title = 0x7f1101b8;

        public static int onboarding_ready_text = 0x7f1101b9;

        public static int onboarding_ready_title = 0x7f1101ba;

        public static int onboarding_welcome_text = 0x7f1101bb;

        public static int onboarding_welcome_to = 0x7f1101bc;

        public static int owners_none = 0x7f1101bd;

        public static int owners_title = 0x7f1101be;

        public static int picture_all_games = 0x7f1101bf;

        public static int picture_choice = 0x7f1101c0;

        public static int picture_scan_to_swap = 0x7f1101c1;

        public static int picture_share_games = 0x7f1101c2;

        public static int price_exchange_only = 0x7f1101c3;

        public static int price_field = 0x7f1101c4;

        public static int price_needs_location = 0x7f1101c5;

        public static int price_or_exchange = 0x7f1101c6;

        public static int price_sell_only = 0x7f1101c7;

        public static int price_set_price = 0x7f1101c8;

        public static int price_set_price_and_exchange = 0x7f1101c9;

        public static int price_share_or_sell = 0x7f1101ca;

        public static int profile_code_camera_failed = 0x7f1101cb;

        public static int profile_code_camera_off = 0x7f1101cc;

        public static int profile_code_go_to_account = 0x7f1101cd;

        public static int profile_code_hint = 0x7f1101ce;

        public static int profile_code_my_code_tab = 0x7f1101cf;

        public static int profile_code_needs_username = 0x7f1101d0;

        public static int profile_code_not_playshare = 0x7f1101d1;

        public static int profile_code_point_camera = 0x7f1101d2;

        public static int profile_code_scan_tab = 0x7f1101d3;

        public static int profile_code_share = 0x7f1101d4;

        public static int profile_code_title = 0x7f1101d5;

        public static int profile_code_unavailable = 0x7f1101d6;

        public static int project_id = 0x7f1101d7;

        public static int propose_none_compatible = 0x7f1101d8;

        public static int propose_nothing_for_share_message = 0x7f1101d9;

        public static int propose_nothing_for_share_title = 0x7f1101da;

        public static int propose_replace = 0x7f1101db;

        public static int propose_replace_message = 0x7f1101dc;

        public static int propose_several_games_note = 0x7f1101dd;

        public static int propose_their_game = 0x7f1101de;

        public static int propose_title = 0x7f1101df;

        public static int propose_your_games = 0x7f1101e0;

        public static int push_accepted_buy = 0x7f1101e1;

        public static int push_accepted_offer = 0x7f1101e2;

        public static int push_accepted_offer_from_them = 0x7f1101e3;

        public static int push_accepted_offer_plus = 0x7f1101e4;

        public static int push_agreed = 0x7f1101e5;

        public static int push_agreed_from_you = 0x7f1101e6;

        public static int push_agreed_plus = 0x7f1101e7;

        public static int push_asks_instead = 0x7f1101e8;

        public static int push_asks_instead_adds = 0x7f1101e9;

        public static int push_asks_instead_plus = 0x7f1101ea;

        public static int push_available_in_city = 0x7f1101eb;

        public static int push_counter_accepted_title = 0x7f1101ec;

        public static int push_counter_title = 0x7f1101ed;

        public static int push_exchange_accepted_title = 0x7f1101ee;

        public static int push_exchange_complete = 0x7f1101ef;

        public static int push_exchange_completed_title = 0x7f1101f0;

        public static int push_exchange_confirm_too = 0x7f1101f1;

        public static int push_exchange_confirmation_title = 0x7f1101f2;

        public static int push_games_and_more = 0x7f1101f3;

        public static int push_new_exchange_title = 0x7f1101f4;

        public static int push_new_games_title = 0x7f1101f5;

        public static int push_new_purchase_title = 0x7f1101f6;

        public static int push_offered_games = 0x7f1101f7;

        public static int push_offers = 0x7f1101f8;

        public static int push_offers_asks = 0x7f1101f9;

        public static int push_offers_plus = 0x7f1101fa;

        public static int push_prompt_message = 0x7f1101fb;

        public static int push_prompt_title = 0x7f1101fc;

        public static int push_purchase_accepted_title = 0x7f1101fd;

        public static int push_purchase_complete = 0x7f1101fe;

        public static int push_purchase_completed_title = 0x7f1101ff;

        public static int push_purchase_confirm_too = 0x7f110200;

        public static int push_purchase_confirmation_title = 0x7f110201;

        public static int push_share_ask = 0x7f110202;

        public static int push_share_ask_many = 0x7f110203;

        public static int push_share_ask_title = 0x7f110204;

        public static int push_wants_to_buy = 0x7f110205;

        public static int push_wishlisted_nearby_title = 0x7f110206;

        public static int setup_city = 0x7f11020b;

        public static int setup_city_be_first = 0x7f11020c;

        public static int setup_city_name = 0x7f11020d;

        public static int setup_city_name_hint = 0x7f11020e;

        public static int setup_city_name_invalid = 0x7f11020f;

        public static int setup_city_stats = 0x7f110210;

        public static int setup_country = 0x7f110211;

        public static int setup_location_and_consoles_required = 0x7f110212;

        public static int setup_location_failed = 0x7f110213;

        public static int setup_more_consoles = 0x7f110214;

        public static int setup_other_city = 0x7f110215;

        public static int setup_pick_username = 0x7f110216;

        public static int setup_title = 0x7f110217;

        public static int setup_use_my_location = 0x7f110218;

        public static int setup_username = 0x7f110219;

        public static int setup_username_available = 0x7f11021a;

        public static int signup_accept_terms = 0x7f11021b;

        public static int signup_i_accept = 0x7f11021c;

        public static int signup_sign_up = 0x7f11021d;

        public static int status_for_share = 0x7f110223;

        public static int status_in_library = 0x7f110224;

        public static int status_wishlisted = 0x7f110225;

        public static int tab_exchanges = 0x7f110228;

        public static int tab_library = 0x7f110229;

        public static int tab_nearby = 0x7f11022a;

        public static int topup_accept = 0x7f11022e;

        public static int topup_add = 0x7f11022f;

        public static int topup_amount = 0x7f110230;

        public static int topup_difference = 0x7f110231;

        public static int topup_equal = 0x7f110232;

        public static int topup_i_pay = 0x7f110233;

        public static int topup_no_price = 0x7f110234;

        public static int topup_settled_in_person = 0x7f110235;

        public static int topup_their_game = 0x7f110236;

        public static int topup_their_game_named = 0x7f110237;

        public static int topup_they_pay = 0x7f110238;

        public static int topup_title = 0x7f110239;

        public static int topup_who_pays = 0x7f11023a;

        public static int topup_your_game = 0x7f11023b;

        public static int update_available_message = 0x7f11023c;

        public static int update_available_title = 0x7f11023d;

        public static int update_downloading_progress = 0x7f11023e;

        public static int update_downloading_title = 0x7f11023f;

        public static int update_failed_message = 0x7f110240;

        public static int update_failed_title = 0x7f110241;

        public static int update_later = 0x7f110242;

        public static int update_now = 0x7f110243;

        public static int update_open_settings = 0x7f110244;

        public static int update_permission_message = 0x7f110245;

        public static int update_permission_title = 0x7f110246;

        public static int update_required_button = 0x7f110247;

        public static int update_required_message = 0x7f110248;

        public static int update_required_title = 0x7f110249;

        public static int user_add_favourite = 0x7f11024a;

        public static int user_add_favourite_question = 0x7f11024b;

        public static int user_ask_for_games = 0x7f11024c;

        public static int user_asked_for_games = 0x7f11024d;

        public static int user_banned_you_message = 0x7f11024e;

        public static int user_banned_you_title = 0x7f11024f;

        public static int user_block = 0x7f110250;

        public static int user_block_message = 0x7f110251;

        public static int user_block_title = 0x7f110252;

        public static int user_not_found = 0x7f110253;

        public static int user_not_sharing = 0x7f110254;

        public static int user_options = 0x7f110255;

        public static int user_propose_swap = 0x7f110256;

        public static int user_report = 0x7f110257;

        public static int user_report_abusive = 0x7f110258;

        public static int user_report_message = 0x7f110259;

        public static int user_report_safety = 0x7f11025a;

        public static int user_report_safety_text = 0x7f11025b;

        public static int user_report_safety_title = 0x7f11025c;

        public static int user_report_scam = 0x7f11025d;

        public static int user_report_seller = 0x7f11025e;

        public static int user_report_thanks = 0x7f11025f;

        public static int user_report_title = 0x7f110260;

        public static int user_tap_game_you_want = 0x7f110261;

        public static int user_unblock = 0x7f110262;

        public static int user_you_blocked_message = 0x7f110263;

        public static int user_you_blocked_title = 0x7f110264;

        public static int whatsnew_continue = 0x7f110265;

        public static int whatsnew_more_fixes = 0x7f110266;

        public static int whatsnew_title = 0x7f110267;

        public static int whatsnew_title_for_version = 0x7f110268;

        public static int whatsnew_v123_nearby_text = 0x7f110269;

        public static int whatsnew_v123_nearby_title = 0x7f11026a;

        public static int whatsnew_v123_new_games_text = 0x7f11026b;

        public static int whatsnew_v123_new_games_title = 0x7f11026c;

        public static int whatsnew_v123_offline_text = 0x7f11026d;

        public static int whatsnew_v123_offline_title = 0x7f11026e;

        public static int whatsnew_v123_qr_text = 0x7f11026f;

        public static int whatsnew_v123_qr_title = 0x7f110270;

        public static int whatsnew_v123_selling_text = 0x7f110271;

        public static int whatsnew_v123_selling_title = 0x7f110272;

        public static int whatsnew_v123_topup_text = 0x7f110273;

        public static int whatsnew_v123_topup_title = 0x7f110274;

        public static int whatsnew_version_header = 0x7f110275;
    }

    public static final class font {
        private font() {}

        public static int manrope_bold = 0x7f090000;

        public static int manrope_extrabold = 0x7f090001;

        public static int manrope_medium = 0x7f090002;

        public static int manrope_regular = 0x7f090003;

        public static int manrope_semibold = 0x7f090004;
    }

    public static final class xml {
        private xml() {}

        public static int update_paths = 0x7f140001;
    }
}
