/*
 * Checks that LogIt's d and e return -1 and log nothing while Config.DEBUG is false, and that they
 * log when the flag was on as LogIt was loaded. Because the flag takes effect only at load time,
 * the test defines a second LogIt from the same class bytes after setting it and calls that copy
 * by reflection.
 */
package de.priradex.abcore;

import de.priradex.abcore.logging.LogIt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** LogIt logs when Config.DEBUG was on as it was loaded, else returns -1. */
@RunWith(RobolectricTestRunner.class)
public class LogItTest {

    /** LogIt loaded anew, as in an app that set Config.DEBUG before its first use. */
    static Class<?> loadLogIt() throws Exception {
        ClassLoader parent = LogIt.class.getClassLoader();
        byte[] code = parent.getResourceAsStream("de/priradex/abcore/logging/LogIt.class").readAllBytes();
        return new ClassLoader(parent) {
            Class<?> define() {
                // A class defined straight from bytes in a child loader is a separate class whose
                // static initialisation runs again. Config still resolves through the parent, so
                // the copy sees the flag set here.
                return defineClass(LogIt.class.getName(), code, 0, code.length);
            }
        }.define();
    }

    @Test
    public void logsOnlyWithDebugOn() throws Exception {
        assertEquals(-1, LogIt.d(this, "quiet"));
        assertEquals(-1, LogIt.e("LogItTest", "quiet"));
        assertTrue(ShadowLog.getLogsForTag("LogItTest").isEmpty());
        Config.DEBUG = true;
        try {
            Class<?> logIt = loadLogIt();
            // Reflection is needed because the new class is not the LogIt this test was compiled
            // against.
            assertNotEquals(-1, logIt.getMethod("d", Object.class, String.class).invoke(null, this, "loud"));
            assertNotEquals(-1, logIt.getMethod("e", String.class, String.class).invoke(null, "LogItTest", "error"));
        } finally {
            // Resetting in finally keeps logging off for later tests in the same run.
            Config.DEBUG = false;
        }
        // d(this, …) logs under the same tag as e("LogItTest", …), so d takes its tag from the
        // object's class name.
        assertEquals("loud", ShadowLog.getLogsForTag("LogItTest").get(0).msg);
        assertEquals("error", ShadowLog.getLogsForTag("LogItTest").get(1).msg);
    }
}
