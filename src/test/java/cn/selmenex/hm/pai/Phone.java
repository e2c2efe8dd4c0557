package cn.selmenex.hm.pai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import backend.Sms;
import cn.selmenex.hm.pai.activity.HMTabHostActivity;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.activity.PasswordSettingActivity;
import cn.selmenex.hm.pai.activity.ProfileActivity;
import cn.selmenex.hm.pai.activity.RegisterActivity;

/**
 * Drives the app as a phone would: starts the manifest's launcher, opens every activity that the
 * app starts, hands results back to the activity that asked, finishes what the app finishes, and
 * idles the main looper while the server's replies arrive.
 */
public class Phone {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;

        Screen(ActivityController<? extends Activity> controller, IntentForResult started) {
            this.controller = controller;
            this.started = started;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
    /** Intents for other apps (dial, market, camera...), newest last. */
    public final List<Intent> outside = new ArrayList<>();

    public Activity launch() {
        // the phone's own identity, which the app sends as device_sn
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name), null);
        return settle();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = settle();
        if (!type.isInstance(top)) {
            throw new AssertionError("on " + (top == null ? "no screen" : top.getClass().getSimpleName())
                    + ", not " + type.getSimpleName());
        }
        return (T) top;
    }

    /**
     * The activity on the screen: the top screen, or the current tab's activity when the top is a
     * TabActivity (Robolectric's TabHost records the tabs without starting their activities, so
     * the phone starts each tab's activity the first time it is shown).
     */
    public Activity shown() {
        Activity top = settle();
        if (!(top instanceof TabActivity)) {
            return top;
        }
        TabHost host = ((TabActivity) top).getTabHost();
        String tag = host.getCurrentTabTag();
        ActivityController<? extends Activity> tab = tabs.get(tag);
        if (tab == null) {
            Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getCurrentTabSpec())).getContentAsIntent();
            tab = build(content).setup();
            tabs.put(tag, tab);
            settle();
        }
        return tab.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T shown(Class<T> type) {
        Activity shown = shown();
        if (!type.isInstance(shown)) {
            throw new AssertionError("showing " + shown.getClass().getSimpleName() + ", not " + type.getSimpleName());
        }
        return (T) shown;
    }

    /** Runs what is due on the main looper, follows the app's screens, waits for replies in flight. */
    public Activity settle() {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            if (moved || requestsInFlight() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return top();
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    public void click(int id) {
        click(find(id));
    }

    public void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    public View find(int id) {
        View view = shown().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + Integer.toHexString(id) + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** Clicks the shown view (or its clickable parent) whose text is this, in the latest dialog first. */
    public void clickText(String text) {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = withText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = withText(shown().getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = withText(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + visibleTexts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Registers through the app's own screens, from the login screen; ends on the profile screen. */
    public void signUp(String tel, String password) {
        top(LoginActivity.class);
        click(R.id.bt_register);
        top(RegisterActivity.class);
        type(R.id.et_telephone, tel);
        click(R.id.btn_captcha);
        type(R.id.et_captcha, Sms.lastCode(tel));
        ((CheckBox) find(R.id.cb_agreeprotocol)).setChecked(true);
        clickText("下一步");
        top(PasswordSettingActivity.class);
        type(R.id.et_password, password);
        type(R.id.et_new_password, password);
        click(R.id.btn_submit);
        top(ProfileActivity.class);
    }

    /** Starts the app with nobody saved and logs in from the login screen; ends on the tabs. */
    public HMTabHostActivity logIn(String tel, String password) {
        launch();
        top(LoginActivity.class);
        type(R.id.et_telephone, tel);
        type(R.id.et_password, password);
        click(R.id.btn_login);
        return top(HMTabHostActivity.class);
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The texts that the top screen shows, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(settle().getWindow().getDecorView(), texts);
        if (shown() != top()) {
            collect(shown().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private boolean follow() {
        boolean moved = false;
        Activity top = top();
        IntentForResult next;
        while (top != null && (next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                ResolveInfo info = top.getPackageManager().resolveActivity(intent, 0);
                if (info == null || !info.activityInfo.packageName.equals(top.getPackageName())) {
                    outside.add(intent);
                    continue;
                }
                intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            screens.peek().controller.pause().stop();
            open(intent, next);
            top = top();
            moved = true;
        }
        // drop the screens that the app finished, handing each result to the screen below
        for (Screen screen : new ArrayList<>(screens)) {
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = screen == screens.peek();
            screens.remove(screen);
            if (wasTop) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            Activity below = top();
            if (below != null && screen.started != null && screen.started.requestCode >= 0) {
                shadowOf(below).receiveResult(screen.started.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasTop && below != null) {
                screens.peek().controller.restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    private void open(Intent intent, IntentForResult started) {
        screens.push(new Screen(build(intent).setup(), started));
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int requestsInFlight() {
        Object queue = HMApplication.getRequestQueueInstance();
        if (queue == null) {
            return 0;
        }
        try {
            Field current = queue.getClass().getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Collection<?> requests = (Collection<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the row of a list or grid (in the showing popup first) whose row shows this text, as a
     * finger on the row would: the list's item click with the row's position and id.
     */
    public void clickItem(String text) {
        View view = null;
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            view = withText(popup.getContentView(), text);
        }
        if (view == null) {
            view = withText(shown().getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = withText(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + visibleTexts());
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Pulls the shown pull-to-refresh list or grid with a finger: up from its end (the next page)
     * or down from its start (a reload). The list is first scrolled to that end, as a user would.
     */
    public void pull(boolean up) {
        PullToRefreshAdapterViewBase<?> view = find(PullToRefreshAdapterViewBase.class, shown().getWindow().getDecorView());
        if (view == null) {
            throw new AssertionError("no pull-to-refresh list on " + top().getClass().getSimpleName());
        }
        AbsListView list = (AbsListView) view.getRefreshableView();
        // the first or last row of the data (the loading rows around it cannot be selected)
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        list.setSelection(up ? Math.max(headers, list.getCount() - 1 - footers) : headers);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        int x = view.getWidth() / 2, from = view.getHeight() / 2, step = up ? -1 : 1;
        long time = SystemClock.uptimeMillis();
        // down, past the touch slop (the drag starts), a little (pull to refresh), far (release to refresh)
        int[] ys = {from, from + step * 20, from + step * 30, from + step * (view.getHeight() / 2 + 400)};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, ys[3], 0));
        settle();
    }

    private static <T> T find(Class<T> type, View view) {
        if (type.isInstance(view) && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
