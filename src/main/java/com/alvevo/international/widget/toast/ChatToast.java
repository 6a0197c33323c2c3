/*
 * A banner that shows a sender's nickname, a round avatar and a message cut to fit, built from an
 * inflated layout instead of the base text view. makeChatToast fills it from a User, shows it for
 * 2000 ms and passes the user to the click listener on a tap; the avatar is requested only when
 * show() runs.
 */
package com.alvevo.international.widget.toast;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.image.AdoreImageView;

/**
 * 聊天消息的Toast
 */
public class ChatToast extends DataToast {

    private EmojiTextView contentText;
    private EmojiTextView nickView;
    private com.alvevo.international.widget.image.AdoreImageView headView;
    /**
     * Screen width minus 160 dp, used to ellipsize the message. Its -1 initializer runs after
     * BaseToast's constructor has already called createView; the constructor then replaces it.
     */
    private int maxWidth = -1;

    public static Bitmap defaultAvatar;

    /**
     * Must be called on the main thread. setListener resolves to DataToast's overload, which
     * registers the tap handler.
     */
    public static ChatToast makeChatToast(CharSequence text, @NonNull DataToast.DataClickListener listener, @NonNull User data) {
        ChatToast toast = new ChatToast();
        toast.setText(text);
        toast.setNick(data.getNick());
        toast.data = data;
        toast.setDuration(2000);
        toast.setListener(listener);
        return toast;
    }

    public ChatToast() {
        maxWidth = ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(160.0F);
        if (defaultAvatar == null) {
        }
    }

    @Override
    protected int getType() {
        return 2;
    }

    /**
     * Called from BaseToast's constructor, so nickView, contentText and headView are set before
     * ChatToast's own initializers run; they have none, so the values remain. messageView stays
     * null, so getText returns null for this banner.
     */
    @Override
    protected View createView(ViewGroup parent) {
        View contentView = LayoutInflater.from(App.context).inflate(R.layout.view_chat_toast, parent, false);
        nickView = (EmojiTextView) contentView.findViewById(R.id.tv_nick);
        contentText = (EmojiTextView) contentView.findViewById(R.id.tv_content);
        headView = (com.alvevo.international.widget.image.AdoreImageView) contentView.findViewById(R.id.iv_head);
        headView.setOptionsByName(ImageShape.CIRCLE);
        ((com.allaren.image.shaper.CircleImageShaper) headView.getOptions().h()).a(0xFFFFFFFF, DensityUtils.dp2px(1.0F));
        return contentView;
    }


    @Override
    protected void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    protected void setText(CharSequence text) {
        // Reached after construction from makeChatToast, so maxWidth already holds its computed
        // value.
        contentText.setEllipsizedText(text, maxWidth);
    }

    protected void setNick(String nick) {
        nickView.setText(nick);
    }

    @Override
    public void show() {
        super.show();
        if (headView == null) {
            return;
        }
        if (data instanceof User) {
            User user = (User) data;
            // Requests the user's image at a 38 dp square, the size used for the avatar here.
            ImageRequest imageRequest = new ImageRequest(user.getImgUrl(), DensityUtils.dp2px(38.0F), DensityUtils.dp2px(38.0F));
            headView.displayImage(imageRequest.getFinalUrl());
        }
    }
}
