/*
 * Keeps one process-wide scheduler that runs AlarmTask jobs when one-shot AlarmManager alarms
 * fire. Scheduling puts the task in a map under its reference and sets an RTC_WAKEUP broadcast
 * carrying that reference; the inner receiver, registered in the constructor, looks the task up,
 * runs it on a cached thread pool, and then either arms the next alarm one period later or removes
 * the task. The scheduler-wide scheduled flag and each task's repeating flag together decide
 * whether a repeat is armed. cancel, stopTask and purge only change flags or map entries and leave
 * pending alarms set, so an alarm already armed still fires.
 */
package cn.mibetia.gamecenter.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedules {@link AlarmTask}s through AlarmManager broadcasts.
 * 
 * @see android.app.AlarmManager
 */
public class AlarmScheduler {
    /**
     * The receiver's filter and every scheduled intent use this action, so they always match each
     * other.
     */
    private static final String ACTION = AlarmScheduler.class.getName();
    private static final String REFERENCE_KEY = "REFERENCE";

    private static AlarmScheduler instance;

    /**
     * A concurrent map because the receiver and the scheduling callers may touch it from different
     * threads; it also lets purge remove entries while iterating.
     */
    private Map<Integer, AlarmTask> tasks = new ConcurrentHashMap<Integer, AlarmTask>();
    private Context context;
    private AlarmManager alarmManager;
    private AlarmReceiver receiver;
    private boolean scheduled = false;
    private ExecutorService executor = Executors.newCachedThreadPool();

    private AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.receiver = new AlarmReceiver();
        // Registered once for the life of the instance and unregistered only in finalize.
        this.context.registerReceiver(this.receiver, new IntentFilter(ACTION));
    }

    public static synchronized AlarmScheduler getInstance(final Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an Activity.
            instance = new AlarmScheduler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Affects every task: each repeating task still runs at its next firing, is then removed, and
     * is not rearmed.
     */
    public void cancel() {
        this.scheduled = false;
    }

    /**
     * Only this task: it stays in the map, runs once more at its next firing, and is then removed.
     */
    public void stopTask(final AlarmTask task) {
        if (task != null) {
            task.setRepeating(false);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.context.unregisterReceiver(this.receiver);
        super.finalize();
    }

    /**
     * Empties the map first, so any alarm that fires afterwards finds no task and runs nothing.
     */
    public int purge() {
        int operation = 0;
        final Collection<AlarmTask> collection = tasks.values();
        for (final AlarmTask task : collection) {
            task.setRepeating(false);
            tasks.remove(task.getReference());
        }
        this.scheduled = false;
        return operation;
    }

    /**
     * One-time run: repeating is cleared and period set to 0, so the receiver removes the task
     * after running it. The task's reference is also the PendingIntent request code.
     */
    public void scheduleAt(final AlarmTask task, final Date when) {
        if (task != null && when != null) {
            this.scheduled = true;
            task.setRepeating(false);
            task.setPeriod(0);
            tasks.put(task.getReference(), task);
            final Intent intent = new Intent(ACTION);
            intent.putExtra(REFERENCE_KEY, task.getReference());
            final PendingIntent pi = PendingIntent.getBroadcast(this.context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(), pi);
        }
    }

    public void scheduleAfter(final AlarmTask task, final long delay) {
        // Converts a relative delay to wall-clock time; for example, a delay of 5000 fires about 5
        // s from now.
        this.scheduleAt(task, new Date(System.currentTimeMillis() + delay));
    }

    public void scheduleRepeatingAfter(final AlarmTask task, final long delay, final long period) {
        this.scheduleRepeatingAfterDelay(task, delay, period);
    }

    public void scheduleRepeatingAt(final AlarmTask task, final Date date, final long interval) {
        this.scheduleRepeatingAtTime(task, date, interval);
    }

    /**
     * Same as scheduleAt for the first run, but with repeating on; forwards to
     * scheduleRepeatingAtTime with now plus delay.
     */
    public void scheduleRepeatingAfterDelay(final AlarmTask task, final long delay, final long interval) {
        this.scheduleRepeatingAtTime(task, new Date(System.currentTimeMillis() + delay), interval);
    }

    /**
     * Only the first alarm uses when; each later one is set period milliseconds after the receiver
     * handles the previous firing, so delays add up. For a 60000 ms period handled 300 ms late,
     * the next run is 60300 ms after the previous alarm time.
     */
    public void scheduleRepeatingAtTime(final AlarmTask task, final Date when, final long period) {
        if (task != null && when != null) {
            this.scheduled = true;
            task.setRepeating(true);
            task.setPeriod(period);
            tasks.put(task.getReference(), task);

            final Intent intent = new Intent(ACTION);
            intent.putExtra(REFERENCE_KEY, task.getReference());
            final PendingIntent pi = PendingIntent.getBroadcast(this.context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(), pi);
        }
    }

    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                // A missing extra reads as 0, and a reference with no map entry is ignored.
                final int reference = intent.getIntExtra(REFERENCE_KEY, 0);
                final AlarmTask task = tasks.get(reference);
                if (task != null) {
                    // The task runs on a pool thread, so a slow task does not block onReceive.
                    executor.execute(task);
                    if (AlarmScheduler.this.scheduled && task.isRepeating()) {
                        // Reuses the received intent, so the next broadcast carries the same
                        // reference and finds the same map entry.
                        final PendingIntent pi = PendingIntent.getBroadcast(context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmScheduler.this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + task.getPeriod(), pi);
                    } else {
                        // Tasks that are one-shot, stopped or cancelled leave the map here, after
                        // their final run.
                        tasks.remove(reference);
                    }
                }
            }
        }
    }
}
