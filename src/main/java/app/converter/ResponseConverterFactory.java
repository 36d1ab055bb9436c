/*
 * Supplies parsers that turn an HTTP response body into an object of the requested type, read by
 * Jackson. A single ObjectMapper in a field serves every call. Each call builds a fresh reader and
 * converter.
 */
package app.converter;

import com.androidnetworking.interfaces.Parser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;

public final class ResponseConverterFactory extends Parser.Factory {

  public final ObjectMapper mapper = new ObjectMapper();

  @Override
  public Parser<ResponseBody, ?> responseBodyParser(Type type) {
    // Each converter reads the type it was asked for.
    final JavaType javaType = mapper.getTypeFactory().constructType(type);
    final ObjectReader reader = mapper.readerFor(javaType);
    return new ResponseBodyConverter<>(reader);
  }
}
