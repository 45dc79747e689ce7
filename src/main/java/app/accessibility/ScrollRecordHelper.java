/*
 * Static pass-throughs that set the maximum horizontal or vertical scroll offset on an
 * accessibility record.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityRecord;

public class ScrollRecordHelper {
    public static void setMaxScrollX(AccessibilityRecord record, int maxScroll) {
        record.setMaxScrollX(maxScroll);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScroll) {
        record.setMaxScrollY(maxScroll);
    }
}
