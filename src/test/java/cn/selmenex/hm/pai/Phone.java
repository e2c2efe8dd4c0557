/*
 * Keeps a back stack of Robolectric activity controllers and moves it as the app asks. Each action
 * (click, back, pull, clickItem, a photo answer) ends in settle, which runs the main looper and
 * calls follow. follow turns intents the top activity started into new screens and drops the
 * screens that finished. Tab activities are started on demand by shown and kept by tab tag, and
 * they pause and resume with their host. Intents that resolve to no activity of the app are
 * collected in outside; photo reads the newest of these to answer camera, album and crop requests.
 */
package cn.selmenex.hm.pai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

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
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * Drives the app as a phone would: starts the manifest's launcher, opens every activity that the
 * app starts, hands results back to the activity that asked, finishes what the app finishes, and
 * idles the main looper while the server's replies arrive.
 */
public class Phone {

    /**
     * One entry of the back stack. started is the request that opened it, or null for the
     * launcher; follow uses its intent and request code to hand the screen's result to the screen
     * below.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;

        Screen(ActivityController<? extends Activity> controller, IntentForResult started) {
            this.controller = controller;
            this.started = started;
        }
    }

    /**
     * Used as a stack: push adds at the head and peek reads it, so the head is always the top
     * screen.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Keyed by tab tag alone and only ever added to, so each tag's activity is built once for the
     * life of the Phone.
     */
    private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
    /** Intents for other apps (dial, market, camera...), newest last. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * The resolved launcher gets its explicit class name, because build loads the activity class
     * from the component.
     */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name), null);
        return settle();
    }

    public Activity top() {
        // Null once every screen has finished; callers such as find and visibleTexts dereference
        // it without checking.
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        // Settling first means the check sees the screen the app reaches after pending work and
        // replies, not the one from before the last action.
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
            // The tab's content intent is only on the shadow of the current tab spec.
            Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getCurrentTabSpec())).getContentAsIntent();
            // setup takes the tab's activity through create, start and resume. settle then lets
            // its first requests finish before it is returned.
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
        // Wall-clock limit of 15 seconds. On timeout the loop just ends and the current top is
        // returned without an error.
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            // Quiet means no screen moved, no request or AsyncTask is pending and the looper has
            // nothing due. Any activity resets the count, so five quiet rounds in a row are
            // needed, which takes at least about 100 ms with the 20 ms sleeps.
            if (moved || requestsInFlight() > 0 || tasksInFlight() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                // The sleep lets background threads deliver replies that the next idle then runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return top();
    }

    public void click(View view) {
        // performClick runs the listener at once; the settle that follows handles whatever the
        // listener posted or started.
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
        // Looks in the tab's activity first, then in the host, so the ids of both a tab host and
        // its current tab can be found.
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
        View view = viewWithText(text);
        // Climbs to the nearest clickable ancestor, so a label inside a clickable row clicks the
        // row. If none is clickable, the climb ends at the root, which is clicked anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The shown view with this text: in the latest dialog, the shown activity or the top screen. */
    private View viewWithText(String text) {
        View view = null;
        // Checked first because a showing dialog covers the activity beneath it.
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
        return view;
    }

    private static View withText(View view, String text) {
        // Hidden subtrees are skipped entirely. The search is depth first in child order, and the
        // first TextView whose trimmed text equals the given text exactly wins.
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

    /** A part of the HMActionBar with this id: "img_left", "tv_right", "img_right" or "img_right2". */
    public View barPart(int barId, String part) {
        try {
            // Reads the bar's field by name, so any declared field works. A name that does not
            // exist fails as an AssertionError that wraps NoSuchFieldException.
            Field field = HMActionBar.class.getDeclaredField(part);
            field.setAccessible(true);
            return (View) field.get(find(barId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    /** Registers through the app's own screens, from the login screen; ends on the profile screen. */
    public void signUp(String tel, String password) {
        top(LoginActivity.class);
        click(R.id.bt_register);
        top(RegisterActivity.class);
        type(R.id.et_telephone, tel);
        // The click settles, so the captcha request has reached the server before Sms.lastCode
        // reads the code it sent.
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
        // launch pushes a new launcher screen onto whatever this Phone already holds.
        launch();
        top(LoginActivity.class);
        type(R.id.et_telephone, tel);
        type(R.id.et_password, password);
        click(R.id.btn_login);
        return top(HMTabHostActivity.class);
    }

    public void back() {
        // The activity decides whether to finish; follow, run from settle, drops the finished
        // screen and resumes the one below.
        top().onBackPressed();
        settle();
    }

    /** The texts that the latest dialog shows, or none when no dialog is showing. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // settle runs before the dialog's showing state is checked, so a dialog the pending work
        // dismisses gives no texts.
        if (settle() != null && dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts that the top screen shows, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        // The host's texts come first, then the current tab activity's, when the shown activity is
        // not the top one.
        collect(settle().getWindow().getDecorView(), texts);
        if (shown() != top()) {
            collect(shown().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Collected in pre-order with surrounding whitespace trimmed; blank texts are skipped and
        // repeats are kept.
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
        // getNextStartedActivityForResult consumes each recorded start, so an intent is handled
        // once. Reassigning top lets intents that the new screen started during setup be drained
        // in the same pass.
        while (top != null && (next = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                ResolveInfo info = top.getPackageManager().resolveActivity(intent, 0);
                // An intent that resolves to nothing, or to another package, is recorded for the
                // test and not opened; the loop goes on with the same top.
                if (info == null || !info.activityInfo.packageName.equals(top.getPackageName())) {
                    outside.add(intent);
                    continue;
                }
                intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // The old top and its shown tab pause and stop before the new screen is set up, in the
            // same order as platform lifecycles.
            pauseTab(top);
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
                // Only the top screen was resumed, so only it needs pause and stop before destroy;
                // screens below were already stopped when covered.
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            Activity below = top();
            // Plain startActivity records request code -1, so only screens started for a result
            // hand one back. The result goes to the screen now on top, or to that screen's current
            // tab.
            if (below != null && screen.started != null && screen.started.requestCode >= 0) {
                shadowOf(asker(below)).receiveResult(screen.started.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasTop && below != null) {
                // Restart and resume come after the result is delivered, as on a device where
                // onActivityResult runs before onResume.
                screens.peek().controller.restart().resume();
                resumeTab(below);
            }
            moved = true;
        }
        return moved;
    }

    private void open(Intent intent, IntentForResult started) {
        // The intent must already be explicit; the controller is fully set up before it becomes
        // the new top.
        screens.push(new Screen(build(intent).setup(), started));
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            // Loads the class named by the component; an unknown name becomes an AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int requestsInFlight() {
        // Zero before the app has created its queue, so settle does not wait on a queue that does
        // not exist.
        Object queue = HMApplication.getRequestQueueInstance();
        if (queue == null) {
            return 0;
        }
        try {
            // Reads the queue's private mCurrentRequests field by reflection, locking on the
            // collection because request threads change it while this runs.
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
     * The activity that gets a result handed back to this screen: for a tab host, its current
     * tab's activity (as the platform hands a child's result to the child; the app's tab host
     * itself asks for none), else the screen itself.
     */
    private Activity asker(Activity below) {
        // Only tabs already started through shown are found; before that, the host itself gets the
        // result.
        ActivityController<? extends Activity> tab = tabOf(below);
        return tab != null ? tab.get() : below;
    }

    /** A tab host's shown tab activity pauses and resumes with it, as the host's activity manager does. */
    private void pauseTab(Activity host) {
        ActivityController<? extends Activity> tab = tabOf(host);
        if (tab != null) {
            // Pausing the tab together with its host keeps its lifecycle in step when another
            // screen covers the host.
            tab.pause().stop();
        }
    }

    private void resumeTab(Activity host) {
        ActivityController<? extends Activity> tab = tabOf(host);
        if (tab != null) {
            tab.restart().resume();
        }
    }

    /** The current tab's activity of a tab host, once it has been shown; else null. */
    private ActivityController<? extends Activity> tabOf(Activity host) {
        // Null for any activity that is not a TabActivity, and null until the current tab has been
        // started by shown.
        return host instanceof TabActivity ? tabs.get(((TabActivity) host).getTabHost().getCurrentTabTag()) : null;
    }

    /** AsyncTasks (e.g. file uploads) queued or running. */
    private static long tasksInFlight() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Tasks submitted minus tasks completed, which counts both queued and running tasks.
        return pool.getTaskCount() - pool.getCompletedTaskCount();
    }

    /**
     * Chooses "拍照" (camera) or "从相册选择" (album) in the open photo dialog, then answers as the
     * camera or album and the crop screen would: a small picture in the app's storage.
     */
    public void photo(String choice) {
        // The provider is registered before the click, so the app's call to the media authority
        // reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        clickText(choice);
        // Captured before any answer, so the choice, the crop and both results are tied to the
        // screen that asked.
        Activity asker = top();
        Intent asked = outside.get(outside.size() - 1);
        Intent answer = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // The camera answer writes the picture to the file the app asked for and returns no
            // data intent.
            picture((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else {
            // The album answer writes a new file and returns its URI as data; the name uses
            // outside's size, so with three recorded intents it is album3.jpg.
            answer = new Intent().setData(Uri.fromFile(new File(asker.getFilesDir(), "album" + outside.size() + ".jpg")));
            picture(answer.getData());
        }
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, answer);
        settle();
        // After settling, the newest outside intent is taken as the crop request, and its
        // EXTRA_OUTPUT file receives a picture before RESULT_OK is handed back.
        Intent crop = outside.get(outside.size() - 1);
        picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(asker).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
    }

    /** Writes a small JPEG to the file: URI, or to the file behind a MediaScanner content: URI. */
    private static void picture(Uri uri) {
        String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? uri.getPath().substring("/file".length()) : uri.getPath();
        // A 16 by 12 bitmap in one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3080c0);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The media store's file scan, which turns a camera intent's file: output into a content: URI
     * (content://media/file/ + the file's path).
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(MediaStore.AUTHORITY).path("file" + arg).build());
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the row of a shown list or grid (an AdapterView; in the showing popup first) that shows this text. */
    public void clickItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A showing popup's content is searched first, then the shown activity, then the top
        // screen; the first root that holds a matching row wins.
        View popupView = popup != null && popup.isShowing() ? popup.getContentView() : null;
        for (View root : new View[] {popupView, shown().getWindow().getDecorView(), top().getWindow().getDecorView()}) {
            View row = root == null ? null : row(root, text);
            if (row != null) {
                // The cast holds because row only returns a view whose parent is an AdapterView.
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                // getPositionForView turns the child into an adapter position, so headers and
                // scrolling are accounted for before performItemClick.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + visibleTexts());
    }

    /** The shown list row (an item of a list or grid) that shows this text. */
    public View row(String text) {
        // Searches only the shown activity, so rows in a popup or a dialog are not found.
        View row = row(shown().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" on " + shown().getClass().getSimpleName() + ": " + visibleTexts());
        }
        return row;
    }

    /** The item of the nearest list or grid around a shown view with this text, or null. */
    private static View row(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            // Climbs from the matching text to the ancestor whose parent is the nearest
            // AdapterView. When no AdapterView encloses it, the climb finds nothing and the search
            // goes on through the remaining views.
            for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
                if (item.getParent() instanceof AdapterView) {
                    return item;
                }
            }
        }
        // The ViewGroup check inside the loop condition makes a plain view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Pulls the shown pull-to-refresh list or grid with a finger: up from its end (the next page)
     * or down from its start (a reload). The list is first scrolled to that end, as a user would.
     */
    public void pull(boolean up) {
        // Finds the first visible pull-to-refresh view in the shown activity, depth first.
        PullToRefreshAdapterViewBase<?> view = find(PullToRefreshAdapterViewBase.class, shown().getWindow().getDecorView());
        if (view == null) {
            throw new AssertionError("no pull-to-refresh list on " + top().getClass().getSimpleName());
        }
        AbsListView list = (AbsListView) view.getRefreshableView();
        // the first or last row of the data (the loading rows around it cannot be selected)
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        // With 23 items including one header and one footer, a pull up selects 21 and a pull down
        // selects 1. With no data rows the count is 2, and max keeps a pull up at 1.
        list.setSelection(up ? Math.max(headers, list.getCount() - 1 - footers) : headers);
        // Measuring and laying out at once applies the selection before the touch events, because
        // the main looper does not run in between.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        int x = view.getWidth() / 2, from = view.getHeight() / 2, step = up ? -1 : 1;
        long time = SystemClock.uptimeMillis();
        // down, past the touch slop (the drag starts), a little (pull to refresh), far (release to refresh)
        int[] ys = {from, from + step * 20, from + step * 30, from + step * (view.getHeight() / 2 + 400)};
        for (int i = 0; i < ys.length; i++) {
            // Events are 10 ms apart from one down time, and the finger lifts at 50 ms at the last
            // point, so the whole gesture is one continuous drag.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, ys[3], 0));
        settle();
    }

    private static <T> T find(Class<T> type, View view) {
        // A match must be shown and have a non-empty visible rectangle on screen. The search is
        // depth first, and the first match wins.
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
