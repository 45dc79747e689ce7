/*
 * Defines a clickable text span that, when tapped, reports its own span id to a listener in a
 * Bundle under the ACCESSIBILITY_CLICKABLE_SPAN_ID key, together with the action id fixed at
 * construction.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilitySpan extends ClickableSpan {
    private final int spanId;
    private final SpanListener listener;
    private final int actionId;

    public AccessibilitySpan(int spanId, SpanListener listener, int actionId) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.onSpanClick(actionId, bundle);
    }
}
