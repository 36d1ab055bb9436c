/*
 * Verifies a four-digit code for the phone number from the Intent, then pulls farm data and
 * restarts at the splash screen. Each digit box moves focus forward or back as it fills or
 * empties, and the Verify button joins the boxes and passes the code to NetworkCalls.verify with a
 * VerifyResponseCallback; the resend link calls NetworkCalls.login with a ResendOtpCallback and is
 * enabled only when the countdown ends. The callbacks are given this activity, and the public
 * fields and static helpers taking a VerifyActivity let code outside the class drive its dialogs,
 * snackbar and state. pullFarmData shows a progress dialog from FarmSyncManager events and, on
 * success, sends the user back through the splash screen.
 */
package com.caltalio.krishidiary.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.main.UserPrefs;
import app.data.dao.FarmDao;
import app.network.FarmSyncManager;
import app.network.NetworkCalls;
import app.sync.AnalyticsLogger;
import app.ui.listeners.ExitDialogListener;
import app.ui.listeners.LocaleBaseActivity;
import app.ui.listeners.OtpKeyListener;
import app.ui.listeners.ResendOtpCallback;
import app.ui.listeners.RetryDialogListener;
import app.ui.listeners.VerifyResponseCallback;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.customviews.OTPEditText;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;

import common.util.AppUtils;

import java.util.Locale;

/**
 * Verify OTP Activity.
 */
public class VerifyActivity extends LocaleBaseActivity {

    // Checks all processes
    public boolean busy = false, verifyInProgress = false;

    public String pendingValue = "", tag = "";
    public LinearLayout parentContainer;
    public String userName = "";

    // OTP Input
    public OTPEditText[] otpDigits;

    public Button verifyButton;
    public TextView resendView, timerView;

    // Data
    public long userId = -1L, countdownMillis = 60 * 1000;
    /**
     * Farm count stored locally when the screen opened; zero means a successful pull also stamps
     * both push-sync times.
     */
    public int farmCount = 0;

    // for DB
    public FarmDao farmDao;

    // Flow Control
    public boolean syncInProgress = false, synced = false;

    public ProgressDialog progressDialog;

    // Current values
    public String userPhone = "";

    public Snackbar snackbar;

    /**
     * Kept so onDestroy can cancel it; it stays null when no network was available at startup.
     */
    public CountDownTimer timer;

    public static final int defaultCode = 0;

    @Override
    public void onBackPressed() {
        // Back is refused with a wait toast while busy or syncInProgress is set, so the screen
        // cannot be left mid-operation.
        if (!busy && !syncInProgress) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(),getString(R.string.toast_please_wait),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Input
        final String phone = getIntent().getStringExtra("phone");
        String name = getIntent().getStringExtra("name");

        // DB
        farmDao = DiaryDatabase.getInstance(getApplicationContext()).farmDao();
        // Counted once here, before any sync, so onSuccess later sees the count from before the
        // pull.
        farmCount = farmDao.count();

        parentContainer = findViewById(R.id.parent_container);
        verifyButton = findViewById(R.id.btn_verify);
        resendView = findViewById(R.id.tv_resend_otp);
        timerView = findViewById(R.id.tv_timer);

        // OTP Digit Inputs
        otpDigits = new OTPEditText[4];
        otpDigits[0] = findViewById(R.id.digit_1);
        otpDigits[1] = findViewById(R.id.digit_2);
        otpDigits[2] = findViewById(R.id.digit_3);
        otpDigits[3] = findViewById(R.id.digit_4);
        // For OTP Digit 1
        setupDigitInput(otpDigits[0],0);
        // For OTP Digit 2
        setupDigitInput(otpDigits[1],1);
        // For OTP Digit 3
        setupDigitInput(otpDigits[2],2);
        // For OTP Digit 4
        setupDigitInput(otpDigits[3],3);

        // Verify Button
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("OTP_next");

                AppUtils.hideKeyboard(v);

                // If a verify/sync process is in progress
                if (busy) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_please_wait), Toast.LENGTH_SHORT).show();

                    return;
                }

                // Get OTP from digits
                StringBuilder otp = new StringBuilder();

                // The boxes are joined only when the first one is filled; an empty first box
                // leaves the code empty, and boxes 1, 2, empty, 4 give "124", so both fail the
                // length-4 check below.
                if(otpDigits[0].getText().toString().length() > 0) {
                    otp.append(otpDigits[0].getText().toString());
                    otp.append(otpDigits[1].getText().toString());
                    otp.append(otpDigits[2].getText().toString());
                    otp.append(otpDigits[3].getText().toString());
                }

                // If OTP is empty or insufficient
                if (otp.toString().length() != 4) {
                    AppUtils.showSnackbar(parentContainer, getString(R.string.toast_otp_digits), false);

                    return;
                }

                // If internet connection not available
                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    AppUtils.showSnackbar(parentContainer, getString(R.string.toast_no_internet), false);

                    return;
                }

                // The four-character code and the Intent phone are sent, and the result is handled
                // by VerifyResponseCallback, which receives this activity.
                NetworkCalls.verify(new VerifyResponseCallback(VerifyActivity.this),phone,otp.toString());
            }
        });

        // Resend Option
        resendView.setEnabled(false);
        // The link starts disabled and only the timer's onFinish enables it; a click sends the
        // login request again for the same phone to get a new code.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(v);

                if (busy) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_please_wait), Toast.LENGTH_SHORT).show();

                    return;
                }

                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    AppUtils.showSnackbar(parentContainer, getString(R.string.toast_no_internet), false);
                    return;
                }
                NetworkCalls.login(new ResendOtpCallback(VerifyActivity.this),phone);
            }
        });

        // Starts the first 60-second countdown that keeps resend disabled.
        startTimer(countdownMillis);

    }

    // pull app data from server
    public final void pullFarmData() {
        // This listener is registered through getInstance first, and the pull is started only at
        // the end of the method.
        FarmSyncManager farmSyncManager = FarmSyncManager.getInstance(getApplicationContext(), new FarmSyncManager.Listener() {
            @Override
            public void onStart() {

                // Show progress dialog
                if(isFinishing())
                    return;
                // The dialog is created once and reused, so repeated onStart calls show the same
                // non-cancelable dialog; a finishing activity returns before this.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(VerifyActivity.this);
                    progressDialog.setMessage(getString(R.string.sync_please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                progressDialog.show();
            }

            @Override
            public void onSuccess() {

                hideProgress(true);
                Toast.makeText(VerifyActivity.this, getString(R.string.sync_complete), Toast.LENGTH_SHORT).show();

                // Only when there were no local farms before the pull are both push-sync times set
                // to now; with existing farms the stored times are kept.
                if(farmCount == 0) {
                    UserPrefs.setFarmPushSyncTime(VerifyActivity.this, System.currentTimeMillis());
                    UserPrefs.setExpensePushSyncTime(VerifyActivity.this, System.currentTimeMillis());
                }

                restartToSplash(VerifyActivity.this);
            }

            @Override
            public void onError(String error) {
                hideProgress(true);
                showSyncError(VerifyActivity.this,error);
            }

            @Override
            public void showMessage(String message) {
                // Shows the same retry/skip dialog as onError, but unlike onError it does not
                // dismiss the progress dialog first.
                showSyncError(VerifyActivity.this,message);
            }
        });

        // Starting a sync process
        farmSyncManager.pullFarm();
    }

    /**
     * Builds a non-cancelable dialog with the message placed into the sync_reason string; Retry
     * and Skip go to RetryDialogListener and ExitDialogListener, each given the activity.
     */
    public static void showSyncError(VerifyActivity target, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(target);
        builder.setTitle(target.getString(R.string.sync_failed));
        builder.setMessage(target.getString(R.string.sync_reason,message));
        builder.setCancelable(false);
        builder.setPositiveButton(target.getString(R.string.retry),new RetryDialogListener(target));
        builder.setNegativeButton(target.getString(R.string.skip), new ExitDialogListener(target));
        builder.show();
    }

    /**
     * Finishes this screen and opens SplashActivity with launch set to false, started through the
     * application context instead of the finishing activity.
     */
    public static void restartToSplash(VerifyActivity target) {
        target.finish();
        final Intent intent = new Intent(target, SplashActivity.class);
        intent.putExtra("launch",false);
        AppUtils.startActivity(intent, target.getApplicationContext());
    }

    /**
     * A visible snackbar is dismissed first so this helper shows at most one at a time; the new
     * one is kept in target.snackbar for dismissSnackbar.
     */
    public static void showSnackbar(VerifyActivity target, String message) {
        if(target.snackbar != null && target.snackbar.isShown()) {
            target.snackbar.dismiss();
        }

        target.snackbar = AppUtils.makeSnackbar(target.parentContainer, target, message);

        target.snackbar.show();
    }

    public static void dismissSnackbar(VerifyActivity target) {
        if(target.snackbar != null && target.snackbar.isShown()) {
            target.snackbar.dismiss();
        }
    }

    /**
     * With checkActivity true nothing happens once the activity is destroyed; onDestroy passes
     * false so the dialog is dismissed during teardown either way.
     */
    public final void hideProgress(boolean checkActivity) {
        if(checkActivity && isDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so it is blocked the same way while busy or syncing.
        if ((item.getItemId() == android.R.id.home))
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void startTimer(final long millis) {
        // With no network at startup no timer is made, so the countdown never shows and the resend
        // link stays disabled.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            timer = new CountDownTimer(millis, 1000) {
                @SuppressLint("SetTextI18n")
                public void onTick(long millis) {

                    timerView.setVisibility(View.VISIBLE);

                    // Remaining time in whole seconds split into minutes and seconds; for example
                    // 75000 ms gives 75 and shows "01:15".
                    long converted = millis / 1000;

                    // Display Timer
                    timerView.setText(String.format(Locale.ENGLISH, "%02d:%02d", converted / 60, (converted % 60)));

                }

                public void onFinish() {

                    // When the countdown ends the timer text is hidden and resend is relabelled
                    // and enabled.
                    timerView.setVisibility(View.INVISIBLE);

                    resendView.setText(getString(R.string.resend_otp));
                    resendView.setEnabled(true);

                }
            }.start();

        }
    }

    // OTP input handle method
    public final void setupDigitInput(final OTPEditText digit, final int index) {
        // Clearing a box moves focus to the previous one and entering one character moves it to
        // the next; index 0 never moves back, and index 3 hides the keyboard instead of advancing,
        // so clearing box 2 focuses box 1.
        digit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (digit.getText().toString().length() == 0) {
                    if (index <= 0) { return; }

                    otpDigits[index - 1].requestFocus();
                }
                else if (digit.getText().toString().length() == 1) {
                    if (index >= 3) {
                        AppUtils.hideKeyboard(otpDigits[index]);
                    } else {
                        otpDigits[index + 1].requestFocus();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Key events go to an OtpKeyListener given this activity, the same index and the same box.
        digit.setOnKeyListener(new OtpKeyListener(this, index, digit));
    }

    @Override
    public void onDestroy() {

        // The progress dialog is dismissed before super.onDestroy, and the countdown is cancelled
        // afterwards so its callbacks stop updating this screen's views.
        hideProgress(false);

        super.onDestroy();

        if(timer != null)
            timer.cancel();
    }
}
