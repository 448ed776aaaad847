/*
 * Picks the IUnitePin backend. Inside the package named by checkPkgName it first tries
 * UnitePinInside through reflection and falls back to the ContentProvider client. In any other app
 * it uses that client only when that package declares the provider authority, and otherwise
 * returns null.
 */
package com.ralvalor.unitepin;

import android.content.Context;

import java.lang.reflect.Method;

class UnitePinFactory {
	static final String checkPkgName = "com.ralvalor.safekeyservice";

	public IUnitePin make(Context context) {
		IUnitePin unitePin = null;
		if (UniteUtil.checkIsSelfPkg(context)) {
			unitePin = getUnitePinInside(context);
			if (unitePin == null) {
				unitePin = UnitePinProvider.make(context);
			}
		} else {
			if (UniteUtil.checkProviderIsExist(context, checkPkgName, UnitePinProvider.AUTHORITY)) {
				unitePin = UnitePinProvider.make(context);
			}
		}
		return unitePin;
	}

	private IUnitePin getUnitePinInside(Context context) {
		ClassLoader classLoader = context.getClassLoader();
		try {
			Class unitePinInsideClass = classLoader.loadClass("com.ralvalor.unitepin.UnitePinInside");
			Method makeMethod = unitePinInsideClass.getDeclaredMethod("make", Context.class);

			// The null receiver makes this a static call; any failure, including the class not
			// being found, is printed and yields null.
			return (IUnitePin) makeMethod.invoke(null, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
