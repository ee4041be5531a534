/*
 * A title bar view that inflates its own layout into itself, gives the title and both buttons a
 * shared custom font, and lets the hosting screen change their text, image and visibility. Each
 * constructor stores the context and casts it to Activity, then inflates the children only outside
 * the layout editor, so most setters first check that their child exists. The text and image
 * setters post their change onto the child view, and a tap on the back button finishes the host
 * screen with RESULT_OK.
 */
package com.telvavan.dnc.uc;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;

public class ApplicationTopBar extends RelativeLayout implements View.OnClickListener {

	Context mContext;
	TextView lblTitle;
	Button btnBack;
	Button btnNext;
	ImageView btnMenu;
	Activity mActivity;
	
	public ApplicationTopBar(Context context) {
		super(context);
		mContext = context;
		// Every constructor makes this cast, so the bar can only be created with an Activity
		// context; any other context throws ClassCastException here.
		mActivity=(Activity)context;
		// In the layout editor nothing is inflated and all child fields stay null, which is what
		// the null checks in the setters guard against.
		if (!isInEditMode())
			initalization();
	}

	public ApplicationTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mActivity = (Activity)context;
		if (!isInEditMode())
			initalization();
	}

	public ApplicationTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mActivity=(Activity)context;
		if (!isInEditMode())
			initalization();
	}
	
	public void initalization(){
		// Passing this bar with attachToRoot true makes the bar the parent, so the returned view
		// is the bar itself and the lookups below search its new children.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.application_top_bar, this, true);
		lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnMenu = (ImageView)view.findViewById(R.id.btnMenu);

		FontUtil.getInstance(mContext.getAssets()).setCustomFont(lblTitle);
		FontUtil.getInstance(mContext.getAssets()).setCustomFont(btnBack);
		FontUtil.getInstance(mContext.getAssets()).setCustomFont(btnNext);
	}
	
	/**
	 * GONE removes the back button from layout entirely, unlike the INVISIBLE used by
	 * hideBackNavigation, so the menu icon can take its place.
	 */
	public void showMenu (){
		btnMenu.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
	}
	
	public void setTitle(final String titleName) {
		if (lblTitle != null) {
			// post queues the change on the view's UI message queue, so callers need not be on the
			// UI thread.
			lblTitle.post(new Runnable() {
				@Override
				public void run() {
					lblTitle.setText(titleName);
					lblTitle.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void setLeftButtonTitle(final String titleName) {
		if (btnBack != null) {
			btnBack.post(new Runnable() {
				@Override
				public void run() {
					btnBack.setText(titleName);
				}
			});
		}
	}

	public void setRightButtonTitle(final String titleName) {
		if (btnNext != null) {
			btnNext.post(new Runnable() {
				@Override
				public void run() {
					btnNext.setVisibility(VISIBLE);
					btnNext.setText(titleName);
				}
			});
		}
	}

	public void setRightButtonImage(final int id) {
		if (btnNext != null) {
			btnNext.post(new Runnable() {
				@Override
				public void run() {
					// Make the button square, using its height as width
					LayoutParams params = (LayoutParams) btnNext
							.getLayoutParams();
					// Copies the button's current height into its width; for example a button 48
					// px tall becomes 48 px wide. The cast assumes the button's parent is a
					// RelativeLayout.
					params.width = btnNext.getHeight();
					btnNext.setLayoutParams(params);

					btnNext.setVisibility(VISIBLE);
					btnNext.setBackgroundResource(id);
				}
			});
		}
	}

	public void hideBackNavigation() {
		if (btnBack != null) {
			// INVISIBLE keeps the button's space in the layout, so the other children do not
			// shift.
			btnBack.setVisibility(INVISIBLE);
		}
	}

	public void hideNextNavigation() {
		if (btnNext != null) {
			btnNext.setVisibility(INVISIBLE);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Both buttons use this listener, but only the back button is acted on; clicks on btnNext
		// end here with no effect.
		if(v.getId() == R.id.btnBack){
			if(mActivity!=null){
				// The result is RESULT_OK even for back navigation, so a caller started with
				// startActivityForResult cannot tell it apart from success.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
		}
		
	}
}
