package app.ui.listeners;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.caltalio.krishidiary.R;

import util.locale.LocaleHelper;

// Base activity that applies the saved language to its context and resets the title on resume.
public abstract class LocaleBaseActivity extends AppCompatActivity {
	/**
	 * The saved language is read from the base context; from Android O the context is wrapped,
	 * while older versions change the base context directly.
	 */
	@Override
	public void attachBaseContext(Context base) {
		String lang = LocaleHelper.getLanguage(base);
		Context context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context = LocaleHelper.updateResources(base, lang);
		else {
			LocaleHelper.updateResourcesLegacy(base, lang);
			context = base;
		}
		super.attachBaseContext(context);
	}

	@Override
	public void onResume() {
		// Sets the title again on resume so it shows app_name in the current language.
		super.onResume();
		setTitle(getString(R.string.app_name));
	}
}
