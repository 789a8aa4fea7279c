/*
 * Maps numeric request types to their names through a fixed array indexed by request number. A
 * static initializer fills indexes 1 to 54. Index 0 stays null, and any number outside 0 to 54
 * throws ArrayIndexOutOfBoundsException on lookup.
 */
package com.renbevik.leju.protocol.json;

/* RequestType
 * 
 * 请求类型名称，按编号索引
 * 
 */
public final class RequestType {

    /**
     * The size of 55 is one more than the highest number used, so a new request type numbered 55
     * or above needs this size raised first.
     */
    public static final String[] requestNames = new String[55];
    static {
        // Numbers 1 to 24 include opening, configuration, registration, keepalive, circles,
        // contacts, personal info and shares, with their notifications.
        requestNames[1] = "REQUEST_OPEN";
        requestNames[2] = "QUERY_VERIFICATION_CODE";
        requestNames[3] = "QUERY_CONFIGURATION"; // 配置信息
        requestNames[4] = "REGISTER"; // 注册
        requestNames[5] = "KEEPALIVE"; // 长连接
        requestNames[6] = "UNREGISTER";
        requestNames[7] = "ADD_CIRCLE";
        requestNames[8] = "UPDATE_CIRCLE";
        requestNames[9] = "DELETE_CIRCLE";
        requestNames[10] = "ADD_CONTACT";
        requestNames[11] = "UPDATE_CONTACT";
        requestNames[12] = "DELETE_CONTACT";
        requestNames[13] = "QUERY_CIRCLE_LIST";
        requestNames[14] = "QUERY_CONTACT_LIST";
        requestNames[15] = "UPDATE_PERSONAL_INFO"; // 更新个人资料的
        requestNames[16] = "CREATE_SHARE"; // 发布动态
        requestNames[17] = "DELETE_SHARE";
        requestNames[18] = "QUERY_SHARE_LIST";
        requestNames[19] = "QUERY_SHARE_COMMENT_LIST";
        requestNames[20] = "LIKE_SHARE_ACTION"; // 动态点赞
        requestNames[21] = "COMMENT_SHARE_ACTION";
        requestNames[22] = "SHARE_NOTIFY";
        requestNames[23] = "SHARE_COMMENT_NOTIFY";
        requestNames[24] = "SHARE_INFO_NOTIFY";

        // Numbers 25 to 41 cover activities, their comments and messages, and their notifications.
        requestNames[25] = "CREATE_ACTIVITY";
        requestNames[26] = "UPDATE_ACTIVITY";
        requestNames[27] = "QUERY_ACTIVITY_LIST";
        requestNames[28] = "QUERY_PERSONAL_ACTIVITY_LIST";
        requestNames[29] = "QUERY_ACTIVITY_COMMENT_LIST";
        requestNames[30] = "QUERY_ACTIVITY_MESSAGE_LIST";
        requestNames[31] = "LIKE_ACTIVITY_ACTION";
        requestNames[32] = "JOIN_ACTIVITY_ACTION";
        requestNames[33] = "COMMENT_ACTIVITY_ACTION";
        requestNames[34] = "FORWORD_INVITATION_ACTION";
        requestNames[35] = "ACTIVITY_MESSAGE";
        requestNames[36] = "QUERY_ACTIVITY_MESSAGE";
        requestNames[37] = "SEND_ACTIVITY_MESSAGE";

        requestNames[38] = "ACTIVITY_NOTIFY";
        requestNames[39] = "ACTIVITY_COMMENT_NOTIFY";
        requestNames[40] = "ACTIVITY_INFO_NOTIFY";
        requestNames[41] = "READ_ACTIVITY_ACTION";

        // Numbers 42 to 46 are info queries and the password update.
        requestNames[42] = "QUERY_PERSONAL_INFO";
        requestNames[43] = "QUERY_CONTACT_PERSONAL_INFO";
        requestNames[44] = "QUERY_CIRCLE_INFO";
        requestNames[45] = "QUERY_CONTACT_INFO";
        requestNames[46] = "UPDATE_PASSWORD";

        // Numbers 47 to 54 cover quitting an activity, deleting comments, the black list, client
        // upgrade checks and the forced offline notice.
        requestNames[47] = "QUIT_ACTIVITY"; // 退出话题
        requestNames[48] = "DELETE_SHARE_COMMENT"; // 删除动态的评论
        requestNames[49] = "DELETE_ACTIVITY_COMMENT"; // 删除话题的评论
        requestNames[50] = "INSERT_BLACK"; // 加入黑名单
        requestNames[51] = "DELETE_BLACK"; // 从黑名单里移除
        requestNames[52] = "QUERY_BLACK"; // 黑名单列表
        requestNames[53] = "CHECK_CLIENT_UPGRADE"; // 客户端版本更新检测
        requestNames[54] = "FORCE_OFFLINE_NOTIFIY"; // 强制用户下线
    }

}
