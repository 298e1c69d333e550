/*
 * Sets a record's source to a virtual descendant, picked by id, of the given root View.
 */
package android.support.v4.view.a;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

class m {
    public static void b(Object record, View root, int virtualDescendantId) {
        ((AccessibilityRecord) record).setSource(root, virtualDescendantId);
    }
}
