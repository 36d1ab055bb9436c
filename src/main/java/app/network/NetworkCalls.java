package app.network;

import com.rx2androidnetworking.Rx2ANRequest;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The app's requests to its server. Each request runs on an io thread and its reply is handed to
 * the callback on the main thread.
 *
 * The server addresses written in the code are the defaults. The system property
 * "krishidiary.server" (for example "http://127.0.0.1:8080"), when set, replaces the scheme and
 * host of every address, so the app can be pointed at a stand-in server; url() is the one place
 * that reads it.
 */
public final class NetworkCalls {

    public static final String SERVER_PROPERTY = "krishidiary.server";

    private NetworkCalls() {
    }

    /** The address to call: as written, or with its scheme and host replaced by the setting. */
    public static String url(String address) {
        // The property is read on every call, so a change takes effect on the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return address;
        }
        server = server.trim();
        // Trailing slashes are dropped so that the path's own leading slash is not doubled.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = address.indexOf("://");
        int pathStart = address.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        // An address without a path maps to the server's root "/".
        return server + (pathStart < 0 ? "/" : address.substring(pathStart));
    }

    /** Asks the server to send a login OTP to the phone; replies with status and message. */
    public static void login(ApiCallback callback, String phone) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the error reaches the callback
            // at once, on the calling thread.
            callback.onError(e);
            return;
        }
        Timber.d("LOGIN: %s", body.toString());
        post("https://api.farmlog.example/users/login/", body, callback);
    }

    /**
     * Checks the OTP for the phone; replies with status and message, and on success data holding
     * name, phone and user_id.
     */
    public static void verify(ApiCallback callback, String phone, String otp) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("otp", otp);
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        Timber.d("VERIFY: %s", body.toString());
        post("https://api.farmlog.example/users/verify_otp/", body, callback);
    }

    /** Registers the device's push token for the user; the reply is only logged. */
    public static void registerFcmDevice(String token, long userId) {
        // The empty callback keeps only the logging defaults.
        post("https://api.farmlog.example/users/fcm_device/", deviceBody(token, userId), new ApiCallback() {
        });
    }

    /** Removes the device's push token from the user, as at logout; the reply is only logged. */
    public static void unregisterFcmDevice(String token, long userId) {
        post("https://api.farmlog.example/users/fcm_device/delete/", deviceBody(token, userId), new ApiCallback() {
        });
    }

    /**
     * Current weather at a "latitude,longitude" location; replies with temp (kelvin) and weather
     * (its main condition, e.g. "Clear").
     */
    public static void getWeather(ApiCallback callback, String location) {
        get("https://api.farmlog.example/weather/current/{lat}/{lng}/", location, callback);
    }

    /**
     * Forecast at a "latitude,longitude" location; replies with data, an array of days each
     * holding dow (the day's label) and weather.
     */
    public static void getWeatherForecast(ApiCallback callback, String location) {
        get("https://api.farmlog.example/weather/forecast/{lat}/{lng}/", location, callback);
    }

    private static JSONObject deviceBody(String token, long userId) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId);
            body.put("token", token);
        } catch (JSONException e) {
            // On failure the body goes out with only the fields put before the error.
            e.printStackTrace();
        }
        return body;
    }

    private static void get(String address, String location, ApiCallback callback) {
        // The location must be "latitude,longitude": "18.52, 73.85" gives lat 18.52 and lng 73.85.
        // Without a comma, lng is empty.
        String[] latLng = location.split(",");
        // url() keeps the path as it is, so the {lat} and {lng} placeholders survive the server
        // replacement.
        Rx2ANRequest.GetRequestBuilder request = new Rx2ANRequest.GetRequestBuilder(url(address));
        request.addPathParameter("lat", latLng[0].trim());
        request.addPathParameter("lng", latLng.length > 1 ? latLng[1].trim() : "");
        // The request runs on an io thread and the reply arrives on the main thread, so callbacks
        // may touch views.
        new Rx2ANRequest(request)
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackForwarder(callback));
    }

    private static void post(String address, JSONObject body, ApiCallback callback) {
        Rx2ANRequest.PostRequestBuilder request = new Rx2ANRequest.PostRequestBuilder(url(address));
        request.addJSONObjectBody(body);
        new Rx2ANRequest(request)
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackForwarder(callback));
    }
}
