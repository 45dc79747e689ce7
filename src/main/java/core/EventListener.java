/*
 * Callback interface that takes an integer event code and a string payload.
 */
package core;

public interface EventListener {
    void onEvent(int code, String payload);
}
