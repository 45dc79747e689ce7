/*
 * Callback through which one text message is handed to an implementer.
 */
package app.ui;

public interface MessageListener {

	void onMessage(String message);

}
