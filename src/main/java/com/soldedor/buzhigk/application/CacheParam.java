/*
 * Shared cache keys and cache lifetimes. String constants are keys, and the ones containing %s are
 * templates whose placeholders are filled in order; for example, String.format(CACHE_USER_INFO,
 * 42) gives user_info_uid_42. Int constants are lifetimes in seconds, as the 86400 marked as 24
 * hours shows. Interface constants are implicitly public static final, so any class can read them
 * through the interface name.
 */
package com.soldedor.buzhigk.application;

public interface CacheParam {

    /**
     * Fixed keys with no placeholders, so only one cached entry exists for each key.
     */
    public static final String CACHE_USER_LOGIN_INFO="user_login_info";
    public static final String CACHE_ZHIBO_INFO="zhibo_info";

    /**
     * 60*60 = 3600 seconds, which is one hour.
     */
    public static final int CACHE_TIME_ZHIBO=60*60;
    /**
     * 60*60*24*7 = 604800 seconds, which is seven days; the same product recurs in several
     * lifetimes below.
     */
    public static final int CACHE_TIME_USER=60*60*24*7;
    public static final int CACHE_TIME_USER_JIFEN=60*60*24*7;

    /**
     * A fixed key with no placeholder, unlike the uid templates that follow it.
     */
    public static final String CACHE_USER_INFO_UID ="user_info_uid";
    public static final String CACHE_USER_INFO ="user_info_uid_%s";
    public static final String CACHE_USER_BI ="user_info_bi_uid_%s";
    public static final String CACHE_USER_JIFEN ="user_info_jifen_uid_%s";
    public static final String CACHE_USER_ADDRESS ="user_info_address_uid_%s";

    /**
     * The book id fills the first placeholder and the uid the second, so String.format with 5 and
     * 42 gives user_jifen_book_info_bookid_5_uid_42.
     */
    public static final String CACHE_USER_JIFEN_BOOK_INFO ="user_jifen_book_info_bookid_%s_uid_%s";
    public static final String CACHE_USER_JIFEN_BOOK_LIST ="user_jifen_book_list_uid_%s";
    /**
     * Here the uid comes before cid, the reverse of several course keys; passing arguments in the
     * wrong order builds a different key, so the lookup misses.
     */
    public static final String CACHE_USER_JIFEN_COURSE_LIST ="user_jifen_course_list_uid_%s_cid_%s";
    public static final String CACHE_USER_JIFEN_LIST ="user_jifen_list_uid_%s";

    public static final String CACHE_HELP_LIST="help_list";
    public static final String CACHE_BI_RECHARGE="bi_recharge_list";
    public static final int CACHE_TIME_BI_RECHARGE=60*60*24*7;
    public static final int CACHE_TIME_HELP=60*60*24*7;

    //社区
    public static final String CACHE_COMMUNITY_FENLEI="community_fenlei_list";
    /**
     * Each category page gets its own key, so fid 3 page 2 is cached apart from page 1.
     */
    public static final String CACHE_COMMUNITY_CATE_ITEM="community_cate_item_fid_%s_page_%s";
    public static final String CACHE_COMMUNITY_CATE_LIST ="community_cate_list";
    public static final String CACHE_COMMUNITY_MY_POSTLIST ="community_my_post_list_uid_%s_page_%s";
    public static final String CACHE_COMMUNITY_USER_MESSAGE_LIST ="community_user_message_list_uid_%s_page_%s";

    public static final String CACHE_USER_ORDER_LIST="user_order_list_uid_%s_page_%s";
    public static final int CACHE_TIME_USER_ORDER=60*60*24*7;
    /**
     * Paired with the one-hour lifetime on the next line.
     */
    public static final String CACHE_USER_NEW_MSG_NUM="user_new_msg_num_uid_%s";
    public static final int CACHE_TIME_USER_NEW_MSG=60*60;
    public static final String CACHE_USER_MESSAGE_LIST="user_message_list_uid_%s_page_%s";
    /**
     * 60*60*4 = 14400 seconds, which is four hours.
     */
    public static final int CACHE_TIME_USER_MESSAGE=60*60*4;
    public static final String CACHE_USER_QUESTION_CATE ="user_question_cate";
    /**
     * Takes three arguments in the order cid, uid, page.
     */
    public static final String CACHE_USER_QUESTION_LIST ="user_question_list_cid_%s_uid_%s_page_%s";
    public static final int CACHE_TIME_USER_QUESTION=60*60*24*7;
    /**
     * The uid comes first here, but the cid comes first in the buy-auth key below.
     */
    public static final String CACHE_USER_COURSE_ISBUY ="user_course_isbuy_uid_%s_cid_%s";
    public static final String CACHE_COURSE_VIDEO ="course_video_cid_%s";
    public static final String CACHE_COURSE_LESSON ="course_lesson_cid_%s_uid_%s";
    public static final String CACHE_COURSE_LESSON_LIST ="course_lesson_list_cid_%s_uid_%s";
    public static final String CACHE_COURSE_LESSON_NAV ="course_lesson_nav_cid_%s_lid_%s_uid_%s";
    public static final String CACHE_COURSE_LESSON_GX ="course_lesson_gx_cid_%s";
    /**
     * Takes four arguments in the order cid, lid, uid, page; a missing argument makes
     * String.format throw.
     */
    public static final String CACHE_COURSE_LESSON_MESSAGE ="course_lesson_message_cid_%s_lid_%s_uid_%s_page_%s";
    public static final String CACHE_COURSE_LESSON_JY ="course_lesson_jy_cid_%s_lid_%s_uid_%s";

    public static final String CACHE_COURSE_LIST ="course_list_uid_%s";
    public static final int CACHE_TIME_COURSE=86400;//24小时

    public static final String CACHE_COURSE_BUY_AUTH="course_buy_auth_cid_%s_uid_%s";
    public static final String CACHE_COURSE_ORDER_INFO="course_order_info_uid_%s_cid_%s";

    public static final String CACHE_POST_INFO="post_info_content_pid_%s";
    public static final String CACHE_POST_INFO_REPLY="post_info_content_reply_pid_%s_page_%s";

    public static final int CACHE_TIME_MY_COMMUNITY=60*60*4;
    public static final int CACHE_TIME_COMMUNITY=60*60*4;
    public static final int CACHE_TIME_COMMUNITY_USER_MESSAGE=60*60*4;

    /**
     * 60*60*12 = 43200 seconds, which is twelve hours.
     */
    public static final int CACHE_TIME_POST=60*60*12;//小时

    //课程视频播放进度
    public static final int CACHE_TIME_VIDEO_PROGRESS=360*24*60*60;

    public static final int CACHE_TIME_LESSON_VIDEO=60*60*24*7;
    public static final int CACHE_TIME_LESSON_STATUS=60*60*24*7;
    public static final String CACHE_LESSON_RECORD="lesson_record_cid_%s_uid_%s";
    /**
     * Keyed per video and user, so each user's progress in each video is stored apart.
     */
    public static final String CACHE_LESSON_VIDEO_PROGRESS="lesson_video_progress_vid_%s_uid_%s";
    public static final String CACHE_LESSON_VIDEO_STATUS="lesson_video_status_lessonid_%s_uid_%s";
    public static final String CACHE_LESSON_READ_STATUS="lesson_read_status_lessonid_%s_uid_%s";
    public static final String CACHE_LESSON_SUBQUESTION_LIST="lesson_subquestion_list_lessonid_%s_uid_%s";
    public static final String CACHE_LESSON_PAPER_LIST="lesson_paper_list_lessonid_%s_uid_%s";
    public static final String CACHE_LESSON_PAPER_STATUS="lesson_paper_status_lessonid_%s_uid_%s";
    /**
     * Takes three arguments in the order lessonid, uid, page.
     */
    public static final String CACHE_LESSON_VIDEO_QUESTION_LIST="lesson_video_question_list_lessonid_%s_uid_%s_page_%s";


    public static final String CACHE_ADDRESS_PRO="user_address_pro";
    /**
     * The province id fills the single placeholder.
     */
    public static final String CACHE_ADDRESS_CITY="user_address_city_proid_%s";
    /**
     * The single placeholder has no label in the key text, unlike the proid_ template above.
     */
    public static final String CACHE_ADDRESS_AREA="user_address_area_%s";


}
