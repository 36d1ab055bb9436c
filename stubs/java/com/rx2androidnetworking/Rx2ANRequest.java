// Stand-in for Fast Android Networking's RxJava 2 request (com.amitshekhar.android:rx2-android-networking),
// which is not served here. Only the members the app calls: GET and POST builders with path parameters,
// headers and a JSON body, and the JSON object observable. Requests are real HTTP calls made with OkHttp 3
// when the observable is subscribed to.
package com.rx2androidnetworking;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Rx2ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    public Rx2ANRequest(GetRequestBuilder builder) {
        this("GET", builder.url, builder.pathParameters, builder.headers, null);
    }

    public Rx2ANRequest(PostRequestBuilder builder) {
        this("POST", builder.url, builder.pathParameters, builder.headers,
                builder.jsonBody == null ? "" : builder.jsonBody.toString());
    }

    private Rx2ANRequest(String method, String url, Map<String, String> pathParameters,
                         Map<String, String> headers, String body) {
        // Path parameters replace their {key} placeholders in the address.
        for (Map.Entry<String, String> entry : pathParameters.entrySet()) {
            url = url.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * The request runs on the thread that subscribes; the reply body is read as one JSON object.
     * A reply outside 2xx, a failed connection or a body that is not a JSON object ends in onError.
     */
    public Observable<JSONObject> getJSONObjectObservable() {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return new JSONObject(execute());
            }
        });
    }

    private String execute() throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        if ("POST".equals(method)) {
            request.post(RequestBody.create(JSON, body));
        }
        try (Response response = client().newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                // A reply outside 2xx ends here in an IOException with the code and body in its
                // message, where the library gives an ANError with the error code and body as
                // fields.
                throw new IOException("HTTP " + response.code() + " from " + url + ": " + text);
            }
            return text;
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static class GetRequestBuilder {
        final String url;
        final Map<String, String> pathParameters = new HashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }

    public static class PostRequestBuilder {
        final String url;
        final Map<String, String> pathParameters = new HashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        JSONObject jsonBody;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            jsonBody = jsonObject;
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }
}
