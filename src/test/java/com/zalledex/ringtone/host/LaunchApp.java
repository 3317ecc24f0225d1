package com.zalledex.ringtone.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry: `mvn -q test-compile exec:java -Dapp.media=DIR -Dapp.actions=...` (see README). */
public final class LaunchApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars",
                System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        // each screen gets its own context and Resources, as on a phone (a screen's colour scheme stays its own)
        System.setProperty("robolectric.createActivityContexts", "true");
        if (args.length > 0) System.setProperty("app.actions", String.join(";", args));
        Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
