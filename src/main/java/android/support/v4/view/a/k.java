/*
 * Static helpers that forward each call to an android.view.accessibility.AccessibilityRecord
 * passed in as a plain Object: two factory methods hand out pooled records, each getter reads one
 * field, each setter writes one, and y returns the record to the pool. Every method casts its
 * first argument, so anything that is not an AccessibilityRecord throws ClassCastException.
 * Several names are reused with different parameter types (a, b, e, h, i, j, n), so the static
 * type of the argument decides which field is read or written.
 */
package android.support.v4.view.a;

import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

import java.util.List;

class k {
    /**
     * Takes a blank record from the platform's pool rather than constructing one; hand it back
     * with y when done.
     */
    public static Object aZ() {
        return AccessibilityRecord.obtain();
    }

    /**
     * Returns a pooled record initialized with the values of the given record; the argument itself
     * is not consumed and still needs its own y call.
     */
    public static Object f(Object record) {
        return AccessibilityRecord.obtain((AccessibilityRecord) record);
    }

    public static int C(Object record) {
        return ((AccessibilityRecord) record).getAddedCount();
    }

    public static CharSequence D(Object record) {
        return ((AccessibilityRecord) record).getBeforeText();
    }

    public static CharSequence i(Object record) {
        return ((AccessibilityRecord) record).getClassName();
    }

    public static CharSequence j(Object record) {
        return ((AccessibilityRecord) record).getContentDescription();
    }

    public static int E(Object record) {
        return ((AccessibilityRecord) record).getCurrentItemIndex();
    }

    public static int F(Object record) {
        return ((AccessibilityRecord) record).getFromIndex();
    }

    public static int G(Object record) {
        return ((AccessibilityRecord) record).getItemCount();
    }

    public static Parcelable H(Object record) {
        return ((AccessibilityRecord) record).getParcelableData();
    }

    public static int I(Object record) {
        return ((AccessibilityRecord) record).getRemovedCount();
    }

    public static int J(Object record) {
        return ((AccessibilityRecord) record).getScrollX();
    }

    public static int K(Object record) {
        return ((AccessibilityRecord) record).getScrollY();
    }

    /**
     * The source comes back as an AccessibilityNodeInfo typed as Object, for the caller to cast.
     */
    public static Object R(Object record) {
        return ((AccessibilityRecord) record).getSource();
    }

    public static List<CharSequence> M(Object record) {
        return ((AccessibilityRecord) record).getText();
    }

    public static int N(Object record) {
        return ((AccessibilityRecord) record).getToIndex();
    }

    /**
     * With one argument n reads the window id; the two-argument n overloads below write the
     * to-index (int) and the full-screen flag (boolean).
     */
    public static int n(Object record) {
        return ((AccessibilityRecord) record).getWindowId();
    }

    public static boolean p(Object record) {
        return ((AccessibilityRecord) record).isChecked();
    }

    public static boolean r(Object record) {
        return ((AccessibilityRecord) record).isEnabled();
    }

    public static boolean O(Object record) {
        return ((AccessibilityRecord) record).isFullScreen();
    }

    public static boolean v(Object record) {
        return ((AccessibilityRecord) record).isPassword();
    }

    public static boolean w(Object record) {
        return ((AccessibilityRecord) record).isScrollable();
    }

    /**
     * Hands the record back to the platform pool; it must not be read or written after this call,
     * since the pool may give the same object to another caller.
     */
    public static void y(Object record) {
        ((AccessibilityRecord) record).recycle();
    }

    public static void g(Object record, int addedCount) {
        ((AccessibilityRecord) record).setAddedCount(addedCount);
    }

    public static void e(Object record, CharSequence beforeText) {
        ((AccessibilityRecord) record).setBeforeText(beforeText);
    }

    /**
     * A boolean second argument sets the checked state, while the CharSequence overload of b below
     * sets the content description.
     */
    public static void b(Object record, boolean isChecked) {
        ((AccessibilityRecord) record).setChecked(isChecked);
    }

    public static void a(Object record, CharSequence className) {
        ((AccessibilityRecord) record).setClassName(className);
    }

    public static void b(Object record, CharSequence contentDescription) {
        ((AccessibilityRecord) record).setContentDescription(contentDescription);
    }

    public static void h(Object record, int currentItemIndex) {
        ((AccessibilityRecord) record).setCurrentItemIndex(currentItemIndex);
    }

    public static void d(Object record, boolean isEnabled) {
        ((AccessibilityRecord) record).setEnabled(isEnabled);
    }

    /**
     * i(record, int) sets the from-index, i(record, boolean) sets the scrollable flag and
     * i(record) reads the class name; the argument type picks which one runs.
     */
    public static void i(Object record, int fromIndex) {
        ((AccessibilityRecord) record).setFromIndex(fromIndex);
    }

    public static void n(Object record, boolean isFullScreen) {
        ((AccessibilityRecord) record).setFullScreen(isFullScreen);
    }

    public static void j(Object record, int itemCount) {
        ((AccessibilityRecord) record).setItemCount(itemCount);
    }

    public static void a(Object record, Parcelable parcelableData) {
        ((AccessibilityRecord) record).setParcelableData(parcelableData);
    }

    public static void h(Object record, boolean isPassword) {
        ((AccessibilityRecord) record).setPassword(isPassword);
    }

    public static void k(Object record, int removedCount) {
        ((AccessibilityRecord) record).setRemovedCount(removedCount);
    }

    public static void l(Object record, int scrollX) {
        ((AccessibilityRecord) record).setScrollX(scrollX);
    }

    public static void m(Object record, int scrollY) {
        ((AccessibilityRecord) record).setScrollY(scrollY);
    }

    public static void i(Object record, boolean scrollable) {
        ((AccessibilityRecord) record).setScrollable(scrollable);
    }

    /**
     * Makes the whole View the source; the three-argument form in m targets a virtual child of a
     * view instead.
     */
    public static void e(Object record, View source) {
        ((AccessibilityRecord) record).setSource(source);
    }

    public static void n(Object record, int toIndex) {
        ((AccessibilityRecord) record).setToIndex(toIndex);
    }
}
