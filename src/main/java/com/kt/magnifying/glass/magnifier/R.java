package com.kt.magnifying.glass.magnifier;

public final class R
{
    private R() {}

    public static final class anim
    {
        private anim() {}

        public static int bounce = 0x7f01000c;
        public static int fade_in = 0x7f01001f;
        public static int fade_of = 0x7f010020;
        public static int rotate = 0x7f010023;
    }

    public static final class color
    {
        private color() {}

        public static int Colora = 0x7f060000;
        public static int black_overlay = 0x7f060040;
        public static int colorAccent = 0x7f060055;
        public static int colorPrimary = 0x7f060056;
        public static int colorPrimaryDark = 0x7f060057;
        public static int colorb = 0x7f060058;
        public static int common_google_signin_btn_text_dark_default = 0x7f06005a;
        public static int common_google_signin_btn_text_dark_disabled = 0x7f06005b;
        public static int common_google_signin_btn_text_dark_focused = 0x7f06005c;
        public static int common_google_signin_btn_text_dark_pressed = 0x7f06005d;
        public static int common_google_signin_btn_text_light_default = 0x7f06005f;
        public static int common_google_signin_btn_text_light_disabled = 0x7f060060;
        public static int common_google_signin_btn_text_light_focused = 0x7f060061;
        public static int common_google_signin_btn_text_light_pressed = 0x7f060062;
        public static int pureWhite = 0x7f0600cf;
        public static int text_hint_dark = 0x7f0600e2;
    }

    public static final class dimen
    {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f0702e2;
        public static int activity_vertical_margin = 0x7f0702e3;
        public static int tree_text_size = 0x7f0703d7;
    }

    public static final class drawable
    {
        private drawable() {}

        public static int app_icon = 0x7f080094;
        public static int arrow_closed = 0x7f0800e9;
        public static int arrow_open = 0x7f0800ea;
        public static int back = 0x7f0800ed;
        public static int back_ = 0x7f0800ee;
        public static int bg_border_radius_10 = 0x7f0800ef;
        public static int bg_border_radius_5 = 0x7f0800f0;
        public static int bg_circle = 0x7f0800f1;
        public static int blue_line = 0x7f0800f3;
        public static int border_shadow = 0x7f0800f4;
        public static int btn_help = 0x7f0800f9;
        public static int btn_invert = 0x7f0800fa;
        public static int btn_noads = 0x7f0800fb;
        public static int btn_rotate = 0x7f080100;
        public static int btn_settings = 0x7f080101;
        public static int camera = 0x7f080102;
        public static int camera_c = 0x7f080103;
        public static int camera_click = 0x7f080104;
        public static int camera_focus = 0x7f080105;
        public static int camera_focus_c = 0x7f080106;
        public static int circle = 0x7f080107;
        public static int circle_w = 0x7f080108;
        public static int custom_seekbarm = 0x7f08011c;
        public static int custom_thumb = 0x7f08011d;
        public static int effects = 0x7f080126;
        public static int empty = 0x7f080127;
        public static int flash = 0x7f08012a;
        public static int flash_click = 0x7f08012b;
        public static int flashlight = 0x7f08012c;
        public static int focus_click = 0x7f08012d;
        public static int folder = 0x7f08012e;
        public static int gallery = 0x7f08012f;
        public static int gray_line = 0x7f080133;
        public static int ic_allow = 0x7f080135;
        public static int ic_bg = 0x7f080136;
        public static int ic_border = 0x7f080137;
        public static int ic_camera_alt_white_24dp = 0x7f080138;
        public static int ic_center_focus_white_24dp = 0x7f080139;
        public static int ic_file_file_download = 0x7f08013a;
        public static int ic_flash_on_white_24dp = 0x7f08013b;
        public static int ic_gallery = 0x7f08013c;
        public static int ic_image_magnifier = 0x7f08013d;
        public static int ic_image_white_24dp = 0x7f08013e;
        public static int ic_live_view = 0x7f080140;
        public static int ic_magn = 0x7f080141;
        public static int ic_menu_main = 0x7f080142;
        public static int ic_pause_white_24dp = 0x7f080148;
        public static int ic_photo_camera_white_24dp = 0x7f080149;
        public static int ic_play_arrow_white_24dp = 0x7f08014a;
        public static int ic_radious = 0x7f08014b;
        public static int ic_radious_dark = 0x7f08014c;
        public static int layout_round = 0x7f08014d;
        public static int magnify_dark = 0x7f08014e;
        public static int menu = 0x7f08016a;
        public static int permission_text = 0x7f08017a;
        public static int preview = 0x7f08017b;
        public static int preview_c = 0x7f08017c;
        public static int preview_click = 0x7f08017d;
        public static int pro_bar = 0x7f08017e;
        public static int progress = 0x7f08017f;
        public static int rotate = 0x7f080181;
        public static int round = 0x7f080182;
        public static int round_bg = 0x7f080183;
        public static int round_dark = 0x7f080184;
        public static int round_new = 0x7f080185;
        public static int save = 0x7f080186;
        public static int seekbar = 0x7f080187;
        public static int seekbar2 = 0x7f080188;
        public static int seekbar_style = 0x7f080189;
        public static int seekbar_style1 = 0x7f08018a;
        public static int shape = 0x7f08018b;
        public static int share = 0x7f08018c;
        public static int slide_bg = 0x7f08018d;
        public static int strength = 0x7f08018e;
        public static int thunder_c = 0x7f080191;
        public static int toolbar_bg = 0x7f080192;
        public static int trash = 0x7f080195;
        public static int tree_selected_node_bg = 0x7f080196;
        public static int upload = 0x7f080197;
        public static int upload_image = 0x7f080198;
    }

    public static final class font
    {
        private font() {}

        public static int fres = 0x7f090000;
        public static int mpa = 0x7f090001;
    }

    public static final class id
    {
        private id() {}

        public static int appicon = 0x7f0a0080;
        public static int banner_container = 0x7f0a009b;
        public static int btn_call_to_action = 0x7f0a00b1;
        public static int btn_camera = 0x7f0a00b2;
        public static int btn_flashlight = 0x7f0a00b3;
        public static int btn_focus = 0x7f0a00b4;
        public static int btn_help = 0x7f0a00b5;
        public static int btn_zoom = 0x7f0a00b6;
        public static int buttonsLayout = 0x7f0a00b8;
        public static int cameraOnTexture_surfaceView = 0x7f0a00b9;
        public static int dialogButtonsLayout = 0x7f0a00e1;
        public static int fab_capture = 0x7f0a0105;
        public static int fab_flashlight = 0x7f0a0106;
        public static int fab_focus = 0x7f0a0107;
        public static int fab_play = 0x7f0a0108;
        public static int factor_bar = 0x7f0a0109;
        public static int fl_ad_mob_native = 0x7f0a0113;
        public static int fl_native_ad = 0x7f0a0114;
        public static int frameImage = 0x7f0a0117;
        public static int freezeImage = 0x7f0a0118;
        public static int gs = 0x7f0a0125;
        public static int ic_menu = 0x7f0a012d;
        public static int ic_pause = 0x7f0a012e;
        public static int imageView1 = 0x7f0a0137;
        public static int image_view = 0x7f0a0138;
        public static int img = 0x7f0a0139;
        public static int imgSave = 0x7f0a013a;
        public static int imgSave1 = 0x7f0a013b;
        public static int invertBtn = 0x7f0a013f;
        public static int iv_icon = 0x7f0a0143;
        public static int iv_main = 0x7f0a0144;
        public static int iv_permission_allow = 0x7f0a0145;
        public static int iv_permission_txt = 0x7f0a0146;
        public static int iv_privacy = 0x7f0a0147;
        public static int l1 = 0x7f0a014a;
        public static int l2 = 0x7f0a014b;
        public static int layout_banner = 0x7f0a014f;
        public static int live = 0x7f0a0159;
        public static int mainLayout = 0x7f0a015b;
        public static int main_menu = 0x7f0a015c;
        public static int main_menu_layout = 0x7f0a015d;
        public static int menu = 0x7f0a0165;
        public static int more_menu = 0x7f0a0178;
        public static int noAdsBtn = 0x7f0a0189;
        public static int preview = 0x7f0a01a3;
        public static int preview_layout = 0x7f0a01a4;
        public static int progressbar = 0x7f0a01ab;
        public static int progressshape = 0x7f0a01ac;
        public static int r1 = 0x7f0a01ad;
        public static int radius_bar = 0x7f0a01af;
        public static int rate_menu = 0x7f0a01b0;
        public static int rb_stars = 0x7f0a01b2;
        public static int rotateBtn = 0x7f0a01bf;
        public static int rotatePreviewBtn = 0x7f0a01c0;
        public static int saveBtn = 0x7f0a01c1;
        public static int settingsBtn = 0x7f0a01d9;
        public static int shareBtn = 0x7f0a01da;
        public static int share_main_layout = 0x7f0a01db;
        public static int softwareZoomImage = 0x7f0a01e8;
        public static int tfcZoom_seekbar = 0x7f0a021f;
        public static int trashBtn = 0x7f0a0239;
        public static int tv_advertiser = 0x7f0a023b;
        public static int tv_price = 0x7f0a023c;
        public static int tv_store = 0x7f0a023d;
        public static int tv_text = 0x7f0a023e;
        public static int tv_title = 0x7f0a023f;
        public static int zoomSeekBar = 0x7f0a0253;
    }

    public static final class layout
    {
        private layout() {}

        public static int activity_index = 0x7f0d001c;
        public static int activity_index_1 = 0x7f0d001d;
        public static int activity_magnifier = 0x7f0d001e;
        public static int activity_main = 0x7f0d001f;
        public static int activity_permissions = 0x7f0d0020;
        public static int activity_splash = 0x7f0d0021;
        public static int activity_zoom = 0x7f0d0022;
        public static int layout_exit = 0x7f0d0046;
        public static int layout_native_ad_mob = 0x7f0d0047;
        public static int photodialog = 0x7f0d0076;
    }

    public static final class menu
    {
        private menu() {}

        public static int menu_ = 0x7f0f0002;
    }

    public static final class raw
    {
        private raw() {}

        public static int focus = 0x7f100003;
        public static int n_1 = 0x7f100004;
    }

    public static final class string
    {
        private string() {}

        public static int ad = 0x7f11002a;
        public static int ad_free_version = 0x7f11002b;
        public static int adaptive_banner_ad_unit_id = 0x7f11002c;
        public static int app_name = 0x7f110064;
        public static int are_you_sure = 0x7f110071;
        public static int close = 0x7f110075;
        public static int dummy_text = 0x7f110090;
        public static int exit_msg = 0x7f110091;
        public static int freeze = 0x7f110097;
        public static int google_ad_here = 0x7f110098;
        public static int image_magnifier = 0x7f11009a;
        public static int light = 0x7f11009b;
        public static int magnifying_glass = 0x7f11009c;
        public static int no = 0x7f1100b7;
        public static int not_now = 0x7f1100b8;
        public static int rate_us = 0x7f1100ca;
        public static int settings = 0x7f1100d3;
        public static int tooltip_capture = 0x7f1100d7;
        public static int tooltip_focus = 0x7f1100d8;
        public static int tooltip_freeze = 0x7f1100d9;
        public static int tooltip_help = 0x7f1100da;
        public static int tooltip_invert = 0x7f1100db;
        public static int tooltip_light = 0x7f1100dc;
        public static int tooltip_pro = 0x7f1100dd;
        public static int tooltip_rotate = 0x7f1100de;
        public static int tooltip_zoom = 0x7f1100df;
        public static int upload_image = 0x7f1100e0;
        public static int yes = 0x7f1100e2;
    }

    public static final class style
    {
        private style() {}

        public static int AppBaseTheme = 0x7f120006;
        public static int AppTheme = 0x7f120028;
        public static int HeaderBar = 0x7f1200ea;
        public static int Theme_IAPTheme = 0x7f120197;
        public static int Theme_MyTheme = 0x7f1201ad;
    }
}
