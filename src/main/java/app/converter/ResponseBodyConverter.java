package app.converter;

import com.androidnetworking.interfaces.Parser;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class ResponseBodyConverter<T> implements Parser {
  public final ObjectReader reader;

  public ResponseBodyConverter(ObjectReader reader) {
    this.reader = reader;
  }

  @Override
  public Object convert(final Object map) throws IOException {
    // The argument must be a ResponseBody; any other type fails this cast before the try, so nothing is
    // closed.
    ResponseBody body = (ResponseBody) map;
    // The body is closed whether reading succeeds or throws.
    try {
      return this.reader.readValue(body.charStream());
    } finally {
      body.close();
    }
  }
}
