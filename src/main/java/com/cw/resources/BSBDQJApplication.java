/*
 * Registers itself as a static singleton when constructed. On create it configures the image
 * loader, loads three mode settings from preferences into static fields and opens the database,
 * which it closes on terminate. The other static fields hold user and state values shared across
 * the process.
 */
package com.cw.resources;

import android.app.Application;

import cn.mibetia.gamecenter.launcher.GameInfo;

import com.cw.app.model.WeiBo;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;
import com.cw.bsbdqj.database.DatabaseManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class BSBDQJApplication extends Application{

    private static final String TAG = BSBDQJApplication.class.getSimpleName();

    /**
     * These stay -1 until onCreate reads them from preferences.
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
        // Assigned in the constructor so getInstance works before onCreate, which passes this
        // instance to Preferences.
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
        // The database stays open for the life of the process.
        DatabaseManager.getInstance(this).open();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.i(TAG, "onTerminate");
        // Android does not call onTerminate on production devices, so this close may never run
        // there.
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
        // Ten loader threads, 13% of available memory for the cache, one size per image in memory,
        // MD5-hashed disk file names, and the newest tasks first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(10).memoryCacheSizePercentage(13)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

}
