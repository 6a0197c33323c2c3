/*
 * Preview screen with a back button, a page indicator and an optional delete button, all faded
 * with the enter and exit animation. The indicator shows dots for up to 12 images and an "index /
 * count" text beyond that. Deleting asks for confirmation through dialog id 1, calls the server,
 * then trims the list to the user's current photos and refreshes the pager and indicator, or
 * closes when nothing is left.
 */
package com.alvevo.international.component.preview.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.component.preview.model.PreviewInfo;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.PagerIndicator;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.List;
import java.util.Locale;

public class PreviewCommonActivity extends PreviewBaseActivity {

  protected View backButton;

  private View deleteButton;
  private boolean supportDelete;

  /**
   * 指示器
   */
  protected PagerIndicator indicator;
  protected TextView indexText;
  /**
   * 是否删除
   */
  boolean deleting = true;


  /**
   * Walks backwards so removals do not shift entries not yet visited, keeping only infos whose url
   * is in photos; for example, infos [a,b,c] and photos [a,c] drop b. Null or empty photos clears
   * the whole list.
   */
  private void removeDeletedPhotos(List<String> photos) {
    if (photos != null && photos.size() != 0) {

      for (int i = previewInfos.size() - 1; i >= 0; --i) {
        PreviewInfo info = previewInfos.get(i);

        boolean found = false;
        for (String url : photos) {
          if (info.getUrl().equals(url)) {
            found = true;
            break;
          }
        }

        if (!found) {
          previewInfos.remove(info);
        }

      }
    } else {
      previewInfos.clear();
    }
  }


  private void onDeleteSuccess(int position) {
    ToastHelper.show(R.string.toast_album_delete_success);

    int count = previewInfos.size();
    if (count >= 1) {
      if (position == 0) {
      } else {
        position = position - 1;
        if (position < 0) {
          position = 0;
        }
      }
    }

    // With no user from UserConfig, nothing changes beyond the toast.
    User user = UserConfig.getUser();

    if (user != null) {
      removeDeletedPhotos(user.getPhotos());

      // 删除完判断数量是否为0
      if (previewInfos.size() == 0) {
        // An empty list closes the screen through the normal back path.
        onBackPressed();
      } else {

        if (pagerAdapter != null) {
          pagerAdapter.notifyDataSetChanged();
        }
      }

      updateIndicator();
      // -1 for both positions tells the callback the list changed rather than the page.
      notifyPageChanged(-1, -1);
    }
  }

  @Override
  public void onAnimationProgress(float progress, int status) {
    super.onAnimationProgress(progress, status);

    // Skipped until initViews has found the controls; the delete button fades only when deletion
    // is supported.
    if (backButton != null && indicator != null) {
      backButton.setAlpha(progress);
      indicator.setAlpha(progress);
      indexText.setAlpha(progress);
      if (supportDelete) {
        deleteButton.setAlpha(progress);
      }
    }
  }


  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);
    // Read after super.initViews, which already used config to build the pager.
    supportDelete = config.isSupportDelete();

    backButton = findViewById(R.id.btn_back);
    deleteButton = findViewById(R.id.btn_delete);
    indicator = (PagerIndicator) findViewById(R.id.indicator);
    indexText = (TextView) findViewById(R.id.tv_indicator);
    updateIndicator();

    if (supportDelete) {
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE still keeps the button's layout space.
      deleteButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    if (indicator != null) {
      updateIndicator();
    }
  }

  public void delete(View view) {
    // Hides the button when deletion is not allowed and shows no dialog.
    if (!supportDelete) {
      view.setVisibility(View.INVISIBLE);
      return;
    }

    // Blocks repeated taps for a moment so the dialog does not open twice.
    ViewUtils.disableClickTemporarily(view);
    // 删除提示框
    showDialog(1);
  }

  @Override
  public int getAnimationType(int status) {
    if (deleting) {
      return super.getAnimationType(status);
    } else {
      return 1;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_preview_common;
  }

  protected void updateIndicator() {
    int count = previewInfos.size();
    // Example: 15 items with position 4 show the text "5 / 15" instead of dots.
    if (count <= 12) {
      indicator.setVisibility(View.VISIBLE);
      indexText.setVisibility(View.INVISIBLE);

      indicator.setPagesCount(count);
      indicator.setCurIndex(position);
    } else {
      indicator.setVisibility(View.INVISIBLE);
      indexText.setVisibility(View.VISIBLE);

      indexText.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, count));
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 1:
        return new MessageDialog(activity, R.string.dialog_delete_photos) {
          @Override
          public void onConfirmClick(View v) {
            // Default confirm handling runs first, then the delete request.
            super.onConfirmClick(v);
            deletePhoto();
          }
        };

      default:
        return super.onCreateDialog(id);
    }
  }

  protected void deletePhoto() {
    // Cleared before the request so later animation types use the value 1.
    deleting = false;
    UserApi2 api = new UserApi2(this);
    // The url is taken from the current page when the request starts; onSuccess later passes the
    // position field as it is at that moment.
    String url = previewInfos.get(position).getUrl();
    api.deletePhoto(url).start(new ToastCallback() {
      @Override
      public void onSuccess(ApiResult rs) {
        super.onSuccess(rs);
        onDeleteSuccess(position);
      }
    });
  }
}
