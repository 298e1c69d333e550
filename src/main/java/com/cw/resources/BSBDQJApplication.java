package com.cw.resources;

import android.app.Application;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.a.a.a.a.a.c;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.cw.app.model.WeiBo;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class BSBDQJApplication extends Application{

    private static final String TAG = BSBDQJApplication.class.getSimpleName();

    /**
     * These stay -1 until onCreate loads them from preferences.
     */
    public static int nightMode = -1, saveProgress = -1,
            saveTrafficMode = -1;

    public static WeiBo userInfo;
    public static long id;
    public static boolean loggingEnabled = false;

    public static boolean updateChecked = false;
    public static List<GameInfo> listeners = new ArrayList<GameInfo>();

    // singleton instance
    private static BSBDQJApplication instance;

    public BSBDQJApplication() {
        // Setting the instance in the constructor lets getInstance work before onCreate, which
        // uses it for Preferences.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate");

        initImageLoader();

        nightMode = Preferences.getInstance(instance)
                .getInt("Night_Mode");
        saveProgress = Preferences.getInstance(instance)
                .getInt("Save_Progress");
        saveTrafficMode = Preferences.getInstance(
                instance).getInt("Save_Liuliang_Mode");
        // The database stays open for the process lifetime. Android calls onTerminate only in
        // emulated processes, so the close may never run on devices.
        DatabaseManager.getInstance(this).open();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.i(TAG, "onTerminate");
        DatabaseManager.getInstance(this).close();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.i(TAG, "onLowMemory");
    }

    // static method to get instance
    public static BSBDQJApplication getInstance(){
        return instance;
    }

    private void initImageLoader(){
        e_2 config = new e_2.a(getApplicationContext()).cb(10).ca(13)
                .iV().b(new c())
                .a(com.a.a.b.a.g.LIFO).iX();
        d_2.iK().a(config);
    }

}
