/*
 * Lays out a horizontal row with a square icon and a white 18 sp title in the app's custom font.
 * It keeps the title string so click handlers can compare it.
 */
package com.telvavan.dnc.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.dnc.common.FontUtil;

/**
 * One row of the side menu: its icon and its title, which the screens compare to route a click.
 */
public class ResideMenuItem extends LinearLayout {
	private String title;

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		this.title = title;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The icon is 32 dp square, and a third of that is the padding: at density 2.0 that gives
		// a 64 px icon and 21 px padding, since the integer division drops the fraction.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		int padding = size / 3;
		setPadding(0, padding, 0, padding);

		ImageView imgIcon = new ImageView(context);
		imgIcon.setImageResource(icon);
		addView(imgIcon, new LayoutParams(size, size));

		TextView lblTitle = new TextView(context);
		lblTitle.setText(title);
		lblTitle.setTextColor(Color.WHITE);
		lblTitle.setTextSize(18);
		// The left padding puts the same gap between icon and text as above and below the row.
		lblTitle.setPadding(padding, 0, 0, 0);
		FontUtil.getInstance(context.getAssets()).setCustomFont(lblTitle);
		addView(lblTitle);
		// Clickable, so the row takes clicks and shows a pressed state.
		setClickable(true);
	}

	public String getTitle() {
		return title;
	}
}
