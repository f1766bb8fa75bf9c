package com.valrivel.common.widget;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }
        public static final int pickerview_dialog_scale_in = 2130772000;
        public static final int pickerview_dialog_scale_out = 2130772001;
        public static final int pickerview_slide_in_bottom = 2130772002;
        public static final int pickerview_slide_out_bottom = 2130772003;
        public static final int slide_in_from_bottom = 2130772019;
        public static final int slide_in_from_top = 2130772020;
        public static final int slide_out_to_bottom = 2130772022;
        public static final int slide_out_to_top = 2130772023;
    }

    public static final class array {
        private array() {
        }

        public static final int jazzy_effects = 2130903042;
    }

    public static final class attr {
        private attr() {
        }

        public static final int civ_border_color = 2130968712;
        public static final int civ_border_overlay = 2130968713;
        public static final int civ_border_width = 2130968714;
        public static final int civ_circle_background_color = 2130968715;
        public static final int civ_fill_color = 2130968716;
        public static final int fadeEnabled = 2130968818;
        public static final int outlineColor = 2130968991;
        public static final int outlineEnabled = 2130968992;
        public static final int pbWebViewStyle = 2130969008;
        public static final int pb_background = 2130969009;
        public static final int ptrAdapterViewBackground = 2130969018;
        public static final int ptrAnimationStyle = 2130969019;
        public static final int ptrDrawable = 2130969020;
        public static final int ptrDrawableBottom = 2130969021;
        public static final int ptrDrawableEnd = 2130969022;
        public static final int ptrDrawableStart = 2130969023;
        public static final int ptrDrawableTop = 2130969024;
        public static final int ptrHeaderBackground = 2130969025;
        public static final int ptrHeaderSubTextColor = 2130969026;
        public static final int ptrHeaderTextAppearance = 2130969027;
        public static final int ptrHeaderTextColor = 2130969028;
        public static final int ptrListViewExtrasEnabled = 2130969029;
        public static final int ptrMode = 2130969030;
        public static final int ptrOverScroll = 2130969031;
        public static final int ptrRefreshableViewBackground = 2130969032;
        public static final int ptrRotateDrawableWhilePulling = 2130969033;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130969034;
        public static final int ptrShowIndicator = 2130969035;
        public static final int ptrSubHeaderTextAppearance = 2130969036;
        public static final int showProgressBar = 2130969325;
        public static final int style = 2130969350;
        public static final int wheelview_dividerColor = 2130969499;
        public static final int wheelview_gravity = 2130969500;
        public static final int wheelview_lineSpacingMultiplier = 2130969501;
        public static final int wheelview_textColorCenter = 2130969502;
        public static final int wheelview_textColorOut = 2130969503;
        public static final int wheelview_textSize = 2130969504;
    }

    public static final class bool {
        private bool() {
        }

        public static final int default_showProgressBar = 2131034118;
    }

    public static final class color {
        private color() {
        }

        public static final int caldroid_black = 2131099737;
        public static final int caldroid_darker_gray = 2131099738;
        public static final int caldroid_gray = 2131099739;
        public static final int caldroid_holo_blue_dark = 2131099740;
        public static final int caldroid_holo_blue_light = 2131099741;
        public static final int caldroid_lighter_gray = 2131099742;
        public static final int caldroid_sky_blue = 2131099743;
        public static final int caldroid_transparent = 2131099744;
        public static final int caldroid_white = 2131099745;
        public static final int half_transparent = 2131099820;
        public static final int pickerview_bgColor_default = 2131099923;
        public static final int pickerview_bgColor_overlay = 2131099924;
        public static final int pickerview_bg_topbar = 2131099925;
        public static final int pickerview_timebtn_nor = 2131099926;
        public static final int pickerview_timebtn_pre = 2131099927;
        public static final int pickerview_topbar_title = 2131099928;
        public static final int pickerview_wheelview_textcolor_center = 2131099929;
        public static final int pickerview_wheelview_textcolor_divider = 2131099930;
        public static final int pickerview_wheelview_textcolor_out = 2131099931;
        public static final int viewpage_holo_blue = 2131100104;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int ads_height = 2131165261;
        public static final int header_footer_left_right_padding = 2131165398;
        public static final int header_footer_top_bottom_padding = 2131165399;
        public static final int indicator_corner_radius = 2131165408;
        public static final int indicator_internal_padding = 2131165409;
        public static final int indicator_right_padding = 2131165410;
        public static final int pickerview_textsize = 2131165491;
        public static final int pickerview_topbar_btn_textsize = 2131165492;
        public static final int pickerview_topbar_height = 2131165493;
        public static final int pickerview_topbar_padding = 2131165494;
        public static final int pickerview_topbar_title_textsize = 2131165497;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ads_dot_blur = 2131230812;
        public static final int ads_dot_focus = 2131230813;
        public static final int ads_dot_normal = 2131230814;
        public static final int ads_dot_pressed = 2131230815;
        public static final int bg_web_pb = 2131230928;
        public static final int calendar_next_arrow = 2131231022;
        public static final int calendar_prev_arrow = 2131231023;
        public static final int cell_bg = 2131231026;
        public static final int default_pb_background = 2131231066;
        public static final int default_ptr_flip = 2131231067;
        public static final int default_ptr_rotate = 2131231068;
        public static final int disable_cell = 2131231080;
        public static final int ic_launcher = 2131231166;
        public static final int indicator_arrow = 2131231334;
        public static final int indicator_bg_bottom = 2131231335;
        public static final int indicator_bg_top = 2131231336;
        public static final int left_arrow = 2131231368;
        public static final int pb_webview_progress = 2131231484;
        public static final int red_border = 2131231605;
        public static final int red_border_gray_bg = 2131231606;
        public static final int right_arrow = 2131231625;
        public static final int selector_pickerview_btn = 2131231697;
        public static final int wheel_bg = 2131231891;
        public static final int wheel_val = 2131231893;
    }

    public static final class id {
        private id() {
        }

        public static final int accordion = 2131296276;
        public static final int btnCancel = 2131296358;
        public static final int btnSubmit = 2131296361;
        public static final int calendar_gridview = 2131296433;
        public static final int calendar_left_arrow = 2131296434;
        public static final int calendar_month_year_textview = 2131296435;
        public static final int calendar_right_arrow = 2131296436;
        public static final int calendar_title_view = 2131296437;
        public static final int calendar_tv = 2131296438;
        public static final int center = 2131296446;
        public static final int content_container = 2131296496;
        public static final int cubein = 2131296506;
        public static final int cubeout = 2131296507;
        public static final int day = 2131296515;
        public static final int dotLayout = 2131296557;
        public static final int fl_inner = 2131296641;
        public static final int fliphorizontal = 2131296646;
        public static final int flipvertical = 2131296647;
        public static final int gridview = 2131296665;
        public static final int hour = 2131296724;
        public static final int jazzy_key = 2131296933;
        public static final int left = 2131296983;
        public static final int min = 2131297118;
        public static final int month = 2131297126;
        public static final int months_infinite_pager = 2131297127;
        public static final int options1 = 2131297181;
        public static final int options2 = 2131297182;
        public static final int options3 = 2131297183;
        public static final int optionspicker = 2131297184;
        public static final int outmost_container = 2131297186;
        public static final int pull_to_refresh_image = 2131297252;
        public static final int pull_to_refresh_progress = 2131297253;
        public static final int pull_to_refresh_sub_text = 2131297254;
        public static final int pull_to_refresh_text = 2131297255;
        public static final int right = 2131297287;
        public static final int rotatedown = 2131297375;
        public static final int rotateup = 2131297376;
        public static final int scrollview = 2131297406;
        public static final int stack = 2131297474;
        public static final int standard = 2131297475;
        public static final int tablet = 2131297513;
        public static final int timepicker = 2131297544;
        public static final int tvTitle = 2131297608;
        public static final int viewPager = 2131297855;
        public static final int webview = 2131297881;
        public static final int weekday_gridview = 2131297883;
        public static final int year = 2131297902;
        public static final int zoomin = 2131297910;
        public static final int zoomout = 2131297911;
    }

    public static final class integer {
        private integer() {
        }

        public static final int animation_default_duration = 2131361794;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ads_view = 2131493051;
        public static final int calendar_view = 2131493055;
        public static final int date_cell = 2131493066;
        public static final int date_grid_fragment = 2131493067;
        public static final int include_pickerview_topbar = 2131493130;
        public static final int layout_basepickerview = 2131493203;
        public static final int pickerview_options = 2131493256;
        public static final int pickerview_time = 2131493257;
        public static final int pull_to_refresh_header_horizontal = 2131493267;
        public static final int pull_to_refresh_header_vertical = 2131493268;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755074;
        public static final int pickerview_cancel = 2131755581;
        public static final int pickerview_day = 2131755582;
        public static final int pickerview_hours = 2131755583;
        public static final int pickerview_minutes = 2131755584;
        public static final int pickerview_month = 2131755585;
        public static final int pickerview_seconds = 2131755586;
        public static final int pickerview_submit = 2131755587;
        public static final int pickerview_year = 2131755588;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131755610;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131755611;
        public static final int pull_to_refresh_from_bottom_release_label = 2131755612;
        public static final int pull_to_refresh_pull_label = 2131755613;
        public static final int pull_to_refresh_refreshing_label = 2131755614;
        public static final int pull_to_refresh_release_label = 2131755615;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131820556;
        public static final int AppTheme = 2131820563;
        public static final int custom_dialog2 = 2131821180;
        public static final int picker_view_scale_anim = 2131821194;
        public static final int picker_view_slide_anim = 2131821195;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CircleImageView = new int[]{2130968712, 2130968713, 2130968714, 2130968715, 2130968716};
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_circle_background_color = 3;
        public static final int CircleImageView_civ_fill_color = 4;
        public static final int[] JazzyViewPager = new int[]{2130968818, 2130968991, 2130968992, 2130969350};
        public static final int JazzyViewPager_fadeEnabled = 0;
        public static final int JazzyViewPager_outlineColor = 1;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 3;
        public static final int[] PBWebView = new int[]{2130969009, 2130969325};
        public static final int PBWebView_pb_background = 0;
        public static final int PBWebView_showProgressBar = 1;
        public static final int[] PullToRefresh = new int[]{2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023,
                2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
                2130969032, 2130969033, 2130969034, 2130969035, 2130969036};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] pickerview = new int[]{2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504};
        public static final int pickerview_wheelview_dividerColor = 0;
        public static final int pickerview_wheelview_gravity = 1;
        public static final int pickerview_wheelview_lineSpacingMultiplier = 2;
        public static final int pickerview_wheelview_textColorCenter = 3;
        public static final int pickerview_wheelview_textColorOut = 4;
        public static final int pickerview_wheelview_textSize = 5;
    }
}
