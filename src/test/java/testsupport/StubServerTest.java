package testsupport;

import androidx.fragment.app.FragmentActivity;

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

    @After
    public void stopServer() {
        StubServer.stop();
    }
}
