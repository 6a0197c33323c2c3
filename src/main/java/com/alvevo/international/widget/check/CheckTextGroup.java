/*
 * Treats the CheckedTextView children of this LinearLayout as a single-choice group. On every
 * global layout pass it adds new children to items in child order and gives each a click listener
 * that selects by list position. It then syncs checkedIndex with whichever child is already
 * checked, falling back to index 0. setCheckedIndex checks only the item at the index and calls
 * the listener only when the index changes.
 */
package com.alvevo.international.widget.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CheckTextGroup extends LinearLayout {
	Context context;
	ArrayList<android.widget.CheckedTextView> items = new ArrayList<>();
	OnCheckChangeListener listener;
	int checkedIndex = -1;

	public interface OnCheckChangeListener {
		void onCheckChanged(int index);
	}

	public CheckTextGroup(Context context) {
		super(context);
		initGroup(context);
	}

	public CheckTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGroup(context);
	}

	private void initGroup(Context context) {
		this.context = context;
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View view = getChildAt(i);
					if (view instanceof android.widget.CheckedTextView) {
						android.widget.CheckedTextView checkedTextView = (android.widget.CheckedTextView) view;
						checkedTextView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = items.indexOf(v);
								setCheckedIndex(index);
							}
						});
						// The contains check keeps each child listed once across repeated layout
						// passes, so indices stay stable.
						if (!items.contains(checkedTextView)) {
							items.add(checkedTextView);
						}
					}
				}
				// Each call unchecks the other items, so the first checked item wins. For example,
				// if items 1 and 2 are both checked, selecting 1 unchecks 2 before the loop
				// reaches it.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).isChecked()) {
						setCheckedIndex(i);
					}
				}
				// Applies only when nothing has been selected yet.
				if (checkedIndex < 0) {
					checkedIndex = 0;
					setCheckedIndex(checkedIndex);
				}
			}
		});
	}

	public void setCheckedIndex(int index) {
		if (checkedIndex != index) {
			checkedIndex = index;
			if (listener != null) {
				listener.onCheckChanged(checkedIndex);
			}
		}
		// Runs even when the index is unchanged, so item states are re-synced; an index outside
		// the list, such as -1, unchecks every item.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			items.get(i).setChecked(i == index);
		}
	}

	public int getCurrentChecked() {
		return checkedIndex;
	}

	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		this.listener = listener;
	}
}
