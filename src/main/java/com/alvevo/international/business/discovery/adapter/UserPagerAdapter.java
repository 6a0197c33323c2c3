/*
 * Shows user profile cards in a ViewPager, with the current card at full scale and its neighbours
 * at 90%. A page-scroll listener registered in the constructor scales the card being left and the
 * card arriving as the pager moves. Each page's UserViewHolder is stored as its root view's tag,
 * and bindView, destroyView and the scroll listener read it back from there. One rounded-rect
 * background drawable is built once and set on every card. Photos are loaded at a quarter size
 * with a blur shape when the user's photo state is 0, and the video button is visible only for
 * users with a video in state 1.
 */
package com.alvevo.international.business.discovery.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.CountedPagerAdapter;
import com.alvevo.international.business.other.ui.VideoPlayActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.EmojiTextView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.List;

public class UserPagerAdapter extends CountedPagerAdapter {

  private final List<User> users;
  /**
   * Built once in the constructor and shared by every card's layout as its background.
   */
  private final BitmapDrawable cardBackground;

  public UserPagerAdapter(ViewPager viewPager, List<User> users) {
    super(viewPager);
    this.users = users;
    // Card width w is the screen width minus 30dp, and the bitmap height is w * 3 / 2 in integer
    // arithmetic, so w = 990 gives 1485.
    final int w = ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(30);
    cardBackground = new BitmapDrawable(BitmapLoader
        .createRoundRectBitmap(w, w * 3 / 2, DensityUtils.dpToPx(12), DensityUtils.dpToPx(4), 0, 0,
            context.getResources().getColor(R.color.gray_44), -1));
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // getCachedView can return null for a page that is not held, so scaling is skipped for it.
        View view = getCachedView(position);
        if (view != null) {
          final UserViewHolder holder = (UserViewHolder) view.getTag();
          // As positionOffset goes from 0 to 1, the current card shrinks from 1.0 to 0.9 and the
          // next card grows from 0.9 to 1.0. At offset 0.4 they are 0.96 and 0.94.
          holder.root.setScaleX(1 - positionOffset * 0.1f);
          holder.root.setScaleY(1 - positionOffset * 0.1f);
          View nextView = getCachedView(position + 1);
          if (nextView != null) {
            final UserViewHolder nextHolder = (UserViewHolder) nextView.getTag();
            nextHolder.root.setScaleX(0.9f + positionOffset * 0.1f);
            nextHolder.root.setScaleY(0.9f + positionOffset * 0.1f);
          }
        }
      }
    });
  }

  @Override
  protected View createView(ViewGroup container, int position) {
    UserViewHolder holder = new UserViewHolder(
        inflater.inflate(R.layout.item_category_user, container, false));
    // Only the root view is returned; the holder stays reachable only as root's tag, which the
    // holder constructor sets.
    return holder.root;
  }

  @Override
  protected void bindView(View view, final int position) {
    // Sets the resting scale on bind so a newly bound page matches the scroll listener's end
    // values: 1 for the current item and 0.9 for every other.
    if (position == viewPager.getCurrentItem()) {
      view.setScaleX(1f);
      view.setScaleY(1f);
    } else {
      view.setScaleX(0.9f);
      view.setScaleY(0.9f);
    }
    final User user = users.get(position);
    UserViewHolder holder = (UserViewHolder) view.getTag();
    holder.userInfo.setText(ProfileUtils.getAuthSummary(user));
    holder.city.setText(ProfileUtils.getLocationText(user, " \u00b7 "));
    holder.toSay.setText(user.getToSay());
    holder.age.setText(App.formatString(R.string.unit_age, user.getAge()));
    holder.income.setText(ProfileUtils.getIncomeName(user.getIncome()));
    holder.constellation.setText(ProfileUtils.getConstellationName(user.getConstellation()));
    holder.height.setText(App.formatString(R.string.unit_cm, user.getHeight()));

    bindPhoto(holder, user);
    bindNick(holder, user);
    // INVISIBLE rather than GONE keeps the button's layout space, so the card layout does not
    // shift between users.
    if (!StringUtils.isEmpty(user.getVideo()) && user.getVideoState() == 1) {
      holder.videoButton.setVisibility(View.VISIBLE);
    } else {
      holder.videoButton.setVisibility(View.INVISIBLE);
    }
    // The listener is set whatever the visibility. A tap first checks the network and shows an
    // error toast when it is down. It then casts context to BaseActivity to start playback.
    holder.videoButton.setOnClickListener(view1 -> {
      if (!NetworkUtil.isNetworkAvailable(App.instance)) {
        ToastHelper.showError(R.string.toast_net_error);
        return;
      }
      VideoPlayActivity
          .start((BaseActivity) context, user.getVideo(), user.getVideoThumbnail());
    });
  }

  private void bindPhoto(UserViewHolder holder, User user) {
    // Photo state 0 selects the blurred variant, requested at a quarter of
    // ImageRequest.DEFAULT_WIDTH using integer division. Any other state loads the full size with
    // the plain RECT shape.
    boolean isBlur = user.getImgUrlState() == 0;
    int size = ImageRequest.DEFAULT_WIDTH;
    if (isBlur) {
      size = size / 4;
    }
    final ImageRequest request = new ImageRequest(user.getImgUrl(), size, size);
    if (isBlur) {
      holder.photo.setOptionsByName(ImageShape.RECT_BLUR);
    } else {
      holder.photo.setOptionsByName(ImageShape.RECT);
    }
    // Resize and max size both use the same square size that was passed to the request.
    holder.photo.getOptions().setDecodeGifImage(true).setResize(size, size).setMaxSize(size, size);
    holder.photo.setShowImageFrom(false);
    holder.photo.setFadeInEnabled(true);
    holder.photo.setClickRetryOnPauseDownload(true);

    holder.photo.displayImage(request.getFinalUrl());
  }

  private void bindNick(UserViewHolder holder, final User user) {
    holder.nick.setText(user.getNick());

    Drawable drawable = null;
    if (user.isMember()) {
      drawable = App.instance.getResources()
          .getDrawable(R.drawable.ic_plus_v_new);
    }
    // Passing null for non-members removes any member icon that an earlier bind put on this view.
    holder.nick.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
  }

  @Override
  protected void onViewDeselected(View view, int position) {

  }

  @Override
  protected int getPageCount() {
    return users.size();
  }

  @Override
  protected void destroyView(View view, int position) {
    final UserViewHolder tag = (UserViewHolder) view.getTag();
    // Drops the page's photo drawable when the pager destroys the page.
    tag.photo.setImageDrawable(null);
  }

  /**
   * A non-static inner class so that its constructor can read the adapter's shared cardBackground.
   */
  private class UserViewHolder {

    View root;
    AdoreImageView photo;
    TextView city;
    ImageView videoButton;
    ViewGroup cardLayout;
    TextView nick;
    TextView userInfo;
    EmojiTextView toSay;
    TextView age, height, income, constellation;

    UserViewHolder(View view) {
      root = view;

      photo = (AdoreImageView) view.findViewById(R.id.iv_photo);
      city = (TextView) view.findViewById(R.id.tv_city);
      videoButton = (ImageView) view.findViewById(R.id.btn_video);
      cardLayout = (ViewGroup) view.findViewById(R.id.iv_card_layout);
      nick = (TextView) view.findViewById(R.id.tv_nick);
      userInfo = (TextView) view.findViewById(R.id.tv_user_info);
      toSay = (EmojiTextView) view.findViewById(R.id.tv_to_say);

      age = (TextView) view.findViewById(R.id.tv_age);
      height = (TextView) view.findViewById(R.id.tv_height);
      income = (TextView) view.findViewById(R.id.tv_income);
      constellation = (TextView) view.findViewById(R.id.tv_constellation);

      // Every other method in the adapter recovers the holder by casting this tag back to
      // UserViewHolder.
      view.setTag(this);

      cardLayout.setBackgroundDrawable(cardBackground);

      // On small screens the four stat labels drop to 10 sp, which is the unit setTextSize(float)
      // uses.
      if (ViewUtils.isSmallScreen()) {
        age.setTextSize(10);
        height.setTextSize(10);
        income.setTextSize(10);
        constellation.setTextSize(10);
      }
    }
  }
}
