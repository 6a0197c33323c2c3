/*
 * Local-only delete: removes the current item from the in-memory list without a server call,
 * refreshes the pager and indicator or closes when empty, then passes the removed url to a
 * DeleteCallback.
 */
package com.alvevo.international.component.preview.ui;

import com.alvevo.international.R;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.component.preview.model.PreviewInfo;
import com.alvevo.international.widget.toast.ToastHelper;

public class PreviewLocalActivity extends PreviewCommonActivity {

  @Override
  protected void deletePhoto() {
    ToastHelper.show(R.string.toast_album_delete_success);

    PreviewInfo info = previewInfos.get(position);
    int count = previewInfos.size();
    // Removes by index, after info has kept the entry for the callback.
    previewInfos.remove(position);

    // This local copy shadows the field: it steps back one page unless already at 0 and is only
    // passed to onDelete. For example, position 3 gives onDelete(url, 2).
    int position = this.position;
    if (count >= 1) {
      if (position == 0) {
        // Do nothing.
      } else {
        position = position - 1;
        if (position < 0) {
          position = 0;
        }
      }
    }

    // 删除完判断数量是否为0
    if (previewInfos.size() == 0) {
      onBackPressed();
    } else {
      pagerAdapter.notifyDataSetChanged();
    }

    updateIndicator();
    notifyPageChanged(-1, -1);

    AdoreImagePreview.PreviewCallback callback = AdoreImagePreview.getCallback();
    // The instanceof check skips callbacks that do not handle deletes, and it is false for null
    // too.
    if (callback != null && callback instanceof AdoreImagePreview.DeleteCallback) {
      ((AdoreImagePreview.DeleteCallback) callback).onDelete(info.getUrl(), position);
    }

  }

}
