// Hosts the app under Robolectric against the stand-in server: starts the server, points the
// app's launch-time addresses at it, goes through the launch screen as Android would, and shows
// what a screen holds, as text and as a picture. Used by StartApp and by the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.channels.ApiConfig;

import com.cyvara.russia.MainActivity;
import com.cyvara.russia.R;
import com.cyvara.russia.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppHost {

    /** Starts the stand-in server on folder and points the config and geo addresses at it. */
    public static StandInServer startServer(File folder) throws IOException {
        StandInServer server = StandInServer.start(folder, 0);
        ApiConfig.REMOTE_CONFIG_URL = server.url("config.json");
        ApiConfig.GEO_URL = server.url("geo");
        ApiConfig.SWIFT_GEO_URL = server.url("geo");
        return server;
    }

    /** Serves a copy of the sample data, made in folder, so a test can change its files. */
    public static StandInServer startServerOnCopy(File folder) throws IOException {
        Path from = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(from)) {
                    Files.copy(file, folder.toPath().resolve(from.relativize(file).toString()));
                }
            }
        }
        return startServer(folder);
    }

    /** Replaces text in a served file. */
    public static void edit(File folder, String file, String from, String to) throws IOException {
        Path path = folder.toPath().resolve(file);
        Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper (Volley and the launch task deliver there) until done holds; fails
     * after timeoutMillis.
     */
    public static void waitUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the launcher activity and waits until it has finished its launch task. */
    public static ActivityController<SplashActivity> startSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> splash.get().isFinishing() || splash.get().retryButton.getVisibility() == View.VISIBLE, 20000);
        return splash;
    }

    /** Opens the activity that activity started last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity activity, Class<T> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(activity.getLocalClassName() + " did not open " + type.getSimpleName() + ": " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /** From the launch screen to the main screen with its station list filled. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = follow(startSplash().get(), MainActivity.class);
        waitUntil(() -> stationCount(main.get()) > 0, 20000);
        return main;
    }

    public static int stationCount(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.stationsList);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The activity, its fragments and each text on screen. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.append(" > ").append(fragment.getClass().getSimpleName());
            }
        }
        out.append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void snapshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
