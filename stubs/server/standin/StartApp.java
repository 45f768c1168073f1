// The start command: runs the app as Android would, from its launcher SplashActivity, hosted by
// Robolectric, against the stand-in server. It prints each screen it reaches and writes a PNG of
// each to target/screens. Not part of the test run:
//   mvn -B test -Dtest=StartApp [-Ddata=FOLDER]
package standin;

import android.app.Activity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    private int screens = 0;

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.startServer(new File(System.getProperty("data", "stubs/data")));
        System.out.println("Stand-in server: " + server.url(""));
        try {
            Activity splash = AppHost.startSplash().get();
            show(splash);
            if (splash.isFinishing()) {
                Activity main = AppHost.follow(splash, com.cyvara.russia.MainActivity.class).get();
                AppHost.waitUntil(() -> AppHost.stationCount(main) > 0, 20000);
                // Lets the logos arrive before the picture is taken.
                AppHost.waitUntil(new Settled(), 5000);
                show(main);
            }
        } finally {
            server.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        File png = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        AppHost.snapshot(activity, png);
        System.out.println("\n== Screen " + screens + ": " + AppHost.describe(activity) + "   picture: " + png);
    }

    /** True once a second has passed on the main looper. */
    private static class Settled implements java.util.function.BooleanSupplier {
        private final long until = System.currentTimeMillis() + 1000;

        @Override
        public boolean getAsBoolean() {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() > until;
        }
    }
}
