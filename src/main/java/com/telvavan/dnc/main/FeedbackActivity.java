/*
 * Collects a feedback message and sends it for the current user. Pressing Done with non-empty text
 * stores the text in strFeedback. When the device is online, it then starts a VersionChecker with
 * this activity as listener and shows a loading indicator. TaskCompleted either sends the message
 * through UserWebManager or only hides the loader. The web call's callbacks hide the loader and
 * then either confirm and close the screen or show a general error.
 */
package com.telvavan.dnc.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.OnAsyncTaskCompletedListener;
import com.telvavan.dnc.common.UIUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.common.VersionChecker;
import com.telvavan.dnc.entity.ParamEntity;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.web.UserWebManager;
import com.telvavan.dnc.web.UserWebManagerCallBackHandler;

public class FeedbackActivity extends BaseActivity implements OnAsyncTaskCompletedListener {
    private Button btnDone;
    private EditText txtMessage;
    private TextView lblFeedbackInfo;
    /**
     * Set when Done is pressed and read later in TaskCompleted, which runs only after the version
     * check finishes.
     */
    private String strFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
        objTopBar.setTitle(getResources().getString(R.string.FeedbackKey));
        objTopBar.setRightButtonTitle(getResources().getString(R.string.DoneKey));
        btnDone = (Button) objTopBar.findViewById(R.id.btnNext);
        txtMessage=(EditText) findViewById(R.id.txtMessage);

        lblFeedbackInfo = (TextView) findViewById(R.id.lblFeedbackInfo);
        FontUtil.getInstance(getAssets()).setCustomFont(txtMessage);
        FontUtil.getInstance(getAssets()).setCustomFont(lblFeedbackInfo);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text made only of spaces passes both checks and
                // is sent.
                if(!txtMessage.getText().toString().equalsIgnoreCase("") && txtMessage.getText().toString().length() !=0 ){
                    strFeedback = txtMessage.getText().toString();
                    updateFeedback();
                }else{
                    Util.verboseLog("Feeback", "blank");
                    UIUtil objUIUtil = new UIUtil();
                    objUIUtil.alertMessage(getResources().getString(R.string.MessageRequiredKey),
                            FeedbackActivity.this);
                }
            }
        });
    }

    private void updateFeedback() {
        // When offline, nothing is started and no loader is shown.
        if (Util.isOnline(FeedbackActivity.this)) {
            VersionChecker objVersionChecker = new VersionChecker(FeedbackActivity.this, FeedbackActivity.this);
            objVersionChecker.execute(new Void[]{});
            // The loader is shown after execute. It is hidden in TaskCompleted when the check
            // fails, or in the web callbacks otherwise.
            showLoading();
        }
    }

    @Override
    public void TaskCompleted(boolean status) {

        // A false status means the version check did not pass, so the feedback is not sent.
        if (status) {
            UserWebManager objUserWebManager = new UserWebManager();
            objUserWebManager.context = getApplicationContext();
            objUserWebManager.objHandler = new UserWebManagerCallBackHandler() {
                @Override
                public void successDidProcess(String strResponse) {
                    hideLoading();
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.FeedbackSentKey), Toast.LENGTH_LONG).show();
                    // The screen closes only after the server reports success.
                    finish();
                }

                @Override
                public void errorDidProcess(String strResponse) {
                    hideLoading();
                    UIUtil objUIUtil = new UIUtil();
                    objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey),
                            FeedbackActivity.this);
                }

                @Override
                public void getUserProfile(ParamEntity objProfile) {

                }
            };

            SharedPreferences objSharedPreferences = getApplicationContext().getSharedPreferences(Consts.CACHE_HOLDER, Context.MODE_PRIVATE);
            // When no user id is stored, the empty string is sent as the id.
            String currentUserID = objSharedPreferences.getString(Consts.CACHE_CURRENT_USERID, "");

            objUserWebManager.AddFeedback(currentUserID,strFeedback);
        }
        else
            hideLoading();
    }
}
