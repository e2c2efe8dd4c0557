/*
 * Drives the settings screen end to end on a Phone under AppTestRunner. Each test registers its
 * own number on the Server, logs in, and reaches settings through the mine tab's action bar. The
 * tests cover the update offer at start and from settings, down to the installer intent from
 * UpdateService. They also cover the installed version, the customer-service call, cache size and
 * clearing, rating through a market intent, the wifi-only image switch, the about-us page and
 * feedback. The latest version set on Backend is process-wide, so the test that raises it puts the
 * old value back in finally.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.service.UpdateService;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.widget.HMActionBar;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** A new user logs in and opens the settings. */
    private static Phone settings(Phone phone, String tel) {
        Server.register(tel, "secret12");
        phone.logIn(tel, "secret12");
        return openSettings(phone);
    }

    /** From the tabs: the mine tab, then its settings icon (the action bar's left image). */
    private static Phone openSettings(Phone phone) {
        phone.click(R.id.rb_mine);
        HMActionBar bar = (HMActionBar) phone.shown(MineActivity.class).findViewById(R.id.action_bar);
        // Relies on the bar's first child being a group whose second child is the settings icon; a
        // change to HMActionBar's child layout would change which view gets the tap.
        phone.click(((ViewGroup) bar.getChildAt(0)).getChildAt(1));
        // Checks that the tap landed on SettingActivity_ before callers go on to click its rows.
        phone.top(SettingActivity_.class);
        return phone;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The update notification's intent: it starts UpdateService with the update url. */
    private static Intent updateIntent() {
        // The update offer is looked up by notification id 101; a null here means nothing was
        // posted under that id.
        Notification notification = shadowOf(notifications()).getNotification(101);
        assertNotNull("no update notification", notification);
        // The shadow gives back the intent wrapped in the PendingIntent without firing it, so its
        // target and url extra can be checked first.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        assertEquals(HMApplication.getInitInfo().android_update_url, intent.getStringExtra("url"));
        return intent;
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndInSettingsAndDownloaded() throws Exception {
        // setLatestVersion returns the previous value, which the finally block restores. Otherwise
        // later tests, such as the one expecting no offer for 1.0.0, would still see 1.1.0 as
        // newer.
        String before = Backend.setLatestVersion("1.1.0");
        try {
            Phone phone = new Phone();
            Server.register("11400000001", "secret12");
            phone.logIn("11400000001", "secret12");
            // The dialog appears right after login because the server now reports 1.1.0, which is
            // newer than the installed 1.0.0.
            assertTrue(dialogShown());
            phone.clickText("检测到新版本"); // fails unless the dialog says so
            // Confirming the dialog is what posts the update notification that updateIntent then
            // reads.
            phone.clickText("确定");
            Intent update = updateIntent();

            // tapping the notification starts the service, which downloads the package and opens the installer
            shadowOf(notifications()).getNotification(101).contentIntent.send();
            Application app = RuntimeEnvironment.getApplication();
            // send() only records the service start; getNextStartedService takes that recorded
            // intent so the test can run the service itself.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(update.getComponent(), started.getComponent());
            // create then startCommand runs the service's start path by hand. The download
            // finishes off the test thread, so the installer intent has to be polled for.
            Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
            Intent install = null;
            // Polls every 20 ms for up to 10 seconds. Each getNextStartedActivity call consumes
            // one recorded intent, and anything other than ACTION_VIEW is dropped and the loop
            // keeps going.
            for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }
            assertNotNull("no installer opened", install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded package is a zip whose first entry, version.txt, holds the version
            // text, which ties the file to the 1.1.0 offer.
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(install.getData().getPath()))) {
                assertEquals("version.txt", zip.getNextEntry().getName());
                assertEquals("1.1.0", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }

            // Clearing the notifications first means the updateIntent call below can only pass if
            // the settings check posted a fresh one.
            notifications().cancelAll();
            openSettings(phone).click(R.id.rl_check_upgrade);
            updateIntent();
        } finally {
            Backend.setLatestVersion(before);
        }
    }

    @Test
    public void theInstalledVersionIsNotOffered() {
        Phone phone = settings(new Phone(), "11400000002");
        assertEquals("1.0.0", phone.text(R.id.tv_current_version));
        // With the latest version equal to the installed one, login shows no offer dialog.
        assertFalse(dialogShown());
        phone.click(R.id.rl_check_upgrade);
        // A manual check with nothing newer answers with a toast and posts no notification.
        assertNull(shadowOf(notifications()).getNotification(101));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceIsCalled() {
        Phone phone = settings(new Phone(), "11400000003");
        phone.click(R.id.rl_customer_service);
        phone.clickText("400-600-0000"); // fails unless the dialog shows the number
        phone.clickText("拨打");
        // The last intent in phone.outside is the one the dial confirmation sent.
        Intent call = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400-600-0000"), call.getData());
    }

    @Test
    public void theCacheSizeIsShownAndCleared() throws IOException {
        Phone phone = new Phone();
        Server.register("11400000004", "secret12");
        phone.logIn("11400000004", "secret12");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength grows the file to 3 × 1024 × 1024 = 3145728 bytes without writing data, so
            // settings should read about 3.0M.
            file.setLength(3 * 1024 * 1024);
        }
        openSettings(phone);
        // The pattern accepts 3.00M to 3.09M, leaving room for other small files in the cache
        // directory. The message argument shows the actual text when it fails.
        assertTrue(phone.text(R.id.tv_cache_size), phone.text(R.id.tv_cache_size).matches("3\\.0\\dM"));
        phone.click(R.id.rl_clear_cache);
        assertFalse(cached.exists());
        assertEquals("0 M", phone.text(R.id.tv_cache_size));
        // The success toast uses a custom view whose second child holds the text, so
        // getTextOfLatestToast would not find it.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        assertEquals("清除成功", toast.getText().toString());
    }

    @Test
    public void ratingOpensTheMarketOrNothingWithoutOne() {
        Phone phone = settings(new Phone(), "11400000005");
        int before = phone.outside.size();
        phone.click(R.id.rl_grade);
        // With no activity able to handle the market link, the tap starts nothing and
        // phone.outside keeps its size.
        assertEquals(before, phone.outside.size());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.selmenex.hm.pai"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "com.example.market.Details";
        // Registering a ResolveInfo for exactly this intent makes the market link resolvable, so
        // the second tap records it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        phone.click(R.id.rl_grade);
        assertEquals(market.getData(), phone.outside.get(phone.outside.size() - 1).getData());
    }

    @Test
    public void imagesLoadOnlyOnWifiOnceSwitchedOn() {
        Phone phone = settings(new Phone(), "11400000006");
        phone.click(R.id.swt_wifi_image);
        assertTrue(HMApplication.getInstance().getSpUtil().getImageOnlyWifi());
        phone.back();
        // Reopening settings restores the switch from the stored flag. The tap here therefore
        // turns it off, and the next tap turns it back on for the network checks below.
        openSettings(phone).click(R.id.swt_wifi_image);
        assertFalse("the stored flag is restored as on, so a tap turns it off",
                HMApplication.getInstance().getSpUtil().getImageOnlyWifi());
        phone.click(R.id.swt_wifi_image);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The nanoTime suffix gives a URL that no earlier call has loaded.
        String logo = System.getProperty("hm.sys.root") + "images/logo.png?" + System.nanoTime();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile connection with wifi-only switched on, ImageService returns no bitmap.
        assertNull(ImageService.getBitmap(logo));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The same URL loads once the active network is wifi.
        assertNotNull(ImageService.getBitmap(logo));
    }

    @Test
    public void aboutUsShowsThePageAndTheServicePhone() {
        Phone phone = settings(new Phone(), "11400000007");
        phone.click(R.id.rl_about_us);
        WebView page = (WebView) phone.top(AboutUsActivity_.class).findViewById(R.id.wv_content);
        assertEquals(HMApplication.getInitInfo().sys_web_service + "webview/parm/aboutus", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("全国服务电话：400-600-0000", phone.text(R.id.tv_contact));
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackIsRefused() {
        Phone phone = settings(new Phone(), "11400000008");
        phone.click(R.id.rl_feed_back);
        // A content of only spaces counts as empty: the screen refuses it with a toast and stays
        // on FeedBackActivity_.
        phone.type(R.id.et_content, "  ");
        phone.clickText("提交");
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        phone.top(FeedBackActivity_.class);

        phone.type(R.id.et_content, "希望多一些城市");
        phone.clickText("提交");
        assertEquals("意见提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit returns to settings, and the server then holds exactly the one
        // advice.
        phone.top(SettingActivity_.class);
        assertEquals(Collections.singletonList("希望多一些城市"), Backend.advices("11400000008"));
    }
}
