/*
 * Applies the saved language, records the first-launch time once, and requires location permission
 * before moving on to the next screen. navigateToNextScreen is reached from two places: from
 * checkPermissionsAndProceed when location, contacts and phone-state permissions are all granted,
 * or from onRequestPermissionsResult once location is granted. Request code 99 links the request
 * made in checkPermissionsAndProceed to the handler in onRequestPermissionsResult.
 * UserPrefs.setPermissions stores 1 or 0 along each of these paths.
 */
package com.caltalio.krishidiary.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.main.UserPrefs;
import app.data.dao.FarmDao;
import app.network.ApiCallback;
import app.network.ApiCallbackHelper;
import app.network.NetworkCalls;
import app.network.SessionTracker;
import app.network.SettingsObserver;
import app.ui.listeners.LocaleBaseActivity;
import app.ui.listeners.SplashExitListener;
import app.ui.listeners.SplashPermissionListener;
import app.ui.listeners.SplashRetryListener;
import app.ui.listeners.SplashSettingsListener;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.models.NotificationObject;
import com.rx2androidnetworking.Rx2ANRequest;
import com.uxcam.UXCam;

import common.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import util.locale.LocaleHelper;

import java.util.List;

/**
 * This activity forms the splash screen of the application.
 * It decides which activity to go to next:
 *   Farms exist -> go to main activity
 *   No farms and user is not logged in -> go to Language Activity for setting the language
 *   No farms and user is logged in -> go to add default farm activity
 */
public class SplashActivity extends LocaleBaseActivity {

	/**
	 * Set from the LogoutUser intent extra in onCreate. A session is started only when it is true,
	 * so sessionTracker stays null otherwise.
	 */
	public boolean logoutRequested;
	public SessionTracker sessionTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored language is applied before setContentView, so the layout inflates with that
		// locale's strings. API 26 and above use the non-legacy update path.
		String lang = LocaleHelper.getLanguage(this);

		if(Build.VERSION.SDK_INT >= 26) {
			LocaleHelper.updateResources(this, lang);
		} else {
			LocaleHelper.updateResourcesLegacy(this, lang);
		}

		// library setup; failures are only logged
		try {
			UXCam.startWithKey("YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_splash);

		TextView appVersion = findViewById(R.id.tv_app_version);
		appVersion.setText("3.2");

		// The assignment inside the condition stores the extra and decides the branch in one step.
		// A missing extra counts as false.
		if ((logoutRequested = getIntent().getBooleanExtra("LogoutUser", false))) {
			sessionTracker = new SessionTracker(this);
			sessionTracker.startSession();
		}

		final SharedPreferences prefs = getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS",
		                                       Context.MODE_PRIVATE);
		// Zero marks "never recorded". The first launch writes the current time, and every later
		// launch finds a non-zero value and leaves it unchanged, so the key keeps the first launch
		// time.
		final long previousTime = prefs.getLong("key_app_first_launch_time",
		                                  0);
		if (previousTime == 0) {
			final long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit();
			editor.putLong("key_app_first_launch_time",
			               now);
			editor.apply();
		}

		// Only fine location is checked here. When it is missing, a consent dialog appears that
		// back or an outside touch cannot dismiss, so its positive button is the only way out.
		// When it is already granted, the full three-permission check runs at once.
		if (ContextCompat.checkSelfPermission(this,
		                                      Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this,
			                               R.style.AlertDialogStyle);

			builder.setTitle(R.string.label_location_consent);
			builder.setMessage(R.string.location_consent_message);
			builder.setPositiveButton(R.string.label_location_consent_next,
			                   new SplashRetryListener(this));
			builder.setCancelable(false);
			builder.show();

		} else {
			checkPermissionsAndProceed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 99 is handled. Any other code does nothing.
		switch (requestCode) {
			case 99: {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];

					// Only the fine-location entry drives the outcome, and results for contacts
					// and phone state are ignored. A grant of location alone is therefore enough
					// to navigate.
					if (grantResults[i] == PackageManager.PERMISSION_DENIED
							&& Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// True when the user has denied before but can still be prompted,
							// which leads to the explanatory dialog. False after a permanent
							// denial, which leads to the dialog with the settings and exit
							// buttons.
							boolean showRationale = shouldShowRequestPermissionRationale(
									permission);
							if (showRationale) {
								showLocationRationaleDialog();
							} else {
								showLocationSettingsDialog();
							}
						}
					} else if (grantResults[i] == PackageManager.PERMISSION_GRANTED
							&& Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
						UserPrefs.setPermissions(this,
						                         1);
						navigateToNextScreen();
					}
				}
			}
		}
	}

	/**
	 * Starts the settings request without waiting for it, reads the farms synchronously, and then
	 * starts the destination after 750 ms. Because allFarms and defaultFarm are read before the
	 * delay, the choice reflects the database at call time, not at the moment the Runnable runs.
	 */
	public final void navigateToNextScreen() {

		final Context ctx = this;

		final List<Farm> allFarms;

		final Farm defaultFarm;

		// fetch the user's settings from the server
		final ApiCallback settingsCallback = new ApiCallback() {
			// Every callback method passes itself and its argument on to ApiCallbackHelper, so
			// response handling happens there.
			@Override
			public void onSubscribe(Disposable d) {
				ApiCallbackHelper.onSubscribe(this,
				                              d);
			}

			@Override
			public void onNext(Object data) {
				ApiCallbackHelper.onNext(this,
				                         data);
			}

			@Override
			public void onError(Throwable e) {
				ApiCallbackHelper.onError(this,
				                          e);
			}

			@Override
			public void onComplete() {
				ApiCallbackHelper.onComplete(this);
			}
		};

		// addPathParameter fills {user_id} with the stored user id in decimal. The request runs on
		// the io scheduler and its results reach SettingsObserver on the main thread.
		Rx2ANRequest.GetRequestBuilder userSettingsRequest = new Rx2ANRequest.GetRequestBuilder(NetworkCalls.url("https://api.farmlog.example/users/settings/{user_id}/"));
		String userIdPathParam = Long.toString(UserPrefs.getUserId(SplashActivity.this));
		userSettingsRequest.addPathParameter("user_id",
		                          userIdPathParam);
		new Rx2ANRequest(userSettingsRequest)
				.getJSONObjectObservable()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SettingsObserver(settingsCallback,
				                        SplashActivity.this));

		final FarmDao farmDao =
				DiaryDatabase.getInstance(getApplicationContext()).farmDao();
		allFarms = farmDao.getAll();
		defaultFarm = farmDao.getById(getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS",
		                                                   Context.MODE_PRIVATE)
		                                      .getString("key_selected_farm_id",
		                                                 ""));

		// The no-argument Handler binds to the calling thread's looper, so run executes on that
		// thread after about 750 ms.
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						Intent intent;
						if (allFarms != null && allFarms.size() != 0) {
							intent = new Intent(SplashActivity.this,
							                    MainActivity.class);
							// A notification payload under ACTION is passed on to MainActivity.
							if (getIntent() != null && getIntent().hasExtra("ACTION")) {
								intent.putExtra("ACTION",
								                (NotificationObject) getIntent().getParcelableExtra("ACTION"));
							}

							// When defaultFarm is null, the first farm in the list is sent
							// instead. The list is known to be non-empty in this branch.
							intent.putExtra("farm",
							                defaultFarm == null ? allFarms.get(0) : defaultFarm);
						} else {
							if (!UserPrefs.isUserLoggedIn(SplashActivity.this)) {
								intent = new Intent(SplashActivity.this,
								                    LanguageActivity.class);
							} else {
								intent = new Intent(ctx,
								                    AddDefaultFarmActivity.class);
							}
						}
						AppUtils.startActivity(intent,
						                ctx.getApplicationContext());
					}
				},
				750);
	}

	private void showLocationRationaleDialog() {
		// This dialog offers only the grant button and cannot be cancelled, so the user has to
		// answer through SplashPermissionListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.label_location_required);
		builder.setMessage(R.string.rationale_location_required_message);
		builder.setPositiveButton(R.string.grant,
		                                new SplashPermissionListener(this));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.show();
	}

	private void showLocationSettingsDialog() {
		// Unlike the rationale dialog, this one adds an exit button alongside the grant button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.label_location_required);
		builder.setMessage(R.string.rationale_location_required);
		builder.setPositiveButton(R.string.grant,
		                                new SplashSettingsListener(this));

		SplashExitListener exitListener = new SplashExitListener(this);

		builder.setNegativeButton(R.string.exit_app, exitListener);

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.show();
	}

	// Checks if the required permissions have been granted
	// Else asks the user to grant the permissions
	public final void checkPermissionsAndProceed() {
		// The prompt is skipped only when all three permissions are already granted. If any one is
		// missing, all three are requested together.
		if (ContextCompat.checkSelfPermission(this,
		                   Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				                                     Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				                                     Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {


			UserPrefs.setPermissions(this,
			                         1);

			// go to the next screen
			navigateToNextScreen();
		} else {
			// ask for the permissions
			ActivityCompat.requestPermissions(this,
			                           new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
			                                         Manifest.permission.READ_CONTACTS,
			                                         Manifest.permission.READ_PHONE_STATE},
			                           99);

			UserPrefs.setPermissions(this,
			                         0);
		}
	}
}
