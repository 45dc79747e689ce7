/*
 * Wraps one object reference, fixed at construction and returned unchanged.
 */
package app.accessibility;

public class ObjectHolder {
    private final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
