package app.converter;

import b.d.g.c_2;
import b.h.a.c.i_2;
import b.h.a.c.j0.m_2;
import b.h.a.c.r;
import b.h.a.c.s;

import j.d0;

import java.lang.reflect.Type;

/**
 * Every converter from this factory shares the single mapper created here.
 */
public final class ResponseConverterFactory extends c_2.a {

  public final r mapper = new r(null, null, null);

  @Override
  public c_2<d0, ?> a(Type type) {
    // Built from fixed arguments only, so every returned converter reads the same target type.
    final i_2 javaType = mapper.i.b(null, null, m_2.g);
    final s reader = new s(mapper, mapper.n, javaType, null, null);
    return new ResponseBodyConverter<>(reader);
  }
}
