/*
 * Shows a set of Overlay objects in a full-screen, no-input DialogFragment and forwards that
 * fragment's lifecycle to every overlay. The host must call onResume and onPause; the dialog is
 * shown only while the host is resumed and at least one overlay exists. When the fragment's view
 * is created or destroyed each overlay gets onCreateView or onDestroyView, and the fragment's
 * start and stop map to onStart and onStop. Overlays added later catch up on whatever steps have
 * already run, and regaining window focus reapplies immersive full-screen flags.
 */
package com.duanqu.qupai.widget.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.res.R;
import com.duanqu.qupai.util.FontInflater;
import com.duanqu.qupai.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Manage overlay views
 */
public class OverlayManager {

    private int _SystemUiVisibility;
    private final Activity _Activity;
    private FrameLayout _View;
    private OverlayFragment _Fragment;
    /**
     * Set by onResume and cleared by onPause; decides whether the dialog may be shown and overlays
     * started.
     */
    private boolean _Resumed = false;
    private final ArrayList<Overlay> _OverlayList = new ArrayList<Overlay>();
    /**
     * True between onFragmentStart and onFragmentStop, when the overlays were actually started, so
     * onStop reaches them only after onStart.
     */
    private boolean _OverlayStarted = false;
    private static final int STYLE_THEME = R.style.Theme_Dialog_Overlay_Fullscreen;

    public static class OverlayFragment extends DialogFragment {

        private OverlayManager _OverlayManager;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Wraps the dialog so that focus changes reach the manager.
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                    _OverlayManager.onWindowFocusChanged(hasFocus);
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = (FrameLayout) FontInflater.applyFontByInflate(getActivity(), R.layout.qupai_common_overlay_manager_fragment, container, false);
            _OverlayManager.onFragmentCreateView(view);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    // Returning false leaves every key to the dialog's default handling.
                    return false;
                }
            });
            return view;
        }

        @Override
        public void onDestroyView() {
            // Overlays remove their views before the fragment tears its view down.
            _OverlayManager.onFragmentDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onStart() {
            _OverlayManager.onFragmentStart();
            super.onStart();
        }

        @Override
        public void onStop() {
            // Overlays are stopped after the fragment's own stop, and started before its own
            // start.
            super.onStop();
            _OverlayManager.onFragmentStop();
        }

        public void setOverlayManager(OverlayManager manager) {
            _OverlayManager = manager;
        }
    }

    public OverlayManager(Activity activity) {
        this(activity, null);
    }

    private OverlayManager(Activity activity, Fragment parent) {
        _Activity = activity;
        _Fragment = new OverlayFragment();

        // STYLE_NO_INPUT keeps the dialog window from taking touch or key input, so clicks must be
        // passed in through onClick.
        _Fragment.setStyle(DialogFragment.STYLE_NO_INPUT, STYLE_THEME);
        _Fragment.setOverlayManager(this);
        _SystemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    public OverlayManager(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    private void onFragmentCreateView(FrameLayout view) {
        _View = view;
        for (Overlay overlay : _OverlayList) {
            overlay.onCreateView(this, _View);
        }
    }

    private void onFragmentDestroyView() {
        for (Overlay overlay : _OverlayList) {
            overlay.onDestroyView(this, _View);
        }
        _View = null;
    }

    private void onFragmentStart() {
        // Overlays start only if the host is resumed when the fragment starts.
        if (_Resumed) {
            _OverlayStarted = true;
            for (Overlay overlay : _OverlayList) {
                overlay.onStart(this);
            }
        }
    }

    private void onFragmentStop() {
        if (_OverlayStarted) {
            for (Overlay overlay : _OverlayList) {
                overlay.onStop(this);
            }
            _OverlayStarted = false;
        }
    }

    private void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the immersive flags each time focus comes back, since the system can show the
        // bars again while focus is elsewhere.
        if (hasFocus) _Fragment.getView().setSystemUiVisibility(_SystemUiVisibility);
    }

    public void addOverlay(Overlay overlay) {
        // The first overlay added while resumed shows the dialog; later additions reuse it.
        if (_OverlayList.isEmpty() && _Resumed) {
            FragmentManager fragmentManager = _Activity.getFragmentManager();
            _Fragment.show(fragmentManager, null);
        }
        _OverlayList.add(overlay);
        // If the view already exists, the new overlay creates its view at once and starts if the
        // others have already started.
        if (_View != null) {
            overlay.onCreateView(this, _View);

            if (_OverlayStarted) overlay.onStart(this);
        }
    }

    public Activity getActivity() {
        return _Activity;
    }

    public FrameLayout getView() {
        return _View;
    }

    public void onClick() {
        // Iterates over a copy, so an overlay's onClick can call addOverlay without disturbing the
        // loop.
        Overlay[] overlays = _OverlayList.toArray(new Overlay[0]);
        for (Overlay overlay : overlays) {
            overlay.onClick();
        }
    }

    public void onPause() {
        // The dialog was shown only if overlays exist, so it is dismissed only in that case.
        if (!_OverlayList.isEmpty()) _Fragment.dismiss();
        _Resumed = false;
    }

    public void onResume() {
        if (!_OverlayList.isEmpty()) {
            FragmentManager fragmentManager = _Activity.getFragmentManager();
            _Fragment.show(fragmentManager, null);
        }
        // show commits a fragment transaction that runs later, so _Resumed is already true when
        // onFragmentStart checks it.
        _Resumed = true;
    }

    /**
     * Replaces the theme while keeping STYLE_NO_INPUT; it takes effect when the dialog is next
     * created.
     */
    public void setTheme(int theme) {
        _Fragment.setStyle(DialogFragment.STYLE_NO_INPUT, theme);
    }
}
