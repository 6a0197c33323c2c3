/*
 * Click callback receiving the clicked view and its position in a list.
 */
package com.alvevo.international.base;

import android.view.View;

public interface ItemClickListener {
	
	void onItemClick(View view, int position);
}
