/*
 * Shows the current temperature and weather icon from a weather API response on MainActivity's
 * temperature view, then sets activity.weatherFetched.
 */
package app.main;

import app.network.ApiCallback;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WeatherTempListener implements ApiCallback {

    public final MainActivity activity;

    public WeatherTempListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        Timber.d("WEATHER: %s", jsonObject.toString());
        try {
            // The cast applies before the subtraction: a temp of 300.7 truncates to 300, which
            // gives 27.
            activity.temperatureView.setText(String.format(Locale.ENGLISH, activity.getString
                    (R.string.temperature_placeholder), (int) jsonObject.getDouble("temp") - 273));
            Integer drawableResource = UserPrefs.weatherIcons.get(jsonObject.getString("weather"));
            // The icon goes on the end side; weather with no mapped icon keeps the previous icon.
            if (drawableResource != null)
                activity.temperatureView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, activity.getResources().getDrawable(drawableResource), null);
            // Reached only when both fields parsed; if "weather" is missing, the text is already
            // updated but the flag stays unset.
            activity.weatherFetched = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
