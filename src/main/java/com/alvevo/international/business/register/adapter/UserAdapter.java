/*
 * Binds a list of user profile cards into a RecyclerView whose header and footer handling comes
 * from HeaderFooterRecyclerAdapter. Each card is inflated from one layout into a UserViewHolder.
 * bindItemView fills it through small helpers for the avatar, nickname, info and verification
 * text, then shows or hides the to-say and video views. Tapping any card opens a login prompt
 * whose confirm button starts registration, and getDataCount tells the base class how many user
 * rows there are.
 */
package com.alvevo.international.business.register.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.register.ui.RegActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.check.CheckStateView;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;

public class UserAdapter extends HeaderFooterRecyclerAdapter {

    private Context hostContext = null;
    private List<User> users = null;
    /**
     * Width available for the to-say line: screen width minus 100dp. For example, a 1080 px screen
     * at density 3 gives 1080 - 300 = 780 px.
     */
    private int itemWidth = -1;

    public UserAdapter(Context context, RecyclerView recyclerView, List<User> users) {
        super(context, recyclerView);
        this.users = users;
        // Used for resources, dialogs and starting activities; bindLoginPrompt casts it to
        // BaseActivity, so the adapter needs a context of that type.
        this.hostContext = context;
        itemWidth = ViewUtils.getAppScreenWidth() - DensityUtils.dp(100);
    }

    private static class BaseUserViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        AdoreImageView avatar;
        View avatarLayout;

        public BaseUserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (AdoreImageView) itemView.findViewById(R.id.iv_photo);
            avatarLayout = itemView.findViewById(R.id.iv_photo_layout);
            // Stores the holder on its own view so code that holds only the view can get back to
            // the holder.
            itemView.setTag(this);
        }
    }

    private static class UserViewHolder extends BaseUserViewHolder {

        private TextView userInfoText;
        private TextView verifyText;
        private TextView nickText;
        private TextView cityText;
        private EmojiTextView toSayText;
        private TextView heartCountText;
        private ImageView videoButton;
        private ImageView talkButton;
        private CheckStateView heartCheck;

        public UserViewHolder(View itemView) {
            super(itemView);

            userInfoText = (TextView) itemView.findViewById(R.id.tv_user_info);
            verifyText = (TextView) itemView.findViewById(R.id.tv_verify_info);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            toSayText = (EmojiTextView) itemView.findViewById(R.id.tv_to_say);

            heartCountText = (TextView) itemView.findViewById(R.id.tv_heart_count);

            videoButton = (ImageView) itemView.findViewById(R.id.btn_video);
            talkButton = (ImageView) itemView.findViewById(R.id.btn_talk);

            heartCheck = (CheckStateView) itemView.findViewById(R.id.check_heart);

            // Only the video and talk buttons get the scale press effect.
            ViewUtils.setDefaultScaleTouchFeedback(videoButton);
            ViewUtils.setDefaultScaleTouchFeedback(talkButton);
        }
    }

    private void bindNick(UserViewHolder holder, User user) {
        holder.nickText.setText(user.getNick());
        // Members get a badge drawable at the end of the nickname; for others null is passed,
        // which also clears a badge left by a recycled row.
        Drawable drawable = user.isMember() ? hostContext.getResources().getDrawable(R.drawable.ic_plus_v_new) : null;
        holder.nickText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void bindAvatar(UserViewHolder holder, User user, int position) {
        // State 0 selects the blurred shape and a smaller request. On a 1080 px screen the blurred
        // image is requested at 270 x 270 and the clear one at 1080 x 1080.
        boolean showBlurImg = (user.getImgUrlState() == 0);
        int width = ViewUtils.getAppScreenWidth();
        int imgReqWidth = showBlurImg ? width / 4 : width;
        ImageRequest imageRequest = new ImageRequest(user.getImgUrl(), imgReqWidth, imgReqWidth);
        if (showBlurImg) {
            holder.avatar.setOptionsByName(ImageShape.RECT_BLUR);
        } else {
            holder.avatar.setOptionsByName(ImageShape.RECT);
        }
        holder.avatar.getOptions().c(width, width);
        holder.avatar.setImageUrl(imageRequest.getFinalUrl());
        holder.avatar.setShowImageFrom(false);
        holder.avatar.setLoadOnAttach(true);
        holder.avatar.setClickRetryOnPauseDownload(true);
    }

    private void bindUserInfo(UserViewHolder holder, User user) {
        String info = ProfileUtils.getBasicInfo(user);
        holder.userInfoText.setText(info);
    }

    private void bindVerifyInfo(UserViewHolder holder, User user) {
        String verifyInfo = ProfileUtils.getSchoolDegree(user);
        if (!TextUtils.isEmpty(verifyInfo)) {
            holder.verifyText.setText(verifyInfo);
            holder.verifyText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the text would take.
            holder.verifyText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindLoginPrompt(UserViewHolder holder, User user) {
        // Replaces the card's click listener on every bind, so a tap always opens the login
        // prompt, whichever user the card shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = hostContext.getResources().getString(R.string.dialog_card_login_title);
                String textLeft = hostContext.getResources().getString(R.string.dialog_card_login_btn);
                // Only the left button text comes from resources; the right one is an empty
                // string.
                String textRight = "";
                new TipDialog(hostContext, title, textLeft, textRight) {
                    @Override
                    public void onConfirmClick(View v) {
                        super.onConfirmClick(v);
                        // Starts registration and then applies the host's transition, which
                        // requires hostContext to be a BaseActivity.
                        Intent i = new Intent(hostContext, RegActivity.class);
                        hostContext.startActivity(i);
                        ((BaseActivity) hostContext).fadeDownInTransition();
                    }
                }.show();
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        // Every view type uses the same card layout.
        View convertView = inflater.inflate(R.layout.item_u_preview, parent, false);
        return new UserViewHolder(convertView);
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        User user = users.get(position);
        // Only non-null users are bound; getToSay below must also return non-null.
        if (user != null) {
            // Newlines become spaces before ellipsizing to itemWidth, so the to-say text stays on
            // one line; an empty result hides the view.
            String toSayContent = user.getToSay().replaceAll("\n", " ");
            if (TextUtils.isEmpty(toSayContent)) {
                holder.toSayText.setVisibility(View.GONE);
            } else {
                holder.toSayText.setEllipsizedText(toSayContent, itemWidth);
                holder.toSayText.setVisibility(View.VISIBLE);
            }
            String locAndProfession = ProfileUtils.getLocationAndProfession(user);
            holder.cityText.setText(locAndProfession);
            // Appending an empty string turns the count into text, which avoids the int overload
            // of setText that treats its argument as a resource id.
            holder.heartCountText.setText(user.getHeartCount() + "");

            bindAvatar(holder, user, position);
            bindNick(holder, user);
            bindUserInfo(holder, user);
            bindVerifyInfo(holder, user);

            String video = user.getVideo();
            // The video button shows only when a video value is present and its state equals 1;
            // INVISIBLE keeps the button's slot in the layout.
            if (!StringUtils.isEmpty((CharSequence) video) && user.getVideoState() == 1) {
                holder.videoButton.setVisibility(View.VISIBLE);
            } else {
                holder.videoButton.setVisibility(View.INVISIBLE);
            }

            // Resets the heart to unchecked without animation, because holders are reused across
            // users.
            holder.heartCheck.setCheckedAnimated(false, false);

            bindLoginPrompt(holder, user);
        }
    }

    @Override
    public int getDataCount() {
        // Counts only users and leaves the header and footer to the base adapter; bindItemView
        // uses its position directly as an index into users.
        return users.size();
    }

}
