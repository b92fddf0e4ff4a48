package cancer.horoscope;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import api.HoroscopeServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, against the stub horoscope API and prints what the screen shows:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the stub API server with the shipped data and points the JVM's HTTP proxy at it. */
    static HoroscopeServer serve() throws IOException {
        // Port 0 lets the system pick a free port, so runs don't clash; port() reports the one
        // taken.
        HoroscopeServer server = new HoroscopeServer(0, Paths.get(HoroscopeServer.DATA));
        // The app's plain-HTTP requests through HttpURLConnection then reach this server whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        return server;
    }

    /** Gives the device a Wi-Fi network, connected or not, and a mobile one that is not connected. */
    static void connectWifi(boolean connected) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    /** Robolectric's default networks have no type name, which the app reads. */
    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // NetworkInfo has no public setter for its type name, so the private field is written
        // directly.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Launches the app and waits until the horoscope has loaded. */
    static CancerHoroscope launch() {
        CancerHoroscope activity = Robolectric.buildActivity(CancerHoroscope.class).setup().get();
        idleUntil(() -> !activity.progress.isShowing());
        return activity;
    }

    /** Idles the main looper, where Volley answers, until done holds or ten seconds have passed. */
    static void idleUntil(BooleanSupplier done) {
        // 200 rounds of 50 ms give the ten seconds. A timeout does not fail here; the caller's
        // assertions do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                // Volley's network threads run outside the paused main looper, so they need real
                // time to answer.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs callbacks posted after done turned true, and runs once even when done
        // held from the start.
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static String text(CancerHoroscope activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws IOException {
        HoroscopeServer server = serve();
        connectWifi(true);
        CancerHoroscope activity = launch();
        System.out.println("Cancer " + text(activity, R.id.signDate));
        System.out.println(text(activity, R.id.horoscopeEditText));
        server.stop();
    }
}
