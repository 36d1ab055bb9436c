// Stand-in for Fast Android Networking's response parser interface
// (com.amitshekhar.android:android-networking, com.androidnetworking.interfaces.Parser), which is not
// served here. Only what the app's converters use: convert and the factory's responseBodyParser.
package com.androidnetworking.interfaces;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public interface Parser<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {

        /** A parser that turns a reply body into the given type, or null if this factory has none. */
        public Parser<ResponseBody, ?> responseBodyParser(Type type) {
            return null;
        }
    }
}
