/*
 * Base for the app's screens. Each instance registers with ActivityStack in onCreate and
 * unregisters in onDestroy, so ActivityStack.finishAll can reach it. It also offers a reused toast
 * and a static check of whether this app's package owns the top task. MyReceiver uses that check
 * on connectivity broadcasts to toast the network type and switch the application's loggingEnabled
 * flag. An exit dialog finishes the screen and ends the process.
 */
package com.cw.bsbdqj.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.mibetia.gamecenter.launcher.GameCenterLauncher;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.app.util.DeviceInfo;
import com.cw.app.util.Logger;

import java.util.List;

public abstract class BaseActivity extends Activity
{
	/**
	 * Created on the first showToast and reused afterwards, so each call updates the text of the
	 * same toast.
	 */
	private Toast toast;
	/**
	 * Compared with NetworkUtils.getNetworkType in MyReceiver: 1 selects the Wi-Fi branch and 0
	 * the mobile branch. Both are public, static and not final, so other code can change them.
	 */
	public static int WIFI_NETWORK = 1;
	public static int MOBILE_NETWORK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the push, so the field refers to this instance from creation on.
		currentActivity = this;
		ActivityStack.push(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Must stay paired with the push in onCreate, or finishAll would keep reaching a destroyed
		// activity.
		ActivityStack.remove(this);
	}

	protected synchronized void showToast(String text)
	{
		if (toast == null)
		{
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		toast.setText(text);
		toast.show();
	}

	/**
	 * Only ever assigned this, in onCreate.
	 */
	public Activity currentActivity;

	/**
	 * @return 判断App是否正在前台运行 true:正在运行 false:不在前台
	 */
	public static Boolean isAppRunning()
	{
		Boolean isAppRunning = false;
		ActivityManager am = (ActivityManager)BSBDQJApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);             
        // Asks for just the most recent task. The method returns true only when that task's top
        // activity has this app's package name, and false when no task is reported.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if(tasksInfo.size() > 0)
        {  
        	String strPacketName = DeviceInfo.getPackageName(BSBDQJApplication.getInstance());
        	Logger.info(BaseActivity.class.getSimpleName(), "=======>strPacketName = " + strPacketName);
        	if(strPacketName.equals(tasksInfo.get(0).topActivity.getPackageName())) 
        	{
        		isAppRunning = true;
        	}  		
        }
		Logger.info(BaseActivity.class.getSimpleName(), "=======>isAppRunning = " + isAppRunning);
		return isAppRunning;
	}
	
	/**
	 * Acts only when there is an active network and isAppRunning is true. Wi-Fi shows a toast and
	 * sets loggingEnabled to true; mobile shows a toast and sets it to false. Any other network
	 * type leaves the flag unchanged.
	 */
	public static class MyReceiver extends BroadcastReceiver
	{

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
	        NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
	        
	        Logger.info(MyReceiver.class.getSimpleName(), "=======>onReceive");
	        
	        if(activeInfo != null) //有网
	        {
	        	if(BaseActivity.isAppRunning())//当前APP在前台运行
	        	{
	        		Logger.info(MyReceiver.class.getSimpleName(), "=======>judgeAppIsRuning  show");
	        		if(NetworkUtils.getNetworkType(BSBDQJApplication.getInstance()) == WIFI_NETWORK)
	        		{
	        			Toast.makeText(BSBDQJApplication.getInstance(), "您正在使用wifi网络", Toast.LENGTH_LONG).show();
	        			BSBDQJApplication.loggingEnabled = true;
	        		}
	        		else if(NetworkUtils.getNetworkType(BSBDQJApplication.getInstance()) == MOBILE_NETWORK)
	        		{
	        			Toast.makeText(BSBDQJApplication.getInstance(), "您正在使用移动网络", Toast.LENGTH_LONG).show();
	        			BSBDQJApplication.loggingEnabled = false;
	        		}
	        	}
	        }
	    }
	   
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Logger.info(BaseActivity.class.getSimpleName(), "=======>onResume");	
	}
	
	
	/**
	 * 退出提示对话框，确认后结束程序
	 */
	protected void showExitDialog() {
		// The right button calls finish() and then System.exit(0), which ends the whole process,
		// not just this screen.
		GameCenterLauncher.showTitleWithRightButton(this, Constants.platformId, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						System.exit(0);
					}
				});
	}
}
