/*
 * Fills MainActivity's forecast day views from a weather API response. Each element of the "data"
 * array sets one view's text to its "dow" value. When the element's "weather" value has an entry
 * in UserPrefs.weatherIcons, it also sets a bottom icon tinted with colorPrimary. The fifth view
 * is hidden unless the array has more than four entries.
 */
package app.main;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.network.ApiCallback;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WeatherForecastListener implements ApiCallback {

    public final MainActivity activity;

    public WeatherForecastListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        Timber.d("WEATHER: %s", jsonObject.toString());
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Example: four entries fill views 0 to 3 and hide view 4; five entries show view 4
            // and fill it as well.
            if (jsonArray.length() <= 4) {
                activity.forecastDayViews[4].setVisibility(View.GONE);
            } else {
                activity.forecastDayViews[4].setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dayWeatherObj = jsonArray.getJSONObject(i);
                activity.forecastDayViews[i].setText(dayWeatherObj.getString("dow"));
                Integer drawableResource = UserPrefs.weatherIcons.get(dayWeatherObj.getString("weather"));
                // Weather with no mapped icon leaves whatever icon the view already had.
                if (drawableResource != null) {
                    activity.forecastDayViews[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            null, activity.getResources().getDrawable(drawableResource));
                    final TextView view = activity.forecastDayViews[i];
                    // Tints every compound drawable on the view, not only the bottom one set just
                    // above.
                    for (Drawable drawable : view.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop, and the views before it keep their new values.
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
