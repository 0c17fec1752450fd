// Host stand-in: the business exception that reaches the caller of an operation.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
    }
}
