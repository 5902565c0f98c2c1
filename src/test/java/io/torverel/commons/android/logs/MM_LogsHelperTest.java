/*
 * Tests the crash-log helper. Messages are kept only after setupCrashLogs enables logging,
 * saveLogs writes them to CrashLogs.txt in the background, and clearLogs deletes the file. The
 * installed crash handler logs a crash before passing it on to the handler given. Because the
 * writes are asynchronous, the tests poll the file until the expected text appears. The default
 * uncaught-exception handler is global, so each test restores the one found when the test object
 * was built.
 */
package io.torverel.commons.android.logs;

import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MM_LogsHelperTest extends GameTest {

    /**
     * Captured when the test object is built, before any test replaces it.
     */
    private final Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    private File logsFile() {
        return new File(activity.getFilesDir(), "CrashLogs.txt");
    }

    /** The logs file once the logs thread has written what the condition asks for. */
    private String awaitLogs(Predicate<String> condition) throws Exception {
        // Polls every 10 ms for up to a minute. It returns the last content read even if the
        // condition never held, so the following assertion shows what was written.
        long end = System.currentTimeMillis() + 60000;
        String logs = "";
        while (System.currentTimeMillis() < end) {
            // A missing file reads as empty, so conditions such as contains fail.
            logs = logsFile().exists() ? new String(Files.readAllBytes(logsFile().toPath()), StandardCharsets.UTF_8) : "";
            if (condition.test(logs)) {
                break;
            }
            Thread.sleep(10);
        }
        return logs;
    }

    @Test
    public void enabledLogsAreAddedSavedAndCleared() throws Exception {
        MM_LogsHelper.setupCrashLogs(activity, true);
        MM_LogsHelper.addLogMessage(activity, "Game", "park loaded");
        MM_LogsHelper.addErrorLogMessage(activity, "Game", "save failed", new IllegalStateException("disk full"));
        MM_LogsHelper.saveLogs(activity);

        String logs = awaitLogs(text -> text.contains("disk full"));
        // Each saved batch starts with a blank line, so the file begins with two newlines.
        assertTrue(logs, logs.startsWith("\n\n"));
        // Each entry carries a level letter, the tag, and the version name with the version code
        // in brackets, before the message.
        assertTrue(logs, logs.contains(" i/Game 1.11.3.RC-GP-Lite(66): park loaded\n"));
        // Errors use the ERROR level and append the throwable's text after a colon.
        assertTrue(logs, logs.contains(" ERROR/Game 1.11.3.RC-GP-Lite(66): save failed: java.lang.IllegalStateException: disk full"));

        MM_LogsHelper.clearLogs(activity);
        // clearLogs also works in the background, so the test waits for the file to disappear.
        GameHost.idleUntil(() -> !logsFile().exists());
        assertFalse(logsFile().exists());
    }

    @Test
    public void nothingIsKeptWhileLogsAreDisabled() throws Exception {
        // Logging is not set up yet, so this message and save are dropped rather than kept for
        // later.
        MM_LogsHelper.addLogMessage(activity, "Game", "kept nowhere");
        MM_LogsHelper.saveLogs(activity);
        MM_LogsHelper.setupCrashLogs(activity, true);
        MM_LogsHelper.addLogMessage(activity, "Game", "kept");
        MM_LogsHelper.saveLogs(activity);
        String logs = awaitLogs(text -> text.contains("kept"));
        assertTrue(logs.contains(": kept\n"));
        assertFalse(logs.contains("kept nowhere"));
    }

    @Test
    public void crashHandlerLogsTheCrashAndHandsItOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        MM_LogsHelper.setupCrashLogs(activity, true, (thread, error) -> handedOn.add(error));
        RuntimeException crash = new RuntimeException("board snapped");
        // Calling the default handler directly acts as an uncaught exception without ending the
        // test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(Arrays.asList(crash), handedOn);
        String logs = awaitLogs(text -> text.contains("board snapped"));
        // The crash is logged under the MM_CrashHandler tag with a "Crash:" prefix.
        assertTrue(logs, logs.contains("/MM_CrashHandler 1.11.3.RC-GP-Lite(66): Crash: java.lang.RuntimeException: board snapped"));
    }

    @Test
    public void trimmingDropsTheFirstMegabyte() throws Exception {
        byte[] content = new byte[1_500_000];
        for (int i = 0; i < content.length; i++) {
            // Byte values repeat every 251 positions, and 251 does not divide 1024, so a cut at a
            // different kilobyte boundary would not match.
            content[i] = (byte) (i % 251);
        }
        Files.write(logsFile().toPath(), content);
        FileUtils.INSTANCE.delete1MB(logsFile());
        // delete1MB keeps the bytes from 976 * 1024 = 999,424 onward, so 500,576 of the 1,500,000
        // bytes remain.
        assertArrayEquals(Arrays.copyOfRange(content, 976 * 1024, content.length), Files.readAllBytes(logsFile().toPath()));
    }
}
