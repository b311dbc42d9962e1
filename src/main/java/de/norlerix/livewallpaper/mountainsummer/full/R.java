package de.norlerix.livewallpaper.mountainsummer.full;

public final class R {
    public static final class array {
        public static final int sunsetTypes=0x7f050000;
        public static final int sunsetTypesValues=0x7f050001;
        public static final int swipeTypes=0x7f050002;
        public static final int swipeTypesValues=0x7f050003;
    }
    public static final class attr {
        public static final int decimals=0x7f010002;
        public static final int maxValue=0x7f010001;
        public static final int minValue=0x7f010000;
        public static final int suffix=0x7f010003;
    }
    public static final class drawable {
        public static final int background_mountain2=0x7f020000;
        public static final int bush_std1_x1=0x7f020001;
        public static final int bush_std2_x1=0x7f020002;
        public static final int eastereggs=0x7f020003;
        public static final int fullmoon=0x7f020004;
        public static final int huflattich_group_x1=0x7f020005;
        public static final int hut1_day=0x7f020006;
        public static final int hut1_night=0x7f020007;
        public static final int ic_icon_256=0x7f020008;
        public static final int ic_summer=0x7f020009;
        public static final int manywhiteflowersconcat=0x7f02000a;
        public static final int moonandstars=0x7f02000b;
        public static final int multiseeds_2048_512=0x7f02000c;
        public static final int rabbit1=0x7f02000d;
        public static final int seed1=0x7f02000e;
        public static final int sign1=0x7f02000f;
        public static final int smallwhiteempty=0x7f020010;
        public static final int tree_leaves1_x1=0x7f020011;
        public static final int tree_park1_x1=0x7f020012;
        public static final int tree_std1_x1=0x7f020013;
        public static final int tree_std1_x2=0x7f020014;
        public static final int tree_std2_x1=0x7f020015;
        public static final int vogelbeere3=0x7f020016;
    }
    public static final class id {
        public static final int ImageView01=0x7f070000;
        public static final int dismiss_button=0x7f070001;
        public static final int productinfo=0x7f070002;
        public static final int sunset_type=0x7f070004;
        public static final int swipe_type=0x7f070008;
        public static final int toggle_animation=0x7f070003;
        public static final int toggle_lightalarm=0x7f070005;
        public static final int toggle_rabbit=0x7f070007;
        public static final int toggle_redtree=0x7f070009;
        public static final int toggle_shake=0x7f070006;
    }
    public static final class layout {
        public static final int centered_image=0x7f030000;
        public static final int set_wallpaper_centered_image=0x7f030001;
        public static final int start_settings=0x7f030002;
        public static final int sunalarm=0x7f030003;
    }
    public static final class string {
        public static final int about_neg=0x7f06003d;
        public static final int activity_not_found=0x7f06003f;
        public static final int app_description=0x7f060007;
        public static final int app_name=0x7f060002;
        public static final int app_name_debug=0x7f060004;
        public static final int app_name_free=0x7f060006;
        public static final int app_name_full=0x7f060005;
        public static final int app_package_full_id=0x7f060001;
        public static final int app_package_id=0x7f060000;
        public static final int cancel=0x7f060027;
        public static final int cat_details=0x7f060014;
        public static final int cat_info=0x7f060015;
        public static final int cat_main=0x7f060013;
        public static final int dismiss_light_alarm=0x7f060038;
        public static final int enableanimation=0x7f060034;
        public static final int enablelightalarm=0x7f060036;
        public static final int enablelightalarm_summary=0x7f060037;
        public static final int enablerabbit=0x7f060050;
        public static final int enablerabbit_summary=0x7f060051;
        public static final int enableshake=0x7f060035;
        public static final int evillight_settings_summary=0x7f06000a;
        public static final int evillight_settings_title=0x7f060009;
        public static final int flowers_link_name=0x7f060031;
        public static final int flowers_post_link=0x7f060032;
        public static final int flowers_pre_link=0x7f060030;
        public static final int fps_dlg=0x7f06001d;
        public static final int fps_dlg_title=0x7f06001c;
        public static final int fps_sum=0x7f06001b;
        public static final int fps_title=0x7f06001a;
        public static final int help=0x7f060045;
        public static final int info_about_btn=0x7f060039;
        public static final int info_about_title=0x7f06003c;
        public static final int info_message=0x7f060003;
        public static final int info_message_free=0x7f06003b;
        public static final int info_message_full=0x7f06003a;
        public static final int live_wallpaper_feature_no=0x7f06004b;
        public static final int mountainsummer_free_package_name=0x7f060029;
        public static final int mountainsummer_full_package_name=0x7f060028;
        public static final int mountainsummer_settings=0x7f060008;
        public static final int no_thanks=0x7f060047;
        public static final int outofmemmsg=0x7f06003e;
        public static final int promo_endtext=0x7f06002f;
        public static final int promo_flowers_endtext=0x7f060033;
        public static final int promo_starttext=0x7f06002b;
        public static final int rate=0x7f060044;
        public static final int rate_fullversion=0x7f06004a;
        public static final int rate_question_post=0x7f060049;
        public static final int rate_question_pre=0x7f060048;
        public static final int remind_later=0x7f060046;
        public static final int resolution_dlg=0x7f06004f;
        public static final int resolution_dlg_title=0x7f06004e;
        public static final int resolution_sum=0x7f06004d;
        public static final int resolution_title=0x7f06004c;
        public static final int seconds_per_round=0x7f06005a;
        public static final int set_wallpaper=0x7f060041;
        public static final int settime=0x7f060026;
        public static final int shakeintense_dlg=0x7f060019;
        public static final int shakeintense_dlg_title=0x7f060018;
        public static final int shakeintense_sum=0x7f060017;
        public static final int shakeintense_title=0x7f060016;
        public static final int show_prefs=0x7f060042;
        public static final int showredtree=0x7f060059;
        public static final int springflowers_free_package_name=0x7f06002a;
        public static final int springflowers_link_name=0x7f06002d;
        public static final int springflowers_post_link=0x7f06002e;
        public static final int springflowers_pre_link=0x7f06002c;
        public static final int sunrise_time=0x7f060022;
        public static final int sunrise_time_sum=0x7f060023;
        public static final int sunset_blue=0x7f060012;
        public static final int sunset_continue=0x7f06000e;
        public static final int sunset_day=0x7f06000f;
        public static final int sunset_fixedtime=0x7f06000d;
        public static final int sunset_night=0x7f060010;
        public static final int sunset_red=0x7f060011;
        public static final int sunset_time=0x7f060025;
        public static final int sunset_time_sum=0x7f060024;
        public static final int sunsettype_summary=0x7f06000c;
        public static final int sunsettype_title=0x7f06000b;
        public static final int suntime_dlg=0x7f060021;
        public static final int suntime_dlg_title=0x7f060020;
        public static final int suntime_sum=0x7f06001f;
        public static final int suntime_title=0x7f06001e;
        public static final int swipe_calc=0x7f060053;
        public static final int swipe_left=0x7f060054;
        public static final int swipe_middle=0x7f060055;
        public static final int swipe_right=0x7f060056;
        public static final int swipe_system=0x7f060052;
        public static final int swipetype_summary=0x7f060058;
        public static final int swipetype_title=0x7f060057;
        public static final int wallpaper_choose=0x7f060040;
        public static final int welcome=0x7f060043;
    }
    public static final class styleable {
        public static final int[] de_norlerix_livewallpaper_mountainsummer_full_SeekBarPreference={0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};
        public static final int de_norlerix_livewallpaper_mountainsummer_full_SeekBarPreference_decimals=2;
        public static final int de_norlerix_livewallpaper_mountainsummer_full_SeekBarPreference_maxValue=1;
        public static final int de_norlerix_livewallpaper_mountainsummer_full_SeekBarPreference_minValue=0;
        public static final int de_norlerix_livewallpaper_mountainsummer_full_SeekBarPreference_suffix=3;
    }
    public static final class xml {
        public static final int mountainsummer=0x7f040000;
        public static final int mountainsummer_settings=0x7f040001;
    }
}
