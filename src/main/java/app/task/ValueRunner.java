/*
 * Interface for running a Producer callback and returning a value of its type.
 */
package app.task;

public interface ValueRunner {
    <T> T runWith(Producer<T> producer);

    interface Producer<T> {
        T produce();
    }
}
