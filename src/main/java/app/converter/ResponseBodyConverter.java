package app.converter;

import b.d.g.c_2;
import b.h.a.c.k_2;
import b.h.a.c.s;

import j.d0;

public final class ResponseBodyConverter<T> implements c_2 {
  public final s reader;

  public ResponseBodyConverter(s reader) {
    this.reader = reader;
  }

  @Override
  public Object a(final Object map) throws k_2 {
    // The argument must be a d0; any other type fails this cast before the try, so nothing is
    // closed.
    d0 body = (d0) map;
    // The body is closed whether reading succeeds or throws.
    try {
      return this.reader.e(body.f());
    } finally {
      body.close();
    }
  }
}
