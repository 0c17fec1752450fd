// Host stand-in: hands out new record ids.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(Object entityType) {
        return NEXT_ID.incrementAndGet();
    }
}
