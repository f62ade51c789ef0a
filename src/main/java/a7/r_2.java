/*
 * Declares one method, a(), returning an l_2; T appears nowhere in it.
 */
package a7;

public interface r_2<T> {
    l_2 a();
}
