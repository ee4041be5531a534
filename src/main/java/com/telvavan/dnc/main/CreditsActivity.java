/*
 * Shows the user's credit count on a menu screen whose top-left button opens and closes the side
 * menu. When online, onCreate starts VersionChecker behind a loading dialog. TaskCompleted then
 * asks UserWebManager.getCredits with the cached user id. Success writes the count into the label,
 * and any error shows the general error message. Both paths remove the loading dialog.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseMenuActivity;
import com.telvavan.dnc.web.UserWebManager;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;

/**
 * Shows the user's credits as the server counts them, fetched after the version check.
 */
public class CreditsActivity extends BaseMenuActivity implements OnAsyncTaskCompletedListener {
	/**
	 * Written only on success; offline or after an error it keeps its layout text.
	 */
	private TextView lblCredits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);

		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(getResources().getString(R.string.CreditsKey));
		topBar.setLeftButtonTitle(getResources().getString(R.string.MenuKey));

		lblCredits = (TextView) findViewById(R.id.lblCredits);
		FontUtil.getInstance(getAssets()).setCustomFont(lblCredits);
		Button btnMenu = (Button) findViewById(R.id.btnBack);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The one button toggles, so it closes the menu when it is open and opens it when
				// it is closed.
				if (resideMenu.isOpened()) {
					resideMenu.closeMenu();
				} else {
					resideMenu.openMenu();
				}
			}
		});

		// Offline, nothing is fetched and no loading dialog is shown.
		if (Util.isOnline(this)) {
			new VersionChecker(this, this).execute();
			showLoading();
		}
	}

	@Override
	public void TaskCompleted(boolean status) {
		// A false answer sends no request and only removes the loading dialog.
		if (status) {
			UserWebManager objUserWebManager = new UserWebManager();
			objUserWebManager.context = getApplicationContext();
			objUserWebManager.objHandler = new UserWebManagerCallBackHandler() {
				@Override
				public void successDidProcess(String strCredits) {
					hideLoading();
					// The label is the CreditsKey text, a colon and a space, then the server's
					// text unchanged: with 48 credits it reads "<CreditsKey>: 48".
					lblCredits.setText(getResources().getString(R.string.CreditsKey) + ": " + strCredits);
				}

				@Override
				public void errorDidProcess(String strResponse) {
					hideLoading();
					new UIUtil().alertMessage(getResources().getString(R.string.GeneralErrorKey), CreditsActivity.this);
				}

				@Override
				public void getUserProfile(ParamEntity objProfile) {
				}
			};
			// The user id is read when the check answers, not when the screen opens.
			String strUserID = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE).getString(Consts.CACHE_CURRENT_USERID, "");
			objUserWebManager.getCredits(strUserID);
		}
		else
			hideLoading();
	}
}
