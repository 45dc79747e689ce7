/*
 * Declares one operation that maps an array of stack trace elements to another.
 */
package app.trace;

public interface CardValue {
    StackTraceElement[] trim(StackTraceElement[] elements);
}
