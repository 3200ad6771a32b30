package cc.seltavik.com.chefchili.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Command-line start (not a test): runs {@link AppLauncher} under Robolectric. With no arguments it
 * starts the manifest's launcher activity; {@code -Dstart.args="Class key=value ..."} opens one screen.
 */
public final class RunApp {
    private RunApp() {
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
