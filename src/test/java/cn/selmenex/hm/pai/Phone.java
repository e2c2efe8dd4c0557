package cn.selmenex.hm.pai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import backend.Sms;
import cn.selmenex.hm.pai.activity.HMTabHostActivity;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.activity.PasswordSettingActivity;
import cn.selmenex.hm.pai.activity.ProfileActivity;
import cn.selmenex.hm.pai.activity.RegisterActivity;
import cn.selmenex.hm.pai.widget.HMActionBar;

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

    /** The list row (a child of an AdapterView) that shows the text. */
    public View row(String text) {
        View view = withText(shown().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + visibleTexts());
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the list row that shows the text, as a finger on the row would. */
    public void tapRow(String text) {
        View row = row(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A part of the HMActionBar with this id: "img_left", "tv_right", "img_right" or "img_right2". */
    public View barPart(int barId, String part) {
        try {
            Field field = HMActionBar.class.getDeclaredField(part);
            field.setAccessible(true);
            return (View) field.get(find(barId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls the PullToRefresh view with this id down (from the start) or up (from the end). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void pull(int id, boolean down) {
        PullToRefreshBase view = (PullToRefreshBase) find(id);
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            if (down) {
                listener.onPullDownToRefresh(view);
            } else {
                listener.onPullUpToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }
}
