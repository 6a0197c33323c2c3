/*
 * Records where a grid of emoticons and each of its visible cells sit on screen, so that a later
 * touch point can be mapped to a cell. The constructor stores the RecyclerView's screen bounds and
 * one EmoticonLocal per attached child, each paired with the bean at the matching adapter
 * position. updateLocal moves the pressed highlight as the point moves, and inParent tests the
 * point against the stored parent bounds. All geometry is captured once and is not refreshed
 * afterwards.
 */
package com.alvevo.international.model.bean.emoji;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPreview implements Parcelable {

    /**
     * There is one entry per attached child, in child order. currentIndex indexes into this list,
     * not into the adapter.
     */
    private List<EmoticonLocal> mLocalList = new ArrayList<>();
    private int currentIndex;

    /**
     * These are the RecyclerView's screen position and size at construction time.
     */
    private int parentX;
    private int parentY;
    private int parentWidth;
    private int parentHeight;

    /**
     * Here index is an adapter position. The layout manager must be a GridLayoutManager, or the
     * cast below throws ClassCastException.
     */
    public EmoticonPreview(RecyclerView mRecyclerView, int index, EmoticonCategoryBean<EmoticonBean> categoryBean) {
        int[] position = new int[2];
        mRecyclerView.getLocationOnScreen(position);
        parentX = position[0];
        parentY = position[1];
        parentWidth = mRecyclerView.getWidth();
        parentHeight = mRecyclerView.getHeight();

        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int childCount = mRecyclerView.getChildCount();
        // Child i is paired with adapter position firstVisibleItem + i. For example, if the first
        // visible item is 8, child 2 gets bean 10.
        for (int i = 0; i < childCount; i++) {
            View child = mRecyclerView.getChildAt(i);
            child.getLocationOnScreen(position);
            mLocalList.add(new EmoticonLocal(child, categoryBean.getEmoticonBeen().get(i + firstVisibleItem)));
        }
        // This converts the adapter position into a list index. With index 10 and first visible
        // item 8, currentIndex becomes 2.
        currentIndex = index - firstVisibleItem;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected EmoticonPreview(Parcel in) {
        mLocalList = new ArrayList<>();
        mLocalList = new ArrayList<>();
        in.readList(mLocalList, EmoticonLocal.class.getClassLoader());
        currentIndex = in.readInt();
        parentX = in.readInt();
        parentY = in.readInt();
        parentWidth = in.readInt();
        parentHeight = in.readInt();
    }

    public static final Creator<EmoticonPreview> CREATOR = new Creator<EmoticonPreview>() {
        @Override
        public EmoticonPreview createFromParcel(Parcel in) {
            return new EmoticonPreview(in);
        }

        @Override
        public EmoticonPreview[] newArray(int size) {
            return new EmoticonPreview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public EmoticonLocal getCurrentEmoticonLocal() {
        // An index at or past the list size yields null rather than throwing.
        return currentIndex < mLocalList.size() ? mLocalList.get(currentIndex) : null;
    }

    public int getParentHeight() {
        return parentHeight;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    public int getParentX() {
        return parentX;
    }

    public int getParentY() {
        return parentY;
    }

    /**
     * The bounds are strict, so a point on an edge counts as outside. With parentX 100 and width
     * 300, x must lie strictly between 100 and 400.
     */
    public boolean inParent(float x, float y) {
        return x > parentX && x < parentX + parentWidth && y > parentY && y < parentY + parentHeight;
    }

    @Override
    public String toString() {
        return "EmoticonPreview{" +
                "mLocalList=" + mLocalList +
                ", currentIndex=" + currentIndex +
                ", parentX=" + parentX +
                ", parentY=" + parentY +
                ", parentWidth=" + parentWidth +
                ", parentHeight=" + parentHeight +
                '}';
    }

    /**
     * Scans the cells in order and takes the first one whose recorded bounds strictly contain the
     * point. If that cell differs from the previous current cell, the pressed state moves from the
     * old view to the new one. If no cell contains the point, currentIndex and all pressed states
     * stay as they were.
     */
    public void updateLocal(float x, float y) {
        int oldIndex = currentIndex;
        for (int i = 0; i < mLocalList.size(); i++) {
            EmoticonLocal local = mLocalList.get(i);
            int localX = local.getX();
            int localY = local.getY();
            int w = local.getWidth();
            int h = local.getHeight();

            if (x > localX && x < localX + w) {
                if (y > localY && y < localY + h) {
                    currentIndex = i;
                    // The views are only touched when the current cell actually changes, so
                    // repeated moves inside one cell do no work.
                    if (currentIndex != oldIndex) {
                        EmoticonLocal oldLocal = mLocalList.get(oldIndex);
                        oldLocal.getTargetView().setPressed(false);
                        local.getTargetView().setPressed(true);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads.
        dest.writeList(mLocalList);
        dest.writeInt(currentIndex);
        dest.writeInt(parentX);
        dest.writeInt(parentY);
        dest.writeInt(parentWidth);
        dest.writeInt(parentHeight);
    }

    /**
     * One grid cell: its view and bean, plus the size and screen position captured when it is
     * created.
     */
    public static class EmoticonLocal {

        private View targetView;
        EmoticonBean emoticonBean;
        private int width;
        private int height;
        private int x;
        private int y;

        public EmoticonLocal(View targetView, EmoticonBean emoticonBean) {
            this.targetView = targetView;
            this.emoticonBean = emoticonBean;
            // These are the view's laid-out size at this moment. They are 0 if the view has not
            // been laid out yet.
            width = targetView.getWidth();
            height = targetView.getHeight();
            this.emoticonBean = emoticonBean;

            int[] position = new int[2];
            targetView.getLocationOnScreen(position);
            x = position[0];
            y = position[1];
        }

        public EmoticonBean getEmoticonBean() {
            return emoticonBean;
        }

        public int getHeight() {
            return height;
        }

        public View getTargetView() {
            return targetView;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return "EmoticonLocal{" +
                    "emoticonBean=" + emoticonBean +
                    ", width=" + width +
                    ", height=" + height +
                    ", x=" + x +
                    ", y=" + y +
                    '}' + "\n";
        }
    }
}
