/*
 * Positions an inflated content view inside the overlay's full-screen FrameLayout so that it
 * tracks a view in the activity, found by id. The manager first calls onCreateView, which inflates
 * the content and adds it with the shared layout params; onStart then finds the anchor, listens
 * for its layout changes and positions the content once. Each layout change reads the anchor
 * position from ViewLocator and turns it into margins through layoutHorizontally and
 * layoutVertically. The setters only store values, so they must be called before the lifecycle
 * calls that read them.
 */
package com.duanqu.qupai.widget.overlay;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.utils.Asserts;
import com.duanqu.qupai.util.FontInflater;
import com.duanqu.qupai.util.ViewLocator;
import com.duanqu.qupai.widget.FrameLayout;

/**
 * Overlay with an anchor view
 */
public class AnchoredOverlay
        extends Overlay
        implements View.OnLayoutChangeListener {

    private int _Layout = 0;

    private View _AnchorView;
    /**
     * Resource id of the anchor view, looked up in the activity on each onStart.
     */
    private int _Anchor = 0;
    /**
     * Offsets are added to whichever margin the layout gravity selects, so with RIGHT or BOTTOM
     * gravity a positive offset moves the content left or up.
     */
    private int _OffsetX = 0;
    private int _OffsetY = 0;

    private View _ContentView;
    /**
     * A positive resource id here takes precedence over _TextContent.
     */
    private int _Text = 0;
    private String _TextContent = null;

    /**
     * Chooses the point on the anchor the content attaches to; the default is the middle of its
     * bottom edge.
     */
    private int _AnchorReference = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * One params object serves the whole lifetime: it is passed to addView and later changed in
     * place, and it is applied again only when a margin or size actually changed.
     */
    private final FrameLayout.LayoutParams _LayoutParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * When true, the content copies the anchor's visibility on every layout change.
     */
    private boolean _AutoVisibility = true;

    /**
     * Returns true if any layout param changed. For example, an anchor at x=100 that is 80 wide
     * with CENTER_HORIZONTAL reference gives x=140; with RIGHT layout gravity, a display width of
     * 1080 and an offset of 10, rightMargin becomes 1080-140+10=950.
     */
    private boolean layoutHorizontally(int x, int width) {
        FrameLayout.LayoutParams params = _LayoutParams;
        int w = _AnchorView.getWidth();
        boolean changed = false;
        switch (_AnchorReference & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                break;
            case Gravity.CENTER_HORIZONTAL:
                x += w / 2;
                break;
            case Gravity.RIGHT:
                x += w;
                break;
            // FILL takes the anchor's width and keeps x at its left edge.
            case Gravity.FILL_HORIZONTAL:
                if (params.width != w) {
                    changed = true;
                    params.width = w;
                }
                break;
            // Reference gravities other than these four go to Asserts.fail(), and its result is
            // returned.
            default:
                return Asserts.fail();
        }

        switch (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x += _OffsetX;
                if (params.leftMargin != x) {
                    params.leftMargin = x;
                    changed = true;
                }
                break;
            case Gravity.RIGHT:
                // Converts the left-edge coordinate into a distance from the display's right edge.
                x = width - x;
                x += _OffsetX;
                if (params.rightMargin != x) {
                    params.rightMargin = x;
                    changed = true;
                }
                break;
            default:
                return Asserts.fail();
        }

        return changed;
    }

    /**
     * Vertical counterpart of layoutHorizontally. For example, anchor y=500 and height 60 with
     * BOTTOM reference gives y=560; TOP layout gravity with offset 8 sets topMargin=568.
     */
    private boolean layoutVertically(int y, int height) {
        FrameLayout.LayoutParams params = _LayoutParams;
        boolean changed = false;

        int h = _AnchorView.getHeight();
        switch (_AnchorReference & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                break;
            case Gravity.CENTER_VERTICAL:
                y += _AnchorView.getHeight() / 2;
                break;
            case Gravity.BOTTOM:
                y += _AnchorView.getHeight();
                break;
            case Gravity.FILL_VERTICAL:
                if (params.height != h) {
                    params.height = h;
                    changed = true;
                }
                break;
            default:
                return Asserts.fail();
        }

        switch (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y += _OffsetY;
                if (params.topMargin != y) {
                    params.topMargin = y;
                    changed = true;
                }
                break;
            case Gravity.BOTTOM:
                // Converts the top-edge coordinate into a distance from the display's bottom edge.
                y = height - y;
                y += _OffsetY;
                if (params.bottomMargin != y) {
                    params.bottomMargin = y;
                    changed = true;
                }
                break;
            default:
                return Asserts.fail();
        }


        return changed;
    }

    private void onLayoutChange() {
        if (_AnchorView != null) {
            ViewLocator.setLocationOnScreen(_AnchorView);
            int x = ViewLocator.getX();
            int y = ViewLocator.getY();

            // Display pixel sizes serve as the frame size when converting to right and bottom
            // margins.
            DisplayMetrics dm = getContentView().getResources().getDisplayMetrics();
            boolean changed = false;

            // Each layout call sits on the left of the ||, so both always run and both sets of
            // margins are updated.
            changed = layoutHorizontally(x, dm.widthPixels) || changed;
            changed = layoutVertically(y, dm.heightPixels) || changed;

            // Reassigning the params makes the content view lay out again with the new margins.
            if (changed) getContentView().setLayoutParams(_LayoutParams);

            if (_AutoVisibility) {
                int visibility = _AnchorView.getVisibility();
                getContentView().setVisibility(visibility);
            }
        }
    }

    public View getContentView(){
        return _ContentView;
    }

    @Override
    protected void onClick() {
    }

    @Override
    protected void onCreateView(OverlayManager manager, FrameLayout view) {
        // The content view is inflated without a parent and then added with the shared params, so
        // those params are the ones the positioning code later changes.
        _ContentView = FontInflater.applyFontByInflate(manager.getActivity(), _Layout, null, false);

        view.addView(_ContentView, _LayoutParams);

        // Setting text casts the content to TextView, so a layout with text must have a TextView
        // as its root.
        if (_Text > 0) {
            ((TextView) _ContentView).setText(_Text);
        } else if (_TextContent != null) {
            ((TextView) _ContentView).setText(_TextContent);
        }
    }

    @Override
    protected void onDestroyView(OverlayManager manager, FrameLayout view) {
        view.removeView(_ContentView);

        _ContentView = null;
    }

    @Override
    public void onLayoutChange(View v,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        onLayoutChange();
    }

    @Override
    protected void onStart(OverlayManager manager) {
        // The anchor must exist in the activity's current hierarchy by now; the assert checks for
        // null.
        _AnchorView = manager.getActivity().findViewById(_Anchor);

        Asserts.assertNotNull(_AnchorView);

        _AnchorView.addOnLayoutChangeListener(this);

        // Positions the content at once, because the listener only reports later layout passes.
        onLayoutChange();
    }

    @Override
    protected void onStop(OverlayManager manager) {
        // Unregistering before clearing the field stops callbacks from reaching a null anchor.
        _AnchorView.removeOnLayoutChangeListener(this);
        _AnchorView = null;
    }

    public void setAnchor(int anchor) {
        _Anchor = anchor;
    }

    public void setAnchorReference(int anchorReference) {
        _AnchorReference = anchorReference;
    }

    public void setAutoVisibility(boolean value) {
        _AutoVisibility = value;
    }

    public void setLayout(int layout) {
        _Layout = layout;
    }

    public void setLayoutGravity(int gravity) {
        _LayoutParams.gravity = gravity;
    }

    public void setLayoutReference(int reference) {
        _LayoutParams.reference = reference;
    }

    public void setLayoutSize(int width, int height) {
        _LayoutParams.width = width;
        _LayoutParams.height = height;
    }

    public void setOffsetX(int offsetX) {
        _OffsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        _OffsetY = offsetY;
    }

    public void setText(int text) {
        _Text = text;
    }

    public void setText(String text) {
        _TextContent = text;
    }
}
