/*
 * Builds analytics events for login, payment, chat, profile and community actions and hands each
 * one to Tracker.onEvent as an event id plus a label. Most methods pass a fixed id and pick the
 * label from a boolean or from an enum constant. The nested enums hold those ids and labels, so
 * call sites pass a constant instead of raw strings. Nothing is sent unless Tracker has been
 * initialized.
 */
package com.alvevo.international.util.analytics;

import android.content.Context;

import com.alvevo.international.App;

public class AnalyticsEvents {
  public static void trackLoginByCode(Context context) {
    Tracker.onEvent(context, "login", "验证码登录");
  }

  public static void trackLoginByPassword(Context context) {
    Tracker.onEvent(context, "login", "密码登录");
  }

  /**
   * The event id stays fixed, and the entry point is told apart only by the PaySource label.
   */
  public static void trackPayEnter(Context context, PaySource source) {
    Tracker.onEvent(context, "pay_enter", source.getLabel());
  }

  public static void trackToTalk(Context context, TalkSource source) {
    Tracker.onEvent(context, "to_talk", source.getLabel());
  }

  public static void trackPreview(Context context, boolean isSexMale) {
    Tracker.onEvent(context, "preview", isSexMale ? "男" : "女");
  }

  public static void trackPortraitUpload(Context context, boolean success) {
    Tracker.onEvent(context, "portrait_upload", success ? "成功" : "失败");
  }

  public static void trackCommitFaceScore(Context context) {
    // Events with no detail pass an empty label rather than null.
    Tracker.onEvent(context, "commit_face_score", "");
  }

  public static void trackCompleteInfo(Context context, boolean now) {
    Tracker.onEvent(context, "complete_info", now ? "立即" : "稍后");
  }

  public static void trackViewDegree(Context context) {
    Tracker.onEvent(context, "view_degree", "");
  }

  public static void trackStartService(Context context, boolean start) {
    Tracker.onEvent(context, "start_service", start ? "点击开启服务" : "关闭开启服务");
  }

  public static void trackViewVideo(Context context) {
    Tracker.onEvent(context, "view_video", "");
  }

  public static void trackHeart(Context context, boolean selected) {
    // Unlike the other methods, this one changes the event id too, so selecting and cancelling are
    // counted as separate events.
    Tracker.onEvent(context, selected ? "heart" : "heart_cancel", selected ? "心动" : "取消心动");
  }

  public static void trackViewInfo(Context context) {
    Tracker.onEvent(context, "view_info", "");
  }

  public static void trackGiftBuySuccess(Context context) {
    Tracker.onEvent(context, "gift_buy_success", "购买礼物成功");
  }

  public static void trackGiftSendClick(Context context) {
    Tracker.onEvent(context, "gift_send_click", "发送礼物点击");
  }

  /**
   * Uses App.context instead of a caller's context, so it can be called from code that has none.
   */
  public static void trackEvent(AnalyticsEvent event){
    // A null event is ignored. Every AnalyticsEvent has valueEnabled false, so the label sent here
    // is empty and only the event name is recorded.
    if (event != null)
      Tracker.onEvent(App.context, event.getEventName(), event.isValueEnabled() ? event.getEventLabel() : "");
  }

  /**
   * Each constant pairs the name sent as the event id with a label; the label reaches Tracker only
   * when valueEnabled is true.
   */
  public enum AnalyticsEvent {
    //社区
    COMMUNITY_ENTER("community_enter" ,"进入社区页面"),
    COMMUNITY_PUBLISH_POST("community_publish_post", "发布图文帖子"),
    COMMUNITY_PUBLISH_VOTE("community_publish_vote" , "发布投票帖子"),
    COMMUNITY_ENTER_POST_DETAIL("community_enter_post_d", "进入帖子详情"),
    COMMUNITY_POST_PRAISE("community_post_praise" ,"帖子点赞"),
    COMMUNITY_POST_COMMENT("community_post_comment","帖子评论"),
    COMMUNITY_POST_COMMENT_A("community_post_comment_a","匿名评论"),
    COMMUNITY_POST_SHARE("community_post_share","列表帖子分享"),
    COMMUNITY_POST_DETAIL_S("community_post_detail_s","帖子分享"),
    COMMUNITY_POST_REPORT("community_post_report","列表帖子举报"),
    COMMUNITY_POST_DETAIL_R("community_post_detail_r","帖子举报"),
    COMMUNITY_CLICK_MY_POST_LIST("community_click_my_post_list","我的发布"),
    COMMUNITY_CLICK_DELETE_POST("community_click_delete_post","删除我的帖子"),
    COMMUNITY_ENTER_NOTICE("community_enter_notice","社区通知"),
    COMMUNITY_DELETE_C_NOTICE("community_delete_c_notice","评论通知删除"),
    COMMUNITY_DELETE_P_NOTICE("community_delete_p_notice","点赞通知删除"),
    COMMUNITY_ENTER_L_DETAIL("community_enter_l_detail","进入标签详情"),
    //聊天
    MATCH_ENTER("match_enter","进入匹配"),
    ACTIVITY_ENTER("activity_enter", "进入活动列表"),
    CHAT_CLICK_GIF("chat_click_gif", "聊天gif按钮点击"),
    //分享
    SHARE_SUCCESS("share_success","分享成功"),
    SHARE_APP("share_app","帖子分享");

    private final String eventName;

    private final String eventLabel;

    private final boolean valueEnabled;

    /**
     * Every constant goes through this constructor, which sets valueEnabled to false.
     */
    AnalyticsEvent(String eventName, String eventLabel){
      this.eventName = eventName;
      this.eventLabel = eventLabel;
      valueEnabled = false;
    }

    public String getEventName() {
      return eventName;
    }

    public String getEventLabel() {
      return eventLabel;
    }

    public boolean isValueEnabled(){
      return valueEnabled;
    }
  }

  /**
   * Entry points into the pay flow; the label of the chosen constant becomes the pay_enter event
   * label.
   */
  public enum PaySource {
    MINE("我的"),
    U("寻觅-更多推荐"),
    VISITOR("访客"),
    HEART_ME("心动我的"),
    CHAT("聊天次数"),
    NOTICE("通知-会员续费");

    private String label;

    PaySource(String name) {
      this.label = name;
    }

    public String getLabel() {
      return label;
    }
  }

  /**
   * Places a chat can be started from, reported as the to_talk event label.
   */
  public enum TalkSource {
    OTHER_CENTER("他人中心"),
    LIST_TOP("榜单");

    private String label;

    TalkSource(String name) {
      this.label = name;
    }

    public String getLabel() {
      return label;
    }
  }

}
