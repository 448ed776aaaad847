package com.ralvalor.unitepin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.ralvalor.safepin.SafePinProvider;
import com.ralvalor.unitepin.UnitePinErrorCode;
import com.ralvalor.unitepin.UnitePinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

/**
 * An app's use of the library, run under Robolectric with the PIN service stand-in from stubs/.
 * It prints each result; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitePinExample {
	/**
	 * init accepts the authority only under this package; the manager tests show init failing when
	 * another package holds it.
	 */
	private static final String SERVICE_PACKAGE = "com.ralvalor.safekeyservice";
	private static final String AUTHORITY = "com.ralvalor.safepin.SafePinProvider";
	/**
	 * Any action name works, as long as the app registers it with the service and also listens for
	 * it.
	 */
	private static final String UNLOCK_ACTION = "com.ralvalor.unitepin.example.UNLOCK";
	private static final int ROLE = 1;

	private byte[] broadcastUsn;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// The host's part: the PIN service app is installed and has a PIN for the role.
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.authority = AUTHORITY;
		providerInfo.packageName = SERVICE_PACKAGE;
		providerInfo.name = SafePinProvider.class.getName();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = SERVICE_PACKAGE;
		packageInfo.providers = new ProviderInfo[] { providerInfo };
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
		Robolectric.setupContentProvider(SafePinProvider.class, AUTHORITY).setPin(ROLE, "123456");

		// The app's part.
		UnitePinManager manager = UnitePinManager.getInstance();
		System.out.println("library version " + UnitePinManager.getUnitePinJarVersion());
		print("init", manager.init(app));
		print("verify the right PIN", manager.uniteVerifyPin(ROLE, "123456"));
		print("verify a wrong PIN", manager.uniteVerifyPin(ROLE, "000000"));
		print("verify an empty PIN", manager.uniteVerifyPin(ROLE, ""));
		print("change the PIN", manager.uniteChangePin(ROLE, "123456", "654321"));
		String[] pin = new String[1];
		int ret = manager.uniteGetPin(ROLE, pin);
		print("read the PIN (" + pin[0] + ")", ret);
		// 16 bytes is the shortest buffer uniteGetUsn takes; 15 gives ERROR_PARAM_LEN.
		byte[] usn = new byte[16];
		print("read the USN", manager.uniteGetUsn(usn));

		// Registered before startUnlockActivity so the USN broadcast has a receiver.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastUsn = intent.getByteArrayExtra("usn");
			}
		}, new IntentFilter(UNLOCK_ACTION), Context.RECEIVER_EXPORTED);
		print("register the unlock action", manager.registerUnlockAction(UNLOCK_ACTION));
		print("open the unlock screen", manager.startUnlockActivity(ROLE));
		// Delivers the pending broadcast so broadcastUsn is set. Without this the digest below
		// gets null.
		shadowOf(Looper.getMainLooper()).idle();
		byte[] unlockCode = MessageDigest.getInstance("SHA-256").digest(broadcastUsn);
		print("unlock with the code", manager.uniteUnlockPin(ROLE, broadcastUsn, unlockCode));
		print("unregister the unlock action", manager.unRegisterUnlockAction(UNLOCK_ACTION));
	}

	private static void print(String what, int code) {
		// OK is printed as a plain word, and every other code gets its message from getErrorInfo.
		String text = code == UnitePinErrorCode.OK ? "OK" : UnitePinErrorCode.getErrorInfo(code);
		System.out.println(what + ": " + code + " " + text);
	}
}
