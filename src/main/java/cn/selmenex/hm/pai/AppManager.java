/*
 * Keeps one process-wide AppManager that holds the activity stack, and getAppManager creates that
 * instance on its first call. Stack.remove drops the first element equal to the argument and
 * leaves the stack unchanged when the activity is absent.
 */
package cn.selmenex.hm.pai;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live activities: an activity is pushed when it is created and removed when it is
 * destroyed (BaseBackActivity does both), so the top is the most recently created one still alive.
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * synchronized, so two first calls made at the same time cannot each build an instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从堆栈中移除Activity（不结束它）
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
