package fendator.freecryptogram;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each test runs the app against its own backend stand-in
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }
}
