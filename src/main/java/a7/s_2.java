/*
 * Subclass of p_2 built from a message, a message plus ParseException, or a cause.
 */
package a7;

import java.text.ParseException;

public final class s_2 extends p_2 {

    public s_2(String msg) {
        super(msg);
    }

    public s_2(String msg, ParseException e) {
        super(msg, e);
    }

    public s_2(Exception e) {
        super(e);
    }

}
