/*
 * Reads and writes the maximum horizontal and vertical scroll offsets of an AccessibilityRecord
 * passed as an Object; each call casts its argument, so a non-record throws ClassCastException.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

class l {
    public static int P(Object record) {
        return ((AccessibilityRecord) record).getMaxScrollX();
    }

    public static int Q(Object record) {
        return ((AccessibilityRecord) record).getMaxScrollY();
    }

    public static void o(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    public static void p(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}
