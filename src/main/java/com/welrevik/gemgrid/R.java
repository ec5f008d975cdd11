package com.welrevik.gemgrid;

/**
 * Ресурсы приложения (эквивалент сгенерированного aapt-класса).
 */
public final class R {
    private R() { }

    public static final class id {
        private id() { }
        public static final int game_root = 2131296374;
        public static final int game_bg = 2131296373;
        public static final int banner_container = 2131296321;
        public static final int dialog_root = 2131296360;
        public static final int dialog_title = 2131296361;
        public static final int dialog_content = 2131296359;
        public static final int dialog_buttons = 2131296357;
        public static final int dialog_close = 2131296358;
        public static final int btn_shop = 2131296340;
        public static final int btn_daily = 2131296335;
        public static final int btn_pause = 2131296338;
        public static final int dot_daily = 2131296364;
        public static final int hud_coin_text = 2131296381;
        public static final int hud_best = 2131296380;
        public static final int hud_coins = 2131296382;
        public static final int menu_logo = 2131296405;
        public static final int menu_top = 2131296406;
        public static final int menu_coins = 2131296404;
        public static final int menu_coin_text = 2131296403;
        public static final int menu_best = 2131296402;
        public static final int btn_classic = 2131296334;
        public static final int btn_adventure = 2131296333;
        public static final int btn_time_rush = 2131296341;
        public static final int booster_bar = 2131296324;
        public static final int btn_wheel = 2131296342;
        public static final int dot_wheel = 2131296365;
        public static final int btn_achievements = 2131296332;
        public static final int dot_achievements = 2131296363;
        public static final int btn_settings = 2131296339;
        public static final int tag_base_top = 2131296462;
        public static final int map_root = 2131296400;
        public static final int map_coins = 2131296398;
        public static final int map_stars = 2131296401;
        public static final int bottom_area = 2131296326;
        public static final int map_hud = 2131296399;
        public static final int hud_top = 2131296384;
        public static final int splash_logo = 2131296449;
        public static final int hud_score = 2131296383;
        public static final int time_bar = 2131296477;
        public static final int time_fill = 2131296478;
        public static final int time_text = 2131296479;
        public static final int goals_row = 2131296375;
        public static final int btn_daily_reward = 2131296336;
        public static final int btn_home = 2131296337;
    }

    public static final class color {
        private color() { }
        public static final int gold = 2131034178;
        public static final int violet = 2131034218;
        public static final int window_bg = 2131034219;
        public static final int outline_dark = 2131034195;
    }

    public static final class string {
        private string() { }
        public static final int ach_combo = 2131689499;
        public static final int ach_combo_d = 2131689500;
        public static final int ach_daily = 2131689501;
        public static final int ach_daily_d = 2131689502;
        public static final int ach_first_line = 2131689503;
        public static final int ach_first_line_d = 2131689504;
        public static final int ach_level_100 = 2131689505;
        public static final int ach_level_100_d = 2131689506;
        public static final int ach_level_20 = 2131689507;
        public static final int ach_level_20_d = 2131689508;
        public static final int ach_lines_500 = 2131689509;
        public static final int ach_lines_500_d = 2131689510;
        public static final int ach_perfect = 2131689511;
        public static final int ach_perfect_d = 2131689512;
        public static final int ach_rush = 2131689513;
        public static final int ach_rush_d = 2131689514;
        public static final int ach_score_5000 = 2131689515;
        public static final int ach_score_5000_d = 2131689516;
        public static final int ach_spins = 2131689517;
        public static final int ach_spins_d = 2131689518;
        public static final int ach_stars_100 = 2131689519;
        public static final int ach_stars_100_d = 2131689520;
        public static final int ach_streak = 2131689521;
        public static final int ach_streak_d = 2131689522;
        public static final int achievements_title = 2131689523;
        public static final int ads_left_today = 2131689524;
        public static final int all_boosters = 2131689525;
        public static final int app_name = 2131689527;
        public static final int block_theme = 2131689529;
        public static final int booster_bomb = 2131689530;
        public static final int booster_bomb_d = 2131689531;
        public static final int booster_hammer = 2131689532;
        public static final int booster_hammer_d = 2131689533;
        public static final int booster_refresh = 2131689534;
        public static final int booster_refresh_d = 2131689535;
        public static final int booster_rotate = 2131689536;
        public static final int booster_rotate_d = 2131689537;
        public static final int booster_undo = 2131689538;
        public static final int booster_undo_d = 2131689539;
        public static final int buy_for = 2131689540;
        public static final int close = 2131689550;
        public static final int coins_plus = 2131689551;
        public static final int combo_amazing = 2131689552;
        public static final int combo_good = 2131689553;
        public static final int combo_great = 2131689554;
        public static final int combo_n = 2131689555;
        public static final int combo_perfect = 2131689556;
        public static final int combo_unbelievable = 2131689557;
        public static final int daily_complete = 2131689579;
        public static final int daily_done = 2131689580;
        public static final int daily_next_in = 2131689581;
        public static final int daily_reward = 2131689582;
        public static final int day_n = 2131689583;
        public static final int free_spin = 2131689587;
        public static final int game_over = 2131689588;
        public static final int goal_gems = 2131689589;
        public static final int goal_ice = 2131689590;
        public static final int goal_score = 2131689591;
        public static final int goal_stones = 2131689592;
        public static final int home = 2131689593;
        public static final int no_thanks = 2131689617;
        public static final int not_enough_coins = 2131689618;
        public static final int restore_purchases = 2131689648;
        public static final int nothing_to_undo = 2131689619;
        public static final int ok = 2131689631;
        public static final int how_to_play = 2131689594;
        public static final int howto_1 = 2131689595;
        public static final int level_n = 2131689601;
        public static final int loading = 2131689602;
        public static final int lucky_spin = 2131689603;
        public static final int mode_adventure = 2131689604;
        public static final int mode_classic = 2131689605;
        public static final int mode_time_rush = 2131689607;
        public static final int more_games = 2131689608;
        public static final int next = 2131689614;
        public static final int level_complete = 2131689600;
        public static final int no_space_msg = 2131689616;
        public static final int new_best = 2131689613;
        public static final int page_n = 2131689633;
        public static final int play = 2131689636;
        public static final int privacy_policy = 2131689640;
        public static final int prev = 2131689638;
        public static final int pause = 2131689634;
        public static final int paused = 2131689635;
        public static final int rate_now = 2131689643;
        public static final int reward_title = 2131689654;
        public static final int rate_us = 2131689645;
        public static final int later = 2131689599;
        public static final int restart = 2131689647;
        public static final int retry = 2131689650;
        public static final int no_space = 2131689615;
        public static final int revive_ad = 2131689651;
        public static final int revive_coins = 2131689652;
        public static final int best_n = 2131689528;
        public static final int chapter_n = 2131689548;
        public static final int claim = 2131689549;
        public static final int come_back_tomorrow = 2131689558;
        public static final int contact = 2131689577;
        public static final int howto_2 = 2131689596;
        public static final int howto_3 = 2131689597;
        public static final int howto_4 = 2131689598;
        public static final int mode_daily = 2131689606;
        public static final int music = 2131689609;
        public static final int owned_n = 2131689632;
        public static final int plus = 2131689637;
        public static final int privacy_options = 2131689639;
        public static final int progress_n = 2131689641;
        public static final int purchased = 2131689642;
        public static final int rate_q = 2131689644;
        public static final int remove_ads = 2131689646;
        public static final int resume = 2131689649;
        public static final int reward_coins = 2131689653;
        public static final int score = 2131689662;
        public static final int score_n = 2131689663;
        public static final int settings_title = 2131689665;
        public static final int shop_boosters = 2131689666;
        public static final int shop_coins = 2131689667;
        public static final int shop_free = 2131689668;
        public static final int shop_title = 2131689669;
        public static final int sound = 2131689670;
        public static final int spin_ad = 2131689671;
        public static final int spin_tomorrow = 2131689672;
        public static final int starter_pack = 2131689673;
        public static final int streak_n = 2131689675;
        public static final int theme_ice = 2131689676;
        public static final int theme_jewel = 2131689677;
        public static final int theme_neon = 2131689678;
        public static final int theme_wood = 2131689679;
        public static final int time_up = 2131689680;
        public static final int today = 2131689681;
        public static final int version = 2131689682;
        public static final int vibration = 2131689683;
        public static final int watch_ad_coins = 2131689684;
        public static final int you_won = 2131689686;
    }

    public static final class drawable {
        private drawable() { }
        public static final int bg_menu = 2131165285;
        public static final int bg_game = 2131165279;
        public static final int hud_plaque = 2131165383;
        public static final int board_wood = 2131165318;
        public static final int panel_hud = 2131165415;
        public static final int panel_large = 2131165416;
        public static final int logo = 2131165399;
        public static final int block_wood_0 = 2131165308;
        public static final int block_wood_1 = 2131165309;
        public static final int block_wood_2 = 2131165310;
        public static final int block_wood_3 = 2131165311;
        public static final int block_wood_4 = 2131165312;
        public static final int block_wood_5 = 2131165313;
        public static final int block_wood_6 = 2131165314;
        public static final int btn_daily = 2131165334;
        public static final int btn_shop = 2131165356;
        public static final int btn_wheel = 2131165358;
        public static final int btn_trophy = 2131165357;
        public static final int btn_cog = 2131165332;
        public static final int btn_pause = 2131165342;
        public static final int bg_map = 2131165284;
        public static final int btn_round_pink = 2131165355;
        public static final int btn_play = 2131165344;
        public static final int btn_ad = 2131165325;
        public static final int bg_game_wood = 2131165283;
        public static final int bg_game_ice = 2131165280;
        public static final int bg_game_neon = 2131165282;
        public static final int board_ice = 2131165315;
        public static final int board_neon = 2131165317;
        public static final int block_stone = 2131165307;
        public static final int block_ice_0 = 2131165286;
        public static final int block_ice_1 = 2131165287;
        public static final int block_ice_2 = 2131165288;
        public static final int block_ice_3 = 2131165289;
        public static final int block_ice_4 = 2131165290;
        public static final int block_ice_5 = 2131165291;
        public static final int block_ice_6 = 2131165292;
        public static final int ribbon_pink = 2131165419;
        public static final int ribbon_purple = 2131165420;
        public static final int ribbon_gold = 2131165418;
        public static final int btn_home = 2131165339;
        public static final int btn_rate = 2131165351;
        public static final int btn_info = 2131165340;
        public static final int btn_privacy = 2131165345;
        public static final int btn_contact = 2131165333;
        public static final int btn_green = 2131165337;
        public static final int btn_gray = 2131165335;
        public static final int btn_round_gray = 2131165353;
        public static final int btn_pink_small = 2131165343;
        public static final int btn_orange_small = 2131165341;
        public static final int btn_green_small = 2131165338;
        public static final int btn_gray_small = 2131165336;
        public static final int btn_blue_small = 2131165327;
        public static final int btn_round_close = 2131165352;
        public static final int shop_remove_ads = 2131165424;
        public static final int shop_starter = 2131165425;
        public static final int shop_coins_large = 2131165421;
        public static final int shop_coins_medium = 2131165422;
        public static final int shop_coins_small = 2131165423;
        public static final int btn_round_green = 2131165354;
        public static final int bg_game_jewel = 2131165281;
        public static final int board_jewel = 2131165316;
        public static final int block_jewel_0 = 2131165293;
        public static final int block_jewel_1 = 2131165294;
        public static final int block_jewel_2 = 2131165295;
        public static final int block_jewel_3 = 2131165296;
        public static final int block_jewel_4 = 2131165297;
        public static final int block_jewel_5 = 2131165298;
        public static final int block_jewel_6 = 2131165299;
        public static final int tray_shelf = 2131165439;
        public static final int block_neon_0 = 2131165300;
        public static final int block_neon_1 = 2131165301;
        public static final int block_neon_2 = 2131165302;
        public static final int block_neon_3 = 2131165303;
        public static final int block_neon_4 = 2131165304;
        public static final int block_neon_5 = 2131165305;
        public static final int block_neon_6 = 2131165306;
        public static final int ic_launcher_bg = 2131165393;
        public static final int ic_launcher_fg = 2131165394;
        public static final int ic_check = 2131165390;
        public static final int ic_gem = 2131165392;
        public static final int ic_coin = 2131165391;
        public static final int btn_purple = 2131165346;
        public static final int btn_blue = 2131165326;
        public static final int ic_star_empty = 2131165396;
        public static final int ic_star = 2131165395;
        public static final int card_day_today = 2131165361;
        public static final int card_day_claimed = 2131165359;
        public static final int card_day_normal = 2131165360;
        public static final int plate_row = 2131165417;
        public static final int socket_wood = 2131165429;
        public static final int socket_ice = 2131165426;
        public static final int socket_neon = 2131165428;
        public static final int socket_jewel = 2131165427;
        public static final int booster_undo = 2131165324;
        public static final int booster_hammer = 2131165321;
        public static final int booster_bomb = 2131165320;
        public static final int booster_rotate = 2131165323;
        public static final int booster_refresh = 2131165322;
        public static final int booster_band = 2131165319;
        public static final int ice_1 = 2131165397;
        public static final int ice_2 = 2131165398;
        public static final int wheel_face = 2131165440;
        public static final int wheel_pointer = 2131165443;
        public static final int wheel_frame = 2131165441;
        public static final int wheel_hub = 2131165442;
        public static final int tg_vibrate_on = 2131165436;
        public static final int tg_vibrate_off = 2131165435;
        public static final int tg_sound_off = 2131165433;
        public static final int tg_music_off = 2131165431;
        public static final int tg_sound_on = 2131165434;
        public static final int tg_music_on = 2131165432;
        public static final int badge_03 = 2131165268;
        public static final int badge_02 = 2131165267;
        public static final int badge_01 = 2131165266;
        public static final int badge_07 = 2131165272;
        public static final int badge_06 = 2131165271;
        public static final int badge_05 = 2131165270;
        public static final int badge_12 = 2131165277;
        public static final int badge_11 = 2131165276;
        public static final int badge_10 = 2131165275;
        public static final int badge_09 = 2131165274;
        public static final int badge_04 = 2131165269;
        public static final int badge_08 = 2131165273;
        public static final int badge_locked = 2131165278;
    }

    public static final class style {
        private style() { }
        public static final int GameDialog = 2131755170;
        public static final int AppTheme = 2131755013;
    }

    public static final class raw {
        private raw() { }
        public static final int sfx_star = 2131623959;
        public static final int sfx_place = 2131623954;
        public static final int sfx_pick = 2131623953;
        public static final int music_game = 2131623938;
        public static final int sfx_line_1 = 2131623947;
        public static final int sfx_line_2 = 2131623948;
        public static final int sfx_line_3 = 2131623949;
        public static final int sfx_line_4 = 2131623950;
        public static final int sfx_line_5 = 2131623951;
        public static final int sfx_combo = 2131623943;
        public static final int sfx_win = 2131623960;
        public static final int sfx_invalid = 2131623946;
        public static final int sfx_game_over = 2131623944;
        public static final int sfx_spin_tick = 2131623957;
        public static final int sfx_spin_win = 2131623958;
        public static final int sfx_new_best = 2131623952;
        public static final int sfx_hammer = 2131623945;
        public static final int sfx_bomb = 2131623940;
        public static final int sfx_refresh = 2131623955;
        public static final int sfx_coin = 2131623942;
        public static final int sfx_revive = 2131623956;
        public static final int music_menu = 2131623939;
        public static final int sfx_button = 2131623941;
    }

    public static final class layout {
        private layout() { }
        public static final int dialog_base = 2131492900;
        public static final int activity_splash = 2131492895;
        public static final int activity_menu = 2131492894;
        public static final int activity_map = 2131492893;
        public static final int activity_game = 2131492892;
    }

    public static final class font {
        private font() { }
        public static final int game_font = 2131230720;
        public static final int game_font_tr = 2131230721;
    }

    public static final class mipmap {
        private mipmap() { }
        public static final int ic_launcher = 2131558400;
    }
}
