/*
 * Wraps another u_2 so null never reaches it. Reading consumes the value and returns null when
 * reader.F() reports 9. Writing null calls writer.m() instead of delegating. All other cases pass
 * straight to field a.
 */
package a7;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/** Adapts an {@code adapter} to be null-safe. */
public final class t_2 extends u_2<Object> {

    public final u_2 a;

    public t_2(u_2 delegate) {
        this.a = delegate;
    }

    @Override
    public final Object a(h7.a_2 reader) throws h7.c_2, MalformedURLException, UnknownHostException {
        if (reader.F() == 9) {
            reader.y();
            return null;
        }
        return a.a(reader);
    }

    @Override
    public final void b(h7.b_2 writer, Object value) throws IOException {
        if (value == null) {
            writer.m();
            return;
        }
        a.b(writer, value);
    }

}
