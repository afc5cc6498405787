package com.ht.weidiaocha;

public final class R {

  public static final class anim {
    private anim() {}

    public static int default_stay = 2130968600;

    public static int slide_in_from_bottom = 2130968602;

    public static int slide_in_from_left = 2130968603;

    public static int slide_in_from_right = 2130968604;

    public static int slide_out_to_bottom = 2130968605;

    public static int slide_out_to_left = 2130968606;

    public static int slide_out_to_right = 2130968607;
  }

  public static final class array {
    private array() {}

    public static int privacy_link = 2130903040;
  }

  public static final class attr {
    private attr() {}

    public static int centerText = 2130772066;

    public static int checked = 2130772072;

    public static int leftImage = 2130772290;

    public static int leftText = 2130772291;

    public static int rightImage = 2130772403;

    public static int rightText = 2130772404;

    public static int text = 2130772454;
  }

  public static final class color {
    private color() {}

    public static int bg_color = 2131099681;

    public static int bg_color_deep = 2131099682;

    public static int black = 2131099683;

    public static int black_half = 2131099684;

    public static int blackfade = 2131099685;

    public static int blue = 2131099686;

    public static int bottom_bar = 2131099687;

    public static int btn_register_color_sel = 2131099694;

    public static int btn_text_color_selector = 2131099695;

    public static int darkblue = 2131099700;

    public static int gray = 2131099712;

    public static int lightgray = 2131099715;

    public static int menu_divider_color = 2131099728;

    public static int menu_item_selected_color = 2131099729;

    public static int notification_text = 2131099732;

    public static int text_color_selector = 2131099753;

    public static int text_title_tab_sel = 2131099754;

    public static int white = 2131099757;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 2131165265;

    public static int activity_vertical_margin = 2131165266;

    public static int tab_text_size = 2131165304;

    public static int text_lg = 2131165305;

    public static int text_lg_x = 2131165306;

    public static int text_lg_xx = 2131165307;

    public static int text_lg_xxx = 2131165308;

    public static int text_nor = 2131165309;

    public static int text_sm = 2131165310;

    public static int title_bar_height = 2131165311;

    public static int title_text_size = 2131165312;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_logo = 2131230799;

    public static int auth_follow_cb_chd = 2131230800;

    public static int auth_follow_cb_unc = 2131230801;

    public static int auth_title_back = 2131230802;

    public static int bg_custom_toast = 2131230803;

    public static int bg_menu = 2131230804;

    public static int bg_menu_content = 2131230805;

    public static int bg_pureblue = 2131230806;

    public static int bg_shade = 2131230807;

    public static int bg_splash = 2131230808;

    public static int bg_title_tab_sel = 2131230809;

    public static int bg_title_tab_whole = 2131230810;

    public static int blue_point = 2131230811;

    public static int btn_addpic = 2131230812;

    public static int btn_back_nor = 2131230813;

    public static int btn_circle_transparent_selector = 2131230818;

    public static int btn_login_selector = 2131230819;

    public static int btn_roundrect_blue = 2131230824;

    public static int btn_roundrect_darkblue = 2131230825;

    public static int btn_roundrect_gray = 2131230826;

    public static int btn_roundrect_lightgray = 2131230827;

    public static int btn_roundrect_transparent_border_white = 2131230828;

    public static int btn_roundrect_white = 2131230829;

    public static int btupload_selector = 2131230830;

    public static int classic_platform_corners_bg = 2131230831;

    public static int edittext_back = 2131230832;

    public static int ic_checkbox_checked = 2131230833;

    public static int ic_checkbox_unchecked = 2131230834;

    public static int ic_download = 2131230835;

    public static int ic_download_small = 2131230836;

    public static int ic_drawer = 2131230837;

    public static int ic_email = 2131230838;

    public static int ic_head_default = 2131230839;

    public static int ic_launcher = 2131230840;

    public static int ic_launcher_min = 2131230841;

    public static int ic_launcher_nor = 2131230842;

    public static int ic_light_off = 2131230843;

    public static int ic_light_on = 2131230844;

    public static int ic_lock_gray = 2131230845;

    public static int ic_login_weixin = 2131230846;

    public static int ic_menu_about = 2131230847;

    public static int ic_menu_account = 2131230848;

    public static int ic_menu_attention = 2131230849;

    public static int ic_menu_help = 2131230850;

    public static int ic_menu_latest = 2131230851;

    public static int ic_menu_publish = 2131230852;

    public static int ic_menu_setting = 2131230853;

    public static int ic_refresh = 2131230854;

    public static int ic_return = 2131230855;

    public static int ic_return_white = 2131230856;

    public static int ic_share = 2131230857;

    public static int ic_status_right = 2131230858;

    public static int ic_status_wrong = 2131230859;

    public static int ic_user_gray = 2131230860;

    public static int ic_wechat_login_sel = 2131230861;

    public static int icon_24 = 2131231147;

    public static int img_cancel = 2131230862;

    public static int img_loading = 2131230863;

    public static int img_net_error = 2131230864;

    public static int light_blue_point = 2131230874;

    public static int loading_page = 2131230875;

    public static int logo_app = 2131230876;

    public static int logo_bluetooth = 2131230877;

    public static int logo_douban = 2131230878;

    public static int logo_dropbox = 2131230879;

    public static int logo_email = 2131230880;

    public static int logo_evernote = 2131230881;

    public static int logo_facebook = 2131230882;

    public static int logo_facebookmessenger = 2131230883;

    public static int logo_flickr = 2131230884;

    public static int logo_foursquare = 2131230885;

    public static int logo_googleplus = 2131230886;

    public static int logo_instagram = 2131230887;

    public static int logo_instapaper = 2131230888;

    public static int logo_kaixin = 2131230889;

    public static int logo_kakaostory = 2131230890;

    public static int logo_kakaotalk = 2131230891;

    public static int logo_line = 2131230892;

    public static int logo_linkedin = 2131230893;

    public static int logo_mingdao = 2131230894;

    public static int logo_pinterest = 2131230895;

    public static int logo_pocket = 2131230896;

    public static int logo_qq = 2131230897;

    public static int logo_qzone = 2131230898;

    public static int logo_renren = 2131230899;

    public static int logo_shortmessage = 2131230900;

    public static int logo_sinaweibo = 2131230901;

    public static int logo_sohusuishenkan = 2131230902;

    public static int logo_tencentweibo = 2131230903;

    public static int logo_tumblr = 2131230904;

    public static int logo_twitter = 2131230905;

    public static int logo_vkontakte = 2131230906;

    public static int logo_wechat = 2131230907;

    public static int logo_wechatfavorite = 2131230908;

    public static int logo_wechatmoments = 2131230909;

    public static int logo_whatsapp = 2131230910;

    public static int logo_yixin = 2131230911;

    public static int logo_yixinmoments = 2131230912;

    public static int logo_youdao = 2131230913;

    public static int menu_item_selector = 2131230914;

    public static int page_loading001 = 2131230930;

    public static int page_loading002 = 2131230931;

    public static int page_loading003 = 2131230932;

    public static int page_loading004 = 2131230933;

    public static int page_loading005 = 2131230934;

    public static int page_loading006 = 2131230935;

    public static int page_loading007 = 2131230936;

    public static int page_loading008 = 2131230937;

    public static int page_loading009 = 2131230938;

    public static int page_loading010 = 2131230939;

    public static int page_loading011 = 2131230940;

    public static int page_loading012 = 2131230941;

    public static int pin = 2131230942;

    public static int progressbar_layer_list = 2131230943;

    public static int roundrect_border_bottom = 2131230947;

    public static int roundrect_border_bottom_gray = 2131230948;

    public static int roundrect_border_middle = 2131230949;

    public static int roundrect_border_single = 2131230950;

    public static int roundrect_border_top = 2131230951;

    public static int roundrect_border_top_gray = 2131230952;

    public static int roundrect_transparent_border_normal = 2131230953;

    public static int roundrect_transparent_border_pressed = 2131230954;

    public static int scan_line = 2131230955;

    public static int shape_roundrect_corner_large = 2131230956;

    public static int skyblue_actionbar_back_btn = 2131230957;

    public static int skyblue_actionbar_ok_btn = 2131230958;

    public static int skyblue_editpage_bg = 2131230959;

    public static int skyblue_editpage_close = 2131230960;

    public static int skyblue_editpage_divider = 2131230961;

    public static int skyblue_editpage_image_bg = 2131230962;

    public static int skyblue_editpage_image_remove = 2131230963;

    public static int skyblue_logo_bluetooth = 2131230964;

    public static int skyblue_logo_bluetooth_checked = 2131230965;

    public static int skyblue_logo_douban = 2131230966;

    public static int skyblue_logo_douban_checked = 2131230967;

    public static int skyblue_logo_dropbox = 2131230968;

    public static int skyblue_logo_dropbox_checked = 2131230969;

    public static int skyblue_logo_email = 2131230970;

    public static int skyblue_logo_email_checked = 2131230971;

    public static int skyblue_logo_evernote = 2131230972;

    public static int skyblue_logo_evernote_checked = 2131230973;

    public static int skyblue_logo_facebook = 2131230974;

    public static int skyblue_logo_facebook_checked = 2131230975;

    public static int skyblue_logo_facebookmessenger = 2131230976;

    public static int skyblue_logo_facebookmessenger_checked = 2131230977;

    public static int skyblue_logo_flickr = 2131230978;

    public static int skyblue_logo_flickr_checked = 2131230979;

    public static int skyblue_logo_foursquare = 2131230980;

    public static int skyblue_logo_foursquare_checked = 2131230981;

    public static int skyblue_logo_googleplus = 2131230982;

    public static int skyblue_logo_googleplus_checked = 2131230983;

    public static int skyblue_logo_instagram = 2131230984;

    public static int skyblue_logo_instagram_checked = 2131230985;

    public static int skyblue_logo_instapaper = 2131230986;

    public static int skyblue_logo_instapaper_checked = 2131230987;

    public static int skyblue_logo_kaixin = 2131230988;

    public static int skyblue_logo_kaixin_checked = 2131230989;

    public static int skyblue_logo_kakaostory = 2131230990;

    public static int skyblue_logo_kakaostory_checked = 2131230991;

    public static int skyblue_logo_kakaotalk = 2131230992;

    public static int skyblue_logo_kakaotalk_checked = 2131230993;

    public static int skyblue_logo_line = 2131230994;

    public static int skyblue_logo_line_checked = 2131230995;

    public static int skyblue_logo_linkedin = 2131230996;

    public static int skyblue_logo_linkedin_checked = 2131230997;

    public static int skyblue_logo_mingdao = 2131230998;

    public static int skyblue_logo_mingdao_checked = 2131230999;

    public static int skyblue_logo_neteasemicroblog = 2131231000;

    public static int skyblue_logo_neteasemicroblog_checked = 2131231001;

    public static int skyblue_logo_pinterest = 2131231002;

    public static int skyblue_logo_pinterest_checked = 2131231003;

    public static int skyblue_logo_pocket = 2131231004;

    public static int skyblue_logo_pocket_checked = 2131231005;

    public static int skyblue_logo_qq = 2131231006;

    public static int skyblue_logo_qq_checked = 2131231007;

    public static int skyblue_logo_qzone = 2131231008;

    public static int skyblue_logo_qzone_checked = 2131231009;

    public static int skyblue_logo_renren = 2131231010;

    public static int skyblue_logo_renren_checked = 2131231011;

    public static int skyblue_logo_shortmessage = 2131231012;

    public static int skyblue_logo_shortmessage_checked = 2131231013;

    public static int skyblue_logo_sinaweibo = 2131231014;

    public static int skyblue_logo_sinaweibo_checked = 2131231015;

    public static int skyblue_logo_sohumicroblog = 2131231016;

    public static int skyblue_logo_sohumicroblog_checked = 2131231017;

    public static int skyblue_logo_sohusuishenkan = 2131231018;

    public static int skyblue_logo_sohusuishenkan_checked = 2131231019;

    public static int skyblue_logo_tencentweibo = 2131231020;

    public static int skyblue_logo_tencentweibo_checked = 2131231021;

    public static int skyblue_logo_tumblr = 2131231022;

    public static int skyblue_logo_tumblr_checked = 2131231023;

    public static int skyblue_logo_twitter = 2131231024;

    public static int skyblue_logo_twitter_checked = 2131231025;

    public static int skyblue_logo_vkontakte = 2131231026;

    public static int skyblue_logo_vkontakte_checked = 2131231027;

    public static int skyblue_logo_wechat = 2131231028;

    public static int skyblue_logo_wechat_checked = 2131231029;

    public static int skyblue_logo_wechatfavorite = 2131231030;

    public static int skyblue_logo_wechatfavorite_checked = 2131231031;

    public static int skyblue_logo_wechatmoments = 2131231032;

    public static int skyblue_logo_wechatmoments_checked = 2131231033;

    public static int skyblue_logo_whatsapp = 2131231034;

    public static int skyblue_logo_whatsapp_checked = 2131231035;

    public static int skyblue_logo_yixin = 2131231036;

    public static int skyblue_logo_yixin_checked = 2131231037;

    public static int skyblue_logo_yixinmoments = 2131231038;

    public static int skyblue_logo_yixinmoments_checked = 2131231039;

    public static int skyblue_logo_youdao = 2131231040;

    public static int skyblue_logo_youdao_checked = 2131231041;

    public static int skyblue_platform_checked = 2131231042;

    public static int skyblue_platform_checked_disabled = 2131231043;

    public static int skyblue_platform_list_item = 2131231044;

    public static int skyblue_platform_list_item_selected = 2131231045;

    public static int skyblue_platform_list_selector = 2131231046;

    public static int ssdk_auth_title_back = 2131231047;

    public static int ssdk_back_arr = 2131231048;

    public static int ssdk_logo = 2131231061;

    public static int ssdk_oks_ptr_ptr = 2131231133;

    public static int ssdk_oks_shake_to_share_back = 2131231134;

    public static int ssdk_oks_yaoyiyao = 2131231135;

    public static int ssdk_title_div = 2131231136;

    public static int title_back = 2131231140;

    public static int title_button_selector = 2131231141;

    public static int title_roundrect_right_white = 2131231142;

    public static int title_shadow = 2131231143;

    public static int webview_progressbar = 2131231146;
  }

  public static final class id {
    private id() {}

    public static int back = 2131296338;

    public static int bottom_layer = 2131296349;

    public static int btnLogin = 2131296354;

    public static int btnLogoff = 2131296355;

    public static int btn_agree = 2131296356;

    public static int btn_exit = 2131296358;

    public static int btn_scan = 2131296361;

    public static int btn_upload = 2131296363;

    public static int cancel = 2131296367;

    public static int ccbAutoLogin = 2131296369;

    public static int ccbRemember = 2131296370;

    public static int content_frame = 2131296385;

    public static int delete = 2131296397;

    public static int detail_download_button = 2131296400;

    public static int detail_download_layout = 2131296401;

    public static int detail_download_progress = 2131296402;

    public static int detail_layout = 2131296403;

    public static int etPwd = 2131296426;

    public static int etRegAgain = 2131296427;

    public static int etRegPwd = 2131296428;

    public static int etRegUid = 2131296429;

    public static int etUid = 2131296430;

    public static int flyAdContainer = 2131296434;

    public static int guidelineEnd = 2131296445;

    public static int guidelineStart = 2131296446;

    public static int ibtnDrawer = 2131296451;

    public static int imagview1 = 2131296461;

    public static int imagview2 = 2131296462;

    public static int imagview3 = 2131296463;

    public static int img_loading = 2131296467;

    public static int img_status = 2131296468;

    public static int item_icon = 2131296479;

    public static int item_text = 2131296480;

    public static int ivAppLogo = 2131296482;

    public static int ivCheckImage = 2131296483;

    public static int ivLoginWechat = 2131296484;

    public static int iv_back = 2131296485;

    public static int linearlayout = 2131296494;

    public static int ll_menu = 2131296497;

    public static int llyEmailContainer = 2131296498;

    public static int llyLoginBottom = 2131296499;

    public static int llyLoginTop = 2131296500;

    public static int llyPwdContainer = 2131296501;

    public static int llyThirdTitle = 2131296502;

    public static int lly_top_bar = 2131296503;

    public static int lly_uploading = 2131296504;

    public static int menu_frame = 2131296508;

    public static int menu_item_listview = 2131296509;

    public static int name_textview = 2131296518;

    public static int pai = 2131296534;

    public static int progress = 2131296544;

    public static int progressBar = 2131296545;

    public static int rly_root = 2131296557;

    public static int scan_box_view = 2131296559;

    public static int slidingMenu = 2131296585;

    public static int tb_titleBar = 2131296631;

    public static int titlebar_center_text = 2131296642;

    public static int titlebar_left_button = 2131296643;

    public static int titlebar_left_text = 2131296644;

    public static int titlebar_right_button = 2131296645;

    public static int titlebar_right_text = 2131296646;

    public static int top_layer = 2131296650;

    public static int totalSize = 2131296651;

    public static int tuku = 2131296655;

    public static int tvCheckText = 2131296656;

    public static int tvForget = 2131296657;

    public static int tvNoLogin = 2131296658;

    public static int tvReg = 2131296659;

    public static int tv_flash_mode = 2131296661;

    public static int tv_info = 2131296662;

    public static int tv_tab_left = 2131296663;

    public static int tv_tab_right = 2131296664;

    public static int tv_title = 2131296665;

    public static int tv_toast_show = 2131296666;

    public static int tv_update = 2131296667;

    public static int update_ll = 2131296671;

    public static int viewPager2 = 2131296674;

    public static int webview = 2131296681;
  }

  public static final class layout {
    private layout() {}

    public static int activity_detail = 2131492892;

    public static int activity_login = 2131492894;

    public static int activity_main = 2131492895;

    public static int activity_register = 2131492896;

    public static int activity_scan = 2131492897;

    public static int activity_scan_prepare = 2131492898;

    public static int activity_splash = 2131492899;

    public static int activity_upload = 2131492900;

    public static int dialog_privacy = 2131492902;

    public static int fragment_main = 2131492903;

    public static int fragment_main_tab_item = 2131492904;

    public static int fragment_menu = 2131492905;

    public static int fragment_menu_item = 2131492906;

    public static int frame_content = 2131492907;

    public static int frame_menu = 2131492908;

    public static int layout_tab = 2131492915;

    public static int layout_title_bar = 2131492916;

    public static int merge_webview = 2131492917;

    public static int my_dialog = 2131492919;

    public static int notification_update = 2131492926;

    public static int view_checkbox = 2131492932;

    public static int web_single = 2131492933;

    public static int web_tabs = 2131492934;
  }

  public static final class string {
    private string() {}

    public static int about = 2131623963;

    public static int account_records = 2131623964;

    public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 2131623965;

    public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 2131623966;

    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131623967;

    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131623968;

    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 2131623969;

    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131623970;

    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131623971;

    public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 2131623972;

    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131623973;

    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131623974;

    public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 2131623975;

    public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 2131623976;

    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131623977;

    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131623978;

    public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 2131623979;

    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131623980;

    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131623981;

    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131623982;

    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131623983;

    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131623984;

    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131623985;

    public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 2131623986;

    public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 2131623987;

    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131623988;

    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131623989;

    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131623990;

    public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 2131623991;

    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131623992;

    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131623993;

    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131623994;

    public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 2131623995;

    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 2131623996;

    public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 2131623997;

    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131623998;

    public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 2131623999;

    public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 2131624000;

    public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 2131624001;

    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 2131624002;

    public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 2131624003;

    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131624004;

    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 2131624005;

    public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 2131624006;

    public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 2131624007;

    public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131624008;

    public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131624009;

    public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 2131624010;

    public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131624011;

    public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131624012;

    public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 2131624013;

    public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131624014;

    public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131624015;

    public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 2131624016;

    public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 2131624017;

    public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131624018;

    public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131624019;

    public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 2131624020;

    public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131624021;

    public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131624022;

    public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131624023;

    public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131624024;

    public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131624025;

    public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131624026;

    public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 2131624027;

    public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 2131624028;

    public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131624029;

    public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131624030;

    public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131624031;

    public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 2131624032;

    public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131624033;

    public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131624034;

    public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131624035;

    public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 2131624036;

    public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 2131624037;

    public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131624038;

    public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 2131624039;

    public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 2131624040;

    public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 2131624041;

    public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 2131624042;

    public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 2131624043;

    public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131624044;

    public static int agree = 2131624045;

    public static int alert_open_notification_msg = 2131624046;

    public static int app_name = 2131624048;

    public static int ask_permission_album_upload = 2131624049;

    public static int ask_permission_camera_scan = 2131624050;

    public static int ask_permission_location_task = 2131624051;

    public static int baidutieba = 2131624052;

    public static int baidutieba_client_inavailable = 2131624053;

    public static int bluetooth = 2131624054;

    public static int btn_agree_grant = 2131624055;

    public static int btn_disagree = 2131624056;

    public static int btn_post = 2131624057;

    public static int camera_init_failed = 2131624058;

    public static int cancel = 2131624059;

    public static int cannot_use_camera_toast = 2131624060;

    public static int cash_out = 2131624061;

    public static int cash_out_records = 2131624062;

    public static int computer_qrcode_url = 2131624063;

    public static int copyright = 2131624064;

    public static int create_new_wenjuan = 2131624065;

    public static int douban = 2131624066;

    public static int dropbox = 2131624067;

    public static int email = 2131624068;

    public static int evernote = 2131624069;

    public static int facebook = 2131624070;

    public static int facebookmessenger = 2131624071;

    public static int finish = 2131624072;

    public static int flickr = 2131624073;

    public static int forget_pwd_ask = 2131624074;

    public static int foursquare = 2131624075;

    public static int go_setting = 2131624076;

    public static int google_plus_client_inavailable = 2131624077;

    public static int googleplus = 2131624078;

    public static int hello_world = 2131624079;

    public static int help = 2131624080;

    public static int instagram = 2131624090;

    public static int instagram_client_inavailable = 2131624091;

    public static int instapager_email_or_password_incorrect = 2131624092;

    public static int instapaper = 2131624093;

    public static int instapaper_email = 2131624094;

    public static int instapaper_login = 2131624095;

    public static int instapaper_logining = 2131624096;

    public static int instapaper_pwd = 2131624097;

    public static int jump_computer_continue_wenjuan = 2131624102;

    public static int jump_computer_step_01 = 2131624103;

    public static int jump_computer_step_02 = 2131624104;

    public static int kaixin = 2131624105;

    public static int kakaostory = 2131624106;

    public static int kakaostory_client_inavailable = 2131624107;

    public static int kakaotalk = 2131624108;

    public static int kakaotalk_client_inavailable = 2131624109;

    public static int label_confirm_password = 2131624110;

    public static int label_email = 2131624111;

    public static int label_password = 2131624112;

    public static int label_username_or_email = 2131624113;

    public static int line = 2131624114;

    public static int line_client_inavailable = 2131624115;

    public static int linkedin = 2131624116;

    public static int list_friends = 2131624117;

    public static int login = 2131624118;

    public static int login_canceled = 2131624119;

    public static int login_failed = 2131624120;

    public static int login_wechat = 2131624121;

    public static int mingdao = 2131624122;

    public static int mingdao_share_content = 2131624123;

    public static int multi_share = 2131624130;

    public static int my_recommend = 2131624131;

    public static int net_disable = 2131624132;

    public static int net_error = 2131624133;

    public static int net_timeout = 2131624134;

    public static int neteasemicroblog = 2131624135;

    public static int not_logged = 2131624136;

    public static int not_login_yet = 2131624137;

    public static int permission_denied_download_toast = 2131624138;

    public static int permission_denied_join_toast = 2131624139;

    public static int permission_denied_photo_toast = 2131624140;

    public static int permission_denied_update_toast = 2131624141;

    public static int personal_info = 2131624142;

    public static int pic_load_error = 2131624143;

    public static int pinterest = 2131624144;

    public static int pinterest_client_inavailable = 2131624145;

    public static int pocket = 2131624146;

    public static int privacy_info = 2131624147;

    public static int privacy_policy = 2131624148;

    public static int privacy_title = 2131624149;

    public static int pull_to_refresh = 2131624150;

    public static int qq = 2131624153;

    public static int qq_client_inavailable = 2131624154;

    public static int qrcode_scan_hint = 2131624155;

    public static int qzone = 2131624156;

    public static int read_privacy_policy_first = 2131624157;

    public static int refreshing = 2131624158;

    public static int register = 2131624159;

    public static int release_to_refresh = 2131624160;

    public static int renren = 2131624161;

    public static int scan_wenjuan_on_computer = 2131624162;

    public static int scan_wenjuan_succeed_toast = 2131624163;

    public static int select_a_friend = 2131624165;

    public static int select_one_plat_at_least = 2131624166;

    public static int setting = 2131624167;

    public static int shake2share = 2131624168;

    public static int share = 2131624169;

    public static int share_canceled = 2131624170;

    public static int share_completed = 2131624171;

    public static int share_failed = 2131624172;

    public static int share_to = 2131624173;

    public static int share_to_baidutieba = 2131624174;

    public static int share_to_mingdao = 2131624175;

    public static int share_to_qq = 2131624176;

    public static int share_to_qzone = 2131624177;

    public static int share_to_qzone_default = 2131624178;

    public static int sharing = 2131624182;

    public static int shortmessage = 2131624183;

    public static int sinaweibo = 2131624184;

    public static int sohumicroblog = 2131624185;

    public static int sohusuishenkan = 2131624186;

    public static int splash_bottom = 2131624187;

    public static int splash_slogan = 2131624188;

    public static int start_downloading = 2131624371;

    public static int start_upload = 2131624372;

    public static int tab_finished = 2131624374;

    public static int tab_newest = 2131624375;

    public static int take_photo_error = 2131624376;

    public static int tencentweibo = 2131624377;

    public static int text = 2131624378;

    public static int third_account_login = 2131624379;

    public static int title_activity_up_load = 2131624380;

    public static int touch_light_on = 2131624381;

    public static int tumblr = 2131624382;

    public static int twitter = 2131624383;

    public static int uploading = 2131624384;

    public static int uploading_failed = 2131624385;

    public static int use_login_button = 2131624386;

    public static int viewed_and_agreed = 2131624387;

    public static int vkontakte = 2131624388;

    public static int warm_hint = 2131624389;

    public static int website = 2131624390;

    public static int wechat = 2131624391;

    public static int wechat_client_inavailable = 2131624392;

    public static int wechat_logined_userinfo_loading = 2131624393;

    public static int wechat_logining = 2131624394;

    public static int wechatfavorite = 2131624395;

    public static int wechatmoments = 2131624396;

    public static int weibo_oauth_regiseter = 2131624397;

    public static int weibo_upload_content = 2131624398;

    public static int wenjuan_manage = 2131624399;

    public static int wenjuan_notification_channel = 2131624400;

    public static int whatsapp = 2131624401;

    public static int whatsapp_client_inavailable = 2131624402;

    public static int yixin = 2131624403;

    public static int yixin_client_inavailable = 2131624404;

    public static int yixinmoments = 2131624405;

    public static int youdao = 2131624406;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131689477;

    public static int AppTheme_Button = 2131689478;

    public static int AppTheme_Fullscreen = 2131689479;

    public static int AppTheme_Splash = 2131689480;

    public static int MyDialogStyle = 2131689640;

    public static int dialog_style = 2131689830;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] CustomCheckBox = { 2130772072, 2130772454 };

    public static int CustomCheckBox_checked = 0;

    public static int CustomCheckBox_text = 1;

    public static int[] CustomTitleBar = { 2130772066, 2130772290, 2130772291, 2130772403, 2130772404 };

    public static int CustomTitleBar_centerText = 0;

    public static int CustomTitleBar_leftImage = 1;

    public static int CustomTitleBar_leftText = 2;

    public static int CustomTitleBar_rightImage = 3;

    public static int CustomTitleBar_rightText = 4;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_conf = 2131820545;

    public static int rc_file_path = 2131820546;
  }
}
