/*
 * Renders a chat conversation in a RecyclerView, one row per message in the list given to the
 * constructor. Each message's type, raised by 7 when the current user sent it, becomes the view
 * type. onCreateViewHolder maps that view type to a layout and holder class, and onBindViewHolder
 * casts the message to the matching subclass and hands it to a bind method for its kind. The bind
 * methods share helpers for the timestamp, send state, click and long press, and the listener
 * fields those helpers call are read only when an event fires. Image rows size their view before
 * loading and remember the requested URL on the view; voice rows ask the shared VoiceLoader to
 * fetch audio that is not yet on disk.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.voice.VoiceLoader;
import com.alvevo.international.component.imageloader.ImageRegionCalculator;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.message.EmojiMessage;
import com.alvevo.international.model.bean.message.GiftMessage;
import com.alvevo.international.model.bean.message.GiftTipMessage;
import com.alvevo.international.model.bean.message.ImageMessage;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.TextMessage;
import com.alvevo.international.model.bean.message.TipMessage;
import com.alvevo.international.model.bean.message.UnknowMessage;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ImageRequestAdapter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.emoticon.EmoticonPackageCache;
import com.alvevo.international.widget.emoticon.model.ImageDisplayParam;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.layout.ProgressLayout;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.Resize;
import com.allaren.image.state.DrawableStateImage;

import java.io.File;
import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter {

    private Context adapterContext;
    private LayoutInflater inflater;

    /**
     * Kept by reference as passed in, so the caller's later changes show up on the next count or
     * bind; a null list counts as zero rows.
     */
    private List<Message> messages;
    /**
     * Created once per adapter and handed this adapter; bindVoiceMessage asks it to load any voice
     * file that is still empty.
     */
    private VoiceLoader voiceDownloader;
    /**
     * Read only inside holder constructors, so its value when a holder is inflated decides white
     * text and dark backgrounds for that holder; holders that already exist keep their look.
     */
    private int theme;

    public ChatAdapter(Context context, RecyclerView recyclerView, List<Message> messages) {
        super(context, recyclerView);
        this.adapterContext = context;
        this.messages = messages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The no-argument Handler binds to the Looper of the constructing thread, so the adapter
        // must be built on a thread that has one, normally the main thread.
        voiceDownloader = new VoiceLoader(context, new Handler(), this);
    }

    private Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return null == messages ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a received message of type 2 stays 2, and the same type sent by the user
        // becomes 9, which picks the right-hand layout.
        Message message = getMessage(position);
        int itemType = message.getType();
        // 自己发送的消息类型加 7
        int basic = message.isSendByMe() ? 7 : 0;
        return itemType + basic;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids the message's model id becomes the row id; a model id of 0 falls back to
        // the position, so such a message at position 4 gets id 4.
        if (!hasStableIds()) {
            return super.getItemId(position);
        } else {
            long id = getMessage(position).getRecyclerModelId();
            return 0 == id ? position : id;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        // Received kinds use the raw type and sent kinds the type plus 7: 0/7 text, 1 and 5 / 8
        // and 12 images, 2/9 voice, 4/11 gifts. Types 3 and 1001 have one layout each, and any
        // other value falls to the unknown-message layout.
        switch (viewType) {
            case 7:
                holder = new SendingTextHolder(inflater.inflate(R.layout.item_chat_text_right, parent, false));
                break;
            case 0:
                holder = new TextHolder(inflater.inflate(R.layout.item_chat_text_left, parent, false));
                break;
            case 8:
            case 12:
                holder = new SendingImageHolder(inflater.inflate(R.layout.item_chat_img_right, parent, false));
                break;
            case 1:
            case 5:
                holder = new ImageHolder(inflater.inflate(R.layout.item_chat_img_left, parent, false));
                break;
            case 9:
                holder = new SendingVoiceHolder(inflater.inflate(R.layout.item_chat_voice_right, parent, false));
                break;
            case 2:
                holder = new VoiceHolder(inflater.inflate(R.layout.item_chat_voice_left, parent, false));
                break;
            case 11:
                holder = new SendingGiftHolder(inflater.inflate(R.layout.item_chat_gift_right, parent, false));
                break;
            case 4:
                holder = new GiftHolder(inflater.inflate(R.layout.item_chat_gift_left, parent, false));
                break;
            case 3:
                holder = new TipHolder(inflater.inflate(R.layout.item_chat_tip, parent, false));
                break;
            case 1001:
                holder = new GiftTipHolder(inflater.inflate(R.layout.item_chat_gift_tip, parent, false));
                break;
            default:
                holder = new UnknownHolder(inflater.inflate(R.layout.item_chat_unknow, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = getMessage(position);
        // The view type is worked out again from the message, so each cast below only holds when
        // the message subclass matches its type number and the holder was created for that same
        // number.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
            case 7:
                bindTextMessage(holder, (TextMessage) message, viewType, position);
                break;
            case 1:
            case 5:
            case 8:
            case 12:
                bindImageMessage(holder, (ImageMessage) message, viewType, position);
                break;
            case 2:
            case 9:
                bindVoiceMessage(holder, (VoiceMessage) message, viewType, position);
                break;
            case 3:
                bindTipMessage(holder, (TipMessage) message, position);
                break;
            case 4:
            case 11:
                bindGiftMessage(holder, (GiftMessage) message, viewType, position);
                break;
            case 1001:
                bindGiftTipMessage(holder, (GiftTipMessage) message, position);
                break;
            default:
                bindUnknowMessage(holder, (UnknowMessage) message, position);
        }
    }

    private void bindTextMessage(RecyclerView.ViewHolder holder, TextMessage message, int viewType, int position) {
        TextHolder textHolder = (TextHolder) holder;

        textHolder.textView.setText(message.getText());
        bindTime(textHolder.timeText, message);
        // View types of 7 and above are sent rows, whose holder is the SendingTextHolder subclass
        // with send-state views; received rows skip this block.
        if (viewType >= 7) {
            SendingTextHolder sendingTextHolder = (SendingTextHolder) holder;

            updateSendState(message, sendingTextHolder.sendingProgress, sendingTextHolder.sendFailIcon);
            bindClick(message, position, sendingTextHolder.sendFailIcon);
        }
        // Text bubbles get only a long press, with no click listener.
        setLongClickListener(textHolder.textView, message, position);
    }

    private void bindImageMessage(RecyclerView.ViewHolder holder, final ImageMessage message, final int viewType, final int position) {
        final ImageHolder imageHolder = (ImageHolder) holder;

        //时间
        bindTime(imageHolder.timeText, message);

        if (viewType >= 7) {

            final SendingImageHolder sendingImageHolder = (SendingImageHolder) holder;
            final int sendProgress = message.getSendProgress();
            sendingImageHolder.progressLayout.setProgress(sendProgress);

            // While progress is between 1 and 99 the progress layout shows it alone, so the
            // spinner and fail icon are hidden; 0, 100 and negative values go through
            // updateSendState, where for example -1 shows the fail icon.
            if (sendProgress > 0 && sendProgress < 100) {
                //正在发送
                sendingImageHolder.sendFailIcon.setVisibility(View.GONE);
                sendingImageHolder.sendingProgress.setVisibility(View.GONE);
            } else {
                //发送状态
                updateSendState(message, sendingImageHolder.sendingProgress, sendingImageHolder.sendFailIcon);
            }

            //发送失败图标点击
            bindClick(message, position, sendingImageHolder.sendFailIcon);
        }
        // The photo gets both a long press and a click; the click is cleared for emoji messages
        // inside bindClick.
        setLongClickListener(imageHolder.photoImage, message, position);

        //图片点击
        bindClick(message, position, imageHolder.photoImage);
        //图片信息设置
        loadImage(message, imageHolder.photoImage);
    }

    private void bindVoiceMessage(RecyclerView.ViewHolder holder, final VoiceMessage message, int viewType, final int position) {
        final VoiceHolder voiceHolder = (VoiceHolder) holder;
        final int duration = message.getDuration();
        // Duration is in milliseconds and truncated to whole seconds: 12800 becomes 12 and shows
        // as 12".
        final int seconds = duration / 1000;
        // An empty path is filled with the cache location derived from the URL and stored back on
        // the message, so later binds check the same file.
        if (StringUtils.isEmpty((CharSequence) message.getFilePath())) {
            message.setFilePath(CacheManager.getCachePath(adapterContext, message.getUrl()));
        }

        final File voiceFile = new File(message.getFilePath());
        // While the file is missing or empty the bubble shows an ellipsis at zero width and asks
        // the loader for the URL; this repeats on every bind until the file has content.
        if (FileUtils.isEmptyFile(voiceFile)) {
            voiceHolder.voiceText.setText("…");
            voiceHolder.voiceText.setWidth(0);

            voiceDownloader.load(message.getUrl());
        } else {
            voiceHolder.voiceText.setText(seconds + "\"");
            // Width grows with length, e.g. 30 seconds gives dp2px(60) plus half of dp2px(155).
            voiceHolder.voiceText.setWidth(getVoiceWidth(seconds));
        }

        // Runs after the file check so the icon matches whether audio is present.
        updateVoiceDrawable(message, viewType, voiceHolder, voiceFile);
        //时间
        bindTime(voiceHolder.timeText, message);
        //点击
        bindClick(message, position, voiceHolder.voiceText);
        setLongClickListener(voiceHolder.voiceText, message, position);
        // The send-state views are set after the click and long press because only sent holders
        // have them.
        if (viewType >= 7) {
            SendingVoiceHolder sendingVoiceHolder = (SendingVoiceHolder) holder;
            updateSendState(message, sendingVoiceHolder.sendingProgress, sendingVoiceHolder.sendFailIcon);
            bindClick(message, position, sendingVoiceHolder.sendFailIcon);
        }
    }

    private void bindGiftMessage(final RecyclerView.ViewHolder holder, GiftMessage message, final int viewType, final int position) {
        GiftHolder giftHolder = (GiftHolder) holder;

        // Send state is set before the name check below, so it applies even when the row ends up
        // hidden.
        if (viewType >= 7) {
            SendingGiftHolder sendingGiftHolder = (SendingGiftHolder) giftHolder;
            updateSendState(message, sendingGiftHolder.sendingProgress, sendingGiftHolder.sendFailIcon);
            bindClick(message, position, sendingGiftHolder.sendFailIcon);
        }

        // Progress 0 to 99 shows the loading view in place of the play button; a negative value or
        // 100 and above shows the play button, e.g. -1 or 100.
        if (message.getLoadProgress() >= 0 && message.getLoadProgress() < 100) {
            //装载中
            giftHolder.loadingView.setVisibility(View.VISIBLE);
            giftHolder.playButton.setVisibility(View.GONE);
        } else {
            giftHolder.loadingView.setVisibility(View.GONE);
            giftHolder.playButton.setVisibility(View.VISIBLE);
        }

        final String giftName = message.getName();
        final String imageUrl = message.getIconUrl();

        // A null name hides the whole row; the time, name, click, long press and cover bindings
        // below run only for named gifts.
        if (null == giftName) {
            giftHolder.itemView.setVisibility(View.GONE);
        } else {
            giftHolder.itemView.setVisibility(View.VISIBLE);
            giftHolder.nameText.setText(giftName);
            bindTime(giftHolder.timeText, message);

            //点击
            bindClick(message, position, giftHolder.coverImage);
            bindClick(message, position, giftHolder.nameText);
            bindClick(message, position, giftHolder.playButton);
            // The cover is capped at 120 by 120 through ViewUtils before the icon URL is
            // displayed.
            ViewUtils.limitImageSize(giftHolder.coverImage, 120, 120);
            giftHolder.coverImage.displayImage(imageUrl);
            //长按事件
            setLongClickListener(giftHolder.coverImage, message, position);
        }
    }

    private void bindGiftTipMessage(RecyclerView.ViewHolder holder, GiftTipMessage message, int position) {
        // GiftTipHolder extends TipHolder, so the shared tip binding fills the text, time and long
        // press, and only the extra button's click is added here.
        bindTipMessage(holder, message, position);
        GiftTipHolder giftTipHolder = (GiftTipHolder) holder;
        bindClick(message, position, giftTipHolder.expressButton);
    }

    private void bindTipMessage(RecyclerView.ViewHolder holder, TipMessage message, int position) {
        TipHolder textHolder = (TipHolder) holder;
        textHolder.tipText.setText(message.getText());
        bindTime(textHolder.timeText, message);
        setLongClickListener(textHolder.tipText, message, position);
    }

    private void bindUnknowMessage(RecyclerView.ViewHolder holder, UnknowMessage message, int position) {
        UnknownHolder unknowHolder = (UnknownHolder) holder;
        bindTime(unknowHolder.timeText, message);
        // The long press goes on the whole body layout and the click on the update button, both
        // with this message and position.
        setLongClickListener(unknowHolder.bodyLayout, message, position);
        bindClick(message, position, unknowHolder.updateButton);
    }

    //设置长按事件
    private void setLongClickListener(final View view, final Message message, final int position) {
        // With a listener the long press is consumed, so a click listener on the same view does
        // not also fire when the finger lifts. The listener field is read when the event happens,
        // so one set after binding still applies, and a null listener is ignored.
        view.setOnLongClickListener(view1 -> {
            if (null != longClickListener) {
                longClickListener.onItemLongClick(message, view1, position);
                return true;
            }
            return false;
        });
    }

    //设置点击事件，表情图片不响应点击
    private void bindClick(final Message message, final int position, View view) {
        // An emoji photo has its listener set to null rather than left alone, because a recycled
        // holder may still carry the click listener from an earlier image row.
        if (view.getId() == R.id.iv_photo && message instanceof EmojiMessage) {
            view.setOnClickListener(null);
        } else {
            // Message and position are captured at bind time; clickListener is read when the click
            // happens, and a null listener at that moment makes the click do nothing.
            view.setOnClickListener(view1 -> {
                if (null != clickListener) {
                    clickListener.onItemClick(message, view1, position);
                }
            });
        }
    }

    //发送状态更新
    private void updateSendState(Message message, ProgressBar progressBar, ImageView failIcon) {
        // Progress 0 to 99 shows the spinner, any negative value shows the fail icon, and 100 or
        // more hides both: -1 gives the icon, 40 the spinner, 100 neither.
        progressBar.setVisibility((message.getSendProgress() >= 0 && message.getSendProgress() < 100) ? View.VISIBLE : View.GONE);
        failIcon.setVisibility((message.getSendProgress() >= 0) ? View.GONE : View.VISIBLE);
    }

    private void bindTime(TextView timeTextView, Message message) {
        // The hide branch matters because a recycled view may still show the time of a previous
        // message.
        if (message.isShowTime()) {
            timeTextView.setText(StringUtils.formatMessageTime(message.getTimestamp()));
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置控件大小，尝试保持照片比例，确保照片完整显示
     */
    private void fitImageSize(AdoreImageView imageView, int imageWidth, int imageHeight, ImageRequest request) {
        // ImageRegionCalculator derives a target rectangle from the original size; the request
        // then takes its size from the layout params, so request and view agree even when
        // setSizeIfChanged leaves the view unchanged.
        ImageRegionCalculator region = new ImageRegionCalculator(imageWidth, imageHeight);
        ViewUtils.setSizeIfChanged(imageView, region.getDstRect().width(), region.getDstRect().height());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        request.setHeight(lp.height);
        request.setWidth(lp.width);
    }

    /**
     * 设置控件大小，照片原有规格
     */
    private void setSmallImageSize(AdoreImageView imageView, int imageWidth, int imageHeight, ImageRequest request) {
        // DensityUtils.getImageRect turns the given size into the rectangle used for the view, and
        // the request reads its size back from the layout params as in fitImageSize.
        Rect region = DensityUtils.getImageRect(imageWidth, imageHeight);
        ViewUtils.setSizeIfChanged(imageView, region.width(), region.height());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        request.setHeight(lp.height);
        request.setWidth(lp.width);

        request.setRaw(true);
    }


    /**
     * 设置控件大小，强制到指定规格
     */
    private void applyImageSize(AdoreImageView imageView, int imageWidth, int imageHeight, ImageRequest request) {
        // The given width and height go to the view and the request unchanged, with no
        // aspect-ratio fitting.
        ViewUtils.setSizeIfChanged(imageView, imageWidth, imageHeight);
        request.setHeight(imageHeight);
        request.setWidth(imageWidth);

        request.setRaw(true);
    }

    /*
     * 图片文件的真实拉伸效果
     */
    private void loadImage(ImageMessage message, AdoreImageView imageView) {
        // For non-emoji messages a local file wins when its path is set and the file exists with
        // content; otherwise the message URL is used, and if both are absent nothing is loaded and
        // the view keeps what it had.
        String imgUrl = null;

        //尝试读取本地文件，失败则读取网络图片
        if (!(message instanceof EmojiMessage)) {
            File imgFile = null;
            if (!TextUtils.isEmpty(message.getFilePath())) {
                imgFile = new File(message.getFilePath());
            }

            if (null != imgFile && imgFile.exists() && imgFile.length() > 0) {
                imgUrl = imgFile.getAbsolutePath();
            }
        }
        if (imgUrl == null) {
            imgUrl = message.getUrl();
        }

        if (null != imgUrl) {
            final int imageWidth = message.getWidth();
            final int imageHeight = message.getHeight();

            ImageRequest request = new ImageRequest(imgUrl).setRowSize(imageWidth, imageHeight)
                    .setSkipCompress(message.getSubType() == 1);
            if (message instanceof EmojiMessage) {
                //显示规格
                ImageDisplayParam param = EmoticonPackageCache.getInstance().getImageDisplayParam(imgUrl);

                // Fallback square, a third of SCREEN_MAX_WIDTH on each side, used when the
                // computed size is not positive.
                final int displaySize = ImageRequest.SCREEN_MAX_WIDTH / 3;

                //参照下载的图片
                request.setUrl(param.getUri());
                //需要显示规格
                int sendWidth, sendHeight;

                // The cache's scale is used when strictly between 0 and 1, then the message's own
                // scale, else the size is divided by 3.375: scale 0.5 on 200 by 100 gives
                // dp2px(100) by dp2px(50), and 270 by 270 with no valid scale gives dp2px(80)
                // square.
                float scale = param.getDisplayScale();
                if (scale > 0 && scale < 1) {
                    sendWidth = DensityUtils.dp2px(imageWidth * scale);
                    sendHeight = DensityUtils.dp2px(imageHeight * scale);
                } else {
                    scale = ((EmojiMessage) message).getDisplayScale();
                    if (scale > 0 && scale < 1) {
                        sendWidth = DensityUtils.dp2px(imageWidth * scale);
                        sendHeight = DensityUtils.dp2px(imageHeight * scale);
                    } else {
                        sendWidth = DensityUtils.dp2px(imageWidth / 3.375F);
                        sendHeight = DensityUtils.dp2px(imageHeight / 3.375F);
                    }
                }

                // A zero width or height, e.g. when the message carries no size, falls back to the
                // square.
                if (sendWidth > 0 && sendHeight > 0) {
                    applyImageSize(imageView, sendWidth, sendHeight, request);
                } else {
                    applyImageSize(imageView, displaySize, displaySize, request);
                }
            } else if (message.getSubType() == 1) {
                // Subtype 1 images are shown at half their stated size converted from dp: 300 by
                // 200 becomes dp2px(150) by dp2px(100), and a zero dimension falls back to the
                // third-of-screen square.
                final int cutRatio = 2;

                int sendWidth = DensityUtils.dp2px((float) imageWidth / cutRatio);
                int sendHeight = DensityUtils.dp2px((float) imageHeight / cutRatio);
                if (sendWidth > 0 && sendHeight > 0) {
                    setSmallImageSize(imageView, sendWidth, sendHeight, request);
                } else {
                    setSmallImageSize(imageView, ImageRequest.SCREEN_MAX_WIDTH / 3,
                            ImageRequest.SCREEN_MAX_WIDTH / 3, request);
                }
            } else {
                fitImageSize(imageView, imageWidth, imageHeight, request);
            }

            // Display options are chosen per kind after sizing: emoji and subtype 1 use a plain
            // rectangle with GIF decoding and fixed placeholders, other images a bubble shape for
            // the sender's side.
            if (message instanceof EmojiMessage) {
                //表情显示
                imageView.setOptionsByName(ImageShape.RECT);
                imageView.getOptions().setDecodeGifImage(true);
                imageView.getOptions()
                        .setLoadingImage(R.drawable.ic_emoticon_default)
                        .setErrorImage(R.drawable.ic_emoticon_default)
                        .setPauseDownloadImage(R.drawable.ic_emoticon_default);
                // Emoji views are further capped at 100 by 100 through ViewUtils.
                ViewUtils.limitImageSize(imageView, 100, 100);
            } else if (message.getSubType() == 1) {
                imageView.setOptionsByName(ImageShape.RECT);
                imageView.getOptions().setDecodeGifImage(true);
                imageView.getOptions()
                        .setLoadingImage(message.isSendByMe() ? R.drawable.ic_chat_img_bg_right : R.drawable.ic_chat_img_bg_left)
                        .setErrorImage(message.isSendByMe() ? R.drawable.ic_chat_img_bg_right : R.drawable.ic_chat_img_bg_left)
                        .setPauseDownloadImage(message.isSendByMe() ? R.drawable.ic_chat_img_bg_right : R.drawable.ic_chat_img_bg_left);
            } else {
                //图片显示
                imageView.setOptionsByName(message.isSendByMe() ? ImageShape.CHAT_RIGHT : ImageShape.CHAT_LEFT);

                request.setLoadMode(true);
                // The Resize reads the layout params that fitImageSize has just set, so the
                // decoded image fits inside the sized view with FIT_CENTER.
                imageView.getOptions().setResize(new Resize(imageView.getLayoutParams().width,
                        imageView.getLayoutParams().height, ImageView.ScaleType.FIT_CENTER));
            }

            // The request's final URL is compared with the one stored on the view under R.id.url;
            // when they match, a load for this request is already set on the view and rebinding,
            // e.g. for a progress change, skips displayImage.
            final String url = request.getFinalUrl();
            String oldUrl = (String) imageView.getTag(R.id.url);
            if (!url.equals(oldUrl)) {
                if (GlobalConfig.isDebug()) {
                    Logger.debug("chatAdapter bindImage: url %s,   oldUrl %s", url, oldUrl);
                }
                //url变化了，重新设置图片
                imageView.setTag(R.id.url, url);
                imageView.setShowImageFrom(false);
                imageView.setClickRetryEnabled(true);
                // A new listener is installed with each new URL; because it clears the tag on
                // completion, the tag holds a URL only while that load is pending, and a later
                // bind with the same URL loads again.
                imageView.setDisplayListener(new ImageRequestAdapter() {
                    @Override
                    public void onCompleted(android.graphics.drawable.Drawable d, ImageSource p, ImageInfo info) {
                        super.onCompleted(d, p, info);
                        //清除记录的图片链接，以便重新加载
                        imageView.setTag(R.id.url, "");
                    }
                });
                imageView.displayImage(url);
            }
        }
    }

    private int getVoiceWidth(int seconds) {
        // 60 dp minimum plus 155 dp spread over 60 seconds: 0 seconds gives dp2px(60) and 60
        // seconds gives dp2px(60) plus dp2px(155).
        return (int) (DensityUtils.dp2px(60) + DensityUtils.dp2px(155) / 60f * seconds);
    }

    private void updateVoiceDrawable(VoiceMessage message, int viewType, VoiceHolder voiceHolder, File voiceFile) {
        Drawable voiceDrawable = null;

        // Sent rows put the icon on the right; received rows put it on the left and also show the
        // unplayed dot until isPlayed is true.
        if (viewType >= 7) {

            if (!FileUtils.isEmptyFile(voiceFile)) {
                // The playing state picks a different drawable; an empty file leaves the drawable
                // null, which clears any icon left from a recycled row.
                voiceDrawable = adapterContext.getResources().getDrawable(message.isPlaying() ? R.drawable.ic_chat_voice_play_right : R.drawable.ic_chat_voice_play_right_3);
            }
            voiceHolder.voiceText.setCompoundDrawablesWithIntrinsicBounds(null, null, voiceDrawable, null);
        } else {

            if (!FileUtils.isEmptyFile(voiceFile)) {
                voiceDrawable = adapterContext.getResources().getDrawable(message.isPlaying() ? R.drawable.ic_chat_voice_play_left : R.drawable.ic_chat_voice_play_left_3);
            }
            voiceHolder.voiceText.setCompoundDrawablesWithIntrinsicBounds(voiceDrawable, null, null, null);
            voiceHolder.unplayedIcon.setVisibility(message.isPlayed() ? View.GONE : View.VISIBLE);
        }

        // If the resolved drawable is an AnimationDrawable, start is posted to the main thread
        // instead of being called during binding.
        if (voiceDrawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) voiceDrawable;
            ThreadUtils.postToMainThread(animationDrawable::start);
        }
    }

    /**
     * Every row layout must hold a tv_time view, since each holder finds it here and bindTime
     * writes to it.
     */
    private class BaseHolder extends RecyclerView.ViewHolder {
        protected TextView timeText;

        public BaseHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            // A non-zero theme at construction time turns the time text white for the life of this
            // holder.
            if (theme != 0) {
                timeText.setTextColor(Color.WHITE);
            }
        }
    }

    private class TextHolder extends BaseHolder {
        EmojiTextView textView;

        TextHolder(View view) {
            super(view);
            textView = (EmojiTextView) view.findViewById(R.id.tv_text);
            // Emoji rendering is switched on once per holder, not on each bind.
            textView.setEmojiEnabled(true);
        }
    }

    /**
     * Adds the spinner and fail icon that updateSendState and bindClick use for sent text rows.
     */
    private class SendingTextHolder extends TextHolder {
        private ProgressBar sendingProgress;
        private ImageView sendFailIcon;

        SendingTextHolder(View view) {
            super(view);
            sendingProgress = (ProgressBar) view.findViewById(R.id.progress_sending);
            sendFailIcon = (ImageView) view.findViewById(R.id.iv_send_fail);
        }
    }

    private class ImageHolder extends BaseHolder {
        protected AdoreImageView photoImage;

        ImageHolder(View view) {
            super(view);
            photoImage = (AdoreImageView) view.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Besides the spinner and fail icon, sent image rows hold a ProgressLayout that
     * bindImageMessage feeds the send progress.
     */
    private class SendingImageHolder extends ImageHolder {
        private ProgressBar sendingProgress;
        private ProgressLayout progressLayout;
        private ImageView sendFailIcon;

        SendingImageHolder(View view) {
            super(view);
            sendingProgress = (ProgressBar) view.findViewById(R.id.progress_sending);
            progressLayout = (ProgressLayout) view.findViewById(R.id.layout_progress);
            sendFailIcon = (ImageView) view.findViewById(R.id.iv_send_fail);
        }
    }

    /**
     * unplayedIcon is shown only on received rows, by updateVoiceDrawable.
     */
    private class VoiceHolder extends BaseHolder {
        TextView voiceText;
        ImageView unplayedIcon;

        VoiceHolder(View view) {
            super(view);
            voiceText = (TextView) view.findViewById(R.id.tv_voice);
            unplayedIcon = (ImageView) view.findViewById(R.id.iv_un_play);
        }
    }

    private class SendingVoiceHolder extends VoiceHolder {
        private ProgressBar sendingProgress;
        private ImageView sendFailIcon;

        SendingVoiceHolder(View view) {
            super(view);
            sendingProgress = (ProgressBar) view.findViewById(R.id.progress_sending);
            sendFailIcon = (ImageView) view.findViewById(R.id.iv_send_fail);
        }
    }

    /**
     * Holds the loading view and play button toggled by load progress, plus the name text and
     * cover image that bindGiftMessage fills.
     */
    private class GiftHolder extends BaseHolder {
        protected View loadingView;
        View playButton;
        TextView nameText;
        AdoreImageView coverImage;

        GiftHolder(View view) {
            super(view);
            loadingView = view.findViewById(R.id.pb_loading);
            playButton = view.findViewById(R.id.btn_play);
            nameText = (TextView) view.findViewById(R.id.tv_gift_name);
            if (theme != 0) {
                nameText.setTextColor(Color.WHITE);
            }
            coverImage = (AdoreImageView) view.findViewById(R.id.iv_gift_cover);
            coverImage.setOptionsByName(ImageShape.RECT);
            // One DrawableStateImage serves the error, loading and paused states, chosen by theme
            // when the holder is created.
            DrawableStateImage loader = theme != 0 ? new DrawableStateImage(R.drawable.bg_gift_match_default) : new DrawableStateImage(R.drawable.bg_gift_default);
            coverImage.getOptions().
                    setErrorStateImage(loader).
                    setLoadingStateImage(loader).
                    setPauseDownloadStateImage(loader);
        }
    }

    private class SendingGiftHolder extends GiftHolder {
        private ProgressBar sendingProgress;
        private ImageView sendFailIcon;

        SendingGiftHolder(View view) {
            super(view);
            sendingProgress = (ProgressBar) view.findViewById(R.id.progress_sending);
            sendFailIcon = (ImageView) view.findViewById(R.id.iv_send_fail);
        }
    }

    private class TipHolder extends BaseHolder {
        TextView tipText;

        /**
         * Dark themes swap the tip text to white on a dark background drawable.
         */
        TipHolder(View view) {
            super(view);
            tipText = (TextView) view.findViewById(R.id.tv_tip);
            if (theme != 0) {
                tipText.setTextColor(Color.WHITE);
                tipText.setBackgroundResource(R.drawable.ic_chat_tip_black);
            }
        }
    }

    private class GiftTipHolder extends TipHolder {
        TextView expressButton;

        GiftTipHolder(View view) {
            super(view);
            expressButton = (TextView) view.findViewById(R.id.btn_gift_express);
            // The background TipHolder may have set is removed from the text, and under a non-zero
            // theme the dark background moves to the text's parent view instead.
            ViewCompat.setBackground(tipText, null);
            if (theme != 0) {
                ((View) tipText.getParent()).setBackgroundResource(R.drawable.ic_chat_tip_black);
            }
        }
    }

    private class UnknownHolder extends BaseHolder {
        View bodyLayout;
        TextView contentText;
        TextView updateButton;

        UnknownHolder(View view) {
            super(view);
            bodyLayout = view.findViewById(R.id.layout_body);
            contentText = (TextView) view.findViewById(R.id.tv_text);
            updateButton = (TextView) view.findViewById(R.id.btn_update);
            // The update button is made bold once at creation; bindUnknowMessage later routes its
            // click to the click listener.
            updateButton.setBold();
        }
    }
}
