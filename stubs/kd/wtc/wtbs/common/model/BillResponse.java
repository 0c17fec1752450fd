// Stand-in for the attendance base app's response wrapper.
package kd.wtc.wtbs.common.model;

public class BillResponse<T> {
    private final T data;

    private BillResponse(T data) {
        this.data = data;
    }

    public static <T> BillResponse<T> of(T data) {
        return new BillResponse<>(data);
    }

    public T getData() {
        return data;
    }
}
