/*
 * Base for a job run by AlarmScheduler: subclasses supply run(), the scheduler sets the repeating
 * flag and period, and the reference serves as both map key and PendingIntent request code.
 */
package cn.mibetia.gamecenter.util;

import java.util.Random;

public abstract class AlarmTask implements Runnable {
    /**
     * Chosen once per instance and never changed, so reschedules keep the same key.
     */
    private int reference = new Random().nextInt();
    private long period;
    private boolean repeating;

    protected AlarmTask() {}

    public int getReference() {
        return reference;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AlarmTask");
        sb.append("{reference=").append(reference);
        sb.append('}');
        return sb.toString();
    }
}
