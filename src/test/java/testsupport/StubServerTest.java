package testsupport;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Tests that reach the maker's servers: the stand-in runs, and an activity of the app is up. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected FragmentActivity activity;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Restarts the stand-in on an item list that lacks the app's package. */
    protected static void startWithoutTheAppsItems() throws IOException {
        Path data = Files.createTempDirectory("stub");
        Files.writeString(data.resolve("items.txt"), "other.package a=1=1\n");
        StubServer.start(data);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }
}
