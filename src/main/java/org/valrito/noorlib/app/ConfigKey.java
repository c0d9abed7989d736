/*
 * Names every stored setting: each constant pairs the string used as its SharedPreferences key
 * with one of four categories. Configuration reads and writes values through getKey(), so renaming
 * a constant is harmless, but changing its string makes values saved under the old string
 * unreachable. Nothing checks that the strings are unique; two constants with the same string
 * would share one stored value.
 */
package org.valrito.noorlib.app;

public enum ConfigKey {

    //SoftwareConfig
    FIRST_RUN("firstrun", Category.SOFTWARE),
    VERSION_FIRST_RUN("version_run_time", Category.SOFTWARE),
    LAST_INSTALLED_VERSION("current_version", Category.SOFTWARE),
    /**
     * Configuration.getDeviceId2 stores the first identifier it finds here and reads it back on
     * later calls, so clearing this entry forces a new lookup.
     */
    DEVICE_ID("device_id", Category.SOFTWARE),
    DATA_STORAGE("target_data_storage", Category.SOFTWARE),
    INTERNAL_DATA_LOADED("internal_data_loaded", Category.SOFTWARE),
    STORAGE_DIRECTORY("storage_directory", Category.SOFTWARE),
    LAST_UPDATE_CHECK("last_update_check", Category.SOFTWARE),
    IGNORED_VERSION("ignored_version", Category.SOFTWARE),
    FORCE_UPDATE_VERSION("force_update_version", Category.SOFTWARE),
    REMIND_LATER("remind_later", Category.SOFTWARE),
    REMIND_LATER_VERSION("remind_later_version", Category.SOFTWARE),
    SELECTED_DRAWER_ITEM("selected_drawer_item", Category.SOFTWARE),
    COACH_MARKS_VALUE("coachmarks_value", Category.SOFTWARE),
    PAGE_MARK_SYNC_TIME("recent_pagemark_sync", Category.SOFTWARE),
    COMMENT_SYNC_TIME("recent_comment_sync", Category.SOFTWARE),
    OWNERSHIP_SYNC_TIME("ownership_sync", Category.SOFTWARE),
    SEARCH_INDEX_HANDLED("search_index_handled", Category.SOFTWARE),
    CMS_DB_COMMENT("market_db_comment", Category.SOFTWARE),
    MARKET_USER_PURCHASED("market_user_purchased", Category.SOFTWARE),

    //AppConfig
    LANGUAGE("change_language", Category.APP),
    IS_ASKED_LANGUAGE("asked_language", Category.APP),
    IS_INTRO_VIEWED("IsIntroViewed", Category.APP),
    LIB_VIEW("library_view", Category.APP),
    LIB_ORDER("library_sort_selection", Category.APP),
    LIB_GROUP("library_group_selection", Category.APP),
    LIB_ORDER_DESC("library_descending ", Category.APP),
    SEARCH_HISTORY_BOOK_TITLE("history_of_search_book_title", Category.APP),
    SEARCH_HISTORY_AUTHOR("history_of_search_author", Category.APP),
    SEARCH_HISTORY_CONTENT("history_of_search", Category.APP),
    FIND_HISTORY("history_of_find", Category.APP),
    STORE_VIEW("store_view", Category.APP),
    MY_BOOKS_VIEW("my_books_view", Category.APP),
    WISH_LIST_VIEW("wish_list_view", Category.APP),
    AUTH_TOKEN_GUEST("guest_token", Category.APP),
    MOBILE_NETWORK_ENABLED("mobile_network_enabled", Category.APP),
    /**
     * Unlike most keys, these strings are upper case and equal the constant names.
     * SharedPreferences keys are case-sensitive, so stored entries must use exactly this spelling.
     */
    SERIES_SUBJECT_TIMESTAMP("SERIES_SUBJECT_TIMESTAMP", Category.APP),
    SERIES_OWNER_TIMESTAMP("SERIES_OWNER_TIMESTAMP", Category.APP),


    PERSON_ID("person_id", Category.USER),
    USER_AVATAR("user_avatar", Category.USER),
    USER_JSON("user_json", Category.USER),
    VISITOR_ID("visitor_id", Category.USER),
    CREATE_ACCOUNT_NEEDED("create_account_needed", Category.USER),
    CURRENT_CREDIT("current_credit", Category.USER),
    CREDIT_EXPIRE_DATE("credit_expire_date", Category.USER),
    CMS_PURCHASED("cms_purchased", Category.USER),
    WISHLIST_COUNT("wishlist_count", Category.USER),
    OCR_REQUEST_ID("ocr_request_id", Category.USER),

    //TextDisplayConfig
    PAGE_DISPLAY_MODE("page_display_mode", Category.TEXT_DISPLAY),
    NAV_TAP_V("nav_tap_v", Category.TEXT_DISPLAY),
    NAV_TAP_H("nav_tap_h", Category.TEXT_DISPLAY),
    NAV_SWIPE_H("nav_swipe_h", Category.TEXT_DISPLAY),
    NAV_SWIPE_V("nav_swipe_v", Category.TEXT_DISPLAY),
    NAV_VOL("nav_vol", Category.TEXT_DISPLAY),
    /**
     * Read by Configuration.getTextSize2 as a pixel int, falling back to the text_size_normal
     * dimension; FontFamily.getTextSize scales it per font.
     */
    TEXT_SIZE("text_size", Category.TEXT_DISPLAY),
    MARGINS_SIZE("margins_size", Category.TEXT_DISPLAY),
    MARGIN_LEFT("margin_left", Category.TEXT_DISPLAY),
    MARGIN_RIGHT("margin_right", Category.TEXT_DISPLAY),
    MARGIN_TOP("margin_top", Category.TEXT_DISPLAY),
    MARGIN_BOTTOM("margin_bottom", Category.TEXT_DISPLAY),
    DAY_BRIGHT("day_bright", Category.TEXT_DISPLAY),
    NIGHT_BRIGHT("night_bright", Category.TEXT_DISPLAY),
    /**
     * Held as an int count of tenths: getLineSpacing turns the default 5 into 0.5f, and
     * setLineSpacing turns 1.2f into 12.
     */
    LINE_SPACING("line_spacing", Category.TEXT_DISPLAY),
    PARAGRAPH_SPACING("paragraph_spacing", Category.TEXT_DISPLAY),
    INDENT("indent", Category.TEXT_DISPLAY),
    NIGHT_MODE("night_mode", Category.TEXT_DISPLAY),
    BRIGHTNESS_CTRL("set_brightness", Category.TEXT_DISPLAY),
    SCROLL_STYLE("scroll_style", Category.TEXT_DISPLAY),
    SCROLL_SPEED("scroll_speed", Category.TEXT_DISPLAY),
    SCROLLING("scrolling", Category.TEXT_DISPLAY),
    FULL_SCREEN("full_screen", Category.TEXT_DISPLAY),
    SCREEN_ORIENTATION("screen_orientation", Category.TEXT_DISPLAY),
    H_ANIMATION("h_animation", Category.TEXT_DISPLAY),
    V_ANIMATION("v_animation", Category.TEXT_DISPLAY),
    KEEP_SCREEN_ON("keep_screen_on", Category.TEXT_DISPLAY),
    REMOVE_HYPHENATION("delete_erab", Category.TEXT_DISPLAY),
    /**
     * Holds a ViewMode name. getViewMode upper-cases it, so "night" and "NIGHT" both give NIGHT,
     * and anything else gives DAY.
     */
    VIEW_MODE("view_mode", Category.TEXT_DISPLAY),
    /**
     * Holds a FontFamily constant name, not its displayed title; names that fail to match fall
     * back to ADOBE_ARABIC.
     */
    READING_FONT("reading_font", Category.TEXT_DISPLAY);

    /**
     * Assigned only in the constructor, so each constant keeps the key and category it was
     * declared with.
     */
    private String key;
    private Category category;

    ConfigKey(final String key, final Category category) {
        this.key = key;
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Returns the exact string that Configuration passes to SharedPreferences as the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Each constant belongs to exactly one of these groups, fixed when it is declared.
     */
    public enum Category {
        SOFTWARE, APP, USER, TEXT_DISPLAY
    }
}
