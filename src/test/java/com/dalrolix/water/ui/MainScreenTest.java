/*
 * Robolectric tests of the main screen and the paths into it, run against the local server on port
 * 9200. They cover splash timing and auto-login, the three-tab pager and the side drawer, the city
 * popup, region-table sync, the version check and update download, the me tab, permission grants
 * and the exit after two back presses. Each test polls with the base class's waitFor, which runs
 * the main looper until a server answer shows in the UI. Private fields such as cityPicker,
 * tabGroup, cityPopup and versionDialog are read by reflection where no view id reaches them. The
 * base class clears the login before each test, so tests that need a user call loginAs first.
 */
package com.dalrolix.water.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.DbAdminRegion;
import com.dalrolix.water.entity.DBCityChange;
import com.dalrolix.water.entity.Photograph;
import com.dalrolix.water.ui.event.NewEventFragment;
import com.dalrolix.water.ui.more.AboutActivity;
import com.dalrolix.water.ui.self.AlterAccountActivity;
import com.dalrolix.water.ui.self.LoginActivity;
import com.dalrolix.water.ui.self.MyCollectActivity;
import com.dalrolix.water.ui.self.MyComplain;
import com.dalrolix.water.ui.self.MySuggestActivity;
import com.dalrolix.water.widget.LazyViewPager;
import com.dalrolix.water.widget.SelfFragment;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Returns only after cityPicker is set, so each test starts from a main screen whose region
     * data has already arrived.
     */
    private static MainActivity main() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ReflectionCity.picker(a) != null);
        return a;
    }

    /** The city picker MainActivity builds once /region has answered. */
    static class ReflectionCity {
        /**
         * The field is read by its name, so this string must match the field in MainActivity or
         * every test that calls main() breaks.
         */
        static View picker(MainActivity a) {
            return org.robolectric.util.ReflectionHelpers.getField(a, "cityPicker");
        }
    }

    /**
     * Skips implicit intents, which have no component, and returns the class name of the next
     * explicit start, or null when none is left. Each call removes the intents it reads from the
     * activity's queue.
     */
    private static String nextScreen(android.app.Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashOpensTheMainScreenOnceAndLogsInWhenSaved() throws Exception {
        // A saved account and password with autologin set to true make the splash log in by
        // itself. waitFor then holds until the app has a user.
        RuntimeEnvironment.getApplication().getSharedPreferences("isautologin", 0).edit()
                .putString("account", "13812345678").putString("password", "123456").putBoolean("autologin", true).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> WaterApp.getLoginUser() != null);
        // A click on the splash image leaves at once for MainActivity. Sleeping past the splash
        // delay and running the looper then shows that the timed start does not open the main
        // screen a second time.
        splash.findViewById(R.id.splash_iv).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        Thread.sleep(1300);
        // Because the condition is already true, waitFor runs exactly one 20 ms looper step, which
        // lets delayed posts that are now due fire.
        waitFor(() -> true);
        assertNull(nextScreen(splash));

        // A splash that is left alone opens the main screen by itself once its delay, which 1300
        // ms covers, has passed.
        SplashActivity waiting = Robolectric.setupActivity(SplashActivity.class);
        Thread.sleep(1300);
        waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), nextScreen(waiting));
    }

    @Test
    public void mainShowsThreeTabsTheDrawerRowsOpenTheirScreensOrAskForALogin() throws Exception {
        MainActivity a = main();
        LazyViewPager pager = a.findViewById(R.id.vp_main);
        // The pager has three pages and opens on the middle one, index 1. The radio button at
        // index n selects page n.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        RadioGroup tabs = org.robolectric.util.ReflectionHelpers.getField(a, "tabGroup");
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> a.findViewById(R.id.btn_login) != null);
        tabs.getChildAt(1).performClick();   // the tab checked at the start can be chosen again
        assertEquals(1, pager.getCurrentItem());

        a.findViewById(R.id.img_self).performClick();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        // The drawer slides in over several frames, so the test polls for it being open instead of
        // checking right after the click.
        waitFor(() -> {
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));   // each frame moves the drawer on
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        // With no user logged in, the header shows the anonymous label.
        assertEquals("未登录用户", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
        ListView menu = a.findViewById(R.id.id_lv_left_menu);
        assertEquals(7, menu.getAdapter().getCount());
        // With no login, row 3 does not open its screen. It shows a snackbar instead, and the
        // snackbar's action leads to LoginActivity.
        shadowOf(menu).performItemClick(3);
        waitFor(() -> a.findViewById(android.support.design.R.id.snackbar_action) != null);
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(a));

        // Once a user is logged in, rows 1 to 5 open their screens directly. Row r is expected to
        // open screens[r - 1], so row 4 opens AlterAccountActivity.
        loginAs("13812345678", "123456");
        String[] screens = {MyComplain.class.getName(), MySuggestActivity.class.getName(), MyCollectActivity.class.getName(),
                AlterAccountActivity.class.getName(), AboutActivity.class.getName()};
        for (int row = 1; row <= 5; row++) {
            shadowOf(menu).performItemClick(row);
            assertEquals(screens[row - 1], nextScreen(a));
        }
    }

    @Test
    public void cityPopupListsTheRegionsAndAPickIsStoredShownAndFollowedByThePhotoList() throws Exception {
        MainActivity a = main();
        ((RadioGroup) org.robolectric.util.ReflectionHelpers.getField(a, "tabGroup")).getChildAt(0).performClick();
        // The first tab's content is built only when it is needed, so the test waits for the
        // notice button. The photo list must hold at least two items before the city is changed.
        waitFor(() -> a.findViewById(R.id.rbtn_notice) != null);
        a.findViewById(R.id.rbtn_notice).performClick();
        waitFor(() -> a.findViewById(R.id.lv_photograph) != null && ((ListView) a.findViewById(R.id.lv_photograph)).getAdapter().getCount() >= 2);

        a.findViewById(R.id.tv_city).performClick();
        android.widget.PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(a, "cityPopup");
        assertTrue(popup.isShowing());
        GridView plates = popup.getContentView().findViewById(R.id.listView2);
        // The grid holds four regions. The third one, at position 2, is picked by building its
        // view and clicking it, as a tap would.
        assertEquals(4, plates.getAdapter().getCount());
        plates.getAdapter().getView(2, null, plates).performClick();
        // The pick is stored as a city code in AppConfig and shown as city-town text. The photo
        // list then reloads with that town's photos.
        assertEquals(320282100000L, AppConfig.getInstance().getCityCode());
        assertEquals("宜兴市-丁蜀镇", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
        ListView photos = a.findViewById(R.id.lv_photograph);
        // allIn is true for an empty list, so the count > 0 check keeps the wait from ending
        // before the reload arrives.
        waitFor(() -> photos.getAdapter().getCount() > 0 && allIn(photos, "丁蜀镇"));
    }

    /**
     * Each item is cast to Photograph, so this check needs an adapter that holds only photographs.
     */
    private static boolean allIn(ListView list, String region) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!region.equals(((Photograph) list.getAdapter().getItem(i)).getRegionName())) return false;
        }
        return true;
    }

    @Test
    public void aLoggedInStartSyncsTheRegionTableThatTheReportPickerLists() throws Exception {
        // When a user is logged in, starting the main screen syncs the region tables into the
        // local database. The sync is marked done by region_version appearing in user_data.
        loginAs("13812345678", "123456");
        android.content.SharedPreferences synced = RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0);
        for (int start = 0; start < 2; start++) {   // a second start stores no row twice
            // Clearing user_data removes region_version, so every start syncs again. Counts that
            // stay at 7 and 3 after two syncs show that no row was stored twice.
            synced.edit().clear().commit();
            main();
            waitFor(() -> synced.contains("region_version"));
        }
        assertEquals(7, WaterApp.getDbUtils().findAll(Selector.from(DbAdminRegion.class)).size());
        assertEquals(3, WaterApp.getDbUtils().findAll(Selector.from(DBCityChange.class)).size());
        // The report fragment's city wheel is expected to list two cities once the sync is done.
        NewEventFragment report = host(new NewEventFragment());
        WheelView cities = report.getChildFragmentManager().findFragmentById(R.id.fgmt_citypicker).getView().findViewById(R.id.wv_city);
        assertEquals(2, cities.getViewAdapter().getItemsCount());
    }

    /**
     * Changes the installed versionName in Robolectric's package manager, which is the value the
     * version check compares with the server's.
     */
    private static void installedVersion(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // With 1.1 installed, the same version the next test finds in the offer text, the test
        // waits for the checking dialog to close. It then requires that no dialog with a download
        // button is the latest one.
        installedVersion("1.1");
        MainActivity a = main();
        Dialog checking = org.robolectric.util.ReflectionHelpers.getField(a, "versionDialog");
        waitFor(() -> !checking.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.btn_download) == null);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // External storage is set to mounted before the screen starts, ahead of the download.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainActivity a = main();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_download) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.txt_message)).getText().toString().contains("1.1"));
        offer.findViewById(R.id.btn_download).performClick();
        // The download button leads to an AlertDialog, and its positive button is pressed to go
        // on.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each step reads every started intent and keeps the last ACTION_VIEW one, since other
            // intents may be started before the installer's.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) started[0] = i;
            return started[0] != null;
        });
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent must have the package-archive MIME type and point at a downloaded
        // file that is not empty.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void meTabLogsInAndOpensAboutWhichBackCloses() throws Exception {
        // SelfFragment is hosted on its own with no user, so its login button must open
        // LoginActivity.
        SelfFragment me = host(new SelfFragment());
        me.getView().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(me.getActivity()));
        me.getView().findViewById(R.id.ll_about_id).performClick();
        Intent about = shadowOf(me.getActivity()).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        // A back key on the about screen finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theReportTabHearsTheGrantsAndTheMeTabALoginMadeElsewhere() throws Exception {
        // the start's own prompt answered before, the microphone not yet: the report tab asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Only RECORD_AUDIO is denied, so the request that MainActivity makes on start is the one
        // the test answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Two results are given, each 0, which is PackageManager.PERMISSION_GRANTED. After the
        // grant, the audio button must have a touch listener.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(shadowOf((View) a.findViewById(R.id.btn_audio)).getOnTouchListener() != null);

        a.findViewById(R.id.rb_my).performClick();
        waitFor(() -> a.findViewById(R.id.btn_login) != null);
        loginAs("13812345678", "123456");   // as the drawer's login screen leaves it
        // Running pause, stop, restart, start and resume brings the screen back to the front. The
        // me tab must then show the login made outside it: rl_logined visible with the account.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_logined).getVisibility());
        assertEquals("13812345678", ((TextView) a.findViewById(R.id.tv_myaccount)).getText().toString());
    }

    @Test
    public void backOnTheMainScreenAsksOnceThenExits() throws Exception {
        MainActivity a = main();
        // The first back press only shows a toast asking for a second one.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次返回", ShadowToast.getTextOfLatestToast());
        final boolean[] exited = new boolean[1];
        SecurityManager previous = System.getSecurityManager();
        // The second press calls System.exit. This manager records the call and throws instead of
        // letting the JVM stop. checkPermission is left empty so that the previous manager can be
        // put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(exited[0]);
        // The activity must also be finishing, besides the exit call.
        assertTrue(a.isFinishing());
    }
}
