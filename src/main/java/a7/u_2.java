package a7;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Reads and writes values of type {@code T}.
 *
 * @param <T> the type that this adapter handles
 */
public abstract class u_2<T> {

    /** Writes {@code value} to {@code writer}. */
    public abstract void b(h7.b_2 writer, T value) throws IOException;

    /** Reads one value from {@code reader}. */
    public abstract T a(h7.a_2 reader) throws h7.c_2, MalformedURLException, UnknownHostException;

}
