/*
 * Runs the shared chat screen on top of BaseActivity. An in-memory list of messages feeds a
 * RecyclerView adapter that subclasses supply. Pages of that list are loaded from MessageCache at
 * startup, on pull-to-refresh and on resume, and rows are updated or appended when database
 * callbacks arrive. One inputMode integer decides whether the keyboard, the voice button, the
 * emoticon panel or the gift panel is showing; the toggle methods, the keyboard observer and the
 * gesture listener change it and then call updateInputViews and the translation animations.
 * Outgoing messages are built by the send helpers, stamped by prepareOutgoingMessage and passed to
 * MessageApi. The database, gift-download and recording listeners are attached in onResume and
 * detached in onDestroy, or before another activity is started for a result.
 */
package com.alvevo.international.business.msg.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.TitleProvider;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.msg.widget.GiftPanel;
import com.alvevo.international.business.other.ui.ImageSendPreviewActivity;
import com.alvevo.international.component.audio.SoundEffectPlayer;
import com.alvevo.international.component.audio.VoiceMessagePlayer;
import com.alvevo.international.component.audio.VoiceRecorder;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.component.preview.model.PreviewPhotoBean;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.component.update.UpdateManager;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.data.db.sqlite.DbChangeListener;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.emoji.EmoticonPreview;
import com.alvevo.international.model.bean.message.EmojiMessage;
import com.alvevo.international.model.bean.message.GiftMessage;
import com.alvevo.international.model.bean.message.ImageMessage;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.TextMessage;
import com.alvevo.international.model.bean.message.UnknowMessage;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.model.bean.third.biaioqing.ThirdGifBean;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.ImageRequestAdapter;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.ProximitySensorController;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.emoticon.EmoticonPackageCache;
import com.alvevo.international.widget.emoticon.EmoticonPanel;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.ImageDisplayParam;
import com.alvevo.international.widget.emoticon.model.LargeEmoticonBean;
import com.alvevo.international.widget.filter.EmoticonWatcher;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EmoticonEditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.gift.GiftCache;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.alvevo.international.widget.refresh.SwipeRefreshLayout;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.request.ErrorCause;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面基类
 */
public abstract class BaseChatActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener, TitleProvider, GiftPanel.OnBuyListener, EmoticonPanel.OnEmoticonSelectListener {
	/**
	 * Indexes into this list go straight to the adapter's notify calls, so its order must match
	 * the adapter's rows. Older pages are inserted at index 0 and new messages are appended at the
	 * end.
	 */
	protected final List<Message> messages = new ArrayList<>();
	/**
	 * Built with the activity context in initViews(Bundle). It creates the mark-read and gift
	 * requests.
	 */
	protected MessageApi messageLoader = null;
	/**
	 * Built with the application context. Its send callbacks reach the activity only through the
	 * WeakReference held in SendMessageCallback.
	 */
	protected MessageApi messageSender = null;
	// 0: soft keyboard, 1: voice recording, 2: emoticon panel, 3: gift panel
	protected int inputMode;
	protected GestureDetector gestureDetector;
	protected View backgroundLayout;
	protected View foregroundLayout;
	protected View recordTipLayout;
	protected TextView recordCancelTip;
	protected TextView recordTimeView;
	protected TextView recordButton;
	protected View sendButton;
	protected View giftLayout;
	protected AdoreImageView giftImageView;
	protected View bottomPanel;
	protected ViewGroup bottomLayout;
	protected TextView titleText;
	protected TextView backButton;
	protected ImageView voiceButton;
	protected EmoticonEditText inputEditText;
	protected ImageView giftButton;
	protected ImageView expressionButton;
	protected GiftPanel giftPanel;
	protected EmoticonPanel emoticonPanel;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Anchors for time headers. firstTimeMessage is the latest message that was given a visible
	 * time, and lastTimeMessage is the most recent message seen. markShowTime and
	 * updateTimeAnchors compare new timestamps against both.
	 */
	Message firstTimeMessage;
	Message lastTimeMessage;
	private BaseRecyclerAdapter adapter;
	private ProximitySensorController proximitySensor;
	private ValueAnimator panelAnimator;
	private ValueAnimator bottomAnimator;
	private ValueAnimator refreshAnimator;
	private ValueAnimator recyclerAnimator;
	/**
	 * Set to true when the keyboard observer reports a height and reset to false when it reports
	 * the keyboard hidden. The panel toggles use it to avoid raising the content a second time.
	 */
	private boolean isKeyboardShifted;
	/**
	 * The gift message that is waiting for its download, or that is queued while another gift
	 * animation is showing. Only one gift can wait at a time.
	 */
	private GiftMessage pendingGiftMessage;
	/**
	 * Registered in onResume. Removed in onDestroy and before any startActivityForResult. Each
	 * callback returns early once the activity is destroyed or has no peer uid, and otherwise
	 * posts its UI work to the main thread.
	 */
	DbChangeListener dbListener = new DbChangeListener() {
		@Override
		public void onRefresh() {
			super.onRefresh();
			if (isDestroyed() || TextUtils.isEmpty(getPageUid())) {
				return;
			}
			// The count is passed on only when it is positive. The base onMessagesLoaded hook is
			// empty, so subclasses decide what to show.
			int count = MessageCache.countUnreadExcept(getPageUid());
			if (count > 0) {
				ThreadUtils.postToMainThread(() -> onMessagesLoaded(count));
			}
		}

		@Override
		public void onMessageAdded(Message message) {
			super.onMessageAdded(message);
			if (isDestroyed() || TextUtils.isEmpty(getPageUid())) {
				return;
			}
			// An added message only refreshes a row that is already in the list, because
			// replaceMessage does nothing when indexOf finds no match.
			ThreadUtils.postToMainThread(() -> replaceMessage(message));
		}

		@Override
		public void onMessageChanged(Message info) {
			super.onMessageChanged(info);
			if (isDestroyed() || TextUtils.isEmpty(getPageUid())) {
				return;
			}
			// A changed message is appended as a new row through appendMessage, which also sends a
			// mark-read request and starts gift playback for gift types.
			ThreadUtils.postToMainThread(() -> appendMessage(info));
		}
	};
	/**
	 * Installed into VoiceRecorder in onResume and detached in onDestroy and
	 * startActivityForResult. Each callback returns early if the activity is already destroyed.
	 */
	VoiceRecorder.RecordListener recordListener = new VoiceRecorder.RecordListenerAdapter() {
		@Override
		public void onStart() {
			if (isDestroyed() || recordButton == null) {
				return;
			}
			recordButton.setText(R.string.chat_btn_record_send);
			recordButton.setBackgroundResource(recordPressedBackground());
			ViewUtils.fadeOutWithDuration(recordTipLayout, 300);
			recordTimeView.setText("0:00");
		}

		@Override
		public void onVolume(int duration) {
			if (isDestroyed()) {
				return;
			}
			// duration is in milliseconds and is shown as zero-padded seconds. For example, 7400
			// gives "7", which is padded to "07" and shown as 0:07. Once the whole seconds reach
			// VoiceRecorder.maxDuration, the label is fixed at 1:00.
			String second = "" + duration / 1000;
			if (second.length() == 1) {
				second = "0" + second;
			}
			int realDuration = duration / 1000;
			if (realDuration >= VoiceRecorder.maxDuration) {
				recordTimeView.setText("1:00");
			} else {
				recordTimeView.setText("0:" + second);
			}
		}

		@Override
		public void onFinish(long duration, File file) {
			if (isDestroyed() || recordButton == null) {
				return;
			}
			// The button and tip are reset before the send, so the UI is back at rest even if
			// sending fails. The recorded file's absolute path becomes the voice message's file
			// path.
			resetRecordView();
			sendVoiceMessage(file.getAbsolutePath(), duration);
		}

		@Override
		public void onCancel() {
			if (isDestroyed() || recordButton == null) {
				return;
			}
			resetRecordView();
		}

		// Shared by the finish, cancel and error callbacks. It returns the button to its idle text
		// and background.
		protected void resetRecordView() {
			ViewUtils.fadeOutWithDuration(recordTipLayout, 300);
			recordButton.setBackgroundResource(recordDefaultBackground());
			recordButton.setText(R.string.chat_btn_record_default);
		}

		@Override
		public void onError() {
			if (isDestroyed() || recordButton == null) {
				return;
			}
			resetRecordView();
			ToastHelper.showError(R.string.record_error_hint);
		}
	};
	/**
	 * Read from the emoticon panel in initPanels. It is the distance the bottom bar and the list
	 * move up while the emoticon or gift panel is open.
	 */
	protected int panelHeight = 0;
	/**
	 * Receives only the touches that dispatchTouchEvent lets through, which are those in the
	 * vertical band between touchTopOffset and the bottom of the refresh layout.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// One eighth of the screen height. For example, on a 1920 px screen this is 240, so a
		// downward drag of more than 120 px hides the panels and an upward drag of more than 240
		// px can open the keyboard.
		private int swipeThreshold = ViewUtils.getAppScreenHeight() / 8;
		private boolean swipeTriggered;

		@Override
		public boolean onDown(MotionEvent event) {
			// Cleared on every new touch so that the keyboard opens at most once per gesture.
			swipeTriggered = false;
			return super.onDown(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1 == null || e2 == null) {
				return false;
			}

			// Both values measure vertical movement. The first grows as the finger moves down and
			// the second grows as it moves up.
			float deviationHorizontal = e2.getY() - e1.getY();
			float deviationVertical = e1.getY() - e2.getY();
			if (deviationHorizontal > swipeThreshold / 2) {
				hideInputPanels();

			} else if (!swipeTriggered && deviationVertical > swipeThreshold && !ViewCompat.canScrollVertically(recyclerView, 1) && giftLayout.getVisibility() != View.VISIBLE) {
				swipeTriggered = true;
				showKeyboard();
				return true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			hideInputPanels();
			return super.onSingleTapUp(e);
		}
	};
	/**
	 * The status bar height plus 40 dp. Touches above this line never reach the gesture detector,
	 * so taps on the title bar do not close the panels.
	 */
	private int touchTopOffset = StatusBarUtils.getStatusBarHeight(App.instance) + DensityUtils.dpToPx(40.0F);
	/**
	 * Stays at -1 until the keyboard observer first reports a height in showKeyboardOffset.
	 */
	private int keyboardHeight = -1;
	/**
	 * Registered with GiftCache in onResume and removed in onDestroy. It reacts only to downloads
	 * whose URL matches pendingGiftMessage.
	 */
	private GiftCache.DownloadCallback gifListener = new GiftCache.DownloadCallback() {
		@Override
		public void onFailed(String url) {
			// A failure counts only while the activity is resumed and the URL matches. The row's
			// progress is set to -1, the row is redrawn, and the pending gift is dropped.
			if (pendingGiftMessage != null && pendingGiftMessage.getGifUrl() != null && resumed) {
				if (pendingGiftMessage.getGifUrl().equals(url)) {
					if (resumed) {
						ToastHelper.showError(R.string.toast_gift_play_error);
					}
					pendingGiftMessage.setLoadProgress(-1);
					replaceMessage(pendingGiftMessage);
					pendingGiftMessage = null;
				}
			}
		}

		@Override
		public void onSuccess(String url, String path) {
			// The progress dialog is dismissed before the destroyed check, so it is closed in
			// either case.
			dismissProgressDialog();
			if (isDestroyed()) {
				return;
			}
			// Progress is set to 100 whenever the URL matches. The animation plays only while
			// resumed; otherwise the gift stays pending.
			if (pendingGiftMessage != null && pendingGiftMessage.getGifUrl() != null) {
				if (url.equals(pendingGiftMessage.getGifUrl())) {
					pendingGiftMessage.setLoadProgress(100);
					if (resumed) {
						showGiftPlayer(url);
					}
				}
			}
		}
	};

	/**
	 * Finds the views, wires the listeners, restores the draft text and loads the first page. The
	 * order matters: setInputText triggers the text watcher, which calls updateInputViews, so
	 * every view that method touches must already be found.
	 */
	private void initViews() {
		backgroundLayout = findViewById(R.id.layout_background);
		foregroundLayout = findViewById(R.id.layout_foreground);

		giftImageView = foregroundLayout.findViewById(R.id.iv_gift);
		giftLayout = foregroundLayout.findViewById(R.id.layout_foreground_gift);
		giftLayout.setOnClickListener(this);
		setOnClickListeners(this, new int[]{R.id.btn_close_gift});

		titleText = findViewById(R.id.tv_title);
		bottomLayout = findViewById(R.id.layout_bottom);
		emoticonPanel = findViewById(R.id.layout_expression);
		giftPanel = findViewById(R.id.layout_gift);
		giftPanel.setBuyListener(this);
		bottomPanel = findViewById(R.id.bottom_panel);
		backButton = findViewById(R.id.btn_back);
		recordTipLayout = findViewById(R.id.layout_record_tip);
		recordButton = findViewById(R.id.btn_record);
		recordCancelTip = findViewById(R.id.tv_record_cancel_tip);
		recordTimeView = findViewById(R.id.tv_record_time);
		setOnClickListeners(this, new int[]{R.id.btn_takephoto, R.id.btn_seletephoto, R.id.tv_title, R.id.btn_search_gif});

		findView(R.id.btn_search_gif).setVisibility(View.GONE);
		expressionButton = findViewById(R.id.btn_expression);
		expressionButton.setOnClickListener(this);
		sendButton = findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		voiceButton = findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
		giftButton = findViewById(R.id.btn_gift);
		giftButton.setOnClickListener(this);
		inputEditText = findViewById(R.id.et_content);
		inputEditText.addFilter(new WidthLimitFilter(300));
		inputEditText.addTextChangeListener(new EmoticonWatcher());
		// Registered before setInputText below, so the restored draft already sets the send
		// button's enabled state.
		inputEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int startIndex, int before, int count) {
				refreshInputMode();
				super.onTextChanged(s, startIndex, before, count);
			}
		});
		// Seeds the input from MessageCache.getSummaryOfChat. onPause writes the current trimmed
		// input back through saveLastMessage.
		setInputText(MessageCache.getSummaryOfChat(getPageUid()), false);
		swipeRefreshLayout = findViewById(R.id.swipe_refresh);
		recyclerView = findViewById(R.id.recycler_view);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		layoutManager = new FixLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = createAdapter();
		adapter.setClickListener(this);
		adapter.setLongClickListener(this);
		recyclerView.setAdapter(adapter);
		// Pull-to-refresh prepends up to 20 older messages. When any arrive, the list is nudged 40
		// dp upward so the new rows come into view. The refresh indicator is cleared after 200 ms
		// either way.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			int countLoaded = loadEarlierMessages(getPageUid());
			if (countLoaded > 0) {
				adapter.notifyRangeInsertedSafely(countLoaded);
				recyclerView.smoothScrollBy(0, -DensityUtils.dpToPx(40.0F), ViewUtils.decelerateInterpolator);
			}
			swipeRefreshLayout.setRefreshComplete(200L);
		});
		// Applies the stored speaker preference to the title icon and the voice player.
		setSpeakerMode(isSpeakerMode());
		initPanels();
		initRecordButton();
		initKeyboardListener();
		initData();
		// Runs after initData. When the first page returns rows, the list jumps to its last row on
		// the next frame.
		if (loadEarlierMessages(getPageUid()) > 0) {
			scrollToPositionDelayed(0);
		}
	}

	/**
	 * Runs on every text change so that the send button follows whether the trimmed input is
	 * empty.
	 */
	private void refreshInputMode() {
		updateInputViews();
		if (!focusInitialized) {
		}
	}

	/**
	 * Sends a mark-read request for this conversation. The task stays in the inherited requests
	 * collection until its onFinish callback removes it.
	 */
	private void trackRequest() {
		ApiTask task = messageLoader.createMarkReadRequest(getPageUid(), false).start(new ToastCallback() {
			@Override
			public void onFinish(ApiTask result) {
				super.onFinish(result);
				requests.remove(result);
			}
		});
		requests.add(task);
	}

	/**
	 * Scrolls to the bottom only when the list is already near its end. For example, with range
	 * 5000 and extent 1500, the maximum offset is 3500; if the last child is 200 px tall, the
	 * threshold is 3100, so an offset of 3200 scrolls and an offset of 2000 does not.
	 * appendMessage calls this before inserting, so the check uses the old list.
	 */
	private void scrollToBottomIfNeeded() {
		if (recyclerView.getChildCount() != 0) {

			int lastRow = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
			int lastVisibleRow = recyclerView.computeVerticalScrollOffset();
			if (lastVisibleRow > lastRow - recyclerView.getChildAt(recyclerView.getChildCount() - 1).getHeight() * 2) {
				scrollToBottomDelayed(100);
			}
		}
	}

	/**
	 * The bottom panel takes the emoticon panel's height and starts pushed down by that same
	 * height, off screen. shiftContentUp later animates it to a translation of 0.
	 */
	private void initPanels() {
		panelHeight = emoticonPanel.getPanelHelght();
		bottomPanel.getLayoutParams().height = panelHeight;
		bottomPanel.setTranslationY(panelHeight);
		emoticonPanel.bind(this, inputEditText);
		emoticonPanel.setOnSelectEmoticon(this);
	}

	/**
	 * From voice mode, this shows the keyboard again. From keyboard mode, it hides the keyboard;
	 * the observer's hidden callback then lowers the content. From a panel mode, it slides the
	 * panel away directly, because no keyboard callback will follow.
	 */
	private void toggleVoiceMode() {
		if (inputMode == 1) {
			showKeyboard();
		} else if (inputMode == 0) {
			inputMode = 1;
			KeyboardUtils.hideSoftInput(activity, inputEditText);
			updateInputViews();
		} else if (inputMode == 2 || inputMode == 3) {
			inputMode = 1;
			setBottomPanelVisible(true);
			updateInputViews();
		}
	}

	/**
	 * Only one gift can wait at a time. A previously pending gift is marked -1 and redrawn, and
	 * the new one is marked 0 before its download is requested. gifListener.onSuccess picks it up
	 * from there.
	 */
	private void playGift(@NonNull final GiftMessage info) {
		if (pendingGiftMessage != null) {
			pendingGiftMessage.setLoadProgress(-1);
			replaceMessage(pendingGiftMessage);
		}
		this.pendingGiftMessage = info;
		pendingGiftMessage.setLoadProgress(0);
		replaceMessage(pendingGiftMessage);
		GiftCache.getInstance().downloadIfAbsent(pendingGiftMessage.getGifUrl());
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initRecordButton() {
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			boolean cancelled;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						VoiceMessagePlayer.stop2();
						VoiceRecorder.startRecording();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (VoiceRecorder.isRecording()) {
							if (cancelled) {
								VoiceRecorder.cancel();
								return true;
							}
							VoiceRecorder.stop();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (VoiceRecorder.isRecording()) {
							if (motionEvent.getX() < 0 || motionEvent.getY() < 0 || motionEvent.getX() > recordButton.getWidth() || motionEvent.getY() > recordButton.getHeight()) {
								cancelled = true;

								recordCancelTip.setText(R.string.chat_btn_record_cancel);
								recordButton.setText(R.string.chat_btn_record_cancel);
							} else {
								cancelled = false;
								recordCancelTip.setText(R.string.chat_record_cancel_tip);
								recordButton.setText(R.string.chat_btn_record_send);
							}
						}
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Maps keyboard show and hide to showKeyboardOffset and restoreContentPosition. This is how
	 * the layout follows the IME rather than following the toggle calls.
	 */
	private void initKeyboardListener() {
		SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
			@Override
			public void onKeyboardChanged(int keyboardHeight) {
				showKeyboardOffset(keyboardHeight);
			}

			@Override
			public void onKeyboardHidden() {
				restoreContentPosition();
			}
		});
	}

	private void hideKeyboard() {
		KeyboardUtils.hideSoftInput(activity, inputEditText);
	}

	/**
	 * In keyboard and panel modes, the text field is shown and the send button needs non-empty
	 * trimmed input. Mode 0 leaves the panel visibilities as they are. Voice mode shows the record
	 * button and always disables sending.
	 */
	private void updateInputViews() {
		if (inputMode == 0 || inputMode == 2 || inputMode == 3) {
			recordButton.setVisibility(View.GONE);
			inputEditText.setVisibility(View.VISIBLE);
			voiceButton.setImageResource(voiceIconRes());
			sendButton.setEnabled(getInputText().length() > 0);
			if (inputMode == 2) {
				giftPanel.setVisibility(View.INVISIBLE);
				emoticonPanel.setVisibility(View.VISIBLE);
			} else if (inputMode == 3) {
				giftPanel.setVisibility(View.VISIBLE);
				emoticonPanel.setVisibility(View.INVISIBLE);
			}
		} else if (inputMode == 1) {
			recordButton.setVisibility(View.VISIBLE);
			inputEditText.setVisibility(View.GONE);
			voiceButton.setImageResource(keyboardIconRes());
			sendButton.setEnabled(false);
		}
		expressionButton.setSelected(inputMode == 2);
		giftButton.setSelected(inputMode == 3);
	}

	/**
	 * From keyboard mode, the content is raised only if the keyboard has not already raised it. If
	 * it has, hiding the keyboard fires onKeyboardHidden, and restoreContentPosition sees mode 2
	 * and raises it for the panel. Tapping again while the emoticon panel is open brings the
	 * keyboard back. From the gift panel, the two panels just swap in place.
	 */
	private void toggleEmoticonPanel() {
		if (inputMode == 0) {
			inputMode = 2;
			if (!isKeyboardShifted) {
				shiftContentUp();
			}
			KeyboardUtils.hideSoftInput(activity, inputEditText);
			inputEditText.requestFocus();
			updateInputViews();
		} else if (inputMode == 1) {
			inputMode = 2;
			shiftContentUp();
			updateInputViews();
			inputEditText.requestFocus();
		} else if (inputMode == 2) {
			inputEditText.requestFocus();
			KeyboardUtils.showSoftInput(activity, inputEditText);
			updateInputViews();
		} else if (inputMode == 3) {
			inputMode = 2;
			updateInputViews();
		}
	}

	/**
	 * Mirrors toggleEmoticonPanel with the roles of mode 2 and mode 3 exchanged.
	 */
	private void toggleGiftPanel() {
		if (inputMode == 0) {
			inputMode = 3;
			if (!isKeyboardShifted) {
				shiftContentUp();
			}
			KeyboardUtils.hideSoftInput(activity, inputEditText);
			inputEditText.requestFocus();
			updateInputViews();
		} else if (inputMode == 1) {
			inputMode = 3;
			shiftContentUp();
			updateInputViews();
			inputEditText.requestFocus();
		} else if (inputMode == 3) {
			inputEditText.requestFocus();
			KeyboardUtils.showSoftInput(activity, inputEditText);
			updateInputViews();
		} else if (inputMode == 2) {
			inputMode = 3;
			updateInputViews();
		}
	}

	/**
	 * Does nothing while any of the four earlier animations is still running, so quick repeated
	 * taps cannot stack animations. The bottom bar and the list move up by panelHeight, the panel
	 * slides to 0, and the list's top padding grows to panelHeight.
	 */
	private void shiftContentUp() {
		if ((panelAnimator == null || !panelAnimator.isRunning()) && (bottomAnimator == null || !bottomAnimator.isRunning()) && (refreshAnimator == null || !refreshAnimator.isRunning()) && (recyclerAnimator == null || !recyclerAnimator.isRunning())) {
			bottomAnimator = ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), -panelHeight, 300);
			refreshAnimator = ViewUtils.animateTranslationAxis(swipeRefreshLayout, 1, swipeRefreshLayout.getTranslationY(), -panelHeight, 300);
			panelAnimator = ViewUtils.animateTranslationAxis(bottomPanel, 1, bottomPanel.getTranslationY(), 0, 300);
			recyclerAnimator = ViewUtils.animatePaddingTop(recyclerView, recyclerView.getPaddingTop(), panelHeight, 300);
		}
	}

	/**
	 * Called when the keyboard hides. If a panel mode is active, the content stays raised for the
	 * panel; otherwise the bar, the list and the padding all return to 0.
	 */
	private void restoreContentPosition() {
		isKeyboardShifted = false;

		if (inputMode == 2 || inputMode == 3) {
			shiftContentUp();
		} else {
			ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), 0, 300);
			ViewUtils.animateTranslationAxis(swipeRefreshLayout, 1, swipeRefreshLayout.getTranslationY(), 0, 300);
			ViewUtils.animatePaddingTop(recyclerView, recyclerView.getPaddingTop(), 0, 300);
		}
	}

	/**
	 * The first result's compressed image is opened in the send preview with request 3, and
	 * onActivityResult sends it when the preview returns. With no result or an empty path, an
	 * error toast appears after 50 ms.
	 */
	private void sendSinglePicture(Intent data) {
		List<PictureMedia> dataList = PictureSelector.obtainResult(data);
		if (dataList.size() > 0) {
			String path = dataList.get(0).getCompressPath();
			if (!FileUtils.isEmptyPath(path)) {
				Intent imagePreview = new Intent(activity, ImageSendPreviewActivity.class);
				imagePreview.putExtra("filePath", path);
				startActivityForResult(imagePreview, 3);
				fadeDownInTransition();
				return;
			}
		}
		ToastHelper.showErrorDelayed(R.string.toast_photo_send_error, 50);
	}

	private void playVoice(final VoiceMessage message) {
		// Captured before playback starts. onStart marks the message as played, so this earlier
		// value is what decides whether playback should continue to the next unplayed voice.
		final boolean wasPlayed = message.isPlayed();
		VoiceMessagePlayer.VoiceMessageListener voiceMessageListener = new VoiceMessagePlayer.VoiceMessageListener() {

			@Override
			public void onStart(VoiceMessage message) {

				Logger.info("onStart " + message.getDbID());

				if (isDestroyed()) {
					return;
				}
				// The played flag is saved and announced only the first time. Through
				// dbListener.onMessageAdded, that announcement redraws the row.
				if (!message.isPlayed()) {
					message.setPlayed(true);
					MessageCache.updateMessage(message);
					MessageCache.notifyMessageAdded(message);
				}
				ThreadUtils.postToMainThread(() -> {
					message.setPlaying(true);
					adapter.notifyItemChangedChecked(messages.indexOf(message));
				});
			}

			@Override
			public void onStopped(VoiceMessage message) {

				Logger.info("onStop " + message.getDbID());

				ThreadUtils.postToMainThread(() -> {
					message.setPlaying(false);
					adapter.notifyItemChangedChecked(messages.indexOf(message));
				});
			}

			@Override
			public void onCompleted(VoiceMessage message) {

				Logger.info("onCompletion " + message.getDbID());

				if (isDestroyed()) {
					return;
				}
				// Reuses onStopped to clear the playing flag. Auto-advance happens only for a
				// message that had not been played before this run.
				onStopped(message);
				if (!wasPlayed) {
					playNextUnplayedVoice(message);
				}
			}
		};
		VoiceMessagePlayer.play(message, isSpeakerMode(), voiceMessageListener);
	}

	/**
	 * Each valid path is inserted at index 0, which reverses the selection order. For example,
	 * picks A, B and C are sent as C, B and A. When nothing is valid, an error toast appears and
	 * the empty list sends nothing.
	 */
	private void sendPicturesFromIntent(Intent data) {
		List<PictureMedia> dataList = PictureSelector.obtainResult(data);
		List<String> paths = new ArrayList<>();
		for (PictureMedia media : dataList) {
			String path = media.getCompressPath();
			if (FileUtils.isEmptyPath(path)) {
				continue;
			}
			paths.add(0, path);
		}
		if (paths.size() == 0) {
			ToastHelper.showErrorDelayed(R.string.toast_photo_send_error, 50);
		}
		sendImagePaths(paths);
	}

	/**
	 * Scans only the messages after the finished one, skipping non-voice rows, and plays the first
	 * unplayed voice after 300 ms. It does nothing if the finished message is no longer in the
	 * list.
	 */
	private void playNextUnplayedVoice(final VoiceMessage currentVoiceMessage) {
		if (messages.contains(currentVoiceMessage)) {
			for (int i = messages.indexOf(currentVoiceMessage) + 1; i < messages.size(); i++) {
				Message info = messages.get(i);
				if (info instanceof VoiceMessage) {
					final VoiceMessage next = (VoiceMessage) info;

					if (!next.isPlayed()) {
						ThreadUtils.postToMainThreadDelayed(() -> playVoice(next), 300);
						break;
					}
				}
			}
		}
	}

	/**
	 * The argument is a delay, not a position: the list always jumps to its last row. It does
	 * nothing unless there are at least two items.
	 */
	private void scrollToPositionDelayed(int delay) {
		recyclerView.postDelayed(() -> {
			if (adapter.getItemCount() - 1 > 0) {
				recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			}
		}, delay);
	}

	/**
	 * The title shows the sound-mode icon only in earpiece mode; speaker mode clears it.
	 */
	private void setSoundModeIcon(boolean isSpeaker) {
		Drawable right = isSpeaker ? null : getResources().getDrawable(R.drawable.ic_chat_sound_mode);
		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
	}

	/**
	 * For long jumps, the list first snaps to 8 rows before the end and then smooth-scrolls the
	 * rest. For example, with 50 items and the last visible row at 20, 20 + 8 < 49, so it snaps to
	 * 41 and glides to 49.
	 */
	private void scrollToBottomDelayed(int delay) {
		recyclerView.postDelayed(() -> {
			int position = adapter.getItemCount() - 1;
			if (position > 0) {

				if (position > 10 && layoutManager.findLastVisibleItemPosition() + 8 < position) {
					layoutManager.scrollToPosition(position - 8);
					recyclerView.smoothScrollToPosition(position);
				} else {
					recyclerView.smoothScrollToPosition(position);
				}
			}
		}, delay);
	}

	/**
	 * Hides the keyboard first, and ignores the call if a gift is already showing. The overlay
	 * starts transparent and is dimmed only once the image loads. When the animation's loop ends,
	 * any gift queued by playGift in the meantime replaces it straight away; otherwise the overlay
	 * fades out.
	 */
	private void showGiftPlayer(String giftUrl) {
		if (isKeyboardShifted) {
			hideKeyboard();
		}
		if (giftLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		pendingGiftMessage = null;
		giftImageView.setDisplayListener(null);
		giftImageView.setImageDrawable(null);
		giftLayout.setBackgroundColor(0);
		giftLayout.setVisibility(View.VISIBLE);
		giftLayout.setAlpha(1);
		giftImageView.getOptions().a(ImageOptions.FADE_ANIMATION).a(true);
		giftImageView.setDisplayListener(new ImageRequestAdapter() {
			@Override
			public void onCompleted(Drawable drawable, com.allaren.image.request.ImageSource loadInfo, com.allaren.image.decode.ImageInfo source) {
				super.onCompleted(drawable, loadInfo, source);
				dismissProgressDialog();
				giftLayout.setBackgroundColor(0xCA000000);

				if (drawable instanceof com.allaren.image.drawable.AnimatedGif) {
					com.allaren.image.drawable.AnimatedGif gifDrawable = (com.allaren.image.drawable.AnimatedGif) drawable;
					gifDrawable.a(1);
					gifDrawable.a(loopCount -> {
						if (!(pendingGiftMessage == null || pendingGiftMessage.getGifUrl() == null)) {
							giftLayout.setVisibility(View.INVISIBLE);
							giftLayout.setAlpha(0);
							playGift(pendingGiftMessage);
						} else {
							ViewUtils.animateFadeDefault(giftLayout, false);
						}
						giftPanel.setSendEnabled(true);
					});
				}
			}

			@Override
			public void onError(ErrorCause error) {
				super.onError(error);
				dismissProgressDialog();
				giftLayout.setVisibility(View.INVISIBLE);
				ToastHelper.showError(R.string.toast_gift_play_error);
				giftPanel.setSendEnabled(true);
				// A decode failure deletes the cached gift file, so the broken file is not reused.
				if (ErrorCause.DECODE_FAIL.equals(error)) {
					GiftCache.getInstance().getFile(giftUrl).delete();
				}
			}
		});
		giftImageView.loadImage(GiftCache.getInstance().getFile(giftUrl).getAbsolutePath());
	}

	/**
	 * true animates the bar, the list and the padding back to rest and pushes the panel back below
	 * the screen. false only parks the panel below, instantly and without animation.
	 */
	private void setBottomPanelVisible(boolean isVisible) {
		if (isVisible) {
			ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), 0, 300);
			ViewUtils.animateTranslationAxis(bottomPanel, 1, bottomPanel.getTranslationY(), panelHeight, 300);
			ViewUtils.animateTranslationAxis(swipeRefreshLayout, 1, swipeRefreshLayout.getTranslationY(), 0, 300);
			ViewUtils.animatePaddingTop(recyclerView, recyclerView.getPaddingTop(), 0, 300);
		} else {
			bottomPanel.setTranslationY(panelHeight);
		}
	}

	/**
	 * If a panel currently holds the content up by exactly panelHeight, the panel is parked at
	 * once so it does not show beneath the keyboard. The content then follows the keyboard height,
	 * and the mode becomes keyboard.
	 */
	private void showKeyboardOffset(int keyboardHeight) {
		if (bottomLayout.getTranslationY() == -panelHeight) {
			setBottomPanelVisible(false);
		}
		isKeyboardShifted = true;
		this.keyboardHeight = keyboardHeight;
		ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), -keyboardHeight, 300);
		ViewUtils.animateTranslationAxis(swipeRefreshLayout, 1, swipeRefreshLayout.getTranslationY(), -keyboardHeight, 300);
		ViewUtils.animatePaddingTop(recyclerView, recyclerView.getPaddingTop(), keyboardHeight, 300);
		inputMode = 0;
		updateInputViews();
	}

	/**
	 * Stamps server time, marks the message as read and attaches the current user. It then runs
	 * markShowTime before the message is added to the list.
	 */
	private void prepareOutgoingMessage(Message mInfo) {
		mInfo.setSendByMe(true);
		mInfo.setTimestamp(DateUtils.getServerTimeMillis());
		mInfo.setRead(1);
		mInfo.setUser(getCurrentUser());
		markShowTime(mInfo);
	}

	protected void onTitleClicked() {
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}

	/**
	 * Defaults to speaker mode when nothing has been stored.
	 */
	public static boolean isSpeakerMode() {
		return PrefsUtil.getBoolean("ChatActivity", "isSpeakerMode", true);
	}

	@Override
	public void onEmoticonSelected(int type, EmoticonBean bean) {
		// Only type 1 with a LargeEmoticonBean sends a message; any other selection is ignored
		// here. The width and height are read from the local file.
		if (type == 1 && bean instanceof LargeEmoticonBean) {
			LargeEmoticonBean largeEmoticon = (LargeEmoticonBean) bean;
			String path = largeEmoticon.getFilePath();

			Rect rect = BitmapLoader.getImageSize(path);
			ImageDisplayParam imageDisplayParam = EmoticonPackageCache.getInstance().getImageDisplayParam(largeEmoticon.getUrl());
			sendEmojiMessage(largeEmoticon.getUrl(), imageDisplayParam.getDisplayScale(), path, rect.width(), rect.height());
		}
	}

	@Override
	public void onPreviewChanged(EmoticonPreview preview) {
	}

	/**
	 * Looks the message up with indexOf and redraws that row; a message not found is ignored.
	 */
	protected void replaceMessage(Message info) {
		if (info == null) {
			return;
		}
		int location = messages.indexOf(info);
		if (location >= 0) {
			messages.set(location, info);
			adapter.notifyItemChangedChecked(location);
		}
	}

	/**
	 * The upload starts before the list changes. A new message is appended and scrolled into view;
	 * a resend only redraws its existing row, with progress reset to 0.
	 */
	protected void sendMessage(Message info, boolean resend) {
		info.setSendProgress(0);
		messageSender.send(info)
				.start(new SendMessageCallback(info, this));
		if (!resend) {
			messages.add(info);
			adapter.notifyItemInsertedSafely(messages.size() - 1);
			scrollToBottomDelayed(100);
		} else {
			adapter.notifyItemChangedChecked(messages.indexOf(info));
		}
	}

	/**
	 * On success, the returned orders refresh GiftCache's buy ids, and the returned gift message
	 * is timed, appended and played. The failure callback always passes true for showToast.
	 * onFinish re-enables the gift panel after either outcome.
	 */
	protected void sendGift(GiftProduct product, String tip) {
		messageLoader.createSendGiftRequest(getCurrentUser(), product, tip).start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult apiResult) {
				super.onSuccess(apiResult);
				if (isDestroyed()) {
					return;
				}

				ArrayList orders = apiResult.getParcelableArrayList("orders");
				GiftCache.getInstance().updateBuyIds(orders);
				GiftMessage info = (GiftMessage) apiResult.getParcelable("message");
				markShowTime(info);
				messages.add(info);
				adapter.notifyItemInsertedSafely(messages.size() - 1);
				scrollToBottomDelayed(100);
				playGift(info);
			}

			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, true);
				if (isDestroyed()) {
					return;
				}

				// Only these three result codes make GiftCache reload its product list.
				if (result.getCode() == 2806 || result.getCode() == 50003 || result.getCode() == 2808) {
					GiftCache.getInstance().refreshProducts();
				}
			}

			@Override
			public void onFinish(ApiTask result) {
				super.onFinish(result);
				giftPanel.dismissLoading();
				giftPanel.setSendEnabled(true);
			}
		});
	}

	@Override
	public void onBuy(GiftProduct product, String tip, boolean isPayAfter) {
		// Sending stays disabled until the onFinish callback in sendGift enables it again.
		giftPanel.setSendEnabled(false);
		giftPanel.showLoading(isPayAfter ? App.getResString(R.string.gift_pay_after_hint) : App.getResString(R.string.gift_send_hint));
		sendGift(product, tip);
	}

	/**
	 * Builds an image message from a local file. subtype comes from callers as 1 for GIFs and 0
	 * otherwise.
	 */
	protected void sendImageFile(File file, int width, int height, int subtype) {
		ImageMessage info = (ImageMessage) Message.getInstance(1);
		info.setSubType(subtype);
		info.setFilePath(file.getAbsolutePath());
		info.setWidth(width);
		info.setHeight(height);
		prepareOutgoingMessage(info);
		sendNewMessage(info);
	}

	@Override
	public void onItemClick(Object defaultItem, View view, int position) {
		onMessageClick((Message) defaultItem, view, position);
	}

	protected void sendEmojiMessage(String url, float displayScale, String path, int width, int height) {

		EmojiMessage info = (EmojiMessage) Message.getInstance(5);
		info.setDisplayScale(displayScale);
		info.setUrl(url);
		info.setFilePath(path);
		info.setWidth(width);
		info.setHeight(height);
		prepareOutgoingMessage(info);
		sendNewMessage(info);
	}

	protected void sendImageUrl(String url, int width, int height, int subtype) {
		ImageMessage info = (ImageMessage) Message.getInstance(1);
		info.setSubType(subtype);
		info.setUrl(url);
		info.setWidth(width);
		info.setHeight(height);
		prepareOutgoingMessage(info);
		sendNewMessage(info);
	}

	protected void sendVoiceMessage(String path, long duration) {
		VoiceMessage info = (VoiceMessage) Message.getInstance(2);
		info.setFilePath(path);
		info.setDuration((int) duration);
		// The sender's own voice message starts out as played, so it is never auto-played by
		// playNextUnplayedVoice.
		info.setPlayed(true);
		prepareOutgoingMessage(info);
		sendNewMessage(info);
	}

	@CallSuper
	protected void setInputText(String text, boolean showKeyboard) {
		inputEditText.setText(text);
		// The cursor moves to the end of the new text. The keyboard is requested only when it is
		// not already raising the content.
		inputEditText.setSelection(inputEditText.getText().length());
		if (showKeyboard && !isKeyboardShifted) {
			showKeyboard();
		}
	}

	/**
	 * The first message of a batch always shows its time. A later message shows its time when it
	 * is more than 1 minute after the previous message, or more than 5 minutes after the last one
	 * that showed a time. For example, with messages 50 s apart, none passes the first test, but
	 * the one at 350 s passes the second. The anchors move only forward.
	 */
	protected void updateTimeAnchors(List<Message> updates) {
		if (updates != null && updates.size() != 0) {
			Message updateFirstMessage = updates.get(0);
			updateFirstMessage.setShowTime(true);
			Message prevMessage = updateFirstMessage;
			Message last = updateFirstMessage;
			for (Message message : updates) {
				if (Math.abs(message.getTimestamp() - prevMessage.getTimestamp()) > 60000 || Math.abs(message.getTimestamp() - last.getTimestamp()) > 300000L) {
					message.setShowTime(true);
					last = message;
				}
				prevMessage = message;
			}
			if (firstTimeMessage == null || last.getTimestamp() > firstTimeMessage.getTimestamp()) {
				firstTimeMessage = last;
			}
			if (lastTimeMessage == null || prevMessage.getTimestamp() > lastTimeMessage.getTimestamp()) {
				lastTimeMessage = prevMessage;
			}
		}
	}

	/**
	 * Compares the batch edge that touches the existing list. With isTop, that is the batch's last
	 * message against the list's first. A gap over 60 s shows the time, otherwise the time is
	 * hidden. Both lists must be non-empty.
	 */
	protected void updateTimeDisplay(List<Message> updates, List<Message> olds, boolean isTop) {
		Message result = olds.get(isTop ? 0 : olds.size() - 1);
		Message first = updates.get(isTop ? updates.size() - 1 : 0);
		if (Math.abs(first.getTimestamp() - result.getTimestamp()) > 60000) {
			first.setShowTime(true);
		} else {
			first.setShowTime(false);
		}
	}

	/**
	 * Item 0 depends on the message type: copy, speaker toggle or update check, or delete for any
	 * other type. Item 1 is always delete.
	 */
	public boolean showMessageMenu(final Message info, final View view, int position) {
		String[] items;
		ListDialog listDialog = new ListDialog(activity);
		if (info instanceof TextMessage) {
			view.setTag("TextMessage");
			items = new String[]{getString(R.string.str_copy), getString(R.string.str_delete)};
		} else if (info instanceof VoiceMessage) {
			view.setTag("VoiceMessage");
			items = new String[]{getString(isSpeakerMode() ? R.string.chat_voice_mode_earpiece : R.string.chat_voice_mode_speaker), getString(R.string.str_delete)};
		} else if (info instanceof UnknowMessage) {
			view.setTag("UnknowMessage");
			items = new String[]{getString(R.string.str_check_update), getString(R.string.str_delete)};
		} else {
			items = new String[]{getString(R.string.str_delete)};
		}
		listDialog.setItems(items);
		listDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if (position == 0) {
					if (info instanceof TextMessage) {
						StringUtils.copyToClipboard(((TextMessage) info).getText());
						ToastHelper.show(R.string.toast_chat_text_copy_success);
					} else if (info instanceof VoiceMessage) {
						// Flips the stored mode. The toast reads the new value back after the
						// change.
						setSpeakerMode(isSpeakerMode() ? false : true);
						ToastHelper.show(isSpeakerMode() ? R.string.toast_chat_voice_mode_speaker : R.string.toast_chat_voice_mode_earpiece);
					} else if (info instanceof UnknowMessage) {
						UpdateManager.getInstance().checkUpdate(activity, true);
					} else {
						deleteMessage(info);
					}
				} else if (position == 1) {
					deleteMessage(info);
				}
			}
		});
		listDialog.show();
		return false;
	}

	protected abstract BaseRecyclerAdapter createAdapter();

	protected abstract User getCurrentUser();

	protected int recordPressedBackground() {
		return R.drawable.btn_chat_record_pressed;
	}

	protected int recordDefaultBackground() {
		return R.drawable.btn_chat_record_default;
	}

	/**
	 * Switches to keyboard mode right away. showKeyboardOffset sets the same mode again when the
	 * observer reports the keyboard.
	 */
	protected void showKeyboard() {
		if (inputMode != 0) {
			inputMode = 0;
			updateInputViews();
		}
		inputEditText.requestFocus();
		KeyboardUtils.showSoftInput(activity, inputEditText);
	}

	/**
	 * Voice mode is left alone. Keyboard mode only hides the IME, and the observer lowers the
	 * content. Panel modes switch to keyboard mode and slide down without opening the keyboard.
	 */
	protected void hideInputPanels() {
		if (inputMode == 0) {
			hideKeyboard();
			updateInputViews();
		} else if (inputMode == 2 || inputMode == 3) {
			inputMode = 0;
			setBottomPanelVisible(true);
			updateInputViews();
		}
	}

	protected String getInputText() {
		return StringUtils.trim(inputEditText.getText().toString());
	}

	protected int keyboardIconRes() {
		return R.drawable.ic_chat_keyboard;
	}

	protected int voiceIconRes() {
		return R.drawable.ic_chat_voice;
	}

	protected final int loadEarlierMessages(String conversationId) {
		long timestamp = 0;

		// Finds the oldest positive timestamp in the list; an empty list queries with 0. For
		// example, timestamps 500, 0 and 300 give 300, because non-positive values are skipped.
		if (messages.size() > 0) {
			timestamp = messages.get(0).getTimestamp();
			for (Message info : messages) {
				long messageTime = info.getTimestamp();
				if (messageTime > 0 && messageTime < timestamp) {
					timestamp = messageTime;
				}
			}
		}

		// Fetches at most 20 earlier messages. Their time anchors are set before they are placed
		// at the top.
		ArrayList<Message> updates = MessageCache.getOlderMessages(conversationId, 20, timestamp);
		if (updates.size() > 0) {
			updateTimeAnchors(updates);
			if (messages.size() > 0) {
				updateTimeDisplay(updates, messages, true);
			}
		}
		messages.addAll(0, updates);
		return updates.size();
	}

	protected void onMessagesLoaded(int unreadCount) {
	}

	/**
	 * The scroll check runs before the insert, so it measures where the user was. Each append
	 * sends a mark-read request, and type 4 is cast to GiftMessage and played.
	 */
	protected void appendMessage(Message message) {
		scrollToBottomIfNeeded();
		markShowTime(message);
		messages.add(message);
		adapter.notifyItemInsertedSafely(messages.size() - 1);
		trackRequest();
		if (message.getType() == 4) {
			playGift((GiftMessage) message);
		}
	}

	protected abstract void initData();

	/**
	 * Empty when there is no current user. The database callbacks then do nothing.
	 */
	@Override
	public String getPageUid() {
		User user = getCurrentUser();
		return user == null ? "" : user.getUid();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The APIs, the gesture detector and the proximity controller are created before
		// initViews() builds the screen.
		messageLoader = new MessageApi(activity);
		messageSender = new MessageApi(App.instance);
		gestureDetector = new GestureDetector(activity, gestureListener);
		proximitySensor = new ProximitySensorController(App.instance);
		initViews();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The emoticon panel may consume the event first. Other touches in the list's band are
		// also shown to the gesture detector, but normal dispatch still continues.
		if (emoticonPanel != null && emoticonPanel.handleTouch(event)) {
			return true;
		}
		if (swipeRefreshLayout != null) {
			int[] location = new int[2];
			swipeRefreshLayout.getLocationOnScreen(location);
			int yy = location[1] + swipeRefreshLayout.getHeight();
			if (event.getRawY() > touchTopOffset && event.getRawY() < yy) {
				gestureDetector.onTouchEvent(event);
			}
		}

		return super.dispatchTouchEvent(event);
	}

	protected void sendNewMessage(Message info) {
		sendMessage(info, false);
	}

	/**
	 * The very first message always shows its time. Later ones show it after a gap of more than 60
	 * s from the previous message or more than 300 s from the last shown time. For example, a
	 * message 40 s after the previous one and 2 minutes after the last shown time gets none.
	 */
	protected void markShowTime(Message info) {
		if (info == null) {
			return;
		}
		if (lastTimeMessage == null) {
			info.setShowTime(true);
			firstTimeMessage = info;
		} else {
			if (Math.abs(info.getTimestamp() - lastTimeMessage.getTimestamp()) > 60000 || Math.abs(info.getTimestamp() - firstTimeMessage.getTimestamp()) > 300000L) {
				info.setShowTime(true);
				firstTimeMessage = info;
			}
		}
		lastTimeMessage = info;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request 1 is multi-select, 2 is the single photo that goes through the preview, 3 is
			// the preview's result and 4 is the GIF search. Other codes and results that are not
			// OK fall through to super only.
			switch (requestCode) {
				case 1:
					sendPicturesFromIntent(data);
					break;
				case 2:
					sendSinglePicture(data);
					break;
				case 3:
					if (data != null) {
						File imageFile = new File(data.getStringExtra("filePath"));
						// Missing extras give a width and height of 0; isGif selects subtype 1.
						sendImageFile(imageFile, data.getIntExtra("width", 0), data.getIntExtra("height", 0), data.getBooleanExtra("isGif", false) ? 1 : 0);
					}
					break;
				case 4:
					ThirdGifBean bean = data.getParcelableExtra("result");
					if (bean != null) {
						sendImageUrl(bean.getMain(), bean.getWidth(), bean.getHeight(), 1);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Blocks the tapped view for a short time so a double tap cannot send twice or toggle
		// twice.
		ViewUtils.disableClickTemporarily(v);
		switch (v.getId()) {
			case R.id.btn_gift: {
				// Buy ids are refreshed each time the gift panel is toggled.
				GiftCache.getInstance().refreshBuyIds();
				toggleGiftPanel();
				break;
			}
			case R.id.btn_send:
				if ((inputMode == 0 || inputMode == 2 || inputMode == 3) && getInputText().length() > 0) {
					sendText(getInputText());
				}
				break;
			case R.id.btn_takephoto:

				// Single-photo pick; request 2 leads to sendSinglePicture and then the preview.
				PictureSelector.startForResult(BaseChatActivity.this, new PictureConfig.Builder()
						.setCompressH(1000)
						.setCompressW(1000)
						.setCompress(true)
						.setShowCamera(false)
						.setEnableCrop(false)
						.setSelectMode(3)
						.build(), 2);
				break;

			case R.id.btn_seletephoto:

				// Multi-select of up to 6 images; request 1 sends them through
				// sendPicturesFromIntent.
				PictureSelector.startForResult(BaseChatActivity.this, new PictureConfig.Builder()
						.setCompressFlag(1)
						.setCompressH(1000)
						.setCompressW(1000)
						.setShowCamera(false)
						.setEnableCrop(false)
						.setCompress(true)
						.setSelectMode(1)
						.setMaxSelectNum(6)
						.setBtnText(App.getResString(R.string.str_send))
						.build(), 1);
				break;
			case R.id.btn_voice:
				// Voice mode needs the record-audio permission. Without it, the runtime request's
				// onGranted callback toggles the mode, and denial shows either a dialog or a
				// toast.
				if (!com.yanzhenjie.permission.AndPermission.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
					com.yanzhenjie.permission.AndPermission.with(this)
							.runtime()
							.permission("android.permission.RECORD_AUDIO")
							.rationale((context, rationale, executor) -> {
								ViewUtils.showPermissionDialog(this, App.getResString(R.string.permission_send_record_rationale), executor);
							})
							.onDenied(permissions -> {
								if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
									ViewUtils.showPermissionDialogWithFinish(this, App.getResString(R.string.permission_send_record_always_denied), false);
								} else {
									ToastHelper.showError(R.string.permission_send_record_denied);
								}
							})
							.onGranted(permissions -> {
								toggleVoiceMode();
							})
							.start();
					return;
				}
				toggleVoiceMode();
				break;
			case R.id.btn_expression:
				toggleEmoticonPanel();
				break;
			case R.id.btn_search_gif:
				startActivityForResult(new Intent(this, HotGifActivity.class), 4);
				fadeDownInTransition();
				AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.CHAT_CLICK_GIF);
				break;
			case R.id.tv_title: {
				onTitleClicked();
				break;
			}
			case R.id.btn_close_gift:
				// Clearing the pending gift stops the loop-end callback from starting another one.
				// Sending is re-enabled even if the overlay was already hidden.
				if (giftLayout.getVisibility() == View.VISIBLE) {
					ViewUtils.animateFadeDefault(giftLayout, false);
					pendingGiftMessage = null;
				}
				giftPanel.setSendEnabled(true);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases everything attached in onResume and stops voice playback before the base
		// teardown.
		if (proximitySensor != null) {
			proximitySensor.unregister();
			proximitySensor = null;
		}
		VoiceRecorder.setListener(null);
		VoiceMessagePlayer.stop2();
		MessageCache.removeMessageListener(dbListener);
		GiftCache.getInstance().removeCallback(gifListener);
		PushHelper.clearPushIdentity(getPageUid(), this.toString());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat counts. It closes the gift overlay first, then
		// any open panel, and only after that lets the screen go back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (giftLayout.getVisibility() == View.VISIBLE) {
				ViewUtils.animateFadeDefault(giftLayout, false);
				return true;
			}
			if (inputMode == 2 || inputMode == 3) {
				inputMode = 0;
				setBottomPanelVisible(true);
				updateInputViews();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the trimmed input so that initViews can restore it next time through
		// getSummaryOfChat.
		MessageCache.saveLastMessage(getCurrentUser(), getInputText());
		if (proximitySensor != null) {
			proximitySensor.unregister();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (proximitySensor != null) {
			proximitySensor.register();
		}

		// onResume reattaches the push identity and the database, gift and recorder listeners,
		// which onDestroy or startActivityForResult may have removed.
		PushHelper.setPushIdentity(getPageUid(), this.toString());
		MessageCache.addMessageListener(dbListener);
		GiftCache.getInstance().addCallback(gifListener);
		VoiceRecorder.setListener(recordListener);

		// onResume runs on the main thread, so these runOnUiThread blocks run right away. Messages
		// newer than the list are appended, a mark-read request is sent, and unread gifts are
		// handled.
		runOnUiThread(() -> {
			int loadSize = loadLaterMessages(getPageUid());
			// The type argument 4 matches the value that appendMessage treats as a gift.
			final ArrayList<Message> unreadListOfGift = MessageCache.getUnreadMessages(getPageUid(), 4, 0);
			runOnUiThread(() -> trackRequest());
			if (loadSize > 0) {
				runOnUiThread(() -> {
					scrollToPositionDelayed(0);
					adapter.notifyDataSetChanged();
				});
			}
			if (unreadListOfGift.size() > 0) {
				int unreadSize = unreadListOfGift.size();
				// Takes the last unread gift. If the same message is already in the list, that
				// instance is used, so progress changes redraw the visible row. Playback starts 50
				// ms later.
				Message deletedMessage = unreadListOfGift.get(unreadSize - 1);
				final int index = messages.indexOf(deletedMessage);
				final GiftMessage messageInfo = (GiftMessage) (index >= 0 ? messages.get(index) : deletedMessage);
				ThreadUtils.postToMainThreadDelayed(() -> {
					MessageApi.sendGiftTip(unreadSize, getCurrentUser(), -1L);
					playGift(messageInfo);
				}, 50);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		PushHelper.cancelAllNotifications();
	}

	/**
	 * Stores the choice, then updates the title icon and the player's output.
	 */
	public void setSpeakerMode(boolean useSpeaker) {
		PrefsUtil.putBoolean("ChatActivity", "isSpeakerMode", useSpeaker);
		setSoundModeIcon(useSpeaker);
		VoiceMessagePlayer.setSpeakerOn(useSpeaker);
	}

	public final int loadLaterMessages(String conversationId) {
		long timestamp = 0;
		if (messages.size() > 0) {
			// Finds the newest timestamp in the list, ignoring values that are not positive. All
			// newer messages are fetched, with a count of -1, and appended at the end.
			timestamp = messages.get(messages.size() - 1).getTimestamp();
			for (Message message : messages) {
				long messageTime = message.getTimestamp();
				if (messageTime > 0 && messageTime > timestamp) {
					timestamp = messageTime;
				}
			}
		}

		ArrayList<Message> updates = MessageCache.getNewerMessages(conversationId, -1, timestamp);
		if (updates.size() > 0) {
			updateTimeAnchors(updates);
			if (messages.size() > 0) {
				updateTimeDisplay(updates, messages, false);
			}
		}
		messages.addAll(messages.size(), updates);
		return updates.size();
	}

	protected void deleteMessage(Message info) {
		MessageCache.deleteMessage(info);
		// The index is taken before removal so the adapter is told which row disappeared. A voice
		// message that is playing is also stopped.
		int location = messages.indexOf(info);
		messages.remove(info);
		adapter.notifyItemRemovedSafely(location);

		if (info instanceof VoiceMessage && ((VoiceMessage) info).isPlaying()) {
			VoiceMessagePlayer.stop2();
		}
	}

	protected void sendText(String text) {
		TextMessage info = (TextMessage) Message.getInstance(0);
		info.setText(text);
		prepareOutgoingMessage(info);
		sendNewMessage(info);
		// Clearing the field fires the text watcher, which disables the send button.
		inputEditText.setText("");
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Before leaving for another screen, any recording UI is reset and the recorder and
		// database listeners are detached. onResume attaches them again and loads whatever arrived
		// in the meantime.
		recordListener.onCancel();
		VoiceRecorder.setListener(null);
		MessageCache.removeMessageListener(dbListener);
		super.startActivityForResult(intent, requestCode);
	}

	public void onMessageClick(final Message info, View view, int position) {
		GiftMessage giftMessage;
		// Dispatches on the id of the child view tapped inside the message row.
		switch (view.getId()) {
			case R.id.btn_update:
				UpdateManager.getInstance().checkUpdate(activity, true);
				break;
			case R.id.btn_play:
			case R.id.tv_gift_name:
			case R.id.iv_gift_cover:
				giftMessage = (GiftMessage) info;
				playGift(giftMessage);
				break;
			case R.id.btn_gift_express:
				setInputText(ProfileUtils.getRandomGiftExpress(), false);
				break;
			case R.id.iv_send_fail:
				ListDialog listDialog = new ListDialog(activity);
				listDialog.setItems(new String[]{getString(R.string.chat_resend)});
				listDialog.setOnItemClickListener((position2) -> sendMessage(info, true));
				listDialog.show();
				break;
			case R.id.iv_photo:
				ArrayList<PreviewPhotoBean> photoBeans = new ArrayList<>();
				int currentIndex = 0;
				int index = 0;
				// Emoji messages, and images with neither a local path nor a URL, stay out of the
				// gallery. currentIndex records the tapped image's place among the entries counted
				// by index.
				for (Message imageInfo : messages) {
					if (imageInfo instanceof ImageMessage) {
						ImageMessage imageMessage = (ImageMessage) imageInfo;
						if (imageMessage instanceof EmojiMessage) {
							continue;
						}
						PreviewPhotoBean previewPhotoBean = new PreviewPhotoBean();

						previewPhotoBean.setGif(imageMessage.getSubType() != 0);
						previewPhotoBean.setWidth(imageMessage.getWidth());
						previewPhotoBean.setHeight(imageMessage.getHeight());
						String path = imageMessage.getFilePath();
						if (!FileUtils.isEmptyPath(path)) {
							previewPhotoBean.setUri(path);
						} else {
							if (TextUtils.isEmpty(imageMessage.getUrl())) {
								continue;
							}
							previewPhotoBean.setUri(imageMessage.getUrl());
						}
						if (previewPhotoBean.getUri() != null) {
							photoBeans.add(previewPhotoBean);
						}
						if (imageMessage.equals(info)) {
							currentIndex = index;
						}
						index++;
					}
				}
				AdoreImagePreview.startPreviewPhotos(this, photoBeans, currentIndex, false, null);
				break;
			case R.id.tv_voice:
				VoiceMessage voiceMessage = (VoiceMessage) info;
				File path = new File(voiceMessage.getFilePath());
				// Playback toggles only when the voice file exists and is not empty.
				if (!FileUtils.isEmptyFile(path)) {
					if (VoiceMessagePlayer.isMessagePlaying(voiceMessage)) {
						VoiceMessagePlayer.stop2();
					} else {
						playVoice(voiceMessage);
					}
				}
				break;
		}
	}

	protected void sendImagePaths(List<String> paths) {
		if (paths != null) {
			for (String path : paths) {
				File file = new File(path);
				// Each image's size is read from its file, and GIF files are sent with subtype 1.
				Rect rect = BitmapLoader.getImageSize(path);
				sendImageFile(file, rect.width(), rect.height(), ImageUtils.isGifFile(file) ? 1 : 0);
			}
		}
	}

	@Override
	public boolean onItemLongClick(Object defaultItem, View view, int position) {
		return showMessageMenu((Message) defaultItem, view, position);
	}

	/**
	 * Static, and holds the activity through a WeakReference, so a pending send does not keep a
	 * closed screen reachable. After a successful send, the upload sound plays only for voice
	 * messages and only while the activity still exists.
	 */
	static class SendMessageCallback extends ToastCallback {
		Message message;
		WeakReference<BaseChatActivity> activityRef;

		public SendMessageCallback(Message message, BaseChatActivity activity) {
			this.message = message;
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onSuccess(ApiResult apiResult) {
			super.onSuccess(apiResult);
			BaseChatActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (message instanceof VoiceMessage) {
				SoundEffectPlayer.play(SoundEffectPlayer.SoundEffect.AFTER_UPLOAD_VOICE, isSpeakerMode());
			}
		}
	}

}
