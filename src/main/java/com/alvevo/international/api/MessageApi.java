package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.component.push.handler.ChatPushHandler;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.NoticeBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.message.GiftMessage;
import com.alvevo.international.model.bean.message.GiftTipMessage;
import com.alvevo.international.model.bean.message.ImageMessage;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.bean.pay.OrderBean;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.DensityUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息相关Api：发送、已读、未读拉取、礼物、系统通知
 */
@SuppressLint("StaticFieldLeak")
public class MessageApi extends BaseApi {

    private static int unreadSystemCount;
    private static int unreadHeartCount;
    private static int unreadVisitCount;
    private static int unreadCommentCount;
    private static int unreadUpCount;

    public MessageApi() {}

    public MessageApi(Context context) {
        super(context);
    }

    public static int getUnreadSystemCount() {
        return unreadSystemCount;
    }

    public static int getUnreadHeartCount() {
        return unreadHeartCount;
    }

    public static int getUnreadVisitCount() {
        return unreadVisitCount;
    }

    public static int getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public static int getUnreadUpCount() {
        return unreadUpCount;
    }

    public static void setUnreadSystemCount(int count, boolean notify) {
        unreadSystemCount = count;
        if (notify) {
            MessageCache.notifyRefresh();
        }
    }

    public static void setUnreadHeartCount(int count, boolean notify) {
        unreadHeartCount = count;
        if (notify) {
            MessageCache.notifyRefresh();
        }
    }

    /**
     * 在聊天中插入一条本地的礼物提示（不请求服务器）
     */
    public static void sendGiftTip(int count, User user, long timestamp) {
        GiftTipMessage tip = (GiftTipMessage) Message.getInstance(Message.MESSAGE_TYPE_TIP_GIFT);
        tip.setCount(count);
        tip.setUser(user);
        tip.setTimestamp(timestamp < 0 ? DateUtils.getServerTimeMillis() : timestamp);
        if (MessageCache.cacheMessage(tip) > 0) {
            MessageCache.notifyMessageChanged(tip, true);
        }
    }

    /**
     * Parses chat messages in the push payload's form and hands each on as a push would be.
     */
    private static void receiveMessages(JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Message msg = Message.getInstance(item.optInt("type", 0));
                msg = JSON.parseObject(item.toString(), msg.getClass());
                if (msg.getUser() != null) {
                    ChatPushHandler.handleChatMessage(msg, msg.getUser());
                }
            }
        }
    }

    /**
     * 发送消息：先存本地，有本地文件的图片/语音先上传，再发送；结果写回本地并通知聊天页和会话列表
     */
    public ApiTask send(final Message message) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                if (message.getDbID() > 0) {
                    MessageCache.updateMessage(message);
                } else {
                    MessageCache.cacheMessage(message);
                }
                boolean uploaded = upload(message, params);
                if (uploaded) {
                    com.alibaba.fastjson.JSONObject content = message.getContent();
                    content.remove("filePath");
                    if (message instanceof VoiceMessage) {
                        content.put("isPlaying", false);
                    }
                    ArrayList<NameValuePair> sendParams = new ArrayList<>(params);
                    sendParams.add(new NameValuePair("toUid", message.getUser().getUid()));
                    sendParams.add(new NameValuePair("type", message.getType()));
                    sendParams.add(new NameValuePair("content", content.toJSONString()));
                    HttpResult httpResult = createHttpClient(context).post(buildUrl("message/send"), sendParams);
                    applyResult(result, httpResult);
                    JSONObject data = httpResult.getData();
                    JSONObject sent = data == null ? null : data.optJSONObject("message");
                    if (result.isSuccess() && sent != null) {
                        message.setId(sent.optString("id"));
                        message.setTimestamp(sent.optLong("timestamp", message.getTimestamp()));
                    }
                }
                message.setSendProgress(result.isSuccess() ? 100 : -1);
                MessageCache.updateMessage(message);
                MessageCache.notifyMessageAdded(message);
                MessageCache.notifyRefresh();
                return result;
            }

            /**
             * Uploads the local file of an image or voice message that has no url yet. The size or
             * duration goes along so that the returned url carries it; the local values stay when
             * the url does not. Returns false when the upload failed.
             */
            private boolean upload(Message message, ArrayList<NameValuePair> params) {
                String path = null;
                ArrayList<NameValuePair> uploadParams = new ArrayList<>(params);
                if (message instanceof ImageMessage && TextUtils.isEmpty(((ImageMessage) message).getUrl())) {
                    ImageMessage image = (ImageMessage) message;
                    path = image.getFilePath();
                    uploadParams.add(new NameValuePair("width", image.getWidth()));
                    uploadParams.add(new NameValuePair("height", image.getHeight()));
                } else if (message instanceof VoiceMessage && TextUtils.isEmpty(((VoiceMessage) message).getUrl())) {
                    path = ((VoiceMessage) message).getFilePath();
                    uploadParams.add(new NameValuePair("duration", ((VoiceMessage) message).getDuration()));
                }
                if (TextUtils.isEmpty(path)) {
                    return true;
                }
                HttpResult httpResult = createHttpClient(context).upload(buildUrl("upload/file"), uploadParams, new NameValuePair("file", path), null);
                applyResult(result, httpResult);
                String url = httpResult.getData() == null ? "" : httpResult.getData().optString("url");
                if (!result.isSuccess() || TextUtils.isEmpty(url)) {
                    return false;
                }
                if (message instanceof ImageMessage) {
                    ImageMessage image = (ImageMessage) message;
                    int width = image.getWidth();
                    int height = image.getHeight();
                    image.setUrl(url);
                    if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                        image.setWidth(width);
                        image.setHeight(height);
                    }
                } else {
                    VoiceMessage voice = (VoiceMessage) message;
                    int duration = voice.getDuration();
                    voice.setUrl(url);
                    // the url tells whole seconds; the message keeps the recorded milliseconds
                    voice.setDuration(duration);
                }
                return true;
            }
        };
    }

    /**
     * 能否发起聊天（非会员每天的新聊天次数有限）
     */
    public ApiTask createCanChatRequest(final String uid) {
        return new ApiTask(context) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid", uid));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("message/canChat"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject data = httpResult.getData();
                    result.put("canChat", data.optBoolean("canChat"));
                    result.put("title", data.optString("title"));
                    result.put("maxTimes", data.optInt("maxTimes"));
                    JSONArray tipArray = data.optJSONArray("tips");
                    ArrayList<String> tips = new ArrayList<>();
                    for (int i = 0; tipArray != null && i < tipArray.length(); i++) {
                        tips.add(tipArray.optString(i));
                    }
                    result.putStringArrayList("tips", tips);
                }
                return result;
            }
        };
    }

    /**
     * 送礼物：orderId 为已购买的订单（免费礼物为空）；返回剩余未消费订单和礼物消息
     */
    public ApiTask createSendGiftRequest(final User user, final GiftProduct product, final String orderId) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("beUid", user.getUid()));
                params.add(new NameValuePair("productId", product.getId()));
                params.add(new NameValuePair("orderId", orderId));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("gift/sendGift"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject data = httpResult.getData();
                    JSONArray orders = data.optJSONArray("orders");
                    List<OrderBean> orderList = JSON.parseArray(orders == null ? "[]" : orders.toString(), OrderBean.class);
                    result.put("orders", DensityUtils.wrapList(orderList));
                    JSONObject messageJson = data.optJSONObject("message");
                    if (messageJson != null) {
                        GiftMessage message = JSON.parseObject(messageJson.toString(), GiftMessage.class);
                        message.setSendProgress(100);
                        MessageCache.cacheMessage(message);
                        result.put("message", message);
                    }
                }
                return result;
            }
        };
    }

    /**
     * 把与某人的会话标为已读
     */
    public ApiTask createMarkReadRequest(final String uid, boolean showLoading) {
        RequestOptions options = RequestOptions.create().setShowLoading(showLoading);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                MessageCache.setConversationRead(uid);
                MessageCache.notifyRefresh();
                params.add(new NameValuePair("beUid", uid));
                applyResult(result, createHttpClient(context).post(buildUrl("message/setRead"), params));
                return result;
            }
        };
    }

    public ApiTask createSetReadBySenderRequest(String uid) {
        return createSetReadBySenderRequest(uid, false);
    }

    /**
     * 按发送者标为已读（uid 为空时全部），delete 时服务端同时删除会话
     */
    public ApiTask createSetReadBySenderRequest(final String uid, final boolean delete) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                if (uid == null) {
                    MessageCache.setConversationRead(null);
                }
                params.add(new NameValuePair("beUid", uid));
                params.add(new NameValuePair("delete", delete ? 1 : 0));
                applyResult(result, createHttpClient(context).post(buildUrl("message/setReadBySender"), params));
                return result;
            }
        };
    }

    /**
     * 清空全部会话
     */
    public ApiTask createSetAllReadRequest() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                MessageCache.deleteAllConversations();
                applyResult(result, createHttpClient(context).post(buildUrl("message/clearAll"), params));
                return result;
            }
        };
    }

    public ApiTask getRequest() {
        return createUnreadMessagesRequest();
    }

    /**
     * 拉取未读数和未收到的聊天消息（代替推送）
     */
    public ApiTask createUnreadMessagesRequest() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("message/getUnread"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject data = httpResult.getData();
                    unreadSystemCount = data.optInt("unreadSystemCount");
                    unreadHeartCount = data.optInt("unreadHeartCount");
                    unreadVisitCount = data.optInt("unreadVisitCount");
                    unreadCommentCount = data.optInt("unreadCommentCount");
                    unreadUpCount = data.optInt("unreadUpCount");
                    receiveMessages(data.optJSONArray("messages"));
                    MessageCache.notifyRefresh();
                }
                return result;
            }
        };
    }

    /**
     * 客服消息
     */
    public ApiTask loadServiceMessages() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("message/getServiceMessages"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    receiveMessages(httpResult.getData().optJSONArray("messages"));
                }
                return result;
            }
        };
    }

    /**
     * 系统通知列表，createTime 为上一页最后一条的时间（0 为第一页）
     */
    public ApiTask createSystemMessageListRequest(final long createTime) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("timestamp", createTime));
                params.add(new NameValuePair("size", 20));
                HttpResult httpResult = createHttpClient(context).post(buildUrl("notice/getSystemNoticeList"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONArray list = httpResult.getData().optJSONArray("list");
                    List<NoticeBean> notices = JSON.parseArray(list == null ? "[]" : list.toString(), NoticeBean.class);
                    result.put("notices", DensityUtils.wrapList(notices));
                }
                return result;
            }
        };
    }
}
