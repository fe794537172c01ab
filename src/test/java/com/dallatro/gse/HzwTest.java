/*
 * Drives the Hzw activity under Robolectric and checks its effects. It looks at what reaches Lua
 * (read from captured System.out), scheduled alarms, shared preferences, files under the obb and
 * files folders, dialogs and started activities. Each test gets a fresh activity from launch, with
 * output redirected, and restoreOut puts System.out back. The lua helper first runs queued
 * main-looper tasks, so posted callbacks have printed before the text is read. Tests on reminders
 * fix the clock with setClockAndGetTomorrow, so their alarm times can be compared exactly.
 */
package com.dallatro.gse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import cou.dfsfd.moig.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HzwTest {
    /**
     * Holds everything printed from launch onward, so contains checks also see messages printed
     * during activity setup.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream systemOut = System.out;
    private ActivityController<Hzw> controller;
    private Hzw hzw;

    @Before
    public void launch() {
        // Redirected before the activity is built, with autoflush, so output from onCreate is
        // captured at once.
        System.setOut(new PrintStream(out, true));
        controller = Robolectric.buildActivity(Hzw.class).setup();
        hzw = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    private String lua() {
        // Runs tasks posted to the main looper, such as results posted through a Handler, before
        // the output is read.
        shadowOf(Looper.getMainLooper()).idle();
        return out.toString();
    }

    /** Sets the clock to today at hour:minute and gives the time of the day after at toHour:00. */
    private static long setClockAndGetTomorrow(int hour, int minute, int toHour) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 10, hour, minute, 0);
        // Calendar.getInstance keeps the current milliseconds, so without this the expected times
        // would be off by them.
        c.set(Calendar.MILLISECOND, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        // For example, arguments (9, 30, 20) set the clock to today 09:30 and return tomorrow
        // 20:00; minus 24 hours, that is today 20:00.
        c.set(2026, Calendar.MARCH, 11, toHour, 0, 0);
        return c.getTimeInMillis();
    }

    private long[] alarmTimes() {
        // Sorted, so the order in which alarms were set does not matter to the assertions.
        return shadowOf((AlarmManager) hzw.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().mapToLong(alarm -> alarm.getTriggerAtMs()).sorted().toArray();
    }

    private File obbFile(String prefix) {
        // The result has the form Android/obb/<package>/<prefix><package>.obb, e.g.
        // main.10.<package>.obb for the prefix main.10.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + hzw.getPackageName());
        dir.mkdirs();
        return new File(dir, prefix + hzw.getPackageName() + ".obb");
    }

    @Test
    public void launchShowsTheGlViewKeepsTheScreenOnAndStopsBillingAtItsKeyCheck() {
        ViewGroup content = hzw.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((hzw.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Billing setup printed its failure and left the static helper unset. The buy and
        // activity-result tests below run with billing in this state.
        assertTrue(lua().contains("google init failed."));
        assertNull(GooglePlayIAP.mHelper);
        // Takes the activity through the rest of its lifecycle, so teardown is exercised with
        // billing off.
        controller.pause().stop().destroy();
        assertTrue(hzw.isDestroyed());
    }

    @Test
    public void buyProductAnswersLuaThatBillingIsOff() {
        Hzw.buyProduct("com.dfhr.mhzg.1m");
        assertTrue(lua().contains("Lua Platform_Android_Callback_Handler({type='pay',platformid=4,data='fail!#!"));
    }

    @Test
    public void activityResultsAreClaimedByBillingWhileItIsOff() {
        // Even with billing off, the result is reported as handled by the billing code.
        hzw.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertTrue(lua().contains("onActivityResult handled by IABUtil."));
    }

    @Test
    public void addPushInfoStoresTheEntryAndSetsTheReminderForTheNextHour() {
        long tomorrow = setClockAndGetTomorrow(9, 30, 20);
        // The arguments are id, title, content and hour. The entry is stored as title|content|hour
        // under the id. With the clock at 09:30, hour 20 is still ahead, so the alarm is today at
        // 20:00, one day before tomorrow.
        Hzw.addPushInfo("3", "A", "B", "20");
        assertEquals("A|B|20", hzw.getSharedPreferences("PushInfo", Context.MODE_PRIVATE).getString("3", null));
        assertArrayEquals(new long[] {tomorrow - 24 * 3600 * 1000L}, alarmTimes());

        // The entry for the id x is stored even though parsing that id throws, so the preference
        // is written before the id is parsed.
        assertThrows(NumberFormatException.class, () -> Hzw.addPushInfo("x", "C", "D", "8"));
        assertEquals("C|D|8", hzw.getSharedPreferences("PushInfo", Context.MODE_PRIVATE).getString("x", null));
    }

    @Test
    public void remindersPastTodayGoToTomorrowAndSetLocalNotificationReplacesById() {
        // At 21:30, hour 20 has passed and goes to tomorrow 20:00. Hour 22 is still ahead and
        // stays today: tomorrow 20:00 minus 22 hours is today 22:00.
        long tomorrowAt20 = setClockAndGetTomorrow(21, 30, 20);
        ServiceUtils.addLocalNotification(5, "A", "B", 20);
        ServiceUtils.addLocalNotification(6, "A", "B", 22);
        assertArrayEquals(new long[] {tomorrowAt20 - 22 * 3600 * 1000L, tomorrowAt20}, alarmTimes());

        ServiceUtils.setLocalNotification(6, "C", "D", 22);
        // Two alarms remain, tomorrow at 20:00 and 22:00: id 6's alarm for today 22:00 is gone, so
        // one alarm is kept per id.
        assertArrayEquals(new long[] {tomorrowAt20, tomorrowAt20 + 2 * 3600 * 1000L}, alarmTimes());
    }

    @Test
    public void languageAndExtensionPathReachLuaAndBillInfoIsPrinted() {
        Hzw.getSysLanguage();
        Hzw.getExtensionPath();
        Hzw.initBillInfo("1", "host", "2", "role");
        String lua = lua();
        assertTrue(lua.contains("Lua Platform_Android_SetLanguage(" + Locale.getDefault().getLanguage() + ")"));
        // The extension path is the files folder plus /external/.
        assertTrue(lua.contains("Lua Platform_Android_SetExtionPath(" + hzw.getFilesDir() + "/external/)"));
        assertTrue(lua.contains("initBill.. 1 host 2 role"));
    }

    @Test
    public void unzipFileUnpacksTheMainExpansionFileOnlyWhenStorageIsMounted() throws Exception {
        // Builds a main expansion file, version 10, holding one folder entry and one file entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile("main.10.")))) {
            zip.putNextEntry(new ZipEntry("data/"));
            zip.putNextEntry(new ZipEntry("data/sub/a.txt"));
            zip.write("hello".getBytes());
        }
        File unpacked = new File(hzw.getFilesDir(), "external/data/sub/a.txt");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Hzw.UNZipFile();
        // With storage unmounted, nothing is unpacked.
        assertFalse(unpacked.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Hzw.UNZipFile();
        // Once mounted, the entry lands under files/external, keeping its inner path
        // data/sub/a.txt.
        assertEquals("hello", new String(Files.readAllBytes(unpacked.toPath())));
    }

    @Test
    public void expansionFilesAreListedMainFirstSkippingVersionZeroAndMissingFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String main = obbFile("main.10.").getPath();
        String patch = obbFile("patch.2.").getPath();
        new File(main).createNewFile();
        new File(patch).createNewFile();
        assertArrayEquals(new String[] {main, patch}, Hzw.getAPKExpansionFiles(hzw, 10, 2));
        // Version 0 skips the main file. A patch version with no file on disk, as with 3 below, is
        // left out.
        assertArrayEquals(new String[] {patch}, Hzw.getAPKExpansionFiles(hzw, 0, 2));
        assertArrayEquals(new String[] {main}, Hzw.getAPKExpansionFiles(hzw, 10, 3));
    }

    @Test
    public void loginGivesLuaTheSignedInAccountAndLogoutEndsIt() {
        Hzw.showUserLogin("FaceBook");
        Hzw.showUserLogin("Google");
        // Twitter is given no callback, which the count of two below checks.
        Hzw.showUserLogin("Twitter");
        Platform fb = ShareSDK.getPlatform(hzw, Facebook.NAME);
        Platform gp = ShareSDK.getPlatform(hzw, GooglePlus.NAME);
        String lua = lua();
        // The stub signs in with random ids, so the expected token and user id are read back from
        // each platform's db.
        assertTrue(lua.contains("({type='login',platformid=4,token='" + fb.getDb().getToken() + "',userid = '"
                + fb.getDb().getUserId() + "',logintype = 'facebook',state = 1})"));
        assertTrue(lua.contains("({type='login',platformid=4,token='" + gp.getDb().getToken() + "',userid = '"
                + gp.getDb().getUserId() + "',logintype = 'google',state = 1})"));
        // Counts occurrences as pieces minus one. This holds because the output does not end with
        // that text; split drops trailing empty pieces.
        assertEquals(2, lua.split("Platform_Android_Callback_Handler").length - 1);

        Hzw.logout();
        assertFalse(fb.isValid());
        assertFalse(gp.isValid());
        // endsWith shows the logout message is the last thing printed.
        assertTrue(lua().endsWith("Lua Platform_Android_Callback_Handler({type='logout',platformid=4})\n"));
    }

    @Test
    public void alertDialogShowsWithItsIconAndOkCallsTheLuaFunctionOnceThenReleasesIt() {
        // The third argument is the Lua function that the output then names as Lua function 7.
        Hzw.showAlertDialog("Title", "Message", 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click calls the function once with CLICKED and then releases it, and endsWith checks
        // that these are the last two lines, in this order.
        assertTrue(lua().endsWith("Lua function 7(CLICKED)\nLua function 7 released\n"));
    }

    @Test
    public void reLoadAppRestartsTheGame() {
        Hzw.reLoadApp();
        Intent restart = shadowOf(hzw).getNextStartedActivity();
        assertEquals(Hzw.class.getName(), restart.getComponent().getClassName());
        // The restart targets Hzw with CLEAR_TOP, and the running activity finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(hzw.isFinishing());
    }

    @Test
    public void bootCompletedReachesBootReceiver() {
        // Sent with an explicit package, so the app's own receiver gets the broadcast.
        hzw.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(hzw.getPackageName()));
        assertTrue(lua().contains("启动定时器"));
    }
}
