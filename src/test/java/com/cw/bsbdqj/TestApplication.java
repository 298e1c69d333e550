/*
 * Resets static state when each test's application is built, before BSBDQJApplication's own
 * start-up runs. It first nulls the instance field of each named singleton class, then clears
 * statics of the classes in STATE by their type. Finally it destroys the shared ImageLoader if it
 * was initialised. Any failure to reach a named class or field aborts construction with
 * IllegalStateException.
 */
package com.cw.bsbdqj;

import com.cw.resources.BSBDQJApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The app as the tests run it: Robolectric gives every test a new application but keeps the
 * static state of the app's classes, so each test starts from what a fresh process would hold.
 * Nothing else differs from BSBDQJApplication.
 */
public class TestApplication extends BSBDQJApplication {

    /**
     * Every class listed must declare a static field named instance; it is set to null so the next
     * getInstance builds a fresh object.
     */
    private static final String[] SINGLETONS = {
            "com.cw.bsbdqj.database.DatabaseManager", "com.cw.bsbdqj.database.WeiboDao",
            "com.cw.bsbdqj.database.PhotoLibDao", "com.cw.bsbdqj.database.WeiboTableDao",
            "com.cw.bsbdqj.manager.WeiboManager", "com.cw.bsbdqj.manager.TableWeiboManager",
            "com.cw.bsbdqj.manager.PhotoManager", "com.cw.app.util.Preferences",
            "cn.mibetia.gamecenter.util.Preferences", "cn.mibetia.gamecenter.util.AlarmScheduler",
            "cn.mibetia.gamecenter.api.GameCache", "cn.mibetia.gamecenter.api.ImageCache",
            "cn.mibetia.gamecenter.api.DownloadManager", "cn.mibetia.gamecenter.api.InstalledAppCache",
            "cn.mibetia.gamecenter.download.DownloadManager", "cn.mibetia.gamecenter.addownload.DownloadManager",
            "com.image.cache.loader.BitmapLoader", "com.cw.bsbdqj.share.WeiXinManager",
            "com.cw.download.DownloadManager"};

    /**
     * These classes have every static field looked at one by one rather than just one singleton
     * field.
     */
    private static final String[] STATE = {
            "com.cw.bsbdqj.manager.RefreshManager", "com.cw.resources.BSBDQJApplication",
            "cn.mibetia.gamecenter.api.RequestLocker", "com.cw.app.util.AppConfig",
            "com.cw.bsbdqj.ui.MainFrameActivity", "com.cw.bsbdqj.ui.StartActivity",
            "com.cw.bsbdqj.service.PushService", "cn.mibetia.gamecenter.activity.BaseActivity2",
            "cn.mibetia.gamecenter.activity.ActivityStack"};

    public TestApplication() {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            for (String name : STATE) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    // Instance fields are skipped, and so are static final fields unless they hold
                    // a Collection or Map, which stay the same object but can be emptied.
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                            && !Collection.class.isAssignableFrom(field.getType())
                            && !Map.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Collections and maps are emptied in place; booleans become false and int
                    // arrays are zero-filled. Other primitive fields and other non-final objects
                    // keep their values, except as below.
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (value instanceof int[]) {
                        java.util.Arrays.fill((int[]) value, 0);
                    } else if (!field.getType().isPrimitive() && (field.getName().endsWith("Listener")
                            || field.getName().endsWith("Receiver"))) {
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // ImageLoader keeps its configuration in a static singleton, so it is destroyed to let the
        // app initialise it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
