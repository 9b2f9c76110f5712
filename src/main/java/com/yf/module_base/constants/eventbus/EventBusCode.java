package com.yf.module_base.constants.eventbus;

/**
 * Event codes posted through the event bus and compared as plain ints, so every value must stay
 * distinct, or a receiver cannot tell two events apart. Small values 1 to 5 form their own group;
 * the rest count up from 1000 with gaps (1002, 1003, 1030, 1038 unused), so a new code takes the
 * next free number, 1064. Interface fields are implicitly public static final compile-time
 * constants that are copied into calling classes, so changing a value means recompiling every
 * module that uses it.
 */
public interface EventBusCode {
    //eventbus模块回调
    /**
     * param: RequestCode 取消订阅
     */
    int OUT_LOGIN = 1000;
    /**
     * param: RequestCode 刷新订阅
     */
    int SUCCESS_LOGIN= 1001;
    /**
     * param: RequestCode 微信支付成功
     */
    int WEI_XIN_PAY_SUCCESS= 2;
    /**
     * param: RequestCode 存储获取
     */
    int MY_PERMISSIONS_REQUEST_PHONE= 1;
    /**
     * param: RequestCode 扫码
     */
    int SCAN= 3;
    /**
     * param: RequestCode 支付宝支付成功
     */
    int ZFB_PAY_SUCCESS= 4;
    /**
     * param: RequestCode 微信支付取消支付
     */
    int WECHAT_CANCEL_PAYMENT= 5;
    /**
     * param: RequestCode 更新签名状态
     */
    int UPDATE_SIGN_STATUS= 1004;
    /**
     * param: RequestCode 更新个人信息
     */
    int UPDATE_PERSONAL_INFORMATION= 1005;
    /**
     * param: RequestCode ai搜索
     */
    int AI_SEARCH= 1006;
    /**
     * param: RequestCode 点赞返回
     */
    int MESSAGE_FERD_BACK= 1007;
    /**
     * param: RequestCode 回复返回
     */
    int MESSAGE_BACK= 1008;
    /**
     * param: RequestCode 添加回复返回
     */
    int ADD_MESSAGE_BACK= 1009;
    /**
     * param: RequestCode 切换今日精选
     */
    int CHANGE_TODAY= 1010;
    /**
     * param: RequestCode 生日设置
     */
    int SET_BIRTHDAY= 1011;
    /**
     * param: RequestCode 订阅课程
     */
    int SUBJECT_SUBSCRIPTION= 1012;
    /**
     * Follows SUBJECT_SUBSCRIPTION in sequence.
     */
    int SUBSCRIBE_PERIODICALS= 1013;
    /**
     * param: RequestCode 全文翻译状态
     */
    int FULL_TRANSLATED_SUCCESS= 1014;
    /**
     * param: RequestCode switchNetwork
     */
    int SWITCH_NETWORK= 1015;
/**
     * param: RequestCode answerQuestions
     */
     int ANSWER_QUESTIONS= 1016;
/**
     * param: RequestCode memorizeQuestions
     */
     int MEMORIZE_QUESTIONS= 1017;
    /**
     * param: RequestCode marqueeStart
     */
     int MARQUEE_START= 1018;
    /**
     * param: RequestCode marqueePaused
     */
     int MARQUEE_PAUSED= 1019;
    /**
     * param: RequestCode smartAssistant
     */
     int SMART_ASSISTANT= 1020;
    /**
     * param: RequestCode aiChartFullTranslatedSuccess
     */
    int AI_CHART_FULL_TRANSLATED_SUCCESS= 1021;
    /**
     * param: RequestCode aiChartPPT
     */
    int AI_CHART_PPT= 1022;
    /**
     * param: RequestCode speed-reading success
     */
    int AI_CHAT_SPEED_READING_SUCCESS= 1023;
    /**
     * param: RequestCode 发送消息
     */
    int SEND_MESSAGE= 1024;

    /**
     * param: RequestCode aiChartPDF
     */
    int AI_CHART_PDF = 1025;
  /**
     * param: RequestCode  ai消息空白点发现
     */
    int AI_CHAT_BLANK_POINT_MINING_MESSAGE= 1026;
    /**
     * param: RequestCode db 的尝试下载
     */
    int AI_CHAT_DOWNLOAD_PPT = 1027;

    /**
     * Numbers are handed out in order of addition, not grouped by feature, so this sits among the
     * PPT codes.
     */
    int CONNECTION_RECONNECT= 1028;
    /**
     * param: RequestCode  ai消息空白点发现%获取ppt模版
     */
    int AI_CHAT_GET_PPT_TEMPLATE = 1029;
    /**
     * param: RequestCode  aiChat涌现研究
     */
    int AI_CHAT_LITERATURE_READING = 1031;
    /**
     * param: RequestCode  aiChat文献检索分析
     */
    int AI_CHAT_LITERATURE_SEARCH_ANALYSIS = 1032;

    /**
     * Holds 1033, a different value from AI_CHAT_BLANK_POINT_MINING_MESSAGE (1026) despite the
     * similar name; receivers must not mix the two.
     */
    int AI_CHAT_BLANK_POINT_MINING = 1033;

    /**
     * param: RequestCode ai分析失败的时候
     */
    int AI_CHAT_BLANK_POINT_MINING_ANALYSIS_FAILURE = 1034;

    /**
     * param: RequestCode 会员精选
     */
    int ENTERPRISE_USER_INFO = 1035;

    /**
     * param: RequestCode 显示选择填充文本框的
     */
    int SHOW_MESH_POPUPWINDOWN = 1036;

    /**
     * param: RequestCode 完全停止倒计时
     */
    int STOP_COUNTING_DOWN = 1037;

    /**
     * param: RequestCode 首页答题助手跳转
     */
    int JUMP_HOME_PAGE_ASSISTANT_CHAT = 1039;

    /**
     * param: RequestCode MakeDown的翻译
     */
    int MAKEDOWN_FORMAT_TRANSLATION = 1040;

    /**
     * Comes right after MAKEDOWN_FORMAT_TRANSLATION (1040); the two are separate codes.
     */
    int FIRST_EDITION_TRANSLATION = 1041;

    /**
     * param: RequestCode 生成ppt的进度多少
     */
    int AI_CHART_PPT_PROGRESS = 1042;
    /**
     * param: RequestCode 取代
     */
    int AI_CHART_TOUCH_REPLACEMENT = 1043;
    /**
     * param: RequestCode 取代取代
     */
    int AI_CHART_TOUCH_REPLACEMENT_SUBSTITUTION = 1044;
/**
     * param: RequestCode 刷新热门科普视频视频
     */
    int REFRESH_POPULAR_SCIENCE_VIDEOS = 1045;

  /**
     * param: RequestCode 取消刷新热门科普视频视频
     */
    int REFRESH_CANCEL_POPULAR_SCIENCE_VIDEOS = 1046;
 /**
     * param: RequestCode 刷新热门科普文章
     */
    int REFRESH_POPULAR_SCIENCE_ARTICLES = 1047;

  /**
     * param: RequestCode 取消刷新热门科普文章
     */
    int REFRESH_CANCEL_POPULAR_SCIENCE_ARTICLES = 1048;
  /**
     * param: RequestCode 点赞视频
     */
    int MEDICAL_COURSES_DETAILS_GIVE_LIKE_VIDEOS = 1049;
  /**
     * param: RequestCode 取消点赞视频
     */
    int MEDICAL_COURSES_DETAILS_CANCEL_GIVE_LIKE_VIDEOS = 1050;
  /**
     * param: RequestCode 文献辅助创作的选择文献按钮提示
     */
    int REVIEW_WRITING_SELECT_LITERATURE_NOTICE = 1051;
  /**
     * param: RequestCode 文献辅助创作修改文献的提示
     */
    int REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE = 1052;
  /**
     * param: RequestCode 文献辅助创作修改筛选文献
     */
    int REVIEW_WRITING_MODIFICATION_SELECTING_LITERATURE = 1053;
  /**
     * param: RequestCode 文献辅助创作修改筛选文献移除
     */
    int REVIEW_WRITING_MODIFICATION_SELECTING_REMOVE_LITERATURE = 1054;

    /**
     * param: RequestCode 翻译界面的全文翻译的按钮的启用和禁用
     */
    int FULL_TEXT_TRANSLATION_DEEPL_VERSION = 1055;
  /**
     * param: RequestCode 选择AI助手的
     */
    int SELECT_AI_ASSISTANT = 1056;
  /**
     * param: RequestCode 文献辅助创作的参数
     */
    int REVIEW_WRITINGEDITING_PARAMETER = 1057;
  /**
     * param: RequestCode 文献辅助创作-》清空筛选文献
     */
    int REVIEW_WRITINGEDITING_CLEAR_SELECTED_LITERATURE = 1058;
  /**
     * param: RequestCode SSERECEIVE 消息
     */
    int NEW_SSE_RECEIVE_MESSAGE = 1059;
  /**
     * param: RequestCode END 消息
     */
    int END_SSE_RECEIVE_MESSAGE = 1060;
  /**
     * param: RequestCode 企业助手接受生成PPT的消息
     */
    int ENTERPRISE_ASSISTANT_GENERATES_PPT = 1061;

  /**
     * param: RequestCode sse 消息
     */
    int SSE_MESSAGE_ERROR = 1062;
  /**
     * param: RequestCode linkKid 拿到消息
     */
    int SSE_MESSAGE_LINKID = 1063;
}
