/*
 * Gives hosted activities a parent under Robolectric: getParent keeps the shadow's answer and,
 * when that is null, reads the activity's own mParent field.
 */
package com.cw.bsbdqj;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up that Robolectric leaves out: an activity started by a LocalActivityManager (the
 * tab screens of MainFrameActivity and the tab containers) gets its parent through
 * Activity.attach, which Robolectric's getParent doesn't read.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

    @RealObject
    private Activity hosted;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // The field is read by reflection from the real activity.
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(hosted, "mParent");
    }
}
