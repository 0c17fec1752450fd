// Host stand-in: the context of the current request, here only its user; the start sets it.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current;
    private final long currUserId;

    public RequestContext(long currUserId) {
        this.currUserId = currUserId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
