/*
 * Holds a vertical list of ResideMenuItem rows inside a ScrollView, inside a frame that fills the
 * window. attachToActivity adds the frame to the decor view, so it can cover the top bar as well
 * as the content. openMenu and closeMenu change bOpened at once, change the visibility, and then
 * tell the listener. isOpened reflects the last call even while the fade is still running.
 */
package com.telvavan.dnc.uc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The side menu of the menu screens. attachToActivity lays it over the activity's content, hidden
 * until openMenu; closeMenu fades it out, so a tap that closes it still reaches the item under it.
 */
public class ResideMenu extends FrameLayout {

	/**
	 * Called after the menu's own state has changed, so isOpened already gives the new value.
	 */
	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private LinearLayout layoutMenu;
	private OnMenuListener menuListener;
	/**
	 * Changes at once on open and close, not when the fade ends.
	 */
	private boolean bOpened = false;

	public ResideMenu(Context context) {
		super(context);
		layoutMenu = new LinearLayout(context);
		layoutMenu.setOrientation(LinearLayout.VERTICAL);
		// 24 dp of padding on all sides: at a density of 2.0 that is 48 px.
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		layoutMenu.setPadding(padding, padding, padding, padding);
		ScrollView scrollMenu = new ScrollView(context);
		scrollMenu.addView(layoutMenu);
		// The scroll view is only as wide as its widest item and runs the full height.
		addView(scrollMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Touches that hit no item stop here instead of reaching the screen underneath.
		setClickable(true);
		setVisibility(View.GONE);
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		menuListener = listener;
	}

	public void addMenuItem(ResideMenuItem item) {
		layoutMenu.addView(item);
	}

	public void openMenu() {
		bOpened = true;
		// Stops a fade still running from closeMenu and restores full opacity; otherwise that fade
		// would leave the reopened menu see-through.
		animate().cancel();
		setAlpha(1f);
		setVisibility(View.VISIBLE);
		// Puts the menu above every other view in the decor view.
		bringToFront();
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		// A second close, or a close while the menu is shut, does nothing and does not notify the
		// listener.
		if (!bOpened) {
			return;
		}
		bOpened = false;
		// Fades out over 250 ms and hides the menu only at the end, and only if openMenu has not
		// run in the meantime.
		animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
			public void run() {
				if (!bOpened) {
					setVisibility(View.GONE);
				}
			}
		});
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	public boolean isOpened() {
		return bOpened;
	}
}
