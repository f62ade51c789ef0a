package a7;

/**
 * Creates a {@link u_2} for a requested type.
 */
public interface v {

    <T> u_2<T> a(h_2 context, g7.a_2<T> type);

}
