/*
 * Checks WriteLog against the log file in the app's external cache. One test checks that a manager
 * call's result reaches the file as a timestamped line. Another checks that a file over 4 MiB is
 * renamed with an "_old" suffix before the next line goes into a fresh file. Lines don't land in
 * the file at once, so the tests poll the file through awaitLog.
 */
package com.ralvalor.unitepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WriteLogTest {
	/**
	 * Roll threshold of 4 MiB; the test makes the file one byte larger.
	 */
	private static final int ROLL_SIZE = 4 * 1024 * 1024;

	private Application app;
	private File logFile;

	@Before
	public void setUp() throws Exception {
		PinServiceFixture.resetLibrary();
		app = RuntimeEnvironment.getApplication();
		// The same path WriteLog writes to, so the test can read what the logger wrote.
		logFile = new File(app.getExternalCacheDir(), WriteLog.logFileName);
	}

	/**
	 * A writer stopped by an earlier test still takes one line before it ends, so the line is
	 * written again until it lands.
	 */
	private String awaitLog(String expected, Runnable writeLine) throws Exception {
		// Writes up to 50 times, and after each write checks up to 20 times 10 ms apart. That is
		// about 10 seconds before failing.
		for (int i = 0; i < 50; i++) {
			writeLine.run();
			for (int j = 0; j < 20; j++) {
				String text = logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), "utf-8") : "";
				if (text.contains(expected)) {
					return text;
				}
				Thread.sleep(10);
			}
		}
		fail("no line " + expected + " in " + logFile);
		return null;
	}

	@Test
	public void callResultsReachTheLog() throws Exception {
		PinServiceFixture.installService(app);
		UnitePinManager manager = UnitePinManager.getInstance();
		assertEquals(UnitePinErrorCode.OK, manager.init(app));

		String text = awaitLog("uniteVerifyPin ret = 0", () -> manager.uniteVerifyPin(PinServiceFixture.ROLE, PinServiceFixture.PIN));
		// The format is date, time, " : " and then the message. (?s) lets .* match across the
		// other lines.
		assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d : uniteVerifyPin ret = 0\n.*"));
	}

	@Test
	public void initAnswersOk() {
		assertEquals(0, WriteLog.getInstance().init(app));
	}

	@Test
	public void logOverFourMiBRollsToOld() throws Exception {
		WriteLog.getInstance().init(app);
		try (RandomAccessFile big = new RandomAccessFile(logFile, "rw")) {
			// setLength makes the file the roll size plus one byte without writing any content.
			big.setLength(ROLL_SIZE + 1);
		}
		String text = awaitLog("after the roll", () -> WriteLog.getInstance().writeLog("after the roll\n"));
		// The new file holds only the line as given, with no timestamp, so writeLog(String) adds
		// no prefix itself.
		assertEquals("after the roll\n", text);
		// The old file keeps its full size, so the roll renames the file and does not copy it
		// over.
		assertEquals(ROLL_SIZE + 1, new File(logFile.getPath() + "_old").length());
	}
}
