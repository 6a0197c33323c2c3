/*
 * Holds notification switches, which are all on by default, and a thumbnail-loading flag that is
 * mirrored into a free-form JSON object. setExtend parses a JSON string and copies the flag out of
 * it. getExtend writes the current flag back into the object before returning it. This keeps the
 * "isLoadSmallImage" key and the field in step, whichever side changed last.
 */
package com.alvevo.international.model.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 设置的配置bean
 */

public class SettingConfigBean {
    private boolean enableSystemNotify = true;// 系统通知
    private boolean enableHeartNotify = true;// 心动通知
    private boolean enableChatNotify = true;// 私信通知
    private boolean enableNotifyPreview = true;// 通知显示详情
    private JSONObject extend;
    private boolean loadSmallImage;// 是否加载缩略图

    public SettingConfigBean() {
    }

    public JSONObject getExtend() {
        // The object is created lazily on first use. The caller receives this bean's own instance,
        // so changes the caller makes persist. The flag key is overwritten on every call.
        if (extend == null) {
            extend = new JSONObject();
        }
        extend.put("isLoadSmallImage", isLoadSmallImage());
        return extend;
    }

    public boolean isEnableChatNotify() {
        return enableChatNotify;
    }

    public boolean isEnableHeartNotify() {
        return enableHeartNotify;
    }

    public boolean isEnableNotifyPreview() {
        return enableNotifyPreview;
    }

    public boolean isEnableSystemNotify() {
        return enableSystemNotify;
    }

    public boolean isLoadSmallImage() {
        return loadSmallImage;
    }

    public SettingConfigBean setEnableChatNotify(boolean enableChatNotify) {
        this.enableChatNotify = enableChatNotify;
        return this;
    }

    public SettingConfigBean setEnableHeartNotify(boolean enableHeartNotify) {
        this.enableHeartNotify = enableHeartNotify;
        return this;
    }

    public SettingConfigBean setEnableNotifyPreview(boolean enableNotifyPreview) {
        this.enableNotifyPreview = enableNotifyPreview;
        return this;
    }

    public SettingConfigBean setEnableSystemNotify(boolean enableSystemNotify) {
        this.enableSystemNotify = enableSystemNotify;
        return this;
    }

    public SettingConfigBean setExtend(String extend) {
        // If parsing yields null, extend stays null and loadSmallImage keeps its current value. A
        // parsed object without the key sets the flag to false, because getBooleanValue defaults
        // to false. Calling setLoadSmallImage afterwards overrides the parsed value.
        this.extend = JSON.parseObject(extend);
        if (this.extend != null) {
            setLoadSmallImage(this.extend.getBooleanValue("isLoadSmallImage"));
        }
        return this;
    }

    public SettingConfigBean setLoadSmallImage(boolean loadSmallImage) {
        this.loadSmallImage = loadSmallImage;
        return this;
    }

    @Override
    public String toString() {
        return "SettingConfigBean{" +
                ", " +
                "enableSystemNotify=" + enableSystemNotify +
                ", enableHeartNotify=" + enableHeartNotify +
                ", enableChatNotify=" + enableChatNotify +
                ", extend=" + extend +
                ", loadSmallImage=" + loadSmallImage +
                '}';
    }
}
