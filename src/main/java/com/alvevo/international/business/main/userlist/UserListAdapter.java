package com.alvevo.international.business.main.userlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.other.ui.VideoPlayActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.check.CheckStateView;
import com.alvevo.international.widget.dialog.TipListDialog;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * User cards for a logged-in user (the twin of register's UserAdapter on the same card layout):
 * the card opens the profile, and video, talk and heart act at once. Heart changes are posted
 * tagged with the source class, which the owning page skips.
 */
public class UserListAdapter extends LoadMoreRecyclerAdapter {

    private final Context hostContext;
    private final List<User> users;
    private final Class<?> source;
    private final int itemWidth;

    public UserListAdapter(Context context, RecyclerView recyclerView, List<User> users, Class<?> source) {
        super(context, recyclerView);
        this.hostContext = context;
        this.users = users;
        this.source = source;
        itemWidth = ViewUtils.getAppScreenWidth() - DensityUtils.dp(100);
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        final AdoreImageView avatar;
        final TextView userInfoText, verifyText, nickText, cityText, heartCountText;
        final EmojiTextView toSayText;
        final ImageView videoButton, talkButton;
        final CheckStateView heartCheck;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar = (AdoreImageView) itemView.findViewById(R.id.iv_photo);
            userInfoText = (TextView) itemView.findViewById(R.id.tv_user_info);
            verifyText = (TextView) itemView.findViewById(R.id.tv_verify_info);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            toSayText = (EmojiTextView) itemView.findViewById(R.id.tv_to_say);
            heartCountText = (TextView) itemView.findViewById(R.id.tv_heart_count);
            videoButton = (ImageView) itemView.findViewById(R.id.btn_video);
            talkButton = (ImageView) itemView.findViewById(R.id.btn_talk);
            heartCheck = (CheckStateView) itemView.findViewById(R.id.check_heart);
            ViewUtils.setDefaultScaleTouchFeedback(videoButton);
            ViewUtils.setDefaultScaleTouchFeedback(talkButton);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.item_u_preview, parent, false));
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        final User user = users.get(position);
        if (user == null) {
            return;
        }
        String toSay = user.getToSay().replaceAll("\n", " ");
        if (TextUtils.isEmpty(toSay)) {
            holder.toSayText.setVisibility(View.GONE);
        } else {
            holder.toSayText.setEllipsizedText(toSay, itemWidth);
            holder.toSayText.setVisibility(View.VISIBLE);
        }
        holder.cityText.setText(ProfileUtils.getLocationAndProfession(user));
        holder.heartCountText.setText(user.getHeartCount() + "");

        boolean blur = user.getImgUrlState() == 0;
        int width = ViewUtils.getAppScreenWidth();
        int reqWidth = blur ? width / 4 : width;
        holder.avatar.setOptionsByName(blur ? ImageShape.RECT_BLUR : ImageShape.RECT);
        holder.avatar.getOptions().c(width, width);
        holder.avatar.setImageUrl(new ImageRequest(user.getImgUrl(), reqWidth, reqWidth).getFinalUrl());
        holder.avatar.setShowImageFrom(false);
        holder.avatar.setLoadOnAttach(true);
        holder.avatar.setClickRetryOnPauseDownload(true);

        holder.nickText.setText(user.getNick());
        Drawable badge = user.isMember() ? hostContext.getResources().getDrawable(R.drawable.ic_plus_v_new) : null;
        holder.nickText.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
        holder.userInfoText.setText(ProfileUtils.getBasicInfo(user));
        String verifyInfo = ProfileUtils.getSchoolDegree(user);
        if (!TextUtils.isEmpty(verifyInfo)) {
            holder.verifyText.setText(verifyInfo);
            holder.verifyText.setVisibility(View.VISIBLE);
        } else {
            holder.verifyText.setVisibility(View.INVISIBLE);
        }

        final String video = user.getVideo();
        boolean hasVideo = !StringUtils.isEmpty((CharSequence) video) && user.getVideoState() == 1;
        holder.videoButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
        holder.heartCheck.setCheckedAnimated(user.getHeartState() == 1 || user.getHeartState() == 3, false);

        holder.itemView.setOnClickListener(v -> OthersCenterActivity.start((BaseActivity) hostContext, holder.avatar, user, true));
        holder.videoButton.setOnClickListener(v -> {
            if (NetworkUtil.isNetworkAvailable(hostContext)) {
                VideoPlayActivity.start((BaseActivity) hostContext, video, user.getVideoThumbnail());
            } else {
                ToastHelper.showError(R.string.str_net_error);
            }
        });
        holder.talkButton.setOnClickListener(v -> startChat(user));
        holder.heartCheck.setOnClickListener(v -> toggleHeart(holder, user));
    }

    private void startChat(final User user) {
        new MessageApi(hostContext).createCanChatRequest(user.getUid()).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult data) {
                super.onSuccess(data);
                if (data.getBoolean("canChat", false)) {
                    Intent intent = new Intent(hostContext, ChatActivity.class);
                    intent.putExtra("user", user);
                    hostContext.startActivity(intent);
                    ((BaseActivity) hostContext).fadeRightTransition();
                } else {
                    List<String> tips = data.getStringArrayList("tips");
                    String title = data.getString("title");
                    if (TextUtils.isEmpty(title)) {
                        title = hostContext.getString(R.string.dialog_chat_times_limit_sub_text, "" + data.getInt("maxTimes"));
                    }
                    if (tips == null || tips.isEmpty()) {
                        tips = new ArrayList<>();
                        tips.add(hostContext.getString(R.string.dialog_chat_times_limit_text));
                    }
                    new TipListDialog(hostContext, title, tips).show();
                }
            }
        });
    }

    private void toggleHeart(UserViewHolder holder, User user) {
        if (!NetworkUtil.isNetworkAvailable(hostContext)) {
            ToastHelper.showError(R.string.str_net_error);
            return;
        }
        // States 0 and 1 swap, as do 2 and 3; moving to 1 or 3 adds one heart.
        int state = user.getHeartState();
        int newState = state == 1 ? 0 : state == 2 ? 3 : state == 3 ? 2 : 1;
        boolean hearted = newState == 1 || newState == 3;
        user.setHeartState(newState);
        user.setHeartCount(user.getHeartCount() + (hearted ? 1 : -1));
        holder.heartCheck.setCheckedAnimated(hearted, true);
        holder.heartCountText.setText(user.getHeartCount() + "");
        EventBus.getDefault().post(new HeartEvent(newState, user.getHeartCount(), user.getUid(), source.getName()));
        new UserApi2(hostContext).addHeart(user.getUid(), hearted, false).start(new ToastCallback());
    }

    @Override
    public int getDataCount() {
        return users.size();
    }
}
