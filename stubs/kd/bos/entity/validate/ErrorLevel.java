// Host stand-in: the level of an operation message; Error and FatalError keep a record from saving.
package kd.bos.entity.validate;

public enum ErrorLevel {
    FatalError, Error, Warning
}
