/*
 * Asks for an email address and requests a password recovery for it. Submit rejects an empty
 * field; otherwise it stores the email and, when online, runs VersionChecker with this activity as
 * listener while a loader shows. TaskCompleted sends the recovery request through UserWebManager
 * only if the check passed. On success a blocking instruction dialog appears, and its OK button
 * opens LandingActivity and closes this screen. On failure one of two alerts is shown.
 */
package com.telvavan.dnc.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvavan.dnc.R;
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

public class ForgotPasswordActivity extends BaseActivity implements OnAsyncTaskCompletedListener {

    private EditText txtEmail;
    private Button btnNext;

    /**
     * Copied from the field on Submit and read in TaskCompleted, after the asynchronous check.
     */
    private String strEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ApplicationTopBar objTopBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
        objTopBar.setTitle(getResources().getString(R.string.ForgotPasswordKey));
        objTopBar.setRightButtonTitle(getResources().getString(R.string.SubmitKey));

        // initControls must run first because setEventListener uses btnNext, which initControls
        // assigns.
        initControls();
        setEventListener();
    }

    private void setEventListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the length is checked, so any non-empty text is sent, whether or not it is
                // a valid address.
                if (txtEmail.getText().toString().length() == 0) {
                    UIUtil objUIUtil = new UIUtil();
                    objUIUtil.alertMessage(getResources().getString(R.string.EmailRequiredKey),
                            ForgotPasswordActivity.this);
                } else {
                    strEmail = txtEmail.getText().toString();
                    recoverPassword();

                }
            }
        });
    }

    private void initControls() {
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        // btnNext is the top bar's right button, which onCreate labels Submit.
        btnNext = (Button) findViewById(R.id.btnNext);
        FontUtil.getInstance(
                getAssets()).setCustomFont(
                txtEmail);

    }

    private void recoverPassword() {
        // When offline, no request is made and no loader appears.
        if (Util.isOnline(ForgotPasswordActivity.this)) {
            VersionChecker objVersionChecker = new VersionChecker(ForgotPasswordActivity.this, ForgotPasswordActivity.this);
            objVersionChecker.execute(new Void[]{});
            showLoading();
        }
    }

    @Override
    public void TaskCompleted(boolean status) {
        // A failed version check only hides the loader; nothing is sent.
        if (status) {
            UserWebManager objUserWebManager = new UserWebManager();
            // The web manager gets the Application object as its context.
            objUserWebManager.context = getApplication();
            // Declared final so the anonymous callback below can use it in errorDidProcess.
            final UIUtil objUIUtil = new UIUtil();
            objUserWebManager.objHandler = new UserWebManagerCallBackHandler() {
                @Override
                public void successDidProcess(final String strResponse) {
                    final String strMessage = getResources().getString(R.string.FollowInstructionKey);
                    hideLoading();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                    builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(ForgotPasswordActivity.this, LandingActivity.class);
                            startActivity(intent);
                            finish();

                        }

                    });
                    // The dialog cannot be cancelled, so the user must press OK, and OK is the
                    // only way on to the landing screen.
                    builder.setCancelable(false);
                    builder.setMessage(strMessage);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void errorDidProcess(String strResponse) {
                    hideLoading();
                    // The server text "User not found", compared ignoring case, selects the
                    // invalid-account message; any other error string gets the general error.
                    if (strResponse.equalsIgnoreCase("User not found")) {
                        objUIUtil.alertMessage(getResources().getString(R.string.InvalidAccountKey),
                                ForgotPasswordActivity.this);

                    } else {
                        objUIUtil.alertMessage(getResources().getString(R.string.GeneralErrorKey),
                                ForgotPasswordActivity.this);

                    }
                }

                @Override
                public void getUserProfile(ParamEntity objProfile) {

                }
            };
            objUserWebManager.RecoverPassword(strEmail);

        }
        else
            hideLoading();
    }
}
