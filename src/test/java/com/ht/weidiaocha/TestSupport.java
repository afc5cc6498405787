package com.ht.weidiaocha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper (its clock moving on) until a condition holds; background work (AsyncTask, threads, the back end) runs for real. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs action and fails unless it asks the JVM to exit (the app quits with System.exit). */
    @SuppressWarnings("removal")
    public static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
