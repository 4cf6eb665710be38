package com.welrato.app;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int slide_in_top = 0x7f01002e;

    public static int slide_out_top = 0x7f01002f;
  }

  public static final class animator {
    private animator() {}

    public static int bar1_anim = 0x7f020000;

    public static int bar2_anim = 0x7f020001;

    public static int bar3_anim = 0x7f020002;

    public static int bar4_anim = 0x7f020003;

    public static int bar5_anim = 0x7f020004;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int color_404040 = 0x7f05002e;

    public static int color_E33A3C = 0x7f05002f;

    public static int darker_gray = 0x7f050030;

    public static int darkgray = 0x7f050031;

    public static int grey_999999 = 0x7f050060;

    public static int ic_launcher_background = 0x7f050063;

    public static int light_dark_grey = 0x7f050064;

    public static int light_grey = 0x7f050065;

    public static int light_grey_0 = 0x7f050066;

    public static int light_grey_1 = 0x7f050067;

    public static int light_medium_grey = 0x7f050068;

    public static int login_bg = 0x7f050069;

    public static int login_btn_bg = 0x7f05006a;

    public static int login_btn_text = 0x7f05006b;

    public static int login_code_text = 0x7f05006c;

    public static int login_send_code = 0x7f05006d;

    public static int login_tab_selected = 0x7f05006e;

    public static int login_tab_unselected = 0x7f05006f;

    public static int login_text = 0x7f050070;

    public static int login_text_primary = 0x7f050071;

    public static int login_text_secondary = 0x7f050072;

    public static int main_color = 0x7f0501c2;

    public static int medium_grey = 0x7f050245;

    public static int nav_selected_color = 0x7f05027d;

    public static int navigation_ioc = 0x7f05027e;

    public static int purple_200 = 0x7f05028a;

    public static int purple_700 = 0x7f05028b;

    public static int selectedColor = 0x7f050292;

    public static int teal_200 = 0x7f050299;

    public static int teal_700 = 0x7f05029a;

    public static int toolbar = 0x7f05029b;

    public static int transparent = 0x7f05029e;

    public static int unselectedColor = 0x7f05029f;

    public static int weixin_btn = 0x7f0502a0;

    public static int white = 0x7f0502a1;

    public static int your_desired_color = 0x7f0502a2;
  }

  public static final class dimen {
    private dimen() {}

    public static int abc_action_bar_content_inset_material = 0x7f060000;

    public static int abc_action_bar_content_inset_with_nav = 0x7f060001;

    public static int abc_action_bar_default_height_material = 0x7f060002;

    public static int abc_action_bar_default_padding_end_material = 0x7f060003;

    public static int abc_action_bar_default_padding_start_material = 0x7f060004;

    public static int abc_config_prefDialogWidth = 0x7f060017;

    public static int abc_text_size_subtitle_material_toolbar = 0x7f06004e;

    public static int abc_text_size_title_material_toolbar = 0x7f060050;

    public static int dp_1 = 0x7f060090;

    public static int dp_10 = 0x7f060091;

    public static int dp_12 = 0x7f060092;

    public static int dp_120 = 0x7f060093;

    public static int dp_14 = 0x7f060094;

    public static int dp_150 = 0x7f060095;

    public static int dp_16 = 0x7f060096;

    public static int dp_160 = 0x7f060097;

    public static int dp_18 = 0x7f060098;

    public static int dp_2 = 0x7f060099;

    public static int dp_20 = 0x7f06009a;

    public static int dp_24 = 0x7f06009b;

    public static int dp_28 = 0x7f06009c;

    public static int dp_32 = 0x7f06009d;

    public static int dp_36 = 0x7f06009e;

    public static int dp_4 = 0x7f06009f;

    public static int dp_40 = 0x7f0600a0;

    public static int dp_48 = 0x7f0600a1;

    public static int dp_50 = 0x7f0600a2;

    public static int dp_56 = 0x7f0600a3;

    public static int dp_6 = 0x7f0600a4;

    public static int dp_64 = 0x7f0600a5;

    public static int dp_72 = 0x7f0600a6;

    public static int dp_8 = 0x7f0600a7;

    public static int dp_80 = 0x7f0600a8;

    public static int dp_96 = 0x7f0600a9;

    public static int margin_lg = 0x7f0601dd;

    public static int margin_md = 0x7f0601de;

    public static int margin_normal = 0x7f0601df;

    public static int margin_sm = 0x7f0601e0;

    public static int margin_xl = 0x7f0601e1;

    public static int margin_xs = 0x7f0601e2;

    public static int margin_xxl = 0x7f0601e3;

    public static int pagination_margin_horizontal = 0x7f0602db;

    public static int pagination_padding_horizontal = 0x7f0602dc;

    public static int pagination_padding_vertical = 0x7f0602dd;

    public static int pagination_text_size = 0x7f0602de;

    public static int text_lg = 0x7f0602e4;

    public static int text_md = 0x7f0602e5;

    public static int text_size_normal = 0x7f0602e6;

    public static int text_sm = 0x7f0602e7;

    public static int text_title = 0x7f0602e8;

    public static int text_xl = 0x7f0602e9;

    public static int text_xs = 0x7f0602ea;

    public static int text_xxl = 0x7f0602eb;
  }

  public static final class drawable {
    private drawable() {}

    public static int add_searc_device = 0x7f070078;

    public static int avatar = 0x7f070079;

    public static int bars_avd = 0x7f07007c;

    public static int bars_vector = 0x7f07007d;

    public static int bg_bottomsheet_rounded = 0x7f07007e;

    public static int bg_btn_main_rounded = 0x7f07007f;

    public static int bg_button_gray = 0x7f070080;

    public static int bg_button_red = 0x7f070081;

    public static int bg_dialog_rounded = 0x7f070082;

    public static int bg_my = 0x7f070083;

    public static int bg_page_normal = 0x7f070084;

    public static int bg_page_selected = 0x7f070085;

    public static int bg_permission_card = 0x7f070086;

    public static int bg_privacy_info = 0x7f070087;

    public static int bg_settings = 0x7f070088;

    public static int bg_smart = 0x7f070089;

    public static int bg_toolbar_mask = 0x7f07008a;

    public static int circle_gradient_background = 0x7f070093;

    public static int country_code_background = 0x7f070094;

    public static int default_avatar = 0x7f070095;

    public static int dialog_background = 0x7f07009b;

    public static int divider = 0x7f07009c;

    public static int dpl_ic_logo = 0x7f07009d;

    public static int edit_text_background = 0x7f07009e;

    public static int email_text_background = 0x7f07009f;

    public static int feedback_background__right = 0x7f0700a0;

    public static int feedback_bg_rounded = 0x7f0700a1;

    public static int feedback_container_background = 0x7f0700a2;

    public static int feedback_container_border = 0x7f0700a3;

    public static int ic_arrow = 0x7f0700a4;

    public static int ic_arrow_down = 0x7f0700a6;

    public static int ic_arrow_left = 0x7f0700a7;

    public static int ic_arrow_right = 0x7f0700a8;

    public static int ic_arrow_up = 0x7f0700a9;

    public static int ic_avatar = 0x7f0700aa;

    public static int ic_back = 0x7f0700ab;

    public static int ic_bot = 0x7f0700ac;

    public static int ic_checkbox_checked = 0x7f0700ad;

    public static int ic_checkbox_unchecked = 0x7f0700ae;

    public static int ic_chowan = 0x7f0700af;

    public static int ic_close = 0x7f0700b2;

    public static int ic_connect_avatar = 0x7f0700b3;

    public static int ic_dashboard_black_24dp = 0x7f0700b4;

    public static int ic_device_avatar = 0x7f0700b5;

    public static int ic_disconnected_device = 0x7f0700b6;

    public static int ic_display = 0x7f0700b7;

    public static int ic_eye_closed = 0x7f0700b8;

    public static int ic_eye_open = 0x7f0700b9;

    public static int ic_facebook = 0x7f0700ba;

    public static int ic_google = 0x7f0700bb;

    public static int ic_head = 0x7f0700bc;

    public static int ic_home_black_24dp = 0x7f0700bd;

    public static int ic_launcher_background = 0x7f0700bf;

    public static int ic_launcher_foreground = 0x7f0700c0;

    public static int ic_like = 0x7f0700c1;

    public static int ic_list_head = 0x7f0700c2;

    public static int ic_loading_wifi = 0x7f0700c3;

    public static int ic_logo = 0x7f0700c4;

    public static int ic_notifications_black_24dp = 0x7f0700cc;

    public static int ic_permission_bluetooth = 0x7f0700cd;

    public static int ic_permission_location = 0x7f0700ce;

    public static int ic_permission_wifi = 0x7f0700cf;

    public static int ic_placeholder_image = 0x7f0700d0;

    public static int ic_qq = 0x7f0700d1;

    public static int ic_return = 0x7f0700d2;

    public static int ic_save_username = 0x7f0700d3;

    public static int ic_scan = 0x7f0700d4;

    public static int ic_searching_for = 0x7f0700d6;

    public static int ic_searching_for_01 = 0x7f0700d7;

    public static int ic_wechat = 0x7f0700d8;

    public static int ic_weixin = 0x7f0700d9;

    public static int icon_chowan = 0x7f0700da;

    public static int icon_desc = 0x7f0700db;

    public static int icon_display = 0x7f0700dc;

    public static int icon_feedback = 0x7f0700dd;

    public static int icon_logo = 0x7f0700de;

    public static int icon_my = 0x7f0700df;

    public static int input_feedback_background = 0x7f0700e0;

    public static int login_button_background = 0x7f0700e1;

    public static int login_button_weixin = 0x7f0700e2;

    public static int rounded_button_background = 0x7f07012a;

    public static int rounded_white_background = 0x7f07012b;

    public static int searc_device_head = 0x7f07012c;

    public static int search_box_background = 0x7f07012d;

    public static int selector_category_item = 0x7f07012e;

    public static int selector_tab_indicator2 = 0x7f07012f;

    public static int send_button_background = 0x7f070130;

    public static int username_rounded_button_bg = 0x7f07013d;

    public static int username_rounded_edittext_bg = 0x7f07013e;

    public static int verification_code_background = 0x7f07013f;
  }

  public static final class id {
    private id() {}

    public static int EmailCodeEditText = 0x7f080004;

    public static int acceptedFeedbackRecyclerView = 0x7f080015;

    public static int accountRecyclerView = 0x7f080037;

    public static int arrowIcon = 0x7f08005b;

    public static int avatarImage = 0x7f080063;

    public static int avatarImageView = 0x7f080064;

    public static int avatarRecyclerView = 0x7f080065;

    public static int avatar_icon = 0x7f080066;

    public static int backButton = 0x7f080067;

    public static int backgroundImage = 0x7f080068;

    public static int background_image = 0x7f080069;

    public static int bindButton = 0x7f08006f;

    public static int btnLogin = 0x7f080076;

    public static int btn_cancel = 0x7f080077;

    public static int btn_confirm = 0x7f080078;

    public static int btn_iknow = 0x7f080079;

    public static int categoryRecyclerView = 0x7f080080;

    public static int categoryText = 0x7f080081;

    public static int categoryTextView = 0x7f080082;

    public static int cbAgreement = 0x7f080083;

    public static int center_circle_image = 0x7f080087;

    public static int charCountTextView = 0x7f08008d;

    public static int closeButton = 0x7f080096;

    public static int config_network_title = 0x7f08009a;

    public static int connected_device_container = 0x7f08009c;

    public static int connected_devices_text = 0x7f08009d;

    public static int container = 0x7f08009f;

    public static int copyrightTextView = 0x7f0800a5;

    public static int detail = 0x7f0800b9;

    public static int device_avatar = 0x7f0800ba;

    public static int device_avatar_container = 0x7f0800bb;

    public static int device_detail_avatar = 0x7f0800bc;

    public static int device_detail_mac = 0x7f0800bd;

    public static int device_detail_name = 0x7f0800be;

    public static int device_detail_rssi = 0x7f0800bf;

    public static int device_detail_status = 0x7f0800c0;

    public static int device_info_text = 0x7f0800c1;

    public static int device_name = 0x7f0800c2;

    public static int disconnected_device_container = 0x7f0800ca;

    public static int disconnected_devices_text = 0x7f0800cb;

    public static int emailEditText = 0x7f0800dc;

    public static int etAccount = 0x7f0800e3;

    public static int etVerificationCode = 0x7f0800e4;

    public static int expandableListView = 0x7f0800e7;

    public static int expandable_list = 0x7f0800e8;

    public static int feedbackEditText = 0x7f0800eb;

    public static int feedbackText = 0x7f0800ec;

    public static int feedbackTimeText = 0x7f0800ed;

    public static int feedbackTypeText = 0x7f0800ee;

    public static int firstLineText = 0x7f0800f3;

    public static int frameLayout = 0x7f0800fe;

    public static int groupText = 0x7f080107;

    public static int header = 0x7f08010c;

    public static int icon = 0x7f080113;

    public static int iconImage = 0x7f080114;

    public static int img_avatar = 0x7f08011a;

    public static int itemText = 0x7f080123;

    public static int ivWechatLogin = 0x7f080125;

    public static int join_button = 0x7f080126;

    public static int loadingText = 0x7f080133;

    public static int logoAnim = 0x7f080135;

    public static int logoImage = 0x7f080136;

    public static int logoImageView = 0x7f080137;

    public static int mobile_navigation = 0x7f080158;

    public static int nav_host_fragment_activity_main = 0x7f080179;

    public static int nav_view = 0x7f08017b;

    public static int navigation_dashboard = 0x7f080182;

    public static int navigation_home = 0x7f080184;

    public static int navigation_new_page = 0x7f080185;

    public static int navigation_notifications = 0x7f080186;

    public static int paginationLayout = 0x7f080199;

    public static int password_input_container = 0x7f08019f;

    public static int password_toggle = 0x7f0801a0;

    public static int permission_tip_subtitle = 0x7f0801a5;

    public static int permission_tip_text = 0x7f0801a6;

    public static int permission_tip_title = 0x7f0801a7;

    public static int phoneEditText = 0x7f0801a8;

    public static int policyRecyclerView = 0x7f0801aa;

    public static int productImage = 0x7f0801af;

    public static int productName = 0x7f0801b0;

    public static int productRecyclerView = 0x7f0801b1;

    public static int productTextView = 0x7f0801b2;

    public static int radioApp = 0x7f0801b6;

    public static int radioGroup = 0x7f0801b7;

    public static int radioOther = 0x7f0801b8;

    public static int radioProduct = 0x7f0801b9;

    public static int recyclerView = 0x7f0801bc;

    public static int registerButton = 0x7f0801bd;

    public static int rootLayout = 0x7f0801c5;

    public static int saveButton = 0x7f0801c9;

    public static int searchEditText = 0x7f0801d4;

    public static int search_device_button = 0x7f0801da;

    public static int search_device_text = 0x7f0801db;

    public static int secondLineText = 0x7f0801ef;

    public static int sendCodeButton = 0x7f0801f3;

    public static int sendVerificationCodeButton = 0x7f0801f4;

    public static int submitButton = 0x7f080223;

    public static int swipeRefreshLayout = 0x7f080226;

    public static int swipeRefreshLayout_my = 0x7f080227;

    public static int tabLatest = 0x7f080228;

    public static int textHeader = 0x7f08023a;

    public static int text_content = 0x7f08023f;

    public static int text_notifications = 0x7f080243;

    public static int thirdCategoryIcon = 0x7f08024a;

    public static int thirdPartyRecyclerView = 0x7f08024b;

    public static int tip = 0x7f08024d;

    public static int title = 0x7f08024e;

    public static int titleText = 0x7f080250;

    public static int titleTextView = 0x7f080251;

    public static int toolbar = 0x7f080254;

    public static int toolbarTitle = 0x7f080255;

    public static int toolbar_title = 0x7f080256;

    public static int topGuideline = 0x7f080258;

    public static int tvAgreementText = 0x7f080263;

    public static int tvEmailLogin = 0x7f080264;

    public static int tvPhoneLogin = 0x7f080265;

    public static int tvSendCode = 0x7f080266;

    public static int tv_message = 0x7f080267;

    public static int userNameText = 0x7f08026d;

    public static int usernameEditText = 0x7f08026e;

    public static int valueText = 0x7f08026f;

    public static int verificationCodeEditText = 0x7f080270;

    public static int versionTextView = 0x7f080271;

    public static int webView = 0x7f08027b;

    public static int wechat_login_register = 0x7f08027c;

    public static int wifi_list_view = 0x7f08027e;

    public static int wifi_loading_icon = 0x7f08027f;

    public static int wifi_password_input = 0x7f080280;
  }

  public static final class layout {
    private layout() {}

    public static int account_item = 0x7f0b001c;

    public static int activity_account_and_security = 0x7f0b001d;

    public static int activity_change_email = 0x7f0b001e;

    public static int activity_change_phone = 0x7f0b001f;

    public static int activity_login = 0x7f0b0020;

    public static int activity_main = 0x7f0b0021;

    public static int activity_one_key_login = 0x7f0b0022;

    public static int activity_policy = 0x7f0b0023;

    public static int activity_splash = 0x7f0b0024;

    public static int activity_third_party_accounts = 0x7f0b0025;

    public static int activity_webview = 0x7f0b0026;

    public static int category_item = 0x7f0b0027;

    public static int classify_item_category = 0x7f0b0028;

    public static int custom_dialog = 0x7f0b0029;

    public static int custom_toolbar = 0x7f0b002a;

    public static int device_detail_bottom_sheet = 0x7f0b003a;

    public static int dialog_account_delete = 0x7f0b003b;

    public static int dialog_avatar_picker = 0x7f0b003c;

    public static int dialog_edit_username = 0x7f0b003d;

    public static int dialog_logout_confirm = 0x7f0b003e;

    public static int dialog_permission_tip_bottom = 0x7f0b003f;

    public static int dialog_permission_tip_top = 0x7f0b0040;

    public static int fragment_account_security = 0x7f0b0041;

    public static int fragment_dashboard = 0x7f0b0042;

    public static int fragment_dashboard2 = 0x7f0b0043;

    public static int fragment_home = 0x7f0b0044;

    public static int fragment_my = 0x7f0b0045;

    public static int fragment_notifications = 0x7f0b0046;

    public static int fragment_notifications2 = 0x7f0b0047;

    public static int item_accepted_feedback = 0x7f0b0048;

    public static int item_account_security = 0x7f0b0049;

    public static int item_avatar = 0x7f0b004a;

    public static int item_device_avatar = 0x7f0b004b;

    public static int item_product = 0x7f0b004c;

    public static int main_right_grid = 0x7f0b0052;

    public static int main_right_grid_header = 0x7f0b0053;

    public static int my_group_item = 0x7f0b0082;

    public static int my_list_item = 0x7f0b0083;

    public static int my_toolbar_center_title = 0x7f0b0084;

    public static int product_item = 0x7f0b0094;

    public static int search_device_bottom_shee = 0x7f0b0095;

    public static int toolbar_with_general = 0x7f0b009c;

    public static int username_custom_toolbar = 0x7f0b009d;

    public static int view_permission_tip_bar = 0x7f0b009e;

    public static int wifi_list_dialog = 0x7f0b009f;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class navigation {
    private navigation() {}

    public static int mobile_navigation = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int Change_network = 0x7f110000;

    public static int Configure_network = 0x7f110001;

    public static int Refresh_Device = 0x7f110002;

    public static int Searching_for_devices = 0x7f110003;

    public static int accepted_feedback_tab = 0x7f11001f;

    public static int accepted_feedback_tab_title = 0x7f110020;

    public static int account_delete_confirm_message = 0x7f110021;

    public static int account_delete_failed = 0x7f110022;

    public static int account_delete_success = 0x7f110023;

    public static int account_login = 0x7f110024;

    public static int agree_terms = 0x7f110025;

    public static int agreement_text = 0x7f110026;

    public static int app_name = 0x7f110028;

    public static int back = 0x7f11002a;

    public static int bind_Email = 0x7f11002b;

    public static int bind_phone = 0x7f11002c;

    public static int bluetooth_disconnected_device = 0x7f11002d;

    public static int bound = 0x7f110034;

    public static int bound_with_name = 0x7f110035;

    public static int cancel = 0x7f110036;

    public static int configured_device = 0x7f11003b;

    public static int confirm = 0x7f11003c;

    public static int default_username = 0x7f11003d;

    public static int desc_account_delete = 0x7f11003e;

    public static int desc_avatar = 0x7f11003f;

    public static int desc_email = 0x7f110040;

    public static int desc_phone = 0x7f110041;

    public static int desc_user_id = 0x7f110042;

    public static int desc_username = 0x7f110043;

    public static int desc_wechat = 0x7f110044;

    public static int device_name = 0x7f110045;

    public static int email_hint = 0x7f110046;

    public static int email_login = 0x7f110047;

    public static int email_verification_login = 0x7f110048;

    public static int enter_email_code = 0x7f110049;

    public static int enter_password = 0x7f11004a;

    public static int enter_phone_and_code = 0x7f11004b;

    public static int enter_phone_number = 0x7f11004c;

    public static int enter_verification_code = 0x7f11004d;

    public static int expand_arrow = 0x7f110050;

    public static int feedback_hint = 0x7f110054;

    public static int feedback_radio_app = 0x7f110055;

    public static int feedback_radio_other = 0x7f110056;

    public static int feedback_radio_product = 0x7f110057;

    public static int feedback_submit_failed = 0x7f110058;

    public static int feedback_submit_success = 0x7f110059;

    public static int get_feedback_failed = 0x7f11005a;

    public static int group_about = 0x7f11005b;

    public static int group_account_security = 0x7f11005c;

    public static int group_language = 0x7f11005d;

    public static int group_logout = 0x7f11005e;

    public static int group_privacy_info = 0x7f11005f;

    public static int hint_email_code = 0x7f110061;

    public static int hint_new_email = 0x7f110062;

    public static int hint_new_phone = 0x7f110063;

    public static int hint_verification_code = 0x7f110064;

    public static int icon_desc = 0x7f110066;

    public static int input_code_hint = 0x7f110067;

    public static int input_phone_hint = 0x7f110068;

    public static int input_wifi_password_hint = 0x7f110069;

    public static int invalid_email = 0x7f11006a;

    public static int invalid_phone_number = 0x7f11006b;

    public static int item_about_app = 0x7f11006c;

    public static int item_about_dpl = 0x7f11006d;

    public static int item_account_security = 0x7f11006e;

    public static int item_info_list = 0x7f11006f;

    public static int item_logout_confirm = 0x7f110070;

    public static int item_privacy_policy = 0x7f110071;

    public static int item_third_party_info = 0x7f110072;

    public static int item_user_agreement = 0x7f110073;

    public static int item_version_and_policy = 0x7f110074;

    public static int language_chinese = 0x7f110076;

    public static int language_english = 0x7f110077;

    public static int language_follow_system = 0x7f110078;

    public static int language_switch_success = 0x7f110079;

    public static int login = 0x7f11007a;

    public static int logout_confirmation_message = 0x7f11007b;

    public static int network_error = 0x7f1100dd;

    public static int network_error_with_msg = 0x7f1100de;

    public static int not_bound = 0x7f1100df;

    public static int one_key_login = 0x7f1100e0;

    public static int other_login_way = 0x7f1100e1;

    public static int phone_login = 0x7f1100e7;

    public static int phone_verification_login = 0x7f1100e8;

    public static int please_enter_feedback = 0x7f1100e9;

    public static int please_login_first = 0x7f1100ea;

    public static int please_select_option = 0x7f1100eb;

    public static int privacy_policy = 0x7f1100ec;

    public static int privacy_text_end = 0x7f1100ed;

    public static int privacy_text_start = 0x7f1100ee;

    public static int register = 0x7f1100ef;

    public static int register_or_login = 0x7f1100f0;

    public static int search_device = 0x7f1100f1;

    public static int select_avatar = 0x7f1100f6;

    public static int send_code = 0x7f1100f7;

    public static int send_verification_code = 0x7f1100f8;

    public static int submit_feedback = 0x7f11010d;

    public static int third_party_login = 0x7f11010e;

    public static int title_about_app = 0x7f11010f;

    public static int title_about_dpl = 0x7f110110;

    public static int title_account_delete = 0x7f110111;

    public static int title_activity_edit_username = 0x7f110112;

    public static int title_avatar = 0x7f110113;

    public static int title_dashboard = 0x7f110114;

    public static int title_email = 0x7f110115;

    public static int title_home = 0x7f110116;

    public static int title_info_list = 0x7f110117;

    public static int title_my = 0x7f110118;

    public static int title_notifications = 0x7f110119;

    public static int title_phone = 0x7f11011a;

    public static int title_privacy_policy = 0x7f11011b;

    public static int title_third_party_info = 0x7f11011c;

    public static int title_user_agreement = 0x7f11011d;

    public static int title_user_id = 0x7f11011e;

    public static int title_username = 0x7f11011f;

    public static int title_wechat = 0x7f110120;

    public static int unbind = 0x7f110121;

    public static int unbind_wechat_message = 0x7f110122;

    public static int unbind_wechat_title = 0x7f110123;

    public static int unknown_user_id = 0x7f110124;

    public static int user_agreement = 0x7f110125;

    public static int verification_code_sent = 0x7f110126;

    public static int verification_login = 0x7f110127;

    public static int wechat_login = 0x7f110128;
  }

  public static final class style {
    private style() {}

    public static int CircularShape = 0x7f12011c;

    public static int NavTextAppearance = 0x7f120131;

    public static int PermissionTopDialogAnim = 0x7f120132;

    public static int PermissionTopDialogStyle = 0x7f120133;

    public static int Theme_大漂亮 = 0x7f12026d;

    public static int tab_title = 0x7f120451;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;
  }
}
