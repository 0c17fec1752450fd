// Host stand-in: opens a transaction; a nested one joins the outer one.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
