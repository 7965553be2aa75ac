package fendator.freecryptogram;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Each test runs the app against its own backend stand-in, laid out with real text metrics
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * A new AppRun per test gives each test its own server port and its own stored server URL.
     */
    protected AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        // stop waits for background tasks first, so a late request does not reach a closed server.
        run.stop();
    }
}
