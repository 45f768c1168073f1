package com.cyvara.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;
import app.stations.StationsAdapter;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

/**
 * The start: the launch screen, served config and geo by the stand-in server, opens the main
 * screen, whose list shows the config's two ad rows and then the sample channels.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the sample data under stubs/data; the config, geo reply and channels checked
        // below all come from there.
        server = AppHost.startServer(new File("stubs/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchScreenOpensTheStationList() {
        MainActivity main = AppHost.launch().get();

        RecyclerView list = main.findViewById(R.id.stationsList);
        // 2 ad rows, then the 8 sample channels (KEY_IS_SAFE comes false, but RU is a safe country).
        assertEquals(10, list.getAdapter().getItemCount());
        // The cast gives access to the station list; index 2 is the first channel after the two ad
        // rows.
        StationsAdapter adapter = (StationsAdapter) list.getAdapter();
        assertEquals(Category.ADS, adapter.stations.get(0).category);
        assertEquals("Утренний Экран", adapter.stations.get(2).name);
        assertTrue(AppHost.describe(main).contains("HomeFragment"));
    }
}
