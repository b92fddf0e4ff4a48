/*
 * Runs the CancerHoroscope activity under Robolectric against one stub HoroscopeServer, which is
 * started once for the class and is not stopped here. Before every test the proxy port, the
 * server's request log and a connected Wi-Fi network are set again, so no test inherits another's
 * state. Tests start the app through AppStart.launch, which idles until the loading dialog closes.
 * They then check shown texts, selected tabs, requests sent, started intents, toasts, dialogs and
 * the "rate_app" preferences.
 */
package cancer.horoscope;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import api.HoroscopeServer;
import me.toptas.fancyshowcase.FancyShowCaseView;

import static cancer.horoscope.AppStart.connectWifi;
import static cancer.horoscope.AppStart.idle;
import static cancer.horoscope.AppStart.idleUntil;
import static cancer.horoscope.AppStart.launch;
import static cancer.horoscope.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancerHoroscopeTest {

    /**
     * The text tab i (0 to 3) is expected to show for the launch request cancer/1, so the data
     * file must hold these four parts in this order.
     */
    static final String[] TODAY = {"Today trust your intuition.", "Today take a short walk.",
            "Today be patient with your partner.", "Today a small saving adds up."};

    /**
     * Shared by all tests; its asked list keeps growing across them unless cleared.
     */
    static HoroscopeServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppStart.serve();
    }

    @Before
    public void connect() {
        // serverErrorShowsTheDifficultiesAndAsksToTryAgain calls AppStart.serve again, which
        // points http.proxyPort at a server it then stops; without this reset, later tests would
        // get no answers.
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        // Clearing asked lets each test assert on only the requests it caused.
        server.asked.clear();
        // Gives launch a connected network; noConnectionShowsToastAndSendsNoRequest overrides this
        // with a disconnected one.
        connectWifi(true);
    }

    static TabLayout tabs(CancerHoroscope activity) {
        return activity.findViewById(R.id.tab);
    }

    /**
     * Idling afterwards runs any work the tab listener posted before the caller asserts.
     */
    static void selectTab(CancerHoroscope activity, int index) {
        tabs(activity).getTabAt(index).select();
        idle();
    }

    /**
     * Takes the next started activity intent off the shadow's queue, so two calls after one click
     * don't see the same intent.
     */
    static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchShowsSignDateAndTodaysHoroscope() {
        CancerHoroscope activity = launch();

        assertEquals("21/06 - 22/07", text(activity, R.id.signDate));
        assertEquals(TODAY[0], text(activity, R.id.horoscopeEditText));
        // The launch sends exactly one request, for day 1.
        assertEquals(Collections.singletonList("cancer/1"), server.asked);
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void dayPickerLoadsChosenDayOnSunTabAndSkipsTheDayShown() {
        CancerHoroscope activity = launch();
        Spinner days = activity.findViewById(R.id.dateView);
        selectTab(activity, 2);

        // The new selection sends a second request. idleUntil waits for that answer and for the
        // dialog to close, and only then re-fires the listener with the same position 3. Having
        // just two entries in asked proves that the day already shown is not fetched again.
        days.setSelection(3);
        idleUntil(() -> server.asked.size() == 2 && !activity.progress.isShowing());
        days.getOnItemSelectedListener().onItemSelected(days, null, 3, 3);
        idle();

        assertEquals(Arrays.asList("cancer/1", "cancer/3"), server.asked);
        // After the load the view goes back to tab 0, so the Sun part of day 3 is shown even
        // though tab 2 was selected before.
        assertEquals(0, tabs(activity).getSelectedTabPosition());
        assertEquals("This week home comes first.", text(activity, R.id.horoscopeEditText));
    }

    @Test
    public void tabsShowTheirPartAndCountLaunches() {
        CancerHoroscope activity = launch();

        // Ending on 0 makes every selection a real tab change. The four changes leave launch_count
        // at 4.
        for (int i : new int[]{1, 2, 3, 0}) {
            selectTab(activity, i);
            assertEquals(TODAY[i], text(activity, R.id.horoscopeEditText));
        }
        assertEquals(4, activity.getSharedPreferences("rate_app", 0).getLong("launch_count", 0));
    }

    /**
     * Feeds a down event at x = from and an up event at x = to, 100 ms apart at the same height,
     * straight to the scroll view's onTouchEvent.
     */
    static void swipe(CancerHoroscope activity, float from, float to) {
        MyScrollView view = activity.findViewById(R.id.myScrollView);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 50, 0));
        idle();
    }

    @Test
    public void swipeMovesToTheNeighbouringTabAndWraps() {
        CancerHoroscope activity = launch();

        // A 300-pixel rightward swipe steps back and wraps from tab 0 to 3. Leftward swipes step
        // forward: 3 to 0, then 0 to 1. A 200-pixel swipe leaves tab 1 selected.
        swipe(activity, 100, 400);
        assertEquals(3, tabs(activity).getSelectedTabPosition());
        swipe(activity, 400, 100);
        assertEquals(0, tabs(activity).getSelectedTabPosition());
        swipe(activity, 400, 100);
        assertEquals(1, tabs(activity).getSelectedTabPosition());
        swipe(activity, 300, 100);
        assertEquals(1, tabs(activity).getSelectedTabPosition());
    }

    @Test
    public void firstRunGuideShowsOnceAndCloses() {
        CancerHoroscope activity = launch();
        // The first guide is attached on a first run. Its close button replaces it with a second
        // guide, which a touch-down removes. The second launch then shows no guide at all.
        FancyShowCaseView first = activity.fancy;
        assertTrue(first.isAttachedToWindow());

        activity.findViewById(R.id.close).performClick();
        FancyShowCaseView second = activity.fancy;
        assertFalse(first.isAttachedToWindow());
        assertTrue(second.isAttachedToWindow());
        assertEquals("Choose the day! \n\n\n", ((TextView) second.getChildAt(0)).getText().toString());

        long now = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(second.isAttachedToWindow());

        assertNull(launch().fancy);
    }

    @Test
    public void rateLinkOpensTheMarketOrElseThePlayStorePage() {
        CancerHoroscope activity = launch();
        activity.findViewById(R.id.rateImageView).performClick();
        // By default the market intent starts. Once checkActivities(true) is set, Robolectric
        // throws for intents no activity resolves, so the app falls back to the Play Store page,
        // which is registered as resolvable.
        assertEquals(Uri.parse("market://details?id=cancer.horoscope"), nextStarted().getData());

        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=cancer.horoscope");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rateImageView).performClick();
        assertEquals(page, nextStarted().getData());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        launch().findViewById(R.id.policy).performClick();

        assertEquals(Uri.parse("https://policy.example/privacy"), nextStarted().getData());
    }

    /**
     * Sets the launch count and first-launch day, then moves to the next tab (3 wraps to 0) so the
     * tab listener runs. It returns the newest dialog only if that dialog is a new one, else null.
     */
    static AlertDialog rateDialogOnTabChange(CancerHoroscope activity, long launches, int firstDay) {
        activity.getSharedPreferences("rate_app", 0).edit()
                .putLong("launch_count", launches).putInt("date_first_launch", firstDay).commit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        selectTab(activity, (tabs(activity).getSelectedTabPosition() + 1) % 4);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void rateDialogAfterTenLaunchesOnAnotherDay() {
        CancerHoroscope activity = launch();
        SharedPreferences prefs = activity.getSharedPreferences("rate_app", 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Always a day from 1 to 28 other than today: 5 gives 6, 28 gives 1, 31 gives 4.
        int otherDay = today % 28 + 1;

        // Ten launches on the first day, or nine on another day, bring no dialog; only ten on
        // another day does.
        assertNull(rateDialogOnTabChange(activity, 10, today));
        assertNull(rateDialogOnTabChange(activity, 9, otherDay));

        // Neutral resets the count to 0 without setting dontshowagain.
        press(rateDialogOnTabChange(activity, 10, otherDay), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getLong("launch_count", -1));

        press(rateDialogOnTabChange(activity, 10, otherDay), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertEquals(Uri.parse("market://details?id=cancer.horoscope"), nextStarted().getData());
        // Once dontshowagain is set, the same conditions bring no dialog.
        assertNull(rateDialogOnTabChange(activity, 10, otherDay));

        // Cleared so the dialog can appear again, this time to test the negative button.
        prefs.edit().putBoolean("dontshowagain", false).commit();
        press(rateDialogOnTabChange(activity, 10, otherDay), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertEquals("You have pressed No, Thanks button", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionShowsToastAndSendsNoRequest() {
        // Overrides the connected Wi-Fi set in connect before launching.
        connectWifi(false);
        CancerHoroscope activity = launch();
        assertEquals("No Internet Connection...", ShadowToast.getTextOfLatestToast());

        // Resetting the toasts shows that selecting a day gives a fresh toast, not the one from
        // launch.
        ShadowToast.reset();
        ((Spinner) activity.findViewById(R.id.dateView)).setSelection(0);
        idle();

        assertEquals("No Internet Connection...", ShadowToast.getTextOfLatestToast());
        assertTrue(server.asked.isEmpty());
    }

    @Test
    public void serverErrorShowsTheDifficultiesAndAsksToTryAgain() throws IOException {
        // serve points the proxy at this new server; stopping it makes the request fail. connect
        // restores the shared server's port for later tests.
        HoroscopeServer stopped = AppStart.serve();
        stopped.stop();
        CancerHoroscope activity = launch();

        assertFalse(activity.progress.isShowing());
        assertEquals(activity.serverError, text(activity, R.id.horoscopeEditText));
        selectTab(activity, 3);
        assertEquals(activity.serverError, text(activity, R.id.horoscopeEditText));
        selectTab(activity, 0);
        // Tab 3 keeps the serverError text, but going back to tab 0 shows a different message.
        assertEquals("No response from server! Try again!", text(activity, R.id.horoscopeEditText));
    }

    @Test
    public void loadingDialogCancelClosesTheApp() {
        // Only create runs, so the loading dialog is still open when its cancel button is pressed.
        CancerHoroscope activity = Robolectric.buildActivity(CancerHoroscope.class).create().get();
        assertTrue(activity.progress.isShowing());

        activity.progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }
}
