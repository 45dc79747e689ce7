/*
 * Callback with two hooks: one receives a String result, the other signals acceptance.
 */
package app.context;

public interface
ResultCallback {
    public void onResult(String result);
    public void onAccept();
}
