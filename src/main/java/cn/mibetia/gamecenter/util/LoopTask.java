package cn.mibetia.gamecenter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler定时器，每次主线程中进行定时轮询
 * ，适用于精度要求不高，且能容易接受卡顿的定时任务场景
 * 
 */
public abstract class LoopTask {
	
	public abstract void onTick(LoopTask sender);
	
	/**
	 * Bound to the main looper, so onTick always runs on the main thread whichever thread starts
	 * the task.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private boolean running;
	private int runCount;
	private int runBout;
	private int delayTime;
	private int loopTime;
	
	private LoopRunner taskRunnable = new LoopRunner();
	
	/**
	 * 启动定时任务，模式为无限次数
	 * <br>
	 * 延迟delaytime豪秒后开始，循环间隔时间为每looptime毫秒
	 * @param delaytime
	 * @param looptime
	 */
	public void startLoop(int delaytime, int looptime) {
		schedule(delaytime, looptime, Integer.MAX_VALUE);
	}
	
	/**
	 * 启动定时任务，有限次数
	 * @param delaytime
	 * @param looptime
	 * @param bout
	 */
	public void startLoopBounded(int delaytime, int looptime, int bout) {
		schedule(delaytime, looptime, bout);
	}
	
	/**
	 * 启动一次性定时任务
	 * <br>
	 * 延迟delaytime毫秒后执行，如果未使用stop()中止，将自动结束
	 * @param delaytime
	 */
	public void startOnce(int delaytime) {
		schedule(delaytime, 0, 1);
	}
	
	/**
	 * 不延迟直接开始，无限循环轮询
	 * @param looptime
	 */
	public void startLoopNoDelay(int looptime) {
		schedule(0, looptime, Integer.MAX_VALUE);
	}
	
	/**
	 * 不延迟直接开始，有限循环轮询
	 * @param looptime
	 * @param runbout 运行次数
	 */
	public void startLoopCount(int looptime, int runbout) {
		schedule(0, looptime, runbout);
	}
	
	/** 安排定时执行 */
	private void schedule(int delaytime, int looptime, int runbout) {
		// Invalid arguments are ignored without notice. A start while already running is also
		// ignored until stop() is called.
		if (delaytime < 0 || looptime < 0 || runbout < 1)
			return;
		if (running == true) {
			return;
		}
		running = true;
		
		runBout = runbout;
		delayTime = delaytime;
		loopTime = looptime;
		taskRunnable.enabled = true;
		start();
	}
	
	/** 开始执行 */
	private void start() {
		// Each start counts ticks from zero again.
		runCount = 0;
		mHandler.postDelayed(taskRunnable, delayTime);
	}
	
	/** 停止轮询 */
	public void stop() {
		if (running == false) {
			return;
		}
		taskRunnable.enabled = false;
		mHandler.removeCallbacks(taskRunnable);
		running = false;
	}
	
	/**
	 * 获得目前运行的轮询次数
	 * @return
	 */
	public int getRunCount() {
		return runCount;
	}
	
	/** Task执行 */
	private class LoopRunner implements Runnable {
		public boolean enabled = true;
		
		@Override
		public void run() {
			if (enabled) {
				// The post-increment ticks while runCount < runBout. After runBout ticks the
				// task stops itself and the runnable is not posted again.
				if (runCount++ < runBout) { //runCount此时更新为下次的的执行次序
					onTick(LoopTask.this);
				}
				if (runCount >= runBout) {
					stop();
					return;
				}
			}
			// Removing first keeps at most one pending post of this runnable.
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, loopTime);
		}
		
	}
	
}
