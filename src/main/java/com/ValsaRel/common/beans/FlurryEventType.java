/*
 * Holds a flat set of named String values, one per recorded user action, screen visit or app
 * state, grouped loosely by the section comments. Each member is a public static final String set
 * from a literal, so each is a compile-time constant: the compiler copies the literal into every
 * class that reads it. A changed value therefore reaches a caller only after that caller is
 * recompiled. The class has no methods and no instance state and shares nothing but these values.
 * Passing the constant, rather than retyping the literal, keeps callers matched to the value
 * stored here.
 */
package com.ValsaRel.common.beans;

/**
 * No constructor is declared, so the compiler supplies a public no-argument one. An instance
 * carries no state, and every member is reached through the class name.
 */
public class FlurryEventType {

	/**
	 * For this member and most others the value equals the constant's own name, so a value found
	 * in stored data can be located in source by plain text search. Callers only see the name; the
	 * value is what actually leaves the class, so changing a literal stops older stored copies
	 * from matching while renaming the constant does not.
	 */
	public static final String SEND_EMAIL_FROM_INVITE_FRIEND_SCREEN = "SEND_EMAIL_FROM_INVITE_FRIEND_SCREEN";
	public static final String BACK_FROM_INVITE_FRIEND_SCREEN = "BACK_FROM_INVITE_FRIEND_SCREEN"; 
	
	/**
	 * The starting-screen settings has this ENTER_ value and also OPEN_STARTING_SCREEN_SETTINGS
	 * near the end of the class. They are different strings, so code that records one never
	 * matches a check for the other.
	 */
	public static final String ENTER_STARTING_SCREEN_SETTINGS = "ENTER_STARTING_SCREEN_SETTINGS";
	
	/**
	 * ENTER_SETTINGS, ENTER_SETTINGS_SCREEN and GO_TO_SETTINGS are three distinct values. Because
	 * all members are constant expressions they can serve as case labels in a String switch, and
	 * such a switch, like equals, matches on exact text, so each label catches only its own value.
	 */
	public static final String ENTER_SETTINGS = "ENTER_SETTINGS";
	/**
	 * The ENTER_ members from here to ENTER_SEARCH_RECIPES share a prefix. A test such as
	 * startsWith("ENTER_") also matches many later members, for example ENTER_FAVORITES and
	 * ENTER_TAX_RATE_SCREEN, so grouping by prefix is wider than this block.
	 */
	public static final String ENTER_LISTS = "ENTER_LISTS";
	public static final String ENTER_STORES = "ENTER_STORES";
	public static final String ENTER_FEATURED_RECIPES = "ENTER_FEATURED_RECIPES";
	public static final String ENTER_MY_RECIPES = "ENTER_MY_RECIPES";
	public static final String ENTER_SEARCH_RECIPES = "ENTER_SEARCH_RECIPES";
	public static final String VOICE_LIST_CREATED = "VOICE_LIST_CREATED";
	public static final String REFRESH_LISTS_SAVED_RECIPES_SCREEN = "REFRESH_LISTS_SAVED_RECIPES_SCREEN";
	public static final String OPEN_INGREDIENTS_SCREEN = "OPEN_INGREDIENTS_SCREEN";
	public static final String SORT_RECIPES_SAVED_RECIPES_SCREEN = "SORT_RECIPES_SAVED_RECIPES_SCREEN";
	public static final String SORT_LISTS_LOL_SCREEN = "SORT_LISTS_LOL_SCREEN";
	public static final String SYNC_LISTS_LOL_SCREEN = "SYNC_LISTS_LOL_SCREEN";
	/**
	 * The value begins with an extra S before CREATE, so it does not equal the constant name.
	 * Anything that compares against stored text must use the value as written here.
	 */
	public static final String CREATE_NEW_LIST_LOL = "SCREATE_NEW_LIST_LOL";
	public static final String EDIT_MODE_LOL_SCREEN = "EDIT_MODE_LOL_SCREEN";
	public static final String DELETE_MORE_FROM_OPTIONS_MENU = "DELETE_MORE_FROM_OPTIONS_MENU";
	public static final String OPEN_SETTINGS_SCREEN_FROM_LOGIN_SCREEN = "OPEN_SETTINGS_SCREEN_FROM_LOGIN_SCREEN";
	/**
	 * Both guiding-stars screen values spell the first word GUIDINS rather than the constant
	 * names' GUIDING. The GUIDING_STARS_ toggle members below use GUIDING, so a text search for
	 * one spelling misses the other group.
	 */
	public static final String ENTER_GUIDING_STARS_SCREEN = "ENTER_GUIDINS_STARS_SCREEN";
	public static final String BACK_FROM_GUIDING_STARS_SCREEN = "BACK_FROM_GUIDINS_STARS_SCREEN"; 
	public static final String ENTER_SEE_SUBSCRIBES_SCREEN = "ENTER_SEE_SUBSCRIBES_SCREEN";
	public static final String BACK_FROM_STORE_SCREEN = "BACK_FROM_STORE_SCREEN";
	
	public static final String DELETE_RECIPE = "DELETE_RECIPE";
	/**
	 * TELL_A_FRIEND_SCREEN and TELL_A_FRIEND, further down, are distinct values. Related members
	 * such as INFO_FROM_TELL_FRIEND_SCREEN and CCS_FROM_TELL_FRIEND_SCREEN drop the A, so a search
	 * for one form does not find the other.
	 */
	public static final String TELL_A_FRIEND_SCREEN = "TELL_A_FRIEND_SCREEN";
	
	
	
	public static final String BACK_TO_MY_RECIPES_SCREEN = "BACK_TO_MY_RECIPES_SCREEN";
	public static final String EDIT_MODE_SAVED_RECIPES_SCREEN = "EDIT_MODE_SAVED_RECIPES_SCREEN";
	/**
	 * OPEN_TOUR_SCREEN and GO_INTO_TOUR_SCREEN, declared much further down, are separate strings,
	 * and each is counted only under its own value.
	 */
	public static final String OPEN_TOUR_SCREEN = "OPEN_TOUR_SCREEN";
	
	// tour 
	public static final String NEXT_TOUR_PAGE = "NEXT_TOUR_PAGE";
	/**
	 * The page-turn values carry no page number, so every turn in either direction reduces to one
	 * of two strings. The popup closes, by contrast, have one value per popup, from first to
	 * fifth.
	 */
	public static final String PREVIOUS_TOUR_PAGE = "PREVIOUS_TOUR_PAGE";
	public static final String CLOSE_TOUR_PAGES = "CLOSE_TOUR_PAGES";
	public static final String CLOSE_FIRST_TOUR_POPUP = "CLOSE_FIRST_TOUR_POPUP";
	public static final String CLOSE_SECOND_TOUR_POPUP = "CLOSE_SECOND_TOUR_POPUP";
    public static final String CLOSE_THIRD_TOUR_POPUP = "CLOSE_THIRD_TOUR_POPUP";
	public static final String CLOSE_FOURTH_TOUR_POPUP = "CLOSE_FOURTH_TOUR_POPUP";
	/**
	 * The fifth popup's value spells the ordinal FIVETH, unlike the constant name and the four
	 * values before it. Lookups must use the value as shown.
	 */
	public static final String CLOSE_FIFTH_TOUR_POPUP = "CLOSE_FIVETH_TOUR_POPUP";
	/**
	 * BACK_TO_LOL_SCREEN and BACK_FROM_LOL_SCREEN, declared under the account details heading,
	 * differ only in TO versus FROM. They are separate values and easy to swap when one is picked
	 * at a call site.
	 */
	public static final String BACK_TO_LOL_SCREEN = "BACK_TO_LOL_SCREEN";
	
	
	public static final String ENTER_CURRENT_LIST = "ENTER_CURRENT_LIST";
	/**
	 * The value stops at BACK_TO_LIST and lacks the _SCREEN suffix that the constant name has, so
	 * stored data shows the shorter string.
	 */
	public static final String BACK_TO_LIST_SCREEN = "BACK_TO_LIST";
	/**
	 * Its opposite by name, SWITCH_TO_EDIT_MODE_LOI, is declared far below. A change made to one
	 * side of the pair is easy to overlook on the other.
	 */
	public static final String BACK_FROM_EDIT_MODE_LOI  = "BACK_FROM_EDIT_MODE_LOI";
	// store screen
	public static final String REFRESH_STORES = "REFRESH_STORES";
	/**
	 * Each store action below has its own value rather than a shared store event plus a detail. No
	 * list or enum collects the members, so a new action needs only a new constant line, and
	 * nothing else in the class has to change.
	 */
	public static final String SHOW_MORE_STORES = "SHOW_MORE_STORES";
	/**
	 * The DO_ and DISMISS_ values give the two outcomes of the hide-aisle popup separate strings,
	 * so the outcomes can be told apart without extra data.
	 */
	public static final String DO_HIDE_AISLE_FROM_POPUP = "DO_HIDE_AISLE_FROM_POPUP";
	public static final String DISMISS_HIDE_AISLE_FROM_POPUP = "DISMISS_HIDE_AISLE_FROM_POPUP";
	public static final String SHOW_STORE_DETAILS = "SHOW_STORE_DETAILS";
	public static final String LOCATE_THIS_STORE = "LOCATE_THIS_STORE";
	/**
	 * The value adds _TO_STORE after GET_DIRECTIONS, so it is longer than the constant name, and
	 * text matching on the recorded event must use the full string.
	 */
	public static final String GET_DIRECTIONS = "GET_DIRECTIONS_TO_STORE";
	/**
	 * RECOVER_THIS_STORE and RESTORE_DELETED_STORE, in the detail block, are separate strings
	 * despite their similar wording, as is OPEN_STORE_RECOVERY_SCREEN_FROM_STORE_SETTINGS.
	 */
	public static final String RECOVER_THIS_STORE= "RECOVER_THIS_STORE";
	public static final String CALL_THIS_STORE = "CALL_THIS_STORE";
	public static final String REMOVE_THIS_STORE = "REMOVE_THIS_STORE";
	public static final String SHOW_STORE_DETAILS_SEARCH_STORES_SCREEN = "SHOW_STORE_DETAILS_SEARCH_STORES_SCREEN";
	public static final String CREATE_NEW_STORE_SEARCH_STORES_SCREEN = "CREATE_NEW_STORE_SEARCH_STORES_SCREEN";
	public static final String BACK_FROM_STORE_DETAILS = "BACK_FROM_STORE_DETAILS";
	public static final String ADD_CUSTOM_STORE = "ADD_CUSTOM_STORE";
	/**
	 * Location edits are split by store kind into two values, and the line after them adds a third
	 * for setting the current location on a custom store.
	 */
	public static final String EDIT_LOCATION_OF_STORE= "EDIT_LOCATION_OF_STORE";
	public static final String EDIT_LOCATION_FOR_CUSTOM_STORE = "EDIT_LOCATION_FOR_CUSTOM_STORE";
	public static final String SET_CURRENT_LOCATION_TO_CUSTOM_STORE = "SET_CURRENT_LOCATION_TO_CUSTOM_STORE";

	public static final String VIEW_LOCATION_OF_STORE = "VIEW_LOCATION_OF_STORE";
	/**
	 * GET_AISLE_ORDER does not share a prefix with AISLE_ORDER_CANCELED, AISLE_ORDER_CHANGED and
	 * AISLE_ORDER_SELECTED near the end, so a startsWith("AISLE_ORDER") test leaves it out.
	 */
	public static final String GET_AISLE_ORDER = "GET_AISLE_ORDER";
	public static final String SAVE_STORE = "SAVE_STORE";
	public static final String ADD_THIS_STORE_TO_MY_STORES = "ADD_THIS_STORE_TO_MY_STORES";
	// detail store screen
	public static final String EDIT_THIS_STORE = "EDIT_THIS_STORE";
	public static final String PERMANENTLY_DELETE_STORE = "PERMANENTLY_DELETE_STORE";
	public static final String RESTORE_DELETED_STORE = "RESTORE_DELETED_STORE";
	public static final String SWITCH_THIS_STORE = "SWITCH_THIS_STORE";
	/**
	 * These item-photo values sit under the store-detail heading. Section headings are plain
	 * comments, and where a member sits has no effect on its value.
	 */
	public static final String DELETE_ITEM_PHOTO = "DELETE_ITEM_PHOTO";
	public static final String CHOOSE_ITEM_PHOTO = "CHOOSE_ITEM_PHOTO";
	
	// catalog screen
	public static final String SCAN_BARCODE = "SCAN_BARCODE";
	public static final String EDIT_AISLE_OR_CATALOG_ITEM = "EDIT_AISLE_OR_CATALOG_ITEM";
	public static final String DELETE_AISLE_OR_CATALOG_ITEM = "DELETE_AISLE_OR_CATALOG_ITEM";
	public static final String EDIT_ITEM_IN_SEARCH_SCREEN = "EDIT_ITEM_IN_SEARCH_SCREEN";
	/**
	 * The reminders screen uses one value for adding and one for removing an item, so the
	 * direction is carried by which constant is chosen.
	 */
	public static final String ADD_ITEM_TO_LIST_REMINDERS_SCREEN = "ADD_ITEM_TO_LIST_REMINDERS_SCREEN";
	public static final String REMOVE_ITEM_FROM_LIST_REMINDERS_SCREEN = "REMOVE_ITEM_FROM_LIST_REMINDERS_SCREEN";
	public static final String LIST_UPDATED_LIST_DETAILS_SCREEN = "LIST_UPDATED_LIST_DETAILS_SCREEN";
	/**
	 * The value has a slash between ADD and REMOVE, while the constant name has none. A pattern
	 * limited to letters, digits and underscores, which fits most values here, does not match it.
	 */
	public static final String ADDREMOVE_ITEM_TO_LIST_FROM_SEARCH_SCREEN = "ADD/REMOVE_ITEM_TO_LIST_FROM_SEARCH_SCREEN";
	public static final String INFO_FROM_CATALOG_SCREEN = "INFO_FROM_CATALOG_SCREEN";
	
	// settings screen
	public static final String OPEN_IN_APP_CONTROLS_SCREEN = "OPEN_IN_APP_CONTROLS_SCREEN";
	/**
	 * Several screens have an OPEN_ value in this block and an ENTER_ value elsewhere. For
	 * example, OPEN_CALCULATE_TAXES_SCREEN is here and ENTER_CALCULATE_TAXES_SCREEN is near the
	 * end, while OPEN_SORT_LISTS_SETTINGS_SCREEN sits below and ENTER_SORT_LISTS_SETTINGS_SCREEN
	 * above. Each pair is two strings, so code that counts one never sees the other.
	 */
	public static final String OPEN_DEFAULT_ORGANIZATION_SCREEN = "OPEN_DEFAULT_ORGANIZATION_SCREEN";
	public static final String ENTER_SORT_LISTS_SETTINGS_SCREEN = "ENTER_SORT_LISTS_SETTINGS_SCREEN";
	public static final String OPEN_CALCULATE_TAXES_SCREEN = "OPEN_CALCULATE_TAXES_SCREEN";
	/**
	 * OPEN_REVIEW_PAGE, RATE_APP, WRITE_A_REVIEW, DISMISS_RATE_APP and REMIND_ME_LATER_TO_RATE_APP
	 * are five different strings, and no two of them match each other on equality.
	 */
	public static final String OPEN_REVIEW_PAGE = "OPEN_REVIEW_PAGE";
	public static final String OPEN_NOTIFICATION_SCREEN = "OPEN_NOTIFICATION_SCREEN";
	public static final String OPEN_FAQ_SCREEN = "OPEN_FAQ_SCREEN";
	/**
	 * OPEN_CCS has no screen in its value. The CCS_FROM_ members further down put the screen into
	 * the value itself, so OPEN_CCS is not part of that family under a prefix test.
	 */
	public static final String OPEN_CCS = "OPEN_CCS";
	public static final String CALL_CUSTOMER_SUPPORT = "CALL_CUSTOMER_SUPPORT";
	public static final String RATE_APP = "RATE_APP";
	public static final String OPEN_WHATS_NEW_SCREEN = "OPEN_WHATS_NEW_SCREEN";
	public static final String OPEN_SHOPPER_HOMEPAGE = "OPEN_SHOPPER_HOMEPAGE";
	
	// In app controls window
	public static final String LOGIN_FROM_FAVORITES_SCREEN_TO_BECOME_GOLD_MEMBER = "LOGIN_FROM_FAVORITES_SCREEN_TO_BECOME_GOLD_MEMBER";
	/**
	 * Each toggle below gets one value per state, so the new state travels in the choice of
	 * constant rather than in a parameter. For example, a checkbox set to true yields
	 * LIST_BADGE_CHECKED and one set to false yields LIST_BADGE_UNCHECKED. Since
	 * "LIST_BADGE_UNCHECKED".contains("CHECKED") is true, only equality tells the two apart.
	 */
	public static final String BECOME_GOLD_MEMBER = "BECOME_GOLD_MEMBER";
	public static final String LIST_BADGE_CHECKED = "LIST_BADGE_CHECKED";
	public static final String LIST_BADGE_UNCHECKED = "LIST_BADGE_UNCHECKED";
	public static final String LIST_ENTRY_CHECKED = "LIST_ENTRY_CHECKED";
	public static final String LIST_ENTRY_UNCHECKED = "LIST_ENTRY_UNCHECKED";
	public static final String DELAYED_SLEEP_CHECKED = "DELAYED_SLEEP_CHECKED";
	public static final String DELAYED_SLEEP_UNCHECKED = "DELAYED_SLEEP_UNCHECKED";
	public static final String AUTO_SNAP2ADD_CHECKED= "AUTO_SNAP2ADD_CHECKED";
	public static final String AUTO_SNAP2ADD_UNCHECKED = "AUTO_SNAP2ADD_UNCHECKED";
	/**
	 * This value spells SNAP_2_ADD with underscores, unlike the SNAP2ADD pair above and
	 * GO_TO_SNAP2ADD and OPEN_SNAP2ADD_FROM_SEARCH below, so a search for SNAP2ADD does not find
	 * it.
	 */
	public static final String SNAP_2_ADD_AUTOADD_CHANGED = "SNAP_2_ADD_AUTOADD_CHANGED";
	public static final String CALCULATE_TAXES_CHECKED = "CALCULATE_TAXES_CHECKED";
	public static final String CALCULATE_TAXES_UNCHECKED = "CALCULATE_TAXES_UNCHECKED";
	/**
	 * The checkbox values from here to NONE_TAX_CHECKBOX_SELECTED have no unselected twin, unlike
	 * the CHECKED and UNCHECKED pairs around them, and each records which single option was
	 * picked. The digits inside TAX30 and TAX40 are plain characters of the literal, and nothing
	 * here reads them as numbers.
	 */
	public static final String TAX_RATE_CHECKBOX_SELECTED = "TAX_RATE_CHECKBOX_SELECTED";
	public static final String MULTIPLE_TAXES_CHECKED = "MULTIPLE_TAXES_CHECKED";
	public static final String MULTIPLE_TAXES_UNCHECKED = "MULTIPLE_TAXES_UNCHECKED";
	public static final String GOODS_TAX_CHECKBOX_SELECTED = "GOODS_TAX_CHECKBOX_SELECTED";
	public static final String TAX30_CHECKBOX_SELECTED = "TAX30_CHECKBOX_SELECTED";
	public static final String PROVINCIAL_TAX_CHECKBOX_SELECTED = "PROVINCIAL_TAX_CHECKBOX_SELECTED";
	public static final String TAX40_CHECKBOX_SELECTED = "TAX40_CHECKBOX_SELECTED";
	public static final String NONE_TAX_CHECKBOX_SELECTED = "NONE_TAX_CHECKBOX_SELECTED";
	/**
	 * Like the pairs above, ACTIVITY_FEED and CART_ITEMS_CROSSED_OFF each split into a CHECKED and
	 * an UNCHECKED string, with one chosen per state change.
	 */
	public static final String ACTIVITY_FEED_CHECKED = "ACTIVITY_FEED_CHECKED";
	public static final String ACTIVITY_FEED_UNCHECKED = "ACTIVITY_FEED_UNCHECKED";
	public static final String CART_ITEMS_CROSSED_OFF_CHECKED = "CART_ITEMS_CROSSED_OFF_CHECKED";
	public static final String CART_ITEMS_CROSSED_OFF_UNCHECKED = "CART_ITEMS_CROSSED_OFF_UNCHECKED";
	/**
	 * Guiding stars has two pairs for its state: CHECKED and UNCHECKED here, and TURNED_ON and
	 * TURNED_OFF on the next lines. The four strings are distinct, so totals for the setting
	 * spread over both pairs unless a consumer adds them together.
	 */
	public static final String GUIDING_STARS_CHECKED = "GUIDING_STARS_CHECKED";
	public static final String GUIDING_STARS_UNCHECKED = "GUIDING_STARS_UNCHECKED";
	public static final String GUIDING_STARS_TURNED_ON = "GUIDING_STARS_TURNED_ON";
	public static final String GUIDING_STARS_TURNED_OFF = "GUIDING_STARS_TURNED_OFF";
	
	
	
	
	// other screens
	public static final String  GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU = "GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU";
	/**
	 * The GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU family puts the source screen in a suffix. A
	 * startsWith test on that prefix catches the whole family, including the unsuffixed value
	 * above, but not the BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU members that follow.
	 */
	public static final String  GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOI = "GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOI";
	public static final String  GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_INGREDIENTS_SCREEN = "GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_INGREDIENTS_SCREEN";
	public static final String  GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHARE_LIST_SCREEN = "GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHARE_LIST_SCREEN";
	/**
	 * The BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU members name their source screen the same way.
	 * This family and the GO_TO_ one above are distinct strings even where the suffixes match, as
	 * with the two LOI values.
	 */
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHOPPER_WEB_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHOPPER_WEB_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOGIN_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOGIN_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_REGISTER_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_REGISTER_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FORGOT_PASSWORD_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FORGOT_PASSWORD_SCREEN";	
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FRIENDS_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FRIENDS_SCREEN";	
	/**
	 * This value spells the word as SCRREN, so it differs from the constant name, and a prefix
	 * test on BACK_TO_HOME_SCREEN_ does not match it.
	 */
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOI = "BACK_TO_HOME_SCRREN_FROM_OPTIONS_MENU_LOI";
	/**
	 * Unlike its neighbours, this value has no OPTIONS_MENU part, so prefix tests on the
	 * options-menu family leave it out.
	 */
	public static final String  BACK_TO_HOME_SCREEN_FROM_LOGIN_SELECTION_SCREEN = "BACK_TO_HOME_SCREEN_FROM_LOGIN_SELECTION_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SCREEN";
	/**
	 * The value reads SETTINS, without the G, so it differs from the constant name. Although the
	 * constant names the settings screen, it is declared among the home-screen members.
	 */
	public static final String  SETTINGS_SCREEN_FROM_LOI_SCREEN  = "SETTINS_SCREEN_FROM_LOI_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SEARCH_RECIPES_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SEARCH_RECIPES_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SAVED_RECIPES_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SAVED_RECIPES_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORE_DETAILS_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORE_DETAILS_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SEARCH_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SEARCH_SCREEN";
	public static final String  BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_TOUR_SCREEN  = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_TOUR_SCREEN";
	
	// account details screeen
	public static final String BACK_FROM_ACCOUNT_DETAILS_SCREEN = "BACK_FROM_ACCOUNT_DETAILS_SCREEN";
	public static final String ENTER_ACCOUNT_DETAILS_SCREEN = "ENTER_ACCOUNT_DETAILS_SCREEN";
	public static final String UPLOAD_NEW_INFO_ACCOUNT_DETAILS_SCREEN = "UPLOAD_NEW_INFO_ACCOUNT_DETAILS_SCREEN";
	/**
	 * The value uses SCRREN where the constant name has SCREEN, so it differs from the name and
	 * from the home-screen families that spell the word in full.
	 */
	public static final String OPEN_HOME_SCREEN_FROM_LIST_DETAILS_OPTION_MENU= "OPEN_HOME_SCRREN_FROM_LIST_DETAILS_OPTION_MENU";
	public static final String BACK_FROM_LOL_SCREEN = "BACK_FROM_LOL_SCREEN";
	
	// add item screen
	public static final String SAVE_ITEM_CHANGES = "SAVE_ITEM_CHANGES";
	/**
	 * SAVE_ITEM_CHANGES and CANCEL_ITEM_CHANGES follow the same save-or-cancel pairing as
	 * SAVE_AISLE_CHANGES and CANCEL_AISLE_CHANGES further down, with one string for each outcome.
	 */
	public static final String CANCEL_ITEM_CHANGES = "CANCEL_ITEM_CHANGES";
	
	// search mainscreen
	public static final String SEARCH_LISTS_OR_ITEMS = "SEARCH_LISTS_OR_ITEMS";
	public static final String SEARCH_BY_KEYWORD = "SEARCH_BY_KEYWORD";
	public static final String GO_TO_SEARCH_ITEM = "GO_TO_SEARCH_ITEM";
	public static final String GO_TO_SCANNER = "GO_TO_SCANNER";
	/**
	 * Voice search has several values: these two, plus VOICE_SEARCH, START_VOICE_SEARCH_LISTS,
	 * START_VOICE_SEARCH_STORES and START_VOICE_SEARCH_MY_RECIPES further on. START_VOICE_SEARCH
	 * is a prefix of three of the others, so a startsWith test groups those four but still misses
	 * GO_TO_VOICE_SEARCH and VOICE_SEARCH.
	 */
	public static final String 	START_VOICE_SEARCH = "START_VOICE_SEARCH";
	public static final String 	GO_TO_VOICE_SEARCH = "GO_TO_VOICE_SEARCH";
	
	// list screen
	public static final String DELETE_CHECKED_ITEMS = "DELETE_CHECKED_ITEMS";	
	/**
	 * SHARE_LIST, SHARE_THIS_LIST, SHARE_THIS_LIST_FROM_LIST_DETAILS and
	 * SHARE_LIST_WITH_OTHER_USER are separate values. SHARE_LIST is a prefix only of the last one,
	 * not of the SHARE_THIS_LIST pair.
	 */
	public static final String SHARE_LIST = "SHARE_LIST";
	public static final String UNCHECK_ALL_ITEMS = "UNCHECK_ALL_ITEMS";
	/**
	 * MOVE_ITEMS_INTO_LIST and SET_LIST_TO_MOVE_ITEMS_IN, near the end, are different strings.
	 * EDIT_ITEM is likewise distinct from EDIT_ITEM_IN_SEARCH_SCREEN and EDIT_ITEM_FROM_FAVORITES,
	 * although it is a prefix of both.
	 */
	public static final String MOVE_ITEMS_INTO_LIST = "MOVE_ITEMS_INTO_LIST";
	public static final String EDIT_ITEM = "EDIT_ITEM";
	public static final String CHECK_OUT_LIST = "CHECK_OUT_LIST";
	
	
	// new list screen
	public static final String   SAVE_NEW_LIST ="SAVE_NEW_LIST";
	
	/**
	 * This member sits under the new-list heading but names a sync from the options menu. Its
	 * position does not change its value.
	 */
	public static final String SYNC_LIST_FROM_OPTIONS_MENU_LOI= "SYNC_LIST_FROM_OPTIONS_MENU_LOI";
	
	// delete list 
	public static final String 	DELETE_LIST = "DELETE_LIST";
	/**
	 * This value and the remove value on the next line spell CURRENT as CUREENT, so both differ
	 * from their constant names. They are also separate from the reminders and search-screen add
	 * and remove values above.
	 */
	public static final String 	ADD_ITEM_TO_CURRENT_LIST_CATALOG_SCREEN = "ADD_ITEM_TO_CUREENT_LIST_CATALOG_SCREEN";
	public static final String 	REMOVE_ITEM_FROM_CURRENT_LIST_CATALOG_SCREEN = "REMOVE_ITEM_FROM_CUREENT_LIST_CATALOG_SCREEN";
	public static final String 	TELL_A_FRIEND = "TELL_A_FRIEND";
	
	public static final String GO_TO_SETTINGS = "GO_TO_SETTINGS";
	public static final String SHOW_TOTAL_PRICE_POPUP_IN_LOI = "SHOW_TOTAL_PRICE_POPUP_IN_LOI";
	public static final String DISMISS_RATE_APP = "DISMISS_RATE_APP";
	public static final String REMIND_ME_LATER_TO_RATE_APP = "REMIND_ME_LATER_TO_RATE_APP";
	public static final String CONTACT_CS_RATE_POPUP = "CONTACT_CS_RATE_POPUP";
	// In app controls screen
	public static final String SAVE_IN_APP_CONTROLS_SETTINGS = "SAVE_IN_APP_CONTROLS_SETTINGS";
	/**
	 * This screen has ENTER_, SAVE_ and CANCEL_ values here and OPEN_IN_APP_CONTROLS_SCREEN in the
	 * settings block. The ENTER_ value spells SETTINGS where the others say CONTROLS.
	 */
	public static final String ENTER_IN_APP_SETTINGS_SCREEN  = "ENTER_IN_APP_SETTINGS_SCREEN";
	public static final String RESET_ALL_POPUPS = "RESET_ALL_POPUPS";
	public static final String CANCEL_IN_APP_CONTROLS_SCREEN = "CANCEL_IN_APP_CONTROLS_SCREEN";
	public static final String SHOW_SHARE_POPUP_IN_LOI_SCREEN = "SHOW_SHARE_POPUP_IN_LOI_SCREEN";
	
	// other screens..
	public static final String LOI_SCREEN = "LOI_SCREEN";
	/**
	 * Ad-start values come in TEXT, NATIVE and BANNER kinds, some with a screen suffix and some
	 * without. The unsuffixed ones are strings of their own, and further screen-specific ad values
	 * appear later for the search, item details, catalog and LOI screens.
	 */
	public static final String TEXT_ADS_STARTED = "TEXT_ADS_STARTED";
	public static final String TEXT_ADS_STARTED_LOI_SCREEN = "TEXT_ADS_STARTED_LOI_SCREEN";
	public static final String NATIVE_ADS_STARTED = "NATIVE_ADS_STARTED";
	public static final String BANNER_ADS_STARTED = "BANNER_ADS_STARTED";
	public static final String BANNER_ADS_STARTED_HOME_SCREEN = "BANNER_ADS_STARTED_HOME_SCREEN";
	public static final String NATIVE_ADS_STARTED_LOI_SCREEN = "NATIVE_ADS_STARTED_LOI_SCREEN";
	public static final String SCROLL_TO_CART_LOI_SCREEN = "SCROLL_TO_CART_LOI_SCREEN";
	
	public static final String LOGOUT_FROM_SHOPPER = "LOGOUT_FROM_SHOPPER";
	public static final String ADD_TO_LIST_IMPRESSION = "ADD_TO_LIST_IMPRESSION";

	/**
	 * The five LIST_POPUP_ options, together with CANCEL_LIST_POPUP near the end, give each popup
	 * choice its own string, and CANCEL_LIST_POPUP does not share their prefix.
	 */
	public static final String LIST_POPUP_SHARE = "LIST_POPUP_SHARE";
	public static final String LIST_POPUP_BADGE = "LIST_POPUP_BADGE";
	public static final String LIST_POPUP_SETTINGS = "LIST_POPUP_SETTINGS";
	public static final String LIST_POPUP_EDIT = "LIST_POPUP_EDIT";
	public static final String LIST_POPUP_SORT = "LIST_POPUP_SORT";
	
	/**
	 * SHARE_ON_FACEBOOK and SHARE_ON_TWITTER are different strings from SEND_TO_FACEBOOK and
	 * SEND_TO_TWITTER declared later, so each pair is counted under its own values.
	 */
	public static final String SHARE_ON_FACEBOOK = "SHARE_ON_FACEBOOK";
	public static final String SHARE_ON_TWITTER = "SHARE_ON_TWITTER";
	public static final String SHARE_ON_EMAIL = "SHARE_ON_EMAIL";
	public static final String HELP_IN_CARD_SCREEN = "HELP_IN_CARD_SCREEN";
	public static final String WRITE_A_REVIEW = "WRITE_A_REVIEW";

	public static final String INFO_FROM_STORES_SCREEN = "INFO_FROM_STORES_SCREEN";
	public static final String SEND_LIST_BY_EMAIL = "SEND_LIST_BY_EMAIL";
	public static final String GO_TO_BROWSE_AISLES  = "GO_TO_BROWSE_AISLES";
	public static final String GO_TO_FRIENDS_SCREEN = "GO_TO_FRIENDS_SCREEN";
	public static final String INFO_FROM_FRIENDS_SCREEN = "INFO_FROM_FRIENDS_SCREEN";
	public static final String CCS_FROM_FRIENDS_SCREEN = "CCS_FROM_FRIENDS_SCREEN";
	public static final String OPTIONS_MENU_FROM_FRIENDS_SCREEN = "OPTIONS_MENU_FROM_FRIENDS_SCREEN";
	public static final String ENTER_FRIENDS_EVERYONE = "ENTER_FRIENDS_EVERYONE";
	public static final String OPEN_FRIEND_DETAILS_FRIEND_SCREEN = "OPEN_FRIEND_DETAILS_FRIEND_SCREEN";
	public static final String GO_INTO_LIST = "GO_INTO_LIST";
	public static final String GO_ON_TOP_OF_LIST = "GO_ON_TOP_OF_LIST";
	/**
	 * HOMESCREEN is written as one word here and in BACK_TO_HOMESCREEN,
	 * CONNECT_TO_FACEBOOK_FROM_HOMESCREEN and the FACEBOOK_REGISTER_HOMESCREEN pair, but as
	 * HOME_SCREEN in most other members. A search for one form misses the other.
	 */
	public static final String ENTER_HOMESCREEN = "ENTER_HOMESCREEN";
	
	/**
	 * The value has two underscores between SCREEN and FROM, so it differs from the constant name.
	 * Splitting it on single underscores gives ..., "SCREEN", "", "FROM", ..., with an empty part
	 * at that spot.
	 */
	public static final String GO_TO_LOGIN_SCREEN_FROM_LOGIN_SELECTION_SCREEN = "GO_TO_LOGIN_SCREEN__FROM_LOGIN_SELECTION_SCREEN";
	
	/**
	 * Each CLEAR_ value names one field, so clearing brand and clearing price, for example, are
	 * recorded as different events rather than as one event with a field argument.
	 */
	public static final String CLEAR_ITEM_BRAND= "CLEAR_ITEM_BRAND";
	public static final String CLEAR_ITEM_PRICE= "CLEAR_ITEM_PRICE";
	public static final String CLEAR_ITEM_QUANTITY= "CLEAR_ITEM_QUANTITY";
	public static final String CLEAR_ITEM_NOTE = "CLEAR_ITEM_NOTE";
	public static final String CLEAR_SELECTED_CATALOG = "CLEAR_SELECTED_CATALOG";
	
	/**
	 * The coupon date button, the two coupon clears and ITEM_COUPON_VALUE_CHANGED each have their
	 * own string. CHANGE_ITEM_COUPON further down is yet another, separate value.
	 */
	public static final String COUPON_DATE_BUTTON_TAPPED_ITEM_DETAILS_SCREEN = "COUPON_DATE_BUTTON_TAPPED_ITEM_DETAILS_SCREEN";
	public static final String CLEAR_COUPON_DATE_ITEM_DETAILS_SCREEN = "CLEAR_COUPON_DATE_ITEM_DETAILS_SCREEN";
	public static final String CLEAR_COUPON_VALUE_ITEM_DETAILS_SCREEN = "CLEAR_COUPON_VALUE_ITEM_DETAILS_SCREEN";
	/**
	 * All three coupon checkbox values end in SCREEEN, with three Es, unlike their constant names.
	 * One of the three is chosen per selection: percent, currency or none.
	 */
	public static final String PERCENT_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEN = "PERCENT_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN";
	public static final String CURRENCY_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEN = "CURRENCY_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN";
	public static final String NONE_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEN = "NONE_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN";
	public static final String ITEM_COUPON_VALUE_CHANGED= "ITEM_COUPON_VALUE_CHANGED";
	/**
	 * The zip code search and the around-me search here are distinct from SEARCH_STORES_BY_ZIP and
	 * SEARCH_STORES_BY_LOCATION near the end. SEARCH_STORES_BY_NAME on the line after next belongs
	 * with the latter pair by prefix.
	 */
	public static final String ZIPCODE_SEARCH_STORES_SEARCH_SCREEN = "ZIPCODE_SEARCH_STORES_SEARCH_SCREEN";
	public static final String SEARCH_STORE_AROUND_ME_STORES_SEARCH_SCREEN = "SEARCH_STORE_AROUND_ME_STORES_SEARCH_SCREEN";
	public static final String SEARCH_STORES_BY_NAME = "SEARCH_STORES_BY_NAME";
	
	/**
	 * GO_TO_SEARCH_SCREEN on the last line of this group is a prefix of all three values above it,
	 * so startsWith on it matches four strings. The suffix SCANNER, SEARCH or VOICE is what
	 * separates the three entries.
	 */
	public static final String GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SCANNER = "GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SCANNER";
	public static final String GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SEARCH = "GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SEARCH";
	public static final String GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_VOICE = "GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_VOICE";
	public static final String GO_TO_SEARCH_SCREEN = "GO_TO_SEARCH_SCREEN";
	
	public static final String CHANGE_ITEM_TAX  = "CHANGE_ITEM_TAX";
	public static final String GO_TO_CART_SCREEN = "GO_TO_CART_SCREEN";
	public static final String CHANGE_ITEM_COUPON = "CHANGE_ITEM_COUPON";
	/**
	 * The value spells the last word SETTIGS, so it differs from the constant name, and a search
	 * for SETTINGS does not find it.
	 */
	public static final String OPEN_STORE_RECOVERY_SCREEN_FROM_STORE_SETTINGS = "OPEN_STORE_RECOVERY_SCREEN_FROM_STORE_SETTIGS";
	/**
	 * The three launch-preference values give one string per choice: the home screen, the current
	 * list, or the list of lists.
	 */
	public static final String SHOPPER_LAUNCH_PREFERENCE_HOME_SCREEN = "SHOPPER_LAUNCH_PREFERENCE_HOME_SCREEN";
	public static final String SHOPPER_LAUNCH_PREFERENCE_CURRENT_LIST = "SHOPPER_LAUNCH_PREFERENCE_CURRENT_LIST";
	public static final String SHOPPER_LAUNCH_PREFERENCE_LIST_OF_LISTS = "SHOPPER_LAUNCH_PREFERENCE_LIST_OF_LISTS";
	
	public static final String RESTORE_PURCHASE = "RESTORE_PURCHASE";
	/**
	 * This value uses the singular PURCHASE, so startsWith("OPEN_PURCHASES_SCREEN") does not match
	 * it, though it matches every other OPEN_PURCHASES_SCREEN_FROM_ member in the class.
	 */
	public static final String OPEN_PURCHASE_SCREEN_FROM_FAVORITES_SCREEN = "OPEN_PURCHASE_SCREEN_FROM_FAVORITES_SCREEN";
	public static final String OPEN_SNAP2ADD_FROM_SEARCH = "OPEN_SNAP2ADD_FROM_SEARCH";
	public static final String GO_TO_SNAP2ADD = "GO_TO_SNAP2ADD";
	public static final String INFO_FROM_HOME_SCREEN = "INFO_FROM_HOME_SCREEN";
	public static final String ITEM_WAS_CHECKED = "ITEM_WAS_CHECKED";
	public static final String ITEM_WAS_UNCHECKED = "ITEM_WAS_UNCHECKED";
	public static final String ADD_NEW_ITEM_IN_CATALOG = "ADD_NEW_ITEM_IN_CATALOG";
	public static final String BACK_TO_PARENT_AISLE = "BACK_TO_PARENT_AISLE";
	public static final String SAVE_AISLE_CHANGES = "SAVE_AISLE_CHANGES";
	public static final String CANCEL_AISLE_CHANGES = "CANCEL_AISLE_CHANGES";
	public static final String INFO_FROM_ITEM_DETAILS_SCREEN = "INFO_FROM_ITEM_DETAILS_SCREEN";
	public static final String OPTIONS_MENU_FROM_ITEM_DETAILS_SCREEN = "OPTIONS_MENU_FROM_ITEM_DETAILS_SCREEN";
	/**
	 * These two values are written in mixed case, FacebookNew and FacebookUpdate, unlike the
	 * upper-case values around them. String comparison is case-sensitive, so "FACEBOOKNEW" would
	 * not match.
	 */
	public static final String FACEBOOK_NEW = "FacebookNew";
	public static final String FACEBOOK_UPDATE = "FacebookUpdate";
	public static final String CHOOSE_ITEM_BRAND = "CHOOSE_ITEM_BRAND";
	public static final String CHOOSE_ITEM_AISLE = "CHOOSE_ITEM_AISLE";
	/**
	 * BRAND_FOR_ITEM_SELECTED and CHOOSE_ITEM_BRAND above are separate values, as are
	 * CHOOSE_ITEM_AISLE and CHOOSE_AISLE_FOR_NEW_AISLE, so opening a chooser and picking from it
	 * are recorded under different strings.
	 */
	public static final String BRAND_FOR_ITEM_SELECTED = "BRAND_FOR_ITEM_SELECTED";
	public static final String CHOOSE_AISLE_FOR_NEW_AISLE = "CHOOSE_AISLE_FOR_NEW_AISLE";
	
	 
	 /**
	  * Four values form a grid of step by source: LOGIN or PURCHASE, from AISLE_DETAILS or
	  * CATALOG_SCREEN. GOLD_PURCHASE_FROM_STORE_DETAILS_SCREEN near the end adds a third source
	  * for purchase only.
	  */
	 public static final String   GOLD_LOGIN_FROM_AISLE_DETAILS = "GOLD_LOGIN_FROM_AISLE_DETAILS";
	 public static final String   GOLD_LOGIN_FROM_CATALOG_SCREEN = "GOLD_LOGIN_FROM_CATALOG_SCREEN"; 
	 public static final String   GOLD_PURCHASE_FROM_AISLE_DETAILS = "GOLD_PURCHASE_FROM_AISLE_DETAILS";
	 public static final String   GOLD_PURCHASE_FROM_CATALOG_SCREEN = "GOLD_PURCHASE_FROM_CATALOG_SCREEN";
	 /**
	  * UP_TO_PREVIOUS_AISLE and BACK_TO_PARENT_AISLE, declared earlier, are different strings.
	  */
	 public static final String   UP_TO_PREVIOUS_AISLE = "UP_TO_PREVIOUS_AISLE";
	 /**
	  * SET_LIST_FOR_INGREDIENTS differs from SET_LIST_FROM_INGREDIENTS_SCREEN near the end by FOR
	  * versus FROM. SET_STORE_FOR_THIS_LIST is likewise outside a startsWith("SET_STORE_TO_LIST")
	  * test, which matches four other members.
	  */
	 public static final String   SET_LIST_FOR_INGREDIENTS = "SET_LIST_FOR_INGREDIENTS";
	 public static final String   SET_STORE_FOR_THIS_LIST = "SET_STORE_FOR_THIS_LIST";
	 public static final String   SHOW_GUIDING_STARS_SCREEN_FROM_ITEM_DETAILS_SCREEN = "SHOW_GUIDING_STARS_SCREEN_FROM_ITEM_DETAILS_SCREEN";
	 public static final String   GO_TO_GUIDING_STARS_WEB = "GO_TO_GUIDING_STARS_WEB";
	 public static final String   BACK_FROM_PURCHASES_SCREEN = "BACK_FROM_PURCHASES_SCREEN";
	 public static final String   GO_TO_SCANNER_FROM_HOME_SCREEN = "GO_TO_SCANNER_FROM_HOME_SCREEN";

	 public static final String   GO_INTO_TOUR_SCREEN = "GO_INTO_TOUR_SCREEN";
	 public static final String   OPEN_TAX_RATE_SCREEN = "OPEN_TAX_RATE_SCREEN";
	 public static final String   GO_TO_SHOPPER_WEBPAGE = "GO_TO_SHOPPER_WEBPAGE";
	 
	 public static final String   INFO_FROM_LOI_SCREEN = "INFO_FROM_LOI_SCREEN";
	 /**
	  * The value spells FETURES, so it differs from the constant name, and matching must use the
	  * value as written.
	  */
	 public static final String   OPEN_LIST_OF_GOLD_FEATURES_WEBPAGE = "OPEN_LIST_OF_GOLD_FETURES_WEBPAGE";
	 public static final String   BACK_FROM_SHOPPER_WEB_SCREEN = "BACK_FROM_SHOPPER_WEB_SCREEN";
	 public static final String   LOGIN_BEFORE_SHARE_LIST = "LOGIN_BEFORE_SHARE_LIST";
	 public static final String   CLOSE_SHOPPER = "CLOSE_SHOPPER";
	 public static final String   SEARCH_USER_TO_SHARE_LIST = "SEARCH_USER_TO_SHARE_LIST";
	 public static final String   LOGIN_SELECTION_SCREEN_FROM_LIST_SETTINGS_SCREEN = "LOGIN_SELECTION_SCREEN_FROM_LIST_SETTINGS_SCREEN";
	 public static final String   SHOW_GOLD_MEMBER_POPUP_FROM_LIST_SETTINGS_SCREEN = "SHOW_GOLD_MEMBER_POPUP_FROM_LIST_SETTINGS_SCREEN";
	 /**
	  * Each OPEN_PURCHASES_SCREEN_FROM_ value names its source screen. OPEN_PURCHASES_SCREEN
	  * itself is a prefix of all of them, including OPEN_PURCHASES_SCREEN_FROM_LOL_SCREEN and
	  * those at the end of the class, so startsWith on it counts the unsuffixed value too.
	  */
	 public static final String   OPEN_PURCHASES_SCREEN_FROM_SEARCH_SCREEN_S2A_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_SEARCH_SCREEN_S2A_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN_FROM_HOME_SCREEN_S2A_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_HOME_SCREEN_S2A_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN_FROM_ITEM_DETAILS_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_ITEM_DETAILS_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN_FROM_LOI_SCREEN_S2A_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_LOI_SCREEN_S2A_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN_FROM_AISLE_DETAILS_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_AISLE_DETAILS_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN_FROM_S2A_ITEM_PHOTO = "OPEN_PURCHASES_SCREEN_FROM_S2A_ITEM_PHOTO";
     public static final String   OPEN_PURCHASES_SCREEN = "OPEN_PURCHASES_SCREEN";
     public static final String   LOGIN_SELECTION_SCREEN_FROM_RECIPE_SAVED_SCREEN = "LOGIN_SELECTION_SCREEN_FROM_RECIPE_SAVED_SCREEN";
     
     public static final String   BROWSE_BY_CATEGORY = "BROWSE_BY_CATEGORY";
     /**
      * The value ends in SCRREN, so it differs from the constant name and from the other
      * search-store values.
      */
     public static final String   SEARCH_BUTTON_TAPPED_SEARCH_STORES_SCREEN = "SEARCH_BUTTON_TAPPED_SEARCH_STORES_SCRREN";
     public static final String   CATALOG_SCREEN_EDIT_MODE_FROM_OPTIONS_MENU = "CATALOG_SCREEN_EDIT_MODE_FROM_OPTIONS_MENU";
     public static final String   INFO_FROM_TELL_FRIEND_SCREEN = "INFO_FROM_TELL_FRIEND_SCREEN";
     public static final String   INFO_FROM_TOUR_SCREEN = "INFO_FROM_TOUR_SCREEN";
     public static final String   GOLD_MEMBER_TAPPED_FAVORITES_SCREEN = "GOLD_MEMBER_TAPPED_FAVORITES_SCREEN";
     public static final String   ENTER_TAX_RATE_SCREEN = "ENTER_TAX_RATE_SCREEN";
  
     /**
      * The value spells DILAOG, so it differs from the constant name.
      */
     public static final String   GET_LIST_ORGANIZATION_DIALOG_LIST_DETAILS_SCREEN = "GET_LIST_ORGANIZATION_DILAOG_LIST_DETAILS_SCREEN";
     
     public static final String   SEARCH_MY_RECIPES= "SEARCH_MY_RECIPES";
     /**
      * SEARCHSCREEN is one word here, while most members write SEARCH_SCREEN.
      */
     public static final String   BACK_FROM_SEARCHSCREEN= "BACK_FROM_SEARCHSCREEN";
     public static final String   START_INTERNET_SEARCH= "START_INTERNET_SEARCH";
     public static final String   START_VOICE_SEARCH_MY_RECIPES= "START_VOICE_SEARCH_MY_RECIPES";
     
     /**
      * The three recipe-detail values differ only in the tab named before _TAB, so the tab is
      * carried in the choice of constant.
      */
     public static final String   OPEN_RECIPE_DETAILS_IN_MY_RECIPES_TAB= "OPEN_RECIPE_DETAILS_IN_MY_RECIPES_TAB";
     public static final String   OPEN_RECIPE_DETAILS_IN_SEARCH_RECIPES_TAB= "OPEN_RECIPE_DETAILS_IN_SEARCH_RECIPES_TAB";
     public static final String   OPEN_RECIPE_DETAILS_IN_FEATURED_RECIPES_TAB= "OPEN_RECIPE_DETAILS_IN_FEATURED_RECIPES_TAB";
     
     public static final String   SEARCH_RECIPE= "SEARCH_RECIPE";
     public static final String   BACK_TO_NORMAL_MODE_SEARCH_RECIPE= "BACK_TO_NORMAL_MODE_SEARCH_RECIPE";
     public static final String   GO_TO_RECIPES_SCREEN= "GO_TO_RECIPES_SCREEN";
     /**
      * SEND_YOUR_FRIEND_A_RECIPE_TO_TRY and GO_TO_SEND_YOUR_FRIEND_RECIPE_TO_TRY differ by the
      * GO_TO_ prefix and the missing A. Neither is a substring of the other.
      */
     public static final String   SEND_YOUR_FRIEND_A_RECIPE_TO_TRY= "SEND_YOUR_FRIEND_A_RECIPE_TO_TRY";
     public static final String   ADD_RECIPE_TO_MY_RECIPE= "ADD_RECIPE_TO_MY_RECIPE";
     public static final String   GO_TO_SEND_YOUR_FRIEND_RECIPE_TO_TRY= "GO_TO_SEND_YOUR_FRIEND_RECIPE_TO_TRY";
  
     public static final String   GO_INTO_LIST_SETTINGS= "GO_INTO_LIST_SETTINGS";
     
     public static final String   GO_TO_RSS_WEBPAGE= "GO_TO_RSS_WEBPAGE";
     public static final String   GO_TO_NOTIFICATION_WEB_SCREEN= "GO_TO_NOTIFICATION_WEB_SCREEN";
     public static final String   GO_TO_CUSTOM_AISLE_ORDER= "GO_TO_CUSTOM_AISLE_ORDER";
     
     public static final String   BACK_TO_EDIT_SCREEN= "BACK_TO_EDIT_SCREEN";
     
     public static final String   OPEN_PURCHASES_SCREEN_FROM_LOL_SCREEN= "OPEN_PURCHASES_SCREEN_FROM_LOL_SCREEN";
     public static final String   SHARE_THIS_LIST= "SHARE_THIS_LIST";
     public static final String   GO_BACK_FROM_LIST_DETAILS= "GO_BACK_FROM_LIST_DETAILS";
     public static final String   SHARE_THIS_LIST_FROM_LIST_DETAILS= "SHARE_THIS_LIST_FROM_LIST_DETAILS";
     public static final String   SHOW_AISLE_ORDER_FROM_LIST_DETAILS_SCREEN= "SHOW_AISLE_ORDER_FROM_LIST_DETAILS_SCREEN";
     /**
      * UNSHARE_THIS_LIST_FROM_LIST_DETAILS, UNSHARE_LIST, CANCEL_LIST_SHARING and
      * CANCEL_SHARE_LIST are four separate strings.
      */
     public static final String   UNSHARE_THIS_LIST_FROM_LIST_DETAILS= "UNSHARE_THIS_LIST_FROM_LIST_DETAILS";
     public static final String   GO_INTO_STORES_SETTINGS= "GO_INTO_STORES_SETTINGS";
     public static final String   OPEN_LOGIN_SELECTION_SCREEN_FROM_FAVORITES_SCREEN= "OPEN_LOGIN_SELECTION_SCREEN_FROM_FAVORITES_SCREEN";
     public static final String   APP_STARTED_BY_GOLD_MEMBER= "APP_STARTED_BY_GOLD_MEMBER";
     
     public static final String   REQUEST_FORGOTTEN_PASSWORD= "REQUEST_FORGOTTEN_PASSWORD";
     public static final String   SAVE_NEW_REGISTERED_USER= "SAVE_NEW_REGISTERED_USER";
     /**
      * The value spells FROGOT, so it differs from the constant name.
      */
     public static final String   GO_TO_FORGOT_PASSWORD_SCREEN= "GO_TO_FROGOT_PASSWORD_SCREEN";
     public static final String   TRIAL_USER_LOGIN_FROM_LOGIN_SCREEN= "TRIAL_USER_LOGIN_FROM_LOGIN_SCREEN";
     public static final String   SESSION_EXPIRED = "SESSION_EXPIRED";
     /**
      * GO_TO_FAVORITES is a prefix of GO_TO_FAVORITES_SCREEN, declared further on, so startsWith
      * on the shorter one matches both, while ENTER_FAVORITES stays separate.
      */
     public static final String   ENTER_FAVORITES = "ENTER_FAVORITES";
     public static final String   GO_TO_FAVORITES  = "GO_TO_FAVORITES";
     /**
      * The value, GO_INTO_FAVORITES_FROM_AUTOCOMPLETE, names a different action from the constant
      * name. A search of stored data by the constant name finds nothing.
      */
     public static final String   OPEN_FAVORITES_FROM_SEARCH = "GO_INTO_FAVORITES_FROM_AUTOCOMPLETE";
     public static final String   ITEM_QUANTITY_CHANGED = "ITEM_QUANTITY_CHANGED";
     public static final String   ITEM_NOTE_CHANGED = "ITEM_NOTE_CHANGED";
     public static final String   BACK_TO_LOGIN_SCREEN = "BACK_TO_LOGIN_SCREEN";
     public static final String   LOGIN_USING_SHOPPER_CREDENTIALS = "LOGIN_USING_SHOPPER_CREDENTIALS";
     public static final String   SWITCH_SHOPPER_USER = "SWITCH_SHOPPER_USER";
     public static final String   CANCEL_LOGIN_SCREEN = "CANCEL_LOGIN_SCREEN";
     
     public static final String   BANNER_ADS_STARTED_SEARCH_SCREEN = "BANNER_ADS_STARTED_SEARCH_SCREEN";
     public static final String   NATIVE_ADS_STARTED_SEARCH_SCREEN = "NATIVE_ADS_STARTED_SEARCH_SCREEN";
     public static final String   BANNER_ADS_STARTED_ITEM_DETAILS_SCREEN = "BANNER_ADS_STARTED_ITEM_DETAILS_SCREEN";
     /**
      * REG_ACTION, SHOPPER_CONNECT and REG_TYPE hold mixed-case values. RegAction is therefore not
      * a prefix of the upper-case REG_ACTION_START and REG_ACTION_SUCCESS on later lines, and
      * case-sensitive tests keep them apart.
      */
     public static final String   REG_ACTION = "RegAction";
     public static final String   SHOPPER_CONNECT = "ShopperConnect";
     public static final String   OK_SIGN_IN_ACTION = "OK_SIGN_IN_ACTION";
     public static final String   REG_ACTION_START = "REG_ACTION_START";
     public static final String   SKIP_PRESS_ACTION = "SKIP_PRESS_ACTION";
     /**
      * REG_ACTION_SUCCESS and REG_ACTION_START share the prefix REG_ACTION_.
      * REG_INSTALL_ACTION_START near the end does not share it, because INSTALL sits between REG
      * and ACTION.
      */
     public static final String   REG_ACTION_SUCCESS = "REG_ACTION_SUCCESS";
     public static final String   REG_TYPE = "RegType";
     public static final String   CRASH_BACK_TRACE = "CRASH_BACK_TRACE";
     public static final String   CANCEL_LIST_SHARING = "CANCEL_LIST_SHARING";
     public static final String   MANAGE_SHARED_LIST = "MANAGE_SHARED_LIST";
     public static final String   ITEM_WAS_DELETED_IN_LIST = "ITEM_WAS_DELETED_IN_LIST";
     public static final String   GO_TO_LOL_SCREEN = "GO_TO_LOL_SCREEN";
     public static final String   CANCEL_ITEM_PHOTO_POPUP = "CANCEL_ITEM_PHOTO_POPUP";
     public static final String   GO_TO_DEBUG_SETTINGS_SCREEN = "GO_TO_DEBUG_SETTINGS_SCREEN";
     public static final String   LOGIN_BEFORE_EDIT_ITEM_PHOTO = "LOGIN_BEFORE_EDIT_ITEM_PHOTO";
     public static final String   OPEN_BARCODE_SCREEN = "OPEN_BARCODE_SCREEN";
     public static final String   ENTER_DEBUG_SETTINGS_SCREEN = "ENTER_DEBUG_SETTINGS_SCREEN";
     public static final String   EDIT_ITEM_FROM_FAVORITES = "EDIT_ITEM_FROM_FAVORITES";
     /**
      * The constant name and its value both spell FAVORTIE. ADD_FAVORITE_ITEM_TO_LIST near the end
      * spells FAVORITE and holds a different string, so swapping one for the other changes what is
      * recorded.
      */
     public static final String   ADD_FAVORTIE_ITEM_TO_LIST = "ADD_FAVORTIE_ITEM_TO_LIST";
     public static final String   CALL_CAMERA = "CALL_CAMERA";
     public static final String   ITEM_DETAILS_OPEN = "ITEM_DETAILS_OPEN";
     public static final String   ITEM_UPC_CHANGED = "ITEM_UPC_CHANGED";
     public static final String   ERROR_ON_UPDATE_LIST_ITEM = "ERROR_ON_UPDATE_LIST_ITEM";
     public static final String   ITEM_FAVORITE_CHANGED = "ITEM_FAVORITE_CHANGED";
     /**
      * Most edit-mode values end in _EDIT_MODE_LOI, so an endsWith test on that suffix catches
      * them, but SWITCH_TO_EDIT_MODE_LOI also ends that way and is caught as well.
      */
     public static final String   COPY_ITEM_EDIT_MODE_LOI = "COPY_ITEM_EDIT_MODE_LOI";
     public static final String   MOVE_ITEM_EDIT_MODE_LOI = "MOVE_ITEM_EDIT_MODE_LOI";
     /**
      * These two end in _EDIT_LOI rather than _EDIT_MODE_LOI, so the suffix test above misses
      * them. "UNSELECT_ALL_ITEMS_EDIT_LOI".endsWith("SELECT_ALL_ITEMS_EDIT_LOI") is true, so only
      * equality separates the pair.
      */
     public static final String   UNSELECT_ALL_ITEMS_EDIT_LOI = "UNSELECT_ALL_ITEMS_EDIT_LOI";
     public static final String   SELECT_ALL_ITEMS_EDIT_LOI = "SELECT_ALL_ITEMS_EDIT_LOI";
     public static final String   GET_SORT_DIALOG_EDIT_MODE_LOI = "GET_SORT_DIALOG_EDIT_MODE_LOI";
     public static final String   CREATE_NEW_ITEM_EDIT_MODE_LOI = "CREATE_NEW_ITEM_EDIT_MODE_LOI";
     public static final String   MOVE_ITEM_TO_CART_EDIT_MODE_LOI = "MOVE_ITEM_TO_CART_EDIT_MODE_LOI";
     public static final String   SWITCH_TO_EDIT_MODE_LOI = "SWITCH_TO_EDIT_MODE_LOI";
     public static final String   NATIVE_ADS_STARTED_CATALOG_SCREEN = "NATIVE_ADS_STARTED_CATALOG_SCREEN";
     public static final String   BANNER_ADS_STARTED_CATALOG_SCREEN = "BANNER_ADS_STARTED_CATALOG_SCREEN";
     public static final String   BANNER_ADS_STARTED_LOI_SCREEN = "BANNER_ADS_STARTED_LOI_SCREEN";
     public static final String   GO_TO_FAVORITES_SCREEN = "GO_TO_FAVORITES_SCREEN";
     public static final String   SEARCH_ITEM_ON_GOOGLE = "SEARCH_ITEM_ON_GOOGLE";
     public static final String   SET_STORE_TO_LIST = "SET_STORE_TO_LIST";
     public static final String   ADD_NEW_AISLE = "ADD_NEW_AISLE";
     
     /**
      * The OPEN_ and ENTER_ values for this screen follow the same split as the settings screens
      * above, with two strings for the one screen.
      */
     public static final String   OPEN_PDN_SERVICE_SCREEN = "OPEN_PDN_SERVICE_SCREEN";
     public static final String   ENTER_PDN_SERVICE_SCREEN = "ENTER_PDN_SERVICE_SCREEN";
     /**
      * The CCS_FROM_, INFO_FROM_ and OPTIONS_MENU_FROM_ families put the source screen in the
      * suffix, so the same screen suffix should line the three up. Where the suffixes differ they
      * do not, as noted for the reminders and store-details values.
      */
     public static final String   CCS_FROM_SEARCH_SCREEN = "CCS_FROM_SEARCH_SCREEN";
     public static final String   INFO_FROM_SETTINGS_SCREEN = "INFO_FROM_SETTINGS_SCREEN";
     public static final String   ENTER_SETTINGS_SCREEN = "ENTER_SETTINGS_SCREEN";
     
     public static final String   CCS_FROM_PURCHASES_SCREEN = "CCS_FROM_PURCHASES_SCREEN";
     public static final String   INFO_FROM_SEARCH_SCREEN = "INFO_FROM_SEARCH_SCREEN";
     
     public static final String  CCS_FROM_CATALOG_SCREEN = "CCS_FROM_CATALOG_SCREEN";
     public static final String  OPTIONS_MENU_FROM_CATALOG_SCREEN = "OPTIONS_MENU_FROM_CATALOG_SCREEN";
     public static final String  BACK_FROM_FAVORITES_SCREEN = "BACK_FROM_FAVORITES_SCREEN";
     
     public static final String  INFO_FROM_LIST_DETAILS_SCREEN = "INFO_FROM_LIST_DETAILS_SCREEN";
     public static final String  OPTIONS_MENU_FROM_LIST_DETAILS_SCREEN = "OPTIONS_MENU_FROM_LIST_DETAILS_SCREEN";
     public static final String  CCS_FROM_LIST_DETAILS_SCREEN = "CCS_FROM_LIST_DETAILS_SCREEN";
     
     public static final String  INFO_FROM_LOL_SCREEN = "INFO_FROM_LOL_SCREEN";
     public static final String  OPTIONS_MENU_FROM_LOL_SCREEN = "OPTIONS_MENU_FROM_LOL_SCREEN";
     public static final String  CCS_FROM_LOL_SCREEN = "CCS_FROM_LOL_SCREEN";
     
     public static final String  INFO_FROM_INGREDIENTS_SCREEN = "INFO_FROM_INGREDIENTS_SCREEN";
     public static final String  CCS_FROM_INGREDIENTS_SCREEN = "CCS_FROM_INGREDIENTS_SCREEN";
     public static final String  OPTIONS_MENU_FROM_INGREDIENTS_SCREEN = "OPTIONS_MENU_FROM_INGREDIENTS_SCREEN";
     
     public static final String  INFO_FROM_REMINDERS_SCREEN = "INFO_FROM_REMINDERS_SCREEN";
     /**
      * The CCS value for reminders ends in SAVED_REMINDERS_SCREEN, while
      * INFO_FROM_REMINDERS_SCREEN above and OPTIONS_MENU_FROM_REMINDERS_SCREEN near the end use
      * REMINDERS_SCREEN. Joining the three by suffix does not pair them.
      */
     public static final String  CCS_FROM_SAVED_REMINDERS_SCREEN = "CCS_FROM_SAVED_REMINDERS_SCREEN";
     
     public static final String  INFO_FROM_SAVED_RECIPES_SCREEN = "INFO_FROM_SAVED_RECIPES_SCREEN";
     public static final String  CCS_FROM_SAVED_RECIPES_SCREEN = "CCS_FROM_SAVED_RECIPES_SCREEN";
     
     public static final String  INFO_FROM_SEARCH_RECIPES_SCREEN = "INFO_FROM_SEARCH_RECIPES_SCREEN";
     public static final String  CCS_FROM_SEARCH_RECIPES_SCREEN = "CCS_FROM_SEARCH_RECIPES_SCREEN";
    
     public static final String  INFO_FROM_SHOPPER_WEB_SCREEN = "INFO_FROM_SHOPPER_WEB_SCREEN";
     public static final String  CCS_FROM_SHOPPER_WEB_SCREEN ="CCS_FROM_SHOPPER_WEB_SCREEN";
     public static final String  OPTIONS_MENU_FROM_SHOPPER_WEB_SCREEN ="OPTIONS_MENU_FROM_SHOPPER_WEB_SCREEN";
     
     public static final String  INFO_FROM_FORGOT_PASSWORD_SCREEN  = "INFO_FROM_FORGOT_PASSWORD_SCREEN";
     public static final String  CCS_FROM_FORGOT_PASSWORD_SCREEN  = "CCS_FROM_FORGOT_PASSWORD_SCREEN";
     public static final String  OPTIONS_MENU_FROM_FORGOT_PASSWORD_SCREEN  = "OPTIONS_MENU_FROM_FORGOT_PASSWORD_SCREEN";
     
     public static final String  OPTIONS_MENU_FROM_PURCHASES_SCREEN  = "OPTIONS_MENU_FROM_PURCHASES_SCREEN";
     
     public static final String  INFO_FROM_REGISTER_SCREEN   = "INFO_FROM_REGISTER_SCREEN";
     public static final String  CCS_FROM_REGISTER_SCREEN   = "CCS_FROM_REGISTER_SCREEN";
     public static final String  OPTIONS_MENU_FROM_REGISTER_SCREEN   = "OPTIONS_MENU_FROM_REGISTER_SCREEN";
    
     public static final String  INFO_FROM_SHARE_LIST_SCREEN   = "INFO_FROM_SHARE_LIST_SCREEN";
     public static final String  CCS_FROM_SHARE_LIST_SCREEN   = "CCS_FROM_SHARE_LIST_SCREEN";
     public static final String  OPTIONS_MENU_FROM_SHARE_LIST_SCREEN   = "OPTIONS_MENU_FROM_SHARE_LIST_SCREEN";
     
     public static final String  CCS_FROM_LOI_SCREEN   = "CCS_FROM_LOI_SCREEN";
     public static final String  OPTIONS_MENU_FROM_LOI_SCREEN   = "OPTIONS_MENU_FROM_LOI_SCREEN";
     
     public static final String  INFO_FROM_LOGIN_SCREEN = "INFO_FROM_LOGIN_SCREEN";
     public static final String  CCS_FROM_LOGIN_SCREEN = "CCS_FROM_LOGIN_SCREEN";
     public static final String  OPTIONS_MENU_FROM_LOGIN_SCREEN = "OPTIONS_MENU_FROM_LOGIN_SCREEN";
     
     public static final String  CCS_FROM_ITEM_DETAILS_SCREEN = "CCS_FROM_ITEM_DETAILS_SCREEN";
     
     public static final String  CCS_FROM_NOTIFICATION_SETTINGS_SCREEN = "CCS_FROM_NOTIFICATION_SETTINGS_SCREEN";
     public static final String  OPTIONS_MENU_FROM_NOTIFICATION_SETTINGS_SCREEN = "OPTIONS_MENU_FROM_NOTIFICATION_SETTINGS_SCREEN";
     
     /**
      * OPEN_DEFAULT_ADS_TYPE_SCREEN and ENTER_DEFAULT_ADS_TYPE_SCREEN follow the OPEN_ and ENTER_
      * split seen elsewhere. ENTER_DEFAULT_ORGANIZATION_SETTINGS_SCREEN adds SETTINGS, unlike
      * OPEN_DEFAULT_ORGANIZATION_SCREEN.
      */
     public static final String  OPEN_DEFAULT_ADS_TYPE_SCREEN = "OPEN_DEFAULT_ADS_TYPE_SCREEN";
     public static final String  ENTER_DEFAULT_ADS_TYPE_SCREEN = "ENTER_DEFAULT_ADS_TYPE_SCREEN";
     public static final String  ENTER_DEFAULT_ORGANIZATION_SETTINGS_SCREEN = "ENTER_DEFAULT_ORGANIZATION_SETTINGS_SCREEN";
     
     public static final String  CCS_FROM_HOME_SCREEN = "CCS_FROM_HOME_SCREEN";
     /**
      * HELP_FROM_HOME_SCREEN, INFO_FROM_HOME_SCREEN, HELP_IN_CARD_SCREEN and GO_TO_HELP_SCREEN are
      * separate strings, and only the INFO one belongs to the INFO_FROM_ family by prefix.
      */
     public static final String  HELP_FROM_HOME_SCREEN = "HELP_FROM_HOME_SCREEN";
     
     public static final String  ITEM_PRICE_CHANGED = "ITEM_PRICE_CHANGED";
     /**
      * The source screen is part of each Facebook login value.
      * FACEBOOK_LOGIN_SUCCEED_LOGIN_SELECTION_SCREEN is a separate event from the login
      * attempt, so attempts and results are counted under different names.
      */
     public static final String  LOGIN_TO_FACEBOOK_FROM_SESSION_EXPIRED_SCREEN = "LOGIN_TO_FACEBOOK_FROM_SESSION_EXPIRED_SCREEN";
     public static final String  LOGIN_TO_FACEBOOK_FROM_LOGIN_SELECTION_SCREEN = "LOGIN_TO_FACEBOOK_FROM_LOGIN_SELECTION_SCREEN";
     public static final String  CONNECT_TO_FACEBOOK_FROM_HOMESCREEN = "CONNECT_TO_FACEBOOK_FROM_HOMESCREEN";
     public static final String  OPEN_LOGIN_SELECTION_SCREEN_FROM_SETTINGS_SCREEN = "OPEN_LOGIN_SELECTION_SCREEN_FROM_SETTINGS_SCREEN";
     /**
      * The value reads SUCCED and ends in SCREEN_SCREEN, so it matches neither the constant name
      * nor the SUCCEED spelling in FACEBOOK_REGISTER_HOMESCREEN_SUCCEED.
      */
     public static final String  FACEBOOK_LOGIN_SUCCEED_LOGIN_SELECTION_SCREEN = "FACEBOOK_LOGIN_SUCCED_LOGIN_SELECTION_SCREEN_SCREEN";
     /**
      * FACEBOOK_REGISTER_HOMESCREEN is a prefix of FACEBOOK_REGISTER_HOMESCREEN_SUCCEED, so
      * startsWith on the first matches both. FACEBOOK_REGISTER_OPTIONAL_SIGNIN and its _SUCCEED
      * partner near the end behave the same way, and equality keeps each pair apart.
      */
     public static final String  FACEBOOK_REGISTER_HOMESCREEN = "FACEBOOK_REGISTER_HOMESCREEN";
     public static final String  UPGRADE_FACEBOOK_REG_ACTION = "UPGRADE_FACEBOOK_REG_ACTION";
     public static final String  FACEBOOK_REGISTER_HOMESCREEN_SUCCEED = "FACEBOOK_REGISTER_HOMESCREEN_SUCCEED";
     public static final String  FBCONNECTEDSDK = "FBCONNECTEDSDK";
     public static final String  OPEN_ADS_URL = "OPEN_ADS_URL";
     public static final String  INVITE_FRIEND_TO_SHOPPER_SCREEN = "INVITE_FRIEND_TO_SHOPPER_SCREEN";
     public static final String  SHARE_INVITE_EMAIL = "SHARE_INVITE_EMAIL";
     public static final String  FBCONNECTID = "FBCONNECTID";
     public static final String  CONNECT_TO_FACEBOOK = "CONNECT_TO_FACEBOOK";
     public static final String  SEND_TO_FACEBOOK = "SEND_TO_FACEBOOK";
     public static final String  SEND_TO_TWITTER = "SEND_TO_TWITTER";
     
     public static final String  ENTER_STORES_SEARCH_RESULTS = "ENTER_STORES_SEARCH_RESULTS";
     public static final String  GO_TO_STORE_SCREEN= "GO_TO_STORE_SCREEN";
     public static final String  ENTER_FRIENDS_LATEST_ACTIVITY_SCREEN = "ENTER_FRIENDS_LATEST_ACTIVITY_SCREEN";
     public static final String  ENTER_FRIENDS_DETAILS_SCREEN = "ENTER_FRIENDS_DETAILS_SCREEN";
     
     /**
      * These members are declared final static rather than static final. The order of modifiers
      * has no effect, and they are compile-time constants like the rest.
      */
     public final static String  OPEN_LOGIN_SELECTION_SCREEN_FROM_CALL_CUSTOMER_SUPPORT = "OPEN_LOGIN_SELECTION_SCREEN_FROM_CALL_CUSTOMER_SUPPORT";
     public final static String  LOGIN_SELECTION_SCREEN_FROM_IN_APP_SETTINGS_SCREEN = "LOGIN_SELECTION_SCREEN_FROM_IN_APP_SETTINGS_SCREEN";
     public final static String  LOGIN_SELECTION_SCREEN_FROM_APPEARANCE_SCREEN = "LOGIN_SELECTION_SCREEN_FROM_APPEARANCE_SCREEN";
     public final static String  CANCEL_SHARE_LIST = "CANCEL_SHARE_LIST";
     public final static String  SEARCH_STORE = "SEARCH_STORE";
     /**
      * CATALOG_SELECTED is a suffix of NEW_CATALOG_SELECTED, so endsWith("CATALOG_SELECTED") is
      * true for both, and equals is needed to tell them apart.
      */
     public final static String  NEW_CATALOG_SELECTED = "NEW_CATALOG_SELECTED";
     public final static String  CATALOG_SELECTED = "CATALOG_SELECTED";

	/**
	 * From here to the end, members are sorted by name in character order, so HOMESCREEN comes
	 * before HOME_SCREEN because S sorts below the underscore. The compiler rejects a repeated
	 * name but not a repeated value, so a new member's value has to be checked against the whole
	 * class by hand.
	 */
	public static final String ADD_FAVORITE_ITEM_TO_LIST = "ADD_FAVORITE_ITEM_TO_LIST";
	public static final String ADD_INGREDIENTS = "ADD_INGREDIENTS";
	public static final String ADD_INGREDIENTS_INTO_LIST = "ADD_INGREDIENTS_INTO_LIST";
	public static final String AISLE_ORDER_CANCELED = "AISLE_ORDER_CANCELED";
	public static final String AISLE_ORDER_CHANGED = "AISLE_ORDER_CHANGED";
	public static final String AISLE_ORDER_SELECTED = "AISLE_ORDER_SELECTED";
	public static final String BACK_FROM_CALCULATE_TAXES_SCREEN = "BACK_FROM_CALCULATE_TAXES_SCREEN";
	public static final String BACK_FROM_FRIENDS_SCREEN = "BACK_FROM_FRIENDS_SCREEN";
	public static final String BACK_FROM_NOTIFICATION_SETTINGS_SCREEN = "BACK_FROM_NOTIFICATION_SETTINGS_SCREEN";
	/**
	 * BACK_TO_HOMESCREEN and BACK_TO_HOME_SCREEN_FROM_FAVORITES on the next line differ by the
	 * underscore, so a prefix test on BACK_TO_HOME_SCREEN skips this member.
	 */
	public static final String BACK_TO_HOMESCREEN = "BACK_TO_HOMESCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_FAVORITES = "BACK_TO_HOME_SCREEN_FROM_FAVORITES";
	public static final String BACK_TO_HOME_SCREEN_FROM_LOL_SCREEN = "BACK_TO_HOME_SCREEN_FROM_LOL_SCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_NOTIFICATION_SETTINGS_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_NOTIFICATION_SETTINGS_SCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_PURCHASES_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_PURCHASES_SCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_REMINDERS_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_REMINDERS_SCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SETTINGS_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SETTINGS_SCREEN";
	public static final String BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_TELL_FRIEND_SCREEN = "BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_TELL_FRIEND_SCREEN";
	public static final String BACK_TO_NORMAL_MODE_LOL_SCREEN = "BACK_TO_NORMAL_MODE_LOL_SCREEN";
	public static final String BACK_TO_SETTINGS_SCREEN = "BACK_TO_SETTINGS_SCREEN";
	public static final String BACK_TO_STORES_SCREEN = "BACK_TO_STORES_SCREEN";
	public static final String BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED = "BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED";
	public static final String CANCEL_LIST_POPUP = "CANCEL_LIST_POPUP";
	public static final String CCS_FROM_LOGIN_SELECTION_SCREEN = "CCS_FROM_LOGIN_SELECTION_SCREEN";
	public static final String CCS_FROM_SETTINGS_SCREEN = "CCS_FROM_SETTINGS_SCREEN";
	public static final String CCS_FROM_STORES_SCREEN = "CCS_FROM_STORES_SCREEN";
	public static final String CCS_FROM_STORES_SEARCH_SCREEN = "CCS_FROM_STORES_SEARCH_SCREEN";
	/**
	 * This value names STORE_DETAILS, as does INFO_FROM_STORE_DETAILS_SCREEN, but
	 * OPTIONS_MENU_FROM_STORES_DETAILS_SCREEN below uses STORES, so the three do not share one
	 * suffix.
	 */
	public static final String CCS_FROM_STORE_DETAILS_SCREEN = "CCS_FROM_STORE_DETAILS_SCREEN";
	public static final String CCS_FROM_TELL_FRIEND_SCREEN = "CCS_FROM_TELL_FRIEND_SCREEN";
	public static final String CCS_FROM_TOUR_SCREEN = "CCS_FROM_TOUR_SCREEN";
	public static final String CONNECT_TO_FACEBOOK_FROM_LOGIN_SCREEN = "CONNECT_TO_FACEBOOK_FROM_LOGIN_SCREEN";
	public static final String CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN = "CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN";
	public static final String CREATE_NEW_ITEM = "CREATE_NEW_ITEM";
	public static final String ENTER_ABOUT_SCREEN = "ENTER_ABOUT_SCREEN";
	public static final String ENTER_APPEARANCE_SETTINGS_SCREEN = "ENTER_APPEARANCE_SETTINGS_SCREEN";
	public static final String ENTER_CALCULATE_TAXES_SCREEN = "ENTER_CALCULATE_TAXES_SCREEN";
	public static final String ENTER_CART_ITEMS_ORGANIZATION_SETTINGS_SCREEN = "ENTER_CART_ITEMS_ORGANIZATION_SETTINGS_SCREEN";
	public static final String ENTER_CCS_EMAIL = "ENTER_CCS_EMAIL";
	public static final String ENTER_INGREDIENTS_SCREEN = "ENTER_INGREDIENTS_SCREEN";
	public static final String ENTER_LIST_SETTINGS_SCREEN = "ENTER_LIST_SETTINGS_SCREEN";
	public static final String ENTER_LIST_SHARING = "ENTER_LIST_SHARING";
	public static final String ENTER_STORE_SETTINGS_SCREEN = "ENTER_STORE_SETTINGS_SCREEN";
	public static final String ENTER_SUPPORT_SETTINGS_SCREEN = "ENTER_SUPPORT_SETTINGS_SCREEN";
	public static final String ENTER_WEB_SERVICE_SCREEN = "ENTER_WEB_SERVICE_SCREEN";
	/**
	 * This member and its _SUCCEED partner on the next line form a prefix pair: startsWith on the
	 * first is true for both strings.
	 */
	public static final String FACEBOOK_REGISTER_OPTIONAL_SIGNIN = "FACEBOOK_REGISTER_OPTIONAL_SIGNIN";
	public static final String FACEBOOK_REGISTER_OPTIONAL_SIGNIN_SUCCEED = "FACEBOOK_REGISTER_OPTIONAL_SIGNIN_SUCCEED";
	public static final String GOLD_PURCHASE_FROM_STORE_DETAILS_SCREEN = "GOLD_PURCHASE_FROM_STORE_DETAILS_SCREEN";
	public static final String GO_BACK_FEATURED_RECIPES_SCREEN = "GO_BACK_FEATURED_RECIPES_SCREEN";
	public static final String GO_BACK_SAVED_RECIPES_SCREEN = "GO_BACK_SAVED_RECIPES_SCREEN";
	public static final String GO_BACK_SEARCH_RECIPES_SCREEN = "GO_BACK_SEARCH_RECIPES_SCREEN";
	public static final String GO_INTO_ABOUT_SETTINGS = "GO_INTO_ABOUT_SETTINGS";
	public static final String GO_INTO_ACCOUNT_SETTINGS = "GO_INTO_ACCOUNT_SETTINGS";
	public static final String GO_INTO_APPEARANCE_SETTINGS = "GO_INTO_APPEARANCE_SETTINGS";
	public static final String GO_INTO_FAVORITES_SCREEN_FROM_CATALOG_SCREEN = "GO_INTO_FAVORITES_SCREEN_FROM_CATALOG_SCREEN";
	public static final String GO_INTO_GOLD_MEMBER_SCREEN = "GO_INTO_GOLD_MEMBER_SCREEN";
	public static final String GO_INTO_PURCHASES_SETTINGS = "GO_INTO_PURCHASES_SETTINGS";
	public static final String GO_INTO_SUPPORT_SETTINGS = "GO_INTO_SUPPORT_SETTINGS";
	public static final String GO_TO_ADD_ITEM = "GO_TO_ADD_ITEM";
	public static final String GO_TO_CREDITS_SCREEN = "GO_TO_CREDITS_SCREEN";
	public static final String GO_TO_CURRENT_LIST_SCREEN = "GO_TO_CURRENT_LIST_SCREEN";
	public static final String GO_TO_HELP_SCREEN = "GO_TO_HELP_SCREEN";
	/**
	 * The value ends in _FROM_HOME, which the constant name does not include, so stored data shows
	 * the longer string.
	 */
	public static final String GO_TO_LAST_RECIPE_SCREEN = "GO_TO_LAST_RECIPE_SCREEN_FROM_HOME";
	public static final String GO_TO_SEE_LIST_OF_RECIPES_SEND_TO_FRIEND = "GO_TO_SEE_LIST_OF_RECIPES_SEND_TO_FRIEND";
	public static final String GO_TO_SEE_LIST_OF_SUBSCRIBERS = "GO_TO_SEE_LIST_OF_SUBSCRIBERS";
	public static final String HIDDEN_AISLES_COUNT = "HIDDEN_AISLES_COUNT";
	public static final String HIDDEN_AISLES_USER_CHANGE = "HIDDEN_AISLES_USER_CHANGE";
	public static final String HOMESCREEN_REG_ACTION = "HOMESCREEN_REG_ACTION";
	public static final String INFO_FROM_LOGIN_SELECTION_SCREEN = "INFO_FROM_LOGIN_SELECTION_SCREEN";
	public static final String INFO_FROM_STORES_SEARCH_SCREEN = "INFO_FROM_STORES_SEARCH_SCREEN";
	public static final String INFO_FROM_STORE_DETAILS_SCREEN = "INFO_FROM_STORE_DETAILS_SCREEN";
	public static final String INGREDIENT_ADDED_TO_LIST = "INGREDIENT_ADDED_TO_LIST";
	public static final String INGREDIENT_REMOVED_FROM_LIST = "INGREDIENT_REMOVED_FROM_LIST";
	public static final String LOGIN_SELECTION_SCREEN_FROM_AISLE_SELECTION_SCREEN = "LOGIN_SELECTION_SCREEN_FROM_AISLE_SELECTION_SCREEN";
	public static final String MAKE_NEW_LIST = "MAKE_NEW_LIST";
	public static final String OPEN_FACEBOOK_SETTINGS = "OPEN_FACEBOOK_SETTINGS";
	public static final String OPEN_HOME_SCREEN_FROM_SEARCH_SCREEN = "OPEN_HOME_SCREEN_FROM_SEARCH_SCREEN";
	/**
	 * The value adds _WINDOW after OPEN_INFO_POPUP, so it is longer than the constant name.
	 */
	public static final String OPEN_INFO_POPUP = "OPEN_INFO_POPUP_WINDOW";
	public static final String OPEN_LIST_DETAILS_SCREEN_FROM_EDIT_MODE_LOI = "OPEN_LIST_DETAILS_SCREEN_FROM_EDIT_MODE_LOI";
	public static final String OPEN_PURCHASES_SCREEN_FROM_AISLE_SELECTION_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_AISLE_SELECTION_SCREEN";
	public static final String OPEN_PURCHASES_SCREEN_FROM_APPEARANCE_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_APPEARANCE_SCREEN";
	public static final String OPEN_PURCHASES_SCREEN_FROM_CALL_CUSTOMER_SUPPORT = "OPEN_PURCHASES_SCREEN_FROM_CALL_CUSTOMER_SUPPORT";
	public static final String OPEN_PURCHASES_SCREEN_FROM_IN_APP_SETTINGS_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_IN_APP_SETTINGS_SCREEN";
	public static final String OPEN_PURCHASES_SCREEN_FROM_LIST_DETAILS_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_LIST_DETAILS_SCREEN";
	public static final String OPEN_PURCHASES_SCREEN_FROM_LIST_SETTINGS_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_LIST_SETTINGS_SCREEN";
	public static final String OPEN_PURCHASES_SCREEN_FROM_SAVED_RECIPES_SCREEN = "OPEN_PURCHASES_SCREEN_FROM_SAVED_RECIPES_SCREEN";
	public static final String OPEN_REGISTER_USER_SCREEN = "OPEN_REGISTER_USER_SCREEN";
	public static final String OPEN_SORT_LISTS_SETTINGS_SCREEN = "OPEN_SORT_LISTS_SETTINGS_SCREEN";
	public static final String OPEN_STARTING_SCREEN_SETTINGS = "OPEN_STARTING_SCREEN_SETTINGS";
	public static final String OPEN_WEB_SERVICE_SCREEN = "OPEN_WEB_SERVICE_SCREEN";
	public static final String OPTIONS_MENU_FROM_HOME_SCREEN = "OPTIONS_MENU_FROM_HOME_SCREEN";
	public static final String OPTIONS_MENU_FROM_LOGIN_SELECTION_SCREEN = "OPTIONS_MENU_FROM_LOGIN_SELECTION_SCREEN";
	public static final String OPTIONS_MENU_FROM_REMINDERS_SCREEN = "OPTIONS_MENU_FROM_REMINDERS_SCREEN";
	public static final String OPTIONS_MENU_FROM_SEARCH_SCREEN = "OPTIONS_MENU_FROM_SEARCH_SCREEN";
	public static final String OPTIONS_MENU_FROM_SETTINGS_SCREEN = "OPTIONS_MENU_FROM_SETTINGS_SCREEN";
	public static final String OPTIONS_MENU_FROM_STORES_DETAILS_SCREEN = "OPTIONS_MENU_FROM_STORES_DETAILS_SCREEN";
	public static final String OPTIONS_MENU_FROM_STORES_SCREEN = "OPTIONS_MENU_FROM_STORES_SCREEN";
	public static final String OPTIONS_MENU_FROM_TELL_FRIEND_SCREEN = "OPTIONS_MENU_FROM_TELL_FRIEND_SCREEN";
	/**
	 * REG_INSTALL_ACTION_START contains ACTION_START but not REG_ACTION_START, so a contains test
	 * on REG_ACTION_START does not match it.
	 */
	public static final String REG_INSTALL_ACTION_START = "REG_INSTALL_ACTION_START";
	public static final String REMOVE_ITEM_FROM_SHOPPING_LIST = "REMOVE_ITEM_FROM_SHOPPING_LIST";
	public static final String SEARCH_STORES_BY_LOCATION = "SEARCH_STORES_BY_LOCATION";
	public static final String SEARCH_STORES_BY_ZIP = "SEARCH_STORES_BY_ZIP";
	public static final String SET_LIST_FROM_INGREDIENTS_SCREEN = "SET_LIST_FROM_INGREDIENTS_SCREEN";
	/**
	 * "SET_LIST_TO_BE_UNMANAGED_LIST_DETAILS_SCREEN".contains("MANAGED") is true, just as it is
	 * for the MANAGED value above, so only equality separates the pair.
	 */
	public static final String SET_LIST_TO_BE_MANAGED_LIST_DETAILS_SCREEN = "SET_LIST_TO_BE_MANAGED_LIST_DETAILS_SCREEN";
	public static final String SET_LIST_TO_BE_UNMANAGED_LIST_DETAILS_SCREEN = "SET_LIST_TO_BE_UNMANAGED_LIST_DETAILS_SCREEN";
	public static final String SET_LIST_TO_MOVE_ITEMS_IN = "SET_LIST_TO_MOVE_ITEMS_IN";
	public static final String SET_STORE_TO_LIST_MAP_LIST = "SET_STORE_TO_LIST_MAP_LIST";
	/**
	 * SET_STORE_TO_LIST_MAP_LIST, SET_STORE_TO_LIST_STORES_SCREEN and
	 * SET_STORE_TO_LIST_STORES_SEARCH_SCREEN all start with the value of SET_STORE_TO_LIST, so
	 * startsWith on it matches four members. SET_STORE_TO_LIST_STORES_SCREEN is not a prefix of
	 * the SEARCH_SCREEN one.
	 */
	public static final String SET_STORE_TO_LIST_STORES_SCREEN = "SET_STORE_TO_LIST_STORES_SCREEN";
	public static final String SET_STORE_TO_LIST_STORES_SEARCH_SCREEN = "SET_STORE_TO_LIST_STORES_SEARCH_SCREEN";
	public static final String SHARE_LIST_WITH_OTHER_USER = "SHARE_LIST_WITH_OTHER_USER";
	public static final String SHOW_GOLD_MEMBER_POPUP = "SHOW_GOLD_MEMBER_POPUP";
	public static final String SHOW_GOLD_MEMBER_POPUP_FROM_APPEARANCE_SCREEN = "SHOW_GOLD_MEMBER_POPUP_FROM_APPEARANCE_SCREEN";
	public static final String SORT_LIST_CHANGED = "SORT_LIST_CHANGED";
	public static final String SORT_RECIPES_CHANGED = "SORT_RECIPES_CHANGED";
	/**
	 * This value starts with START_VOICE_RECOGNITION, not START_VOICE_SEARCH, so the voice-search
	 * prefix test described earlier leaves it out.
	 */
	public static final String START_VOICE_RECOGNITION_LIST_DETAILS_SCREEN = "START_VOICE_RECOGNITION_LIST_DETAILS_SCREEN";
	public static final String START_VOICE_SEARCH_LISTS = "START_VOICE_SEARCH_LISTS";
	public static final String START_VOICE_SEARCH_STORES = "START_VOICE_SEARCH_STORES";
	public static final String SWITCH_BACK_FROM_EDIT_MODE_CATALOG_SCREEN = "SWITCH_BACK_FROM_EDIT_MODE_CATALOG_SCREEN";
	public static final String SWITCH_INTO_EDIT_MODE_CATALOG_SCREEN = "SWITCH_INTO_EDIT_MODE_CATALOG_SCREEN";
	public static final String UNSHARE_LIST = "UNSHARE_LIST";
	public static final String UPDATE_STORE = "UPDATE_STORE";
	public static final String VOICE_SEARCH = "VOICE_SEARCH";
	/**
	 * WEBVIEW_BACK_FRIENDS_SCREEN and BACK_FROM_FRIENDS_SCREEN are different strings with no
	 * common prefix.
	 */
	public static final String WEBVIEW_BACK_FRIENDS_SCREEN = "WEBVIEW_BACK_FRIENDS_SCREEN";
  }
