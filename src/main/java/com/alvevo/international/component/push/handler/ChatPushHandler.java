/*
 * Handles chat pushes. handlePush turns the JSON into a typed Message and hands it to
 * handleChatMessage. That method preloads the message's media and then calls saveAndNotify.
 * saveAndNotify caches the message and picks a path by three checks: whether the sender's uid
 * equals PushHelper.getPushId(), whether the current activity is MainActivity on page 1, and
 * foreground and screen state. The path decides whether the conversation is refreshed, the chat
 * list is refreshed, the phone vibrates, or a clickable chat toast appears through
 * showNoticeDialog.
 */
package com.alvevo.international.component.push.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.component.audio.VibratorHelper;
import com.alvevo.international.component.download.ResourceDownloader;
import com.alvevo.international.component.imageloader.DiskCacheCallback;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRegionCalculator;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.component.push.PushMessageType;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.ImageMessage;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.Resize;

import java.util.Locale;

import org.json.JSONObject;

public class ChatPushHandler implements PushHandler {
    /**
     * Passes cacheTime to VibratorHelper.vibrate only when chat notifications are enabled. A
     * negative value becomes 200, and every caller here passes 200L.
     */
    private static void delayIfNeeded(long cacheTime) {
        if (cacheTime < 0) {
            cacheTime = 200;
        }
        if (SettingsManager.isChatNotifyEnabled()) {
            VibratorHelper.getInstance(App.instance).vibrate(cacheTime);
        }
    }

    /**
     * First switches any MainActivity in the stack to page 1, then starts ChatActivity for the
     * user from the top activity. Nothing happens when there is no top activity.
     */
    private static void openChatActivity(User user) {
        BaseActivity activity = AppManager.getInstance().getTopActivity();
        if (activity != null) {
            for (Activity a : AppManager.getInstance().getActivities()) {
                if (a instanceof MainActivity) {
                    ((MainActivity) a).selectPage(1, false);
                    break;
                }
            }

            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("user", user);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_right_in, R.anim.fade_left_out);
        }
    }

    public static void handleChatMessage(Message msg, User user) {
        // Type 1 is cast to ImageMessage and type 2 to VoiceMessage. A payload of that type that
        // parsed into another class throws ClassCastException, which PushDispatcher catches.
        if (msg.getType() == 1) {
            ImageMessage imageMsg = (ImageMessage) msg;
            if (imageMsg.getSubType() == 0) {
                // The target size comes from the image's original width and height. The same width
                // and height drive the request, the resize and the maximum size.
                ImageRegionCalculator calculator = new ImageRegionCalculator(imageMsg.getWidth(), imageMsg.getHeight());
                int width = calculator.getDstRect().width();
                int height = calculator.getDstRect().height();

                ImageRequest request = new ImageRequest(imageMsg.getUrl(), width, height)
                        .setLoadMode(true)
                        .setRowSize(imageMsg.getWidth(), imageMsg.getHeight());
                // Preload failures are logged and do not stop the message from being saved below.
                try {
                    DisplayOptions options = ImageOptions.buildOptions(ImageShape.CHAT_LEFT)
                            .setResize(new Resize(width, height, ImageView.ScaleType.FIT_CENTER))
                            .setMaxSize(width, height);
                    String finalUrl = request.getFinalUrl();
                    // The disk-cache listener is attached only when the sender's uid equals the
                    // stored push id. Otherwise the preload runs with no listener.
                    LoadListener callback = user.getUid().equals(PushHelper.getPushId()) ?
                            new DiskCacheCallback(App.instance, finalUrl, options) : null;
                    ImageLoader.with(App.instance)
                            .load(finalUrl, callback)
                            .options(options)
                            .preload()
                            .commit();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.error(String.format(Locale.getDefault(), "聊天预加载错误：url:%s \n %s \n %s", imageMsg.getUrl(), calculator.toString(), R.id.url));
                }

                saveAndNotify(imageMsg, user);
            } else if (imageMsg.getSubType() == 1) {
                // Subtype 1 is sized from half the stored dimensions, converted from dp to px and
                // passed through getDisplayRect. For example, a width of 400 becomes dp2px(200f).
                Rect rect = DensityUtils.getDisplayRect(DensityUtils.dp2px(imageMsg.getWidth() / 2f), DensityUtils.dp2px(imageMsg.getHeight() / 2f));
                ImageRequest request = new ImageRequest(imageMsg.getUrl(), rect.width(), rect.height())
                        .setRaw(true)
                        .setSkipCompress(true)
                        .setRowSize(imageMsg.getWidth(), imageMsg.getHeight());
                try {
                    ImageLoader.with(App.instance)
                            .load(request.getFinalUrl(), (LoadListener) null)
                            .shape(ImageShape.RECT)
                            .decodeGifImage()
                            .maxSize(rect.width(), rect.height())
                            .resize(rect.width(), rect.height(), ImageView.ScaleType.FIT_XY)
                            .preload()
                            .commit();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.error(String.format(Locale.getDefault(), "聊天Gif预加载错误：url:%s \n %s \n %s", imageMsg.getUrl(), rect.toString(), R.id.url));
                }

                saveAndNotify(msg, user);
            } else {
                saveAndNotify(msg, user);
            }
        } else if (msg.getType() == 2) {
            String url = ((VoiceMessage) msg).getUrl();
            // The voice file is downloaded before the message is saved and announced.
            ResourceDownloader.downloadTo(App.instance, url);

            saveAndNotify(msg, user);
        } else if (msg.getType() == 4) {
            saveAndNotify(msg, user);
        } else {
            saveAndNotify(msg, user);
        }
    }

    public static void saveAndNotify(Message msg, User user) {
        // Any negative result other than -10 counts as not cached: it is logged, and the method
        // returns without notifying. A result of -10 continues like a success.
        long routineCache = MessageCache.cacheMessage(msg);

        if (routineCache < 0L && routineCache != -10L) {
            Logger.info("收到聊天消息，但是缓存不上（可能已经存过了)" + msg);
            return;
        }

        Activity chatActivity = AppManager.getInstance().getCurrentActivity();
        // There are three paths: the sender matches the push id, MainActivity is current on page
        // 1, or anything else.
        if (user.getUid().equals(PushHelper.getPushId())) {
            MessageCache.notifyMessageChanged(msg, true);

            if (!App.isForeground()) {
                skipMessage(msg, user);
            } else {
                // The phone vibrates only in the foreground with the screen on and unlocked. Type
                // 3 messages from one fixed uid never vibrate on this path.
                if (!DensityUtils.isScreenLocked() && DensityUtils.isScreenOn()) {
                    if (msg.getType() == 3
                            && msg.getUser().getUid().equals("8dc2f749154829870096011d88019")) {
                        // 该用户的此类消息不提醒
                    } else {
                        delayIfNeeded(200L);
                    }
                } else {
                    skipMessage(msg, user);
                }
            }
        } else if (chatActivity instanceof MainActivity && ((MainActivity) chatActivity).getCurrentPageIndex() == 1) {
            // display on chat list
            MessageCache.notifyRefresh();

            // In the chat-list path, the list is refreshed before the foreground check, so it
            // updates even in the background.
            if (!App.isForeground()) {
                skipMessage(msg, user);
            } else {
                if (DensityUtils.isScreenLocked() || !DensityUtils.isScreenOn()) {
                    skipMessage(msg, user);
                } else {
                    delayIfNeeded(200L);
                }
            }
        } else {
            // display dialog
            if (!App.isForeground()) {
                MessageCache.notifyRefresh();
                skipMessage(msg, user);
            } else {
                MessageCache.notifyRefresh();

                // The toast needs chat notifications enabled, the screen on and unlocked, a
                // current activity that is not ChatActivity, and a message type other than 3.
                if (SettingsManager.isChatNotifyEnabled()) {
                    if (!DensityUtils.isScreenLocked() && DensityUtils.isScreenOn()) {
                        if (chatActivity instanceof MainActivity && ((MainActivity) chatActivity).getCurrentPageIndex() == 1) {
                        } else if (chatActivity instanceof ChatActivity) {
                        } else if (msg.getType() == 3) {
                        } else {
                            showNoticeDialog(msg, user);
                        }
                    }
                }

                // Vibration is decided apart from the toast, so the phone can vibrate even when no
                // toast is shown.
                if (!DensityUtils.isScreenLocked() && DensityUtils.isScreenOn()) {
                    delayIfNeeded(200L);
                } else {
                    skipMessage(msg, user);
                }
            }
        }
    }

    public static void showNoticeDialog(Message msg, User user) {
        // Posted to the main thread because handlers run on a worker thread. On click, the view is
        // made non-clickable first so further taps have no effect, then the chat is opened for the
        // user passed as o.
        ThreadUtils.postToMainThread(() -> ToastHelper.showChat(msg.getNoticeText(),
                (o, view) -> {
                    if (o != null) {
                        view.setClickable(false);
                        openChatActivity((User) o);
                    }
                }, user));
    }

    private static void skipMessage(Message msg, User user) {
    }

    @Override
    public void handlePush(int pushType, @Nullable JSONObject pushData) {
        // A null payload, an unknown message type or a missing sender ends handling silently.
        if (pushData != null) {
            int msgType = pushData.optInt("type", 0);
            Message msg = Message.getInstance(msgType);
            if (msg != null) {
                msg = JSON.parseObject(pushData.toString(), msg.getClass());
                User user = msg.getUser();
                if (user != null) {
                    handleChatMessage(msg, user);
                }
            }
        }
    }

    @Override
    public boolean accepts(int pushType) {
        return pushType == PushMessageType.PUSH_TYPE_CHAT;
    }
}
