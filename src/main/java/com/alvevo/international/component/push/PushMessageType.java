/*
 * Source-retained annotation whose int constants, from 0 to 5, mark which push type a parameter
 * carries.
 */
package com.alvevo.international.component.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PushMessageType {
    int MESSAGE_TYPE_UNKNOWN = 0; // 未知的消息
    int PUSH_TYPE_CHAT = 1; // 聊天消息
    int PUSH_TYPE_SYSTEM_MESSAGE = 2;
    int PUSH_TYPE_HEART_MESSAGE = 3;
    int PUSH_TYPE_NOTIFICATION = 4;// 公告消息
    int PUSH_TYPE_COMMUNITY = 5;// 社区消息
}
