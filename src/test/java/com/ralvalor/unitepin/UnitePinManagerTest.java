package com.ralvalor.unitepin;

import static com.ralvalor.unitepin.PinServiceFixture.PIN;
import static com.ralvalor.unitepin.PinServiceFixture.ROLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvalor.unitepin.receiver.UnitePinReceiver;
import com.ralvalor.unitepin.receiver.UnitePinReceiverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnitePinManagerTest {
	private Application app;
	private UnitePinManager manager;

	@Before
	public void setUp() throws Exception {
		// Without this reset, a manager inited in an earlier test would still hold its service,
		// and the init-failure tests would pass or fail by test order.
		PinServiceFixture.resetLibrary();
		app = RuntimeEnvironment.getApplication();
		manager = UnitePinManager.getInstance();
	}

	private void startWithService() {
		// The service must be installed before init; with no service, init returns
		// ERROR_INIT_FAIL.
		PinServiceFixture.installService(app);
		assertEquals(UnitePinErrorCode.OK, manager.init(app));
	}

	private void broadcast(String action, int role) {
		// The role goes in the "role" extra, and idling the main looper delivers the intent before
		// the method returns.
		app.sendBroadcast(new Intent(action).putExtra("role", role));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initFindsTheService() {
		startWithService();
	}

	@Test
	public void initRejectsNullContext() {
		assertEquals(UnitePinErrorCode.ERROR_CONTEXT_NULL, manager.init(null));
	}

	@Test
	public void initWithoutServiceFailsAndLaterCallsRetry() {
		// A later call tries init again. Once the service is installed the same call succeeds
		// without another explicit init.
		assertEquals(UnitePinErrorCode.ERROR_INIT_FAIL, manager.init(app));
		assertEquals(UnitePinErrorCode.ERROR_INIT_FAIL, manager.uniteVerifyPin(ROLE, PIN));

		PinServiceFixture.installService(app);
		assertEquals(UnitePinErrorCode.OK, manager.uniteVerifyPin(ROLE, PIN));
	}

	@Test
	public void initTakesTheAuthorityOnlyFromTheServicePackage() {
		// The package holds the right authority but has the wrong name, so init still fails.
		PinServiceFixture.installPackage(app, "com.example.other");
		assertEquals(UnitePinErrorCode.ERROR_INIT_FAIL, manager.init(app));
	}

	@Test
	public void verifyPin() {
		startWithService();
		assertEquals(UnitePinErrorCode.OK, manager.uniteVerifyPin(ROLE, PIN));
		assertEquals(UnitePinErrorCode.XKR_PASSWORD, manager.uniteVerifyPin(ROLE, "000000"));
	}

	@Test
	public void changePin() {
		startWithService();
		// The wrong old PIN adds one wrong try, and the right one below sets the count back to 0.
		// The lock at three tries is not reached.
		assertEquals(UnitePinErrorCode.XKR_PASSWORD, manager.uniteChangePin(ROLE, "000000", "654321"));
		assertEquals(UnitePinErrorCode.OK, manager.uniteChangePin(ROLE, PIN, "654321"));
		assertEquals(UnitePinErrorCode.OK, manager.uniteVerifyPin(ROLE, "654321"));
	}

	@Test
	public void getPin() {
		startWithService();
		String[] pin = new String[1];
		assertEquals(UnitePinErrorCode.OK, manager.uniteGetPin(ROLE, pin));
		assertEquals(PIN, pin[0]);
	}

	@Test
	public void getPinOfARoleWithoutOneIsPinNull() {
		startWithService();
		assertEquals(UnitePinErrorCode.ERROR_PIN_NULL, manager.uniteGetPin(ROLE + 1, new String[1]));
	}

	@Test
	public void getPinFollowsThePinStateBroadcasts() {
		startWithService();
		String[] pin = new String[1];
		// The service still holds the PIN, so ERROR_PIN_NULL shows it was not asked.
		broadcast(UnitePinReceiver.ACTION_SAFEPIN_DEL, ROLE);
		assertEquals(UnitePinErrorCode.ERROR_PIN_NULL, manager.uniteGetPin(ROLE, pin));
		assertEquals(null, pin[0]);

		// After the ADD broadcast, GetPin reaches the service again and the stored PIN comes back.
		broadcast(UnitePinReceiver.ACTION_SAFEPIN_ADD, ROLE);
		assertEquals(UnitePinErrorCode.OK, manager.uniteGetPin(ROLE, pin));
		assertEquals(PIN, pin[0]);
	}

	@Test
	public void pinStateBroadcastsSetTheRolesFlag() {
		startWithService();
		UnitePinReceiverManager receiverManager = UnitePinReceiverManager.getInstance();
		// Role 7 has had no broadcast yet, so its flag starts at INIT. Then it follows each
		// broadcast, to EXIST and then DEL.
		assertEquals(UnitePinReceiverManager.PIN_EXIST_FLAG_INIT, receiverManager.getPinExistFlag(7));
		broadcast(UnitePinReceiver.ACTION_SAFEPIN_ADD, 7);
		assertEquals(UnitePinReceiverManager.PIN_EXIST_FLAG_EXIST, receiverManager.getPinExistFlag(7));
		broadcast(UnitePinReceiver.ACTION_SAFEPIN_DEL, 7);
		assertEquals(UnitePinReceiverManager.PIN_EXIST_FLAG_DEL, receiverManager.getPinExistFlag(7));
	}

	@Test
	public void startUnlockActivity() {
		startWithService();
		assertEquals(UnitePinErrorCode.OK, manager.startUnlockActivity(ROLE));
	}

	@Test
	public void getUsnCopiesToTheBufferStart() {
		startWithService();
		byte[] usn = new byte[16];
		assertEquals(UnitePinErrorCode.OK, manager.uniteGetUsn(usn));
		assertFalse(Arrays.equals(new byte[16], usn));
		byte[] larger = new byte[20];
		assertEquals(UnitePinErrorCode.OK, manager.uniteGetUsn(larger));
		// A 20-byte buffer gets the same 16 bytes at its start, and its last 4 bytes stay as they
		// were.
		assertArrayEquals(usn, Arrays.copyOf(larger, 16));
		assertArrayEquals(new byte[4], Arrays.copyOfRange(larger, 16, 20));
	}

	@Test
	public void unlockPinUnlocksTheLockedChip() throws Exception {
		startWithService();
		// Three wrong tries bring the count to MAX_WRONG_TRIES. After that checkPin returns
		// XKR_KEY_LOCKED even for the right PIN and doesn't compare it.
		for (int i = 0; i < 3; i++) {
			manager.uniteVerifyPin(ROLE, "000000");
		}
		assertEquals(UnitePinErrorCode.XKR_KEY_LOCKED, manager.uniteVerifyPin(ROLE, PIN));

		byte[] usn = new byte[16];
		manager.uniteGetUsn(usn);
		byte[] code = MessageDigest.getInstance("SHA-256").digest(usn);
		// A correct USN and code set the role's wrong-try count back to 0, so the right PIN
		// verifies again.
		assertEquals(UnitePinErrorCode.OK, manager.uniteUnlockPin(ROLE, usn, code));
		assertEquals(UnitePinErrorCode.OK, manager.uniteVerifyPin(ROLE, PIN));
	}

	@Test
	public void registerAndUnregisterUnlockAction() {
		startWithService();
		assertEquals(UnitePinErrorCode.OK, manager.registerUnlockAction("com.example.UNLOCK"));
		// A mismatched unregister fails and leaves the registration in place, so the matching one
		// still succeeds.
		assertEquals(UnitePinErrorCode.ERROR_UNLOCK_ACTION_NOT_EQUAL_CURACTION,
				manager.unRegisterUnlockAction("com.example.OTHER"));
		assertEquals(UnitePinErrorCode.OK, manager.unRegisterUnlockAction("com.example.UNLOCK"));
	}

	@Test
	public void callsRejectBadArgumentsBeforeTheService() {
		startWithService();
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.uniteVerifyPin(ROLE, null));
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.uniteVerifyPin(ROLE, ""));
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.uniteChangePin(ROLE, PIN, ""));
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.uniteGetPin(ROLE, null));
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.uniteGetPin(ROLE, new String[0]));
		assertEquals(UnitePinErrorCode.ERROR_PARAM_OUT_NULL, manager.uniteGetUsn(null));
		assertEquals(UnitePinErrorCode.ERROR_PARAM_LEN, manager.uniteGetUsn(new byte[15]));
		// The code is one byte shorter than a SHA-256 digest. This length is refused even with a
		// USN of the right size.
		assertEquals(UnitePinErrorCode.ERROR_PARAM_LEN, manager.uniteUnlockPin(ROLE, new byte[16], new byte[31]));
		assertEquals(UnitePinErrorCode.ERROR_PARAM, manager.registerUnlockAction(null));
	}

	@Test
	public void jarVersion() {
		assertEquals("1.0.6432", UnitePinManager.getUnitePinJarVersion());
	}

	@Test
	public void errorInfo() {
		assertEquals("安全芯片已锁死", UnitePinErrorCode.getErrorInfo(UnitePinErrorCode.XKR_KEY_LOCKED));
		// XKR_INVALID_PARA has no message of its own, so the text falls back to a default that
		// holds the code as 8 hex digits.
		assertEquals("默认错误[fffffff7]", UnitePinErrorCode.getErrorInfo(UnitePinErrorCode.XKR_INVALID_PARA));
	}
}
