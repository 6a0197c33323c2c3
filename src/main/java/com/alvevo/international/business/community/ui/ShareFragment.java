/*
 * Builds share dialogs for posts, events and divination banners through static factories that fill
 * the inherited title, text and url fields before the dialog is shown. Click handling is left to
 * the base class, and the dialog is made cancelable once its view exists.
 */
package com.alvevo.international.business.community.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.business.community.widget.DivinationBannerView;
import com.alvevo.international.business.other.ui.ShareDialogFragment;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.model.bean.community.PostBean;

/**
 * 分享页面 Fragment
 */
@Deprecated
public class ShareFragment extends ShareDialogFragment {

	public static ShareFragment createPostShare(PostBean bean) {
		ShareFragment shareFragment = new ShareFragment();

		// Content must be non-null for trim(). Blank content falls back to a hint string, and
		// anything 140 characters or longer is cut to exactly 140.
		String text = bean.getContent().trim();
		if (TextUtils.isEmpty(text)) {
			text = App.getStr(R.string.share_post_hint);
		} else if (text.length() >= 140) {
			text = text.substring(0, 140);
		}

		shareFragment.title = text;

		// The text field carries the link, built from the post id on the staging or the production
		// host. The url field carries a hint string.
		if (BaseApi.isTestEnvironment()) {
			shareFragment.text = "http://staging.sample-app.example/share/" + bean.getId();
		} else {
			shareFragment.text = "http://www.sample-app.example/share/" + bean.getId();
		}
		shareFragment.url = App.getStr(R.string.share_from_hint);
		return shareFragment;
	}

	public static ShareFragment createEventShare(EventBean bean) {
		ShareFragment shareFragment = new ShareFragment();

		// Appending "" turns a null title into the string "null" rather than leaving title null.
		shareFragment.title = bean.getTitle() + "";
		shareFragment.text = bean.getLink();

		shareFragment.url = App.getStr(R.string.share_event_text);
		return shareFragment;
	}

	public static ShareFragment createDivinationShare(Activity activity, DivinationBannerView.BannerBean bannerBean) {
		ShareFragment shareFragment = new ShareFragment();
		//追加 inadore=0 参数
		String url = bannerBean.getDetailUrl();
		// Picks the separator from the existing query, so "a/b" becomes "a/b?inadore=0" and
		// "a/b?x=1" becomes "a/b?x=1&inadore=0".
		if(url.contains("?")){
			url += "&inadore=0";
		}else{
			url += "?inadore=0";
		}
		shareFragment.text = url;
		shareFragment.title = App.getStr(R.string.share_divination_title);
		shareFragment.url = App.getStr(R.string.share_divination_text);
		// The image is attached using the current top activity.
		shareFragment.setShareImage(AppManager.getInstance().getTopActivity(),R.drawable.ic_community_share);
		return shareFragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setCancelable(true);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_post_share_layout;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		}
	}

	@Override
	protected void startEntryAnimation() {
			
	}
}
