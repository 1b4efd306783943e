package com.VelleLin.pdn;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int camera_click = 2131623937;
        public static final int gtm_analytics = 2131623938;

        private raw() {
        }
    }

    public static final class id {
        public static final int CatalogName = 2131296288;
        public static final int ChooserRowID = 2131296292;
        public static final int ad = 2131296539;
        public static final int ad_identify_image = 2131296544;
        public static final int add = 2131296545;
        public static final int add_to_list_button = 2131296548;
        public static final int added_found_cell = 2131296549;
        public static final int added_found_image = 2131296550;
        public static final int added_found_text = 2131296551;
        public static final int adjust_height = 2131296553;
        public static final int adjust_width = 2131296554;
        public static final int aisleChecked = 2131296555;
        public static final int aisleIcon = 2131296556;
        public static final int animatedProgressGif = 2131296571;
        public static final int auto = 2131296574;
        public static final int callout_title = 2131296616;
        public static final int camera_screen_dialog = 2131296617;
        public static final int categoryListTopBarLayout = 2131296641;
        public static final int checkboxLayout = 2131296656;
        public static final int chevron = 2131296659;
        public static final int close = 2131296673;
        public static final int close_custom_dialog = 2131296675;
        public static final int createItemButton = 2131296715;
        public static final int custom_dialog = 2131296726;
        public static final int dark = 2131296727;
        public static final int divider = 2131296773;
        public static final int dummySeparator = 2131296781;
        public static final int editBrandName = 2131296783;
        public static final int editCategory = 2131296786;
        public static final int editProductName = 2131296789;
        public static final int empty = 2131296802;
        public static final int emptyResultScreenCameraButton = 2131296804;
        public static final int emptyResultScreenCancelButton = 2131296805;
        public static final int emptyResultScreenTopBarLayout = 2131296806;
        public static final int error_found_cell = 2131296817;
        public static final int error_found_image = 2131296818;
        public static final int error_found_text = 2131296819;
        public static final int firstRowMessageText = 2131296858;
        public static final int found_cell = 2131296866;
        public static final int found_image = 2131296867;
        public static final int gallery_message = 2131296877;
        public static final int guiding_stars_layout = 2131296917;
        public static final int guiding_stars_title = 2131296918;
        public static final int guiding_starts_image = 2131296919;
        public static final int historyScreenCameraButton = 2131296928;
        public static final int historyScreenCancelButton = 2131296929;
        public static final int historyScreenTopBarLayout = 2131296930;
        public static final int history_clock = 2131296931;
        public static final int history_frame = 2131296933;
        public static final int history_screen_dialog = 2131296934;
        public static final int horizontalLine = 2131296940;
        public static final int horizontalSeparatorHigh = 2131296942;
        public static final int horizontalSeparatorLow = 2131296943;
        public static final int horizontal_line_left = 2131296944;
        public static final int horizontal_line_right = 2131296945;
        public static final int ibInfo = 2131296947;
        public static final int icon_only = 2131296952;
        public static final int imageProcessingText = 2131296959;
        public static final int in_queue_title = 2131296964;
        public static final int itemBrand = 2131296974;
        public static final int itemBrandCell = 2131296975;
        public static final int itemBrandLabel = 2131296976;
        public static final int itemBrandOriginal = 2131296977;
        public static final int itemBrandValue = 2131296978;
        public static final int itemCategory = 2131296979;
        public static final int itemCategoryCell = 2131296980;
        public static final int itemCategoryLabel = 2131296981;
        public static final int itemCategoryOriginal = 2131296982;
        public static final int itemCategoryValue = 2131296983;
        public static final int itemDateCell = 2131296984;
        public static final int itemDateLabel = 2131296986;
        public static final int itemDateValue = 2131296987;
        public static final int itemDetailsAddButton = 2131296988;
        public static final int itemDetailsScreenCancelButton = 2131296991;
        public static final int itemDetailsScreenTopBarLayout = 2131296992;
        public static final int itemImage = 2131296994;
        public static final int itemName = 2131296995;
        public static final int itemNameCell = 2131296996;
        public static final int itemNameLayout = 2131296997;
        public static final int itemNameOriginal = 2131296998;
        public static final int itemPrice = 2131296999;
        public static final int itemRatingCell = 2131297000;
        public static final int itemRatingImage = 2131297001;
        public static final int itemRatingLabel = 2131297002;
        public static final int itemSourceCell = 2131297006;
        public static final int itemSourceLabel = 2131297007;
        public static final int itemSourceValue = 2131297008;
        public static final int ivChecked = 2131297016;
        public static final int ivIcon = 2131297017;
        public static final int left_bottom_layout = 2131297033;
        public static final int left_draw = 2131297035;
        public static final int left_draw_layout = 2131297036;
        public static final int light = 2131297038;
        public static final int listHeaderTitle = 2131297056;
        public static final int list_item_add = 2131297078;
        public static final int list_item_category = 2131297079;
        public static final int list_item_date = 2131297080;
        public static final int list_item_icon = 2131297081;
        public static final int list_item_title = 2131297083;
        public static final int llInfoLayout = 2131297096;
        public static final int lytRoot = 2131297119;
        public static final int lyt_header = 2131297121;
        public static final int lyt_item_icon = 2131297122;
        public static final int lyt_overlay = 2131297123;
        public static final int mainLayout = 2131297124;
        public static final int none = 2131297177;
        public static final int not_found_cell = 2131297185;
        public static final int not_found_image = 2131297186;
        public static final int not_recognized_text = 2131297187;
        public static final int not_recognized_title = 2131297188;
        public static final int pdnAisleOrderCancelButton = 2131297217;
        public static final int pdnAisleOrderSortButton = 2131297218;
        public static final int pdnAisleOrderTopBarLayout = 2131297219;
        public static final int pdnAislePreviewCancelButton = 2131297220;
        public static final int pdnAislePreviewTopBarLayout = 2131297221;
        public static final int pdnConnectionErrorDescription = 2131297222;
        public static final int pdnConnectionErrorLayout = 2131297223;
        public static final int pdnRetryButton = 2131297224;
        public static final int pdnUseThisAisleOrderButton = 2131297226;
        public static final int pdn_native_ad_frame = 2131297227;
        public static final int pdn_text_ad_callout_frame = 2131297228;
        public static final int popup_text1 = 2131297261;
        public static final int popup_title = 2131297263;
        public static final int popup_title1 = 2131297264;
        public static final int recognized_text = 2131297326;
        public static final int reportProblemButton = 2131297337;
        public static final int right_draw = 2131297354;
        public static final int right_draw_layout = 2131297355;
        public static final int scrollLayout = 2131297364;
        public static final int searchFieldControl = 2131297368;
        public static final int secondRowMessageText = 2131297379;
        public static final int standard = 2131297474;
        public static final int tabTitle = 2131297501;
        public static final int textLayout = 2131297531;
        public static final int thirdRowMessageText = 2131297543;
        public static final int title = 2131297547;
        public static final int title_button_layout = 2131297549;
        public static final int tvDateCreated = 2131297578;
        public static final int tvInfo = 2131297581;
        public static final int tvName = 2131297584;
        public static final int tvTitle = 2131297585;
        public static final int vertical_line_left = 2131297607;
        public static final int vertical_line_right = 2131297608;
        public static final int webview = 2131297616;
        public static final int wide = 2131297625;

        private id() {
        }
    }

    public static final class anim {
        public static final int load_circle_anim = 2130837523;

        private anim() {
        }
    }

    public static final class string {
        public static final int addItemText = 2131689525;
        public static final int addedFoundText = 2131689535;
        public static final int app_name = 2131689555;
        public static final int appVersion = 2131689551;
        public static final int auth_google_play_services_client_facebook_display_name = 2131689566;
        public static final int auth_google_play_services_client_google_display_name = 2131689567;
        public static final int cameraScreenErrorItemsInfo = 2131689626;
        public static final int cameraScreenInfo = 2131689627;
        public static final int cameraScreenStillQueueInfo = 2131689628;
        public static final int camera_dialog_title = 2131689629;
        public static final int common_android_wear_notification_needs_update_text = 2131689728;
        public static final int common_android_wear_update_text = 2131689729;
        public static final int common_android_wear_update_title = 2131689730;
        public static final int common_google_play_services_api_unavailable_text = 2131689731;
        public static final int common_google_play_services_enable_button = 2131689732;
        public static final int common_google_play_services_enable_text = 2131689733;
        public static final int common_google_play_services_enable_title = 2131689734;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131689735;
        public static final int common_google_play_services_install_button = 2131689736;
        public static final int common_google_play_services_install_text_phone = 2131689737;
        public static final int common_google_play_services_install_text_tablet = 2131689738;
        public static final int common_google_play_services_install_title = 2131689739;
        public static final int common_google_play_services_invalid_account_text = 2131689740;
        public static final int common_google_play_services_invalid_account_title = 2131689741;
        public static final int common_google_play_services_needs_enabling_title = 2131689742;
        public static final int common_google_play_services_network_error_text = 2131689743;
        public static final int common_google_play_services_network_error_title = 2131689744;
        public static final int common_google_play_services_notification_needs_update_title = 2131689745;
        public static final int common_google_play_services_notification_ticker = 2131689746;
        public static final int common_google_play_services_sign_in_failed_text = 2131689747;
        public static final int common_google_play_services_sign_in_failed_title = 2131689748;
        public static final int common_google_play_services_unknown_issue = 2131689749;
        public static final int common_google_play_services_unsupported_text = 2131689750;
        public static final int common_google_play_services_unsupported_title = 2131689751;
        public static final int common_google_play_services_update_button = 2131689752;
        public static final int common_google_play_services_update_text = 2131689753;
        public static final int common_google_play_services_update_title = 2131689754;
        public static final int common_google_play_services_updating_text = 2131689755;
        public static final int common_google_play_services_updating_title = 2131689756;
        public static final int common_open_on_phone = 2131689757;
        public static final int common_signin_button_text = 2131689758;
        public static final int common_signin_button_text_long = 2131689759;
        public static final int dateCreated = 2131689790;
        public static final int dealsTabTitle = 2131689791;
        public static final int detailsTabTitle = 2131689829;
        public static final int emptyResultScreenTitle = 2131689882;
        public static final int emptyViewScreenInfo = 2131689883;
        public static final int errorFoundText = 2131689922;
        public static final int errorServiceConnection = 2131689939;
        public static final int find_or_create = 2131689971;
        public static final int firstRowNoItemMessage = 2131689973;
        public static final int gallery_text = 2131689987;
        public static final int gotItButtonText = 2131690005;
        public static final int hasMatches = 2131690009;
        public static final int historyEmptyList = 2131690024;
        public static final int historyScreenEmptyViewInfo = 2131690025;
        public static final int historyScreenInfo = 2131690026;
        public static final int history_text = 2131690033;
        public static final int imageInQueue = 2131690050;
        public static final int imageProcessingString = 2131690051;
        public static final int imagesInQueue = 2131690052;
        public static final int itemBrandHint = 2131690112;
        public static final int itemBrandLabel = 2131690113;
        public static final int itemCategoryHint = 2131690114;
        public static final int itemCategoryLabel = 2131690115;
        public static final int itemDateLabel = 2131690116;
        public static final int itemNameHint = 2131690121;
        public static final int itemRatingLabel = 2131690124;
        public static final int itemSourceLabel = 2131690125;
        public static final int localTabTitle = 2131690188;
        public static final int menuDeleteItem = 2131690212;
        public static final int menuDetailsItem = 2131690217;
        public static final int menuTitleNoItem = 2131690244;
        public static final int messageLoadingPleaseWait = 2131690279;
        public static final int messageSavingPleaseWait = 2131690304;
        public static final int noCustomAisleOrders = 2131690374;
        public static final int noItemMessageText = 2131690377;
        public static final int noMatches = 2131690379;
        public static final int noneSelection = 2131690383;
        public static final int notRecognized = 2131690387;
        public static final int notRecognizedText = 2131690388;
        public static final int okButtonText = 2131690396;
        public static final int otherContributions = 2131690400;
        public static final int recognizedText = 2131690485;
        public static final int removeItemText = 2131690509;
        public static final int resultSourceGoogle = 2131690524;
        public static final int resultSourcePDN = 2131690525;
        public static final int resultSourceUser = 2131690526;
        public static final int retryButtonText = 2131690538;
        public static final int reviewsTabTitle = 2131690539;
        public static final int secondRowNoItemMessage = 2131690562;
        public static final int serverError = 2131690579;
        public static final int slyce_event_click = 2131690610;
        public static final int slyce_label_photo = 2131690611;
        public static final int slyce_memory_error = 2131690612;
        public static final int snapItemText = 2131690623;
        public static final int thirdRowNoItemMessage = 2131690696;
        public static final int useThisAisleOrder = 2131690750;
        public static final int usedNumerousTimes = 2131690752;
        public static final int usedOneTime = 2131690753;
        public static final int voiceTextMessage = 2131690775;
        public static final int webDialogAddToList = 2131690776;
        public static final int webDialogClose = 2131690777;
        public static final int yourContribution = 2131690790;

        private string() {
        }
    }

    public static final class layout {
        public static final int brand_chooser_screen = 2131427365;
        public static final int brand_row_choosable = 2131427366;
        public static final int camera_screen_dialog = 2131427368;
        public static final int catalog_row_pdn = 2131427375;
        public static final int category_list_layout = 2131427376;
        public static final int custom_dialog = 2131427386;
        public static final int details_tab_layout = 2131427407;
        public static final int empty_result_layout = 2131427411;
        public static final int history_activity_item = 2131427437;
        public static final int history_activity_layout = 2131427438;
        public static final int history_screen_dialog = 2131427440;
        public static final int item_details_layout = 2131427450;
        public static final int pdn_aisle_order_header = 2131427502;
        public static final int pdn_aisle_order_item = 2131427503;
        public static final int pdn_aisle_order_layout = 2131427504;
        public static final int pdn_aisle_preview_item = 2131427505;
        public static final int pdn_aisle_preview_layout = 2131427506;
        public static final int pdn_native_ad_view = 2131427507;
        public static final int pdn_native_ad_view_cell = 2131427508;
        public static final int pdn_text_ad_callout_view = 2131427512;
        public static final int progress_activity_layout = 2131427530;
        public static final int tab_layout = 2131427575;
        public static final int under_construction_layout = 2131427583;
        public static final int web_dialog = 2131427587;

        private layout() {
        }
    }

    public static final class color {
        public static final int SearchBarHintColor = 2131099666;
        public static final int SearchTextColor = 2131099667;
        public static final int common_action_bar_splitter = 2131099740;
        public static final int common_google_signin_btn_text_dark = 2131099741;
        public static final int common_google_signin_btn_text_dark_default = 2131099742;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099743;
        public static final int common_google_signin_btn_text_dark_focused = 2131099744;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099745;
        public static final int common_google_signin_btn_text_light = 2131099746;
        public static final int common_google_signin_btn_text_light_default = 2131099747;
        public static final int common_google_signin_btn_text_light_disabled = 2131099748;
        public static final int common_google_signin_btn_text_light_focused = 2131099749;
        public static final int common_google_signin_btn_text_light_pressed = 2131099750;
        public static final int common_plus_signin_btn_text_dark = 2131099751;
        public static final int common_plus_signin_btn_text_dark_default = 2131099752;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131099753;
        public static final int common_plus_signin_btn_text_dark_focused = 2131099754;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131099755;
        public static final int common_plus_signin_btn_text_light = 2131099756;
        public static final int common_plus_signin_btn_text_light_default = 2131099757;
        public static final int common_plus_signin_btn_text_light_disabled = 2131099758;
        public static final int common_plus_signin_btn_text_light_focused = 2131099759;
        public static final int common_plus_signin_btn_text_light_pressed = 2131099760;
        public static final int dialogBackgroundColor = 2131099779;
        public static final int historyFrameColorGray = 2131099795;
        public static final int historyFrameColorGreen = 2131099796;
        public static final int tab_text_color = 2131099867;

        private color() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361798;

        private integer() {
        }
    }

    public static final class drawable {
        public static final int add = 2131230817;
        public static final int add_button = 2131230818;
        public static final int add_button_added = 2131230821;
        public static final int add_button_default = 2131230822;
        public static final int add_button_green = 2131230823;
        public static final int add_button_pdn = 2131230824;
        public static final int add_button_pressed = 2131230828;
        public static final int add_button_tapped = 2131230829;
        public static final int add_item_pdn = 2131230838;
        public static final int add_item_pdn_tapped = 2131230839;
        public static final int add_tapped = 2131230845;
        public static final int back_button = 2131230866;
        public static final int back_button_blue = 2131230867;
        public static final int back_button_blue_tapped = 2131230868;
        public static final int button_gotit = 2131230893;
        public static final int button_gotit_tapped = 2131230894;
        public static final int camera_icon = 2131230903;
        public static final int camera_icon_tapped = 2131230904;
        public static final int camera_marker = 2131230905;
        public static final int camera_screen = 2131230906;
        public static final int camera_screen_tapped = 2131230907;
        public static final int check_mark_icon = 2131230931;
        public static final int chevron = 2131230939;
        public static final int close_button = 2131230952;
        public static final int close_button_default = 2131230953;
        public static final int close_button_pressed = 2131230954;
        public static final int close_button_tapped = 2131230955;
        public static final int close_icon = 2131230956;
        public static final int close_icon_tapped = 2131230957;
        public static final int cog_wheel = 2131230963;
        public static final int cog_wheel_frame_1 = 2131230964;
        public static final int cog_wheel_frame_2 = 2131230965;
        public static final int common_full_open_on_phone = 2131230992;
        public static final int common_google_signin_btn_icon_dark = 2131230993;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131230994;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230995;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230996;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131230997;
        public static final int common_google_signin_btn_icon_light = 2131230998;
        public static final int common_google_signin_btn_icon_light_disabled = 2131230999;
        public static final int common_google_signin_btn_icon_light_focused = 2131231000;
        public static final int common_google_signin_btn_icon_light_normal = 2131231001;
        public static final int common_google_signin_btn_icon_light_pressed = 2131231002;
        public static final int common_google_signin_btn_text_dark = 2131231003;
        public static final int common_google_signin_btn_text_dark_disabled = 2131231004;
        public static final int common_google_signin_btn_text_dark_focused = 2131231005;
        public static final int common_google_signin_btn_text_dark_normal = 2131231006;
        public static final int common_google_signin_btn_text_dark_pressed = 2131231007;
        public static final int common_google_signin_btn_text_light = 2131231008;
        public static final int common_google_signin_btn_text_light_disabled = 2131231009;
        public static final int common_google_signin_btn_text_light_focused = 2131231010;
        public static final int common_google_signin_btn_text_light_normal = 2131231011;
        public static final int common_google_signin_btn_text_light_pressed = 2131231012;
        public static final int common_ic_googleplayservices = 2131231013;
        public static final int common_plus_signin_btn_icon_dark = 2131231014;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131231015;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131231016;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131231017;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131231018;
        public static final int common_plus_signin_btn_icon_light = 2131231019;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131231020;
        public static final int common_plus_signin_btn_icon_light_focused = 2131231021;
        public static final int common_plus_signin_btn_icon_light_normal = 2131231022;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131231023;
        public static final int common_plus_signin_btn_text_dark = 2131231024;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131231025;
        public static final int common_plus_signin_btn_text_dark_focused = 2131231026;
        public static final int common_plus_signin_btn_text_dark_normal = 2131231027;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131231028;
        public static final int common_plus_signin_btn_text_light = 2131231029;
        public static final int common_plus_signin_btn_text_light_disabled = 2131231030;
        public static final int common_plus_signin_btn_text_light_focused = 2131231031;
        public static final int common_plus_signin_btn_text_light_normal = 2131231032;
        public static final int common_plus_signin_btn_text_light_pressed = 2131231033;
        public static final int create_button = 2131231049;
        public static final int create_button_tapped = 2131231050;
        public static final int default_ad_image = 2131231055;
        public static final int default_photo = 2131231059;
        public static final int details_background = 2131231074;
        public static final int done_button_default = 2131231080;
        public static final int done_button_pressed = 2131231081;
        public static final int edit_button_default = 2131231090;
        public static final int edit_button_pressed = 2131231092;
        public static final int exclamation_mark = 2131231118;
        public static final int gallery_icon = 2131231160;
        public static final int gallery_icon_tapped = 2131231161;
        public static final int generic_icon = 2131231163;
        public static final int generic_icon_tapped = 2131231164;
        public static final int gif_anim = 2131231165;
        public static final int gs_0_flat = 2131231178;
        public static final int gs_1_flat = 2131231179;
        public static final int gs_2_flat = 2131231182;
        public static final int gs_3_flat = 2131231185;
        public static final int gs_no_stars = 2131231189;
        public static final int gs_one_star = 2131231192;
        public static final int gs_three_stars = 2131231193;
        public static final int gs_two_stars = 2131231194;
        public static final int history1_button = 2131231199;
        public static final int history1_button_recognized = 2131231200;
        public static final int history1_button_recognized_tapped = 2131231201;
        public static final int history1_button_tapped = 2131231202;
        public static final int history1_button_unrecognized = 2131231203;
        public static final int history1_button_unrecognized_tapped = 2131231204;
        public static final int history_button = 2131231205;
        public static final int history_button_recognized = 2131231206;
        public static final int history_button_recognized_tapped = 2131231207;
        public static final int history_button_tapped = 2131231208;
        public static final int history_button_unrecognized = 2131231209;
        public static final int history_button_unrecognized_tapped = 2131231210;
        public static final int history_clock = 2131231211;
        public static final int history_item_frame = 2131231212;
        public static final int history_item_frame_green = 2131231213;
        public static final int history_photo_frame = 2131231214;
        public static final int ic_launcher = 2131231259;
        public static final int input_field = 2131231275;
        public static final int item_image_frame = 2131231280;
        public static final int loading = 2131231320;
        public static final int menu_bar_bg = 2131231362;
        public static final int nav_bar_bg = 2131231400;
        public static final int not_recognized = 2131231409;
        public static final int ad_text_plus = 2131230815;
        public static final int ad_text_plus_tapped = 2131230816;
        public static final int pdn_info_button = 2131231431;
        public static final int pdn_inv_appliances = 2131231432;
        public static final int pdn_inv_baby = 2131231433;
        public static final int pdn_inv_bakery = 2131231434;
        public static final int pdn_inv_baking_goods = 2131231435;
        public static final int pdn_inv_beautywelness = 2131231436;
        public static final int pdn_inv_beef = 2131231437;
        public static final int pdn_inv_beverages = 2131231438;
        public static final int pdn_inv_buildingmaterials = 2131231439;
        public static final int pdn_inv_canned_goods = 2131231440;
        public static final int pdn_inv_cleaning_goods = 2131231441;
        public static final int pdn_inv_clothing = 2131231442;
        public static final int pdn_inv_condiments = 2131231443;
        public static final int pdn_inv_dairy = 2131231444;
        public static final int pdn_inv_decor = 2131231445;
        public static final int pdn_inv_default_cat = 2131231446;
        public static final int pdn_inv_deli = 2131231447;
        public static final int pdn_inv_electrical = 2131231448;
        public static final int pdn_inv_electronics = 2131231449;
        public static final int pdn_inv_fish_icon = 2131231450;
        public static final int pdn_inv_frozen_goods = 2131231451;
        public static final int pdn_inv_fruits = 2131231452;
        public static final int pdn_inv_garden = 2131231453;
        public static final int pdn_inv_grains = 2131231454;
        public static final int pdn_inv_home_garden = 2131231455;
        public static final int pdn_inv_housewares = 2131231456;
        public static final int pdn_inv_lumber = 2131231457;
        public static final int pdn_inv_meats = 2131231458;
        public static final int pdn_inv_miscellaneous = 2131231459;
        public static final int pdn_inv_outdoors = 2131231460;
        public static final int pdn_inv_painting_icon = 2131231461;
        public static final int pdn_inv_paper_goods = 2131231462;
        public static final int pdn_inv_pet_items = 2131231463;
        public static final int pdn_inv_pharmacy = 2131231464;
        public static final int pdn_inv_plumbing = 2131231465;
        public static final int pdn_inv_pork = 2131231466;
        public static final int pdn_inv_poultry = 2131231467;
        public static final int pdn_inv_produce = 2131231468;
        public static final int pdn_inv_seafood = 2131231469;
        public static final int pdn_inv_snacks = 2131231470;
        public static final int pdn_inv_soups = 2131231471;
        public static final int pdn_inv_spices = 2131231472;
        public static final int pdn_inv_toiletries = 2131231473;
        public static final int pdn_inv_tools = 2131231474;
        public static final int pdn_inv_uncategorized = 2131231475;
        public static final int pdn_inv_vegetables = 2131231476;
        public static final int pdn_item_info = 2131231477;
        public static final int pdn_native_ad_background = 2131231478;
        public static final int pdn_native_ad_new_background = 2131231479;
        public static final int pdn_native_ad_original_background = 2131231480;
        public static final int pdn_sort_button_image = 2131231481;
        public static final int pdn_text_ad_callout_background = 2131231482;
        public static final int photo_frame = 2131231485;
        public static final int recognized = 2131231540;
        public static final int refresh = 2131231548;
        public static final int remove_back_button = 2131231554;
        public static final int remove_back_button_tapped = 2131231555;
        public static final int report_button = 2131231566;
        public static final int report_button_tapped = 2131231567;
        public static final int search = 2131231592;
        public static final int search_bar = 2131231595;
        public static final int search_clear = 2131231599;
        public static final int search_clear_tapped = 2131231602;
        public static final int searchbar = 2131231618;
        public static final int selector_add_header = 2131231625;
        public static final int selector_add_text_ad = 2131231628;
        public static final int selector_back_button = 2131231631;
        public static final int selector_camera_header = 2131231637;
        public static final int selector_close = 2131231648;
        public static final int selector_close_camera = 2131231649;
        public static final int selector_close_header = 2131231650;
        public static final int selector_create_item = 2131231655;
        public static final int selector_done = 2131231665;
        public static final int selector_edit = 2131231666;
        public static final int selector_gallery = 2131231681;
        public static final int selector_got_it = 2131231683;
        public static final int selector_history = 2131231694;
        public static final int selector_history_button = 2131231695;
        public static final int selector_history_button_recognized = 2131231696;
        public static final int selector_history_button_unrecognized = 2131231697;
        public static final int selector_middle = 2131231723;
        public static final int selector_minus = 2131231724;
        public static final int selector_plus = 2131231732;
        public static final int selector_report_problem = 2131231754;
        public static final int selector_right = 2131231757;
        public static final int selector_search_clear = 2131231760;
        public static final int selector_search_create = 2131231761;
        public static final int selector_search_voice = 2131231765;
        public static final int selector_shot = 2131231779;
        public static final int selector_small_plus = 2131231780;
        public static final int separator = 2131231799;
        public static final int shopper_icon = 2131231819;
        public static final int small_add_button_default = 2131231821;
        public static final int small_add_button_green = 2131231822;
        public static final int small_add_button_pressed = 2131231823;
        public static final int spinner = 2131231829;
        public static final int tab_back_sel_1px = 2131231867;
        public static final int tab_background = 2131231868;
        public static final int tab_selected = 2131231877;
        public static final int vertical_separator = 2131231914;
        public static final int voice_search = 2131231919;
        public static final int voice_search_tapped = 2131231922;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165258;
        public static final int activity_vertical_margin = 2131165259;

        private dimen() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755013;
        public static final int AppTheme = 2131755014;
        public static final int GotItButtonStyle = 2131755194;
        public static final int full_screen_dialog = 2131755474;

        private style() {
        }
    }

    public static final class attr {
        public static final int buttonSize = 2130968641;
        public static final int circleCrop = 2130968654;
        public static final int colorScheme = 2130968670;
        public static final int defaultZoneName = 2130968705;
        public static final int imageAspectRatio = 2130968747;
        public static final int imageAspectRatioAdjust = 2130968748;
        public static final int isSmartBanner = 2130968762;
        public static final int loadAdOnCreate = 2130968798;
        public static final int nativeAdViewCellLayout = 2130968806;
        public static final int nativeAdViewLayout = 2130968807;
        public static final int scopeUris = 2130968841;
        public static final int textAdCalloutViewLayout = 2130968898;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int PDNAdView_defaultZoneName = 0;
        public static final int PDNAdView_isSmartBanner = 1;
        public static final int PDNAdView_loadAdOnCreate = 2;
        public static final int PDNNativeAdViewCell_nativeAdViewCellLayout = 0;
        public static final int PDNNativeAdView_nativeAdViewLayout = 0;
        public static final int PDNTextAdCalloutView_textAdCalloutViewLayout = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int[] PDNAdView = {R.attr.defaultZoneName, R.attr.isSmartBanner, R.attr.loadAdOnCreate};
        public static final int[] PDNNativeAdView = {R.attr.nativeAdViewLayout};
        public static final int[] PDNNativeAdViewCell = {R.attr.nativeAdViewCellLayout};
        public static final int[] PDNTextAdCalloutView = {R.attr.textAdCalloutViewLayout};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        private styleable() {
        }
    }
}
