/*
 * Handler for a span click, given an action id and Bundle arguments.
 */
package app.accessibility;

import android.os.Bundle;

public interface SpanListener {
    boolean onSpanClick(int actionId, Bundle args);
}
