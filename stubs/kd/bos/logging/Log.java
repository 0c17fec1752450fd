// Host stand-in: a logger; "{}" in a message takes the next argument.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);
}
