/*
 * Registers a new user: the submit button checks the name, phone and privacy box, then posts the
 * trimmed name and phone as JSON through Rx2ANRequest, and SignUpCallback, wrapped in an
 * ApiCallbackForwarder, receives the result. Validation stops at the first failing field, and a
 * request goes out only when no registration is in progress and the network is available. The
 * static helpers take the activity as an argument. The snackbar helpers keep at most one snackbar
 * in the shared field. saveUserAndVerify stores the name and phone in the USER_DETAILS preferences
 * and opens VerifyActivity with them.
 */
package com.caltalio.krishidiary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiCallbackForwarder;
import app.network.NetworkCalls;
import app.sync.AnalyticsLogger;
import app.ui.listeners.LocaleBaseActivity;
import app.ui.listeners.SignUpCallback;

import com.caltalio.krishidiary.R;
import com.google.android.material.snackbar.Snackbar;
import com.rx2androidnetworking.Rx2ANRequest;

import common.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddUserActivity extends LocaleBaseActivity {

    /**
     * Submit reads isRegistering before sending anything; while it is true, a valid submit only
     * shows a wait toast.
     */
    public boolean isRegistering = false, hasPendingSave = false;

    public CheckBox privacyCheckBox;

    public EditText nameField,        // Name input field
            phoneField;       // Phone number input field

    public LinearLayout parentLayout; // Parent layout holding all controls


    public String pendingText = "";

    /**
     * Holds the snackbar last made by showSnackbar, so the helpers can dismiss it later; null
     * until the first one.
     */
    public Snackbar snackbar;        // Snackbar for showing messages

    public TextView privacyLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);

        parentLayout = findViewById(R.id.parent_container);

        nameField = findViewById(R.id.et_user_name);
        phoneField = findViewById(R.id.et_user_phone);
        privacyLink = findViewById(R.id.privacy_policy_tos);
        privacyCheckBox = findViewById(R.id.check_privacy);

        Button button_submit = findViewById(R.id.btn_submit);
        //to ensure that links are clickable for link to ToS and privacy policy
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());


        // Checks run in a fixed order and the first failure sets an error on that field, focuses
        // it and skips the rest, so only one problem is reported per tap.
        button_submit.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                AnalyticsLogger.logEvent("your_details_next");

                boolean valid = true;

                // The empty check uses the raw text, while the next check trims it, so a name of
                // only spaces passes here but fails the two-character minimum.
                if (TextUtils.isEmpty(nameField.getText().toString())) {

                    nameField.setError(getString(R.string.error_enter_name));
                    nameField.requestFocus();
                    valid = false;

                } else if (nameField.getText().toString().trim().length() < 2) {

                    nameField.setError(getString(R.string.error_enter_valid_name));
                    nameField.requestFocus();
                    valid = false;

                } else if (TextUtils.isEmpty(phoneField.getText().toString())) {

                    phoneField.setError(getString(R.string.error_enter_number));
                    phoneField.requestFocus();
                    valid = false;

                } else if (phoneField.getText().toString().length() < 10 ||

                        !PhoneNumberUtils.isGlobalPhoneNumber(phoneField.getText().toString())) {

                    // The length test counts untrimmed characters, so "98765" (5 characters) fails
                    // here, while spaces can help reach 10 before the global-number check runs.
                    phoneField.setError(getString(R.string.error_enter_valid_number));
                    phoneField.requestFocus();
                    valid = false;
                } else if(!privacyCheckBox.isChecked()) {
                    // Unlike the field errors, a missing privacy consent only shows a toast and
                    // focuses nothing.
                    Toast.makeText(AddUserActivity.this, getString(R.string.agree_privacy_policy), Toast.LENGTH_SHORT).show();
                    valid = false;
                }
                if (valid) {

                    AppUtils.hideKeyboard(view);

                    // The busy check comes after validation, so field errors still show while a
                    // request is pending.
                    if(isRegistering) {
                        Toast.makeText(AddUserActivity.this, getString(R.string.toast_please_wait), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                        AppUtils.showMessage(parentLayout, getString(R.string.toast_no_internet), false);
                        return;
                    }

                    // Both values are trimmed here, so the body and the callback get the same text
                    // without outer spaces.
                    String phone = phoneField.getText().toString().trim(),

                            name = nameField.getText().toString().trim();

                    SignUpCallback callback = new SignUpCallback(AddUserActivity.this, phone, name);
                    JSONObject jsonObject = new JSONObject();
                    try {

                        jsonObject.put("phone", phone);
                        jsonObject.put("name", name);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON failure is passed to the callback, but execution still continues
                        // to build and send the request.
                        callback.onError(e);
                    }

                    Timber.d("REGISTER: %s", jsonObject.toString());

                    Rx2ANRequest.PostRequestBuilder post = new Rx2ANRequest.PostRequestBuilder(NetworkCalls.url("https://api.farmlog.example/users/register/"));
                    post.addJSONObjectBody(jsonObject);

                    // The request runs on the IO scheduler and its result is delivered on the main
                    // thread, where the forwarder passes it to the callback.
                    new Rx2ANRequest(post).getJSONObjectObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallbackForwarder(callback));
                }
            }
        });
    }


    /**
     * Shows a Snackbar with a message. If a Snackbar is already displayed, dismisses it first.
     *
     * @param message The string to be shown in the Snackbar.
     */
    public static void showSnackbar(AddUserActivity instance, String message) {

        // Dismissing the visible snackbar first keeps only one on screen before the field is
        // replaced.
        if (instance.snackbar != null && instance.snackbar.isShown()) {

            instance.snackbar.dismiss();
        }

        instance.snackbar = AppUtils.makeSnackbar(instance.parentLayout, instance, message);
        instance.snackbar.show();
    }


    /**
     * Dismisses the currently showing Snackbar, if any.
     */
    public static void dismissSnackbar(AddUserActivity instance) {

        if (instance.snackbar != null && instance.snackbar.isShown()) {

            instance.snackbar.dismiss();
        }
    }


    /**
     * Does not finish this activity, so going back from VerifyActivity returns here.
     */
    public static void saveUserAndVerify(AddUserActivity activity, String phone, String name) {

        SharedPreferences.Editor editor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS",
                Context.MODE_PRIVATE).edit();

        editor.putString("key_user_name", name);

        // Name and phone are written through two separate editors, each committed with apply(),
        // which writes to disk asynchronously.
        editor.apply();

        editor = activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS",
                Context.MODE_PRIVATE).edit();

        editor.putString("key_user_phone", phone);

        editor.apply();

        // The name and phone also go to VerifyActivity as extras, so it does not need to read the
        // preferences.
        Intent intent = new Intent(activity, VerifyActivity.class);

        intent.putExtra("name", name);
        intent.putExtra("phone", phone);

        activity.startActivity(intent);
    }
}
