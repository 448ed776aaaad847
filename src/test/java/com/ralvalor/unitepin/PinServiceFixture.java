package com.ralvalor.unitepin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.ralvalor.safepin.SafePinProvider;
import com.ralvalor.unitepin.receiver.UnitePinReceiverManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Installs the PIN service stand-in as the example does, and starts the library's singletons afresh,
 * since they outlive one Robolectric test.
 */
final class PinServiceFixture {
	static final String SERVICE_PACKAGE = UnitePinFactory.checkPkgName;
	static final int ROLE = 1;
	static final String PIN = "123456";

	private PinServiceFixture() {
	}

	static void resetLibrary() throws Exception {
		clear(UnitePinManager.class, "mInstance");
		clear(UnitePinProvider.class, "mInstance");
		clear(UnitePinReceiverManager.class, "mInstance");
		WriteLog.getInstance().unInit();
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Installs a package holding the provider's authority; only the service package gets the stand-in. */
	static void installPackage(Application app, String packageName) {
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.authority = UnitePinProvider.AUTHORITY;
		providerInfo.packageName = packageName;
		providerInfo.name = SafePinProvider.class.getName();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.providers = new ProviderInfo[] { providerInfo };
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
	}

	static void installService(Application app) {
		installPackage(app, SERVICE_PACKAGE);
		Robolectric.setupContentProvider(SafePinProvider.class, UnitePinProvider.AUTHORITY).setPin(ROLE, PIN);
	}
}
