/*
 * Defines the string identifiers for page and window kinds, plus a key name and a "pagetype="
 * prefix used to carry such an identifier. The class holds only constants and no logic, so any
 * code that dispatches on a page kind compares text against these values. Because they are plain
 * strings, they must stay distinct from one another. Changing a value means no match with any text
 * that still holds the old one.
 */
package com.brivovia.gamecenter.config;

/**
 * @describe 页面配置
 */
public class PageType {

    /**
     * Goes in front of a page-type value in key=value form, so "pagetype=" + PAGE_TYPE_GIFT_INDEX
     * gives "pagetype=gift".
     */
    public static final String TYPE_PREFIX = "pagetype=";
    /**
     * This key is camelCase while the prefix above is lowercase, so the two spellings are not
     * interchangeable when matching.
     */
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String PAGE_TYPE_FULLSCREEN = "fullscreen";

    public static final String PAGE_TYPE_ACT = "activity";
    public static final String PAGE_TYPE_REMOTE = "remote";
    public static final String PAGE_TYPE_COMMON = "common";
    public static final String PAGE_TYPE_GIFT_INDEX = "gift";


    public static final String PAGE_TYPE_TASKS_LIST = "tasks_list";
    public static final String PAGE_TYPE_PRIVILEGES_LIST = "privileges_list";

    /**
     * These two name window kinds rather than pages, yet they share the same string space as the
     * page types and must not collide with them.
     */
    public static final String WINDOW_TYPE_SCRIPT = "touchscript";
    public static final String WINDOW_TYPE_HTML = "window_html";

    public static final String PAGE_TYPE_INDEX_MAIN = "main";
    public static final String PAGE_TYPE_INDEX_DISCOVERY = "discovery";
    /**
     * The value is "me", not text derived from the constant's name.
     */
    public static final String PAGE_TYPE_INDEX_MY_GAME = "me";
    public static final String PAGE_TYPE_INDEX_FEATURED = "featured";
    public static final String PAGE_TYPE_INDEX_RANK = "rank";

    public static final String PAGE_TYPE_INDEX_CATEGORY = "category";

    public static final String PAGE_TYPE_MY_INTERESTED = "interested";
    public static final String PAGE_TYPE_DOWNLOAD_UPGRADE = "download_upgrade";
    public static final String PAGE_TYPE_FORUM = "forum";
    public static final String PAGE_TYPE_FORUM_INDEX = "forum_index";
    public static final String PAGE_TYPE_CATEGORY_DETAIL = "category_detail";
    public static final String PAGE_TYPE_FORUM_DETAIL = "forum_detail";
    /**
     * A separate kind from PAGE_TYPE_FORUM_DETAIL; the two values differ only by the "native_"
     * segment.
     */
    public static final String PAGE_TYPE_FORUM_NATIVE_DETAIL = "forum_native_detail";


    /**
     * The value "search" belongs to this constant alone; "search_post" and "forum_search" are
     * separate kinds.
     */
    public static final String PAGE_TYPE_SEARCH_RESULT = "search";

    public static final String PAGE_TYPE_GAME_DETAIL = "game_detail";

    public static final String PAGE_TYPE_SETTING = "setting";

    /**
     * "mygift" is a different identifier from the "gift" value of PAGE_TYPE_GIFT_INDEX.
     */
    public static final String PAGE_TYPE_MY_GIFT = "mygift";
    public static final String PAGE_TYPE_TEST = "test";

    public static final String PAGE_TYPE_ABOUT = "about";
    public static final String PAGE_TYPE_BROWSER = "browser";

    public static final String PAGE_TYPE_FAVORITE = "favorite";
    public static final String PAGE_TYPE_PKG_MANAGER = "pkg_manager";
    public static final String PAGE_TYPE_GAME_EVENT_PAGE = "game_event";
    public static final String PAGE_TYPE_GAME_ARTICLE = "game_article";
    public static final String PAGE_TYPE_GAME_ARTICLE_TYPE = "game_article_type";
    public static final String PAGE_TYPE_GAME_FORUM = "game_forum";

    public static final String PAGE_TYPE_COMMON_SETTING = "common_setting";
    public static final String PAGE_TYPE_COMMENT_LIST = "comment_list";
    public static final String PAGE_TYPE_FEED_BACK = "feedback";

    public static final String PAGE_TYPE_SEARCH_POST = "search_post";
    public static final String PAGE_TYPE_POST_WRITE = "post_write";
    public static final String PAGE_TYPE_IM_HOME = "im_home";


    public static final String PAGE_TYPE_PROFILE = "profile";
    public static final String PAGE_TYPE_PERSON_HOME_PAGE = "person_home_page";
    public static final String PAGE_TYPE_MY_HOME_PAGE = "my_home_page";
    public static final String PAGE_TYPE_BRIVOVIA_VIP = "brivovia_vip";
    public static final String PAGE_TYPE_UPOINT_PREPAID = "upoint_prepaid";
    public static final String PAGE_TYPE_MY_THREAD = "my_thread";


    public static final String PAGE_TYPE_COLLECTION_CRACK = "collection_crack";
    public static final String PAGE_TYPE_FORUM_SEARCH = "forum_search";
    public static final String PAGE_TYPE_CHECKIN_LIST = "checkin_list";
    public static final String PAGE_TYPE_FORUM_SEARCH_RESULT = "forum_search_result";
    public static final String PAGE_TYPE_IM_ARMY_GROUP_INFO = "army_group_info";
    public static final String PAGE_TYPE_IM_GUILD_GROUP_INFO = "guild_group_info";
    public static final String PAGE_TYPE_GUILD_MANAGER = "guild_manager";
    /**
     * The value is spelled custom_article, which differs from the spelling in the constant's name,
     * so matching must use the value.
     */
    public static final String PAGE_TYPE_GUILD_HOME_CUSTOM_ARTICAL = "custom_article";
    public static final String PAGE_TYPE_GUILD_SPOKE_SETTING = "spoke_setting";
    public static final String PAGE_TYPE_GUILD_CUSTOM_MODULE = "custom_module";
    /**
     * This is the only camelCase value in the class, and String.equals is case-sensitive, so
     * "memberlist" would not match it.
     */
    public static final String PAGE_TYPE_GUILD_MEMBER_LIST = "memberList";
    public static final String PAGE_TYPE_GUILD_GIFT_SHOP = "guild_gift_shop";
    public static final String PAGE_TYPE_GUILD_GIFT_HALL = "guild_gift_hall";
    public static final String PAGE_TYPE_GUILD_BUSINESS_CARD = "guild_business_card";
    public static final String PAGE_TYPE_FORUM_MSG_LIST = "forum_msg_list";
}
