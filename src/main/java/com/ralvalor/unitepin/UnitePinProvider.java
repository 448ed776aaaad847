/*
 * IUnitePin client that carries each operation to the PIN service through ContentResolver.call on
 * a fixed content URI. Arguments go in a Bundle, and the result code comes back under the key
 * "ret". The single instance is created by make from the first non-null context. Exceptions from
 * the call, or from reading a null reply Bundle, are caught and mapped to ERROR_EXCEPTION.
 * uniteGetPin first checks the PIN-existence flag held by UnitePinReceiverManager before calling
 * the provider.
 */
package com.ralvalor.unitepin;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralvalor.unitepin.receiver.UnitePinReceiverManager;

class UnitePinProvider implements IUnitePin {
	
	public static final String TAG = "UnitePinProviderLog";

	public static final String AUTHORITY = "com.ralvalor.safepin.SafePinProvider";

	/**
	 * Built from AUTHORITY, the same authority UnitePinFactory looks for in the service package
	 * before choosing this class.
	 */
	public static final Uri mUri = Uri.parse("content://" + AUTHORITY);
	public static final String METHOD_GET_PIN = "GetPin";
	public static final String METHOD_CHANGE_PIN = "ChangePin";
	public static final String METHOD_VERIFY_PIN = "VerifyPin";
	public static final String METHOD_START_UNLOCK_PIN = "StartUnlockPin";
	public static final String METHOD_GET_USN = "GetUsn";
	public static final String METHOD_UNLOCK_PIN = "UnlockPin";
	public static final String METHOD_REGISTER_UNLOCK_ACTION = "RegisterUnlockAction";
	public static final String METHOD_UNREGISTER_UNLOCK_ACTION = "UnregisterUnlockAction";

	private static int getPinTryCount = 0;

	/**
	 * 
	 * @Description: 获取通过ContentProvider访问统一PIN的实例
	 * @param context
	 * @return
	 * @return: UnitePinProvider
	 */
	public static UnitePinProvider make(Context context) {
		// With a null context the current instance is returned, which is null if none has been
		// made yet; UnitePinManager treats a null backend as an init failure.
		if (context == null) {
			return mInstance;
		}
		if (mInstance == null) {
			synchronized (UnitePinProvider.class) {
				if (mInstance == null) {
					mInstance = new UnitePinProvider(context);
				}
			}
		}
		return mInstance;
	}

	// ////////////////////////////////get和call的实现
	private ContentResolver mContentResolver;

	private static UnitePinProvider mInstance = null;

	private UnitePinProvider(Context context) {
		// Only the resolver of the application context is kept.
		mContentResolver = context.getApplicationContext().getContentResolver();
	}

	@Override
	public int uniteVerifyPin(int role, String pin) {
		int ret = UnitePinErrorCode.ERROR_EXCEPTION;
		try {
			// getBytes uses the platform default charset. The byte length is also sent separately
			// as pinLen.
			byte[] pinByte = pin.getBytes();

			Bundle bundle = new Bundle();
			bundle.putInt("role", role);
			bundle.putByteArray("pin", pinByte);
			bundle.putInt("pinLen", pinByte.length);
			Bundle result = mContentResolver.call(mUri, METHOD_VERIFY_PIN, null, bundle);
			ret = result.getInt("ret");
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int uniteChangePin(int role, String oldPin, String newPin) {
		// These conversions run before the try. UnitePinManager has already rejected null or empty
		// PINs before calling this method.
		byte[] oldPinByte = oldPin.getBytes();
		byte[] newPinByte = newPin.getBytes();

		Bundle bundle = new Bundle();
		bundle.putInt("role", role);
		bundle.putByteArray("oldPin", oldPinByte);
		bundle.putInt("oldPinLen", oldPinByte.length);
		// The new PIN uses the same "pin" and "pinLen" keys as uniteVerifyPin; the old PIN goes
		// under "oldPin" and "oldPinLen".
		bundle.putByteArray("pin", newPinByte);
		bundle.putInt("pinLen", newPinByte.length);
		int ret = UnitePinErrorCode.ERROR_EXCEPTION;
		try {
			Bundle result = mContentResolver.call(mUri, METHOD_CHANGE_PIN, null, bundle);
			ret = result.getInt("ret");
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int uniteGetPin(int role, String[] pin) {
		// A PIN the service reported deleted returns ERROR_PIN_NULL without calling the provider.
		int pinExistFlag = UnitePinReceiverManager.getInstance().getPinExistFlag(role);
		if(pinExistFlag == UnitePinReceiverManager.PIN_EXIST_FLAG_DEL){
			return UnitePinErrorCode.ERROR_PIN_NULL;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("role", role);
		int ret = -1;
		try {
			Bundle result = mContentResolver.call(mUri, METHOD_GET_PIN, null, bundle);
			ret = result.getInt("ret");
			// On OK the PIN string is read from the reply; Bundle.getString gives null if the key
			// is absent. A provider result of -1 becomes ERROR_PIN_NULL (-20006), and other codes
			// pass through unchanged.
			if (ret == UnitePinErrorCode.OK) {
				pin[0] = result.getString("pin");
			} else if (ret == -1) {
				ret = UnitePinErrorCode.ERROR_PIN_NULL;
			}
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int startUnlockActivity(int role) {
		Bundle bundle = new Bundle();
		bundle.putInt("role", role);
		try {
			// The returned Bundle is not read, so OK means only that the call did not throw.
			mContentResolver.call(mUri, METHOD_START_UNLOCK_PIN, null, bundle);
			// The returned Bundle is not read, so OK means only that the call did not throw.
			return UnitePinErrorCode.OK;
		} catch (Exception e) {
			return UnitePinErrorCode.ERROR_EXCEPTION;
		}
	}

	@Override
	public int uniteGetUsn(byte[] usn) {
		Bundle bundle = new Bundle();
		int ret = -1;
		try {
			// No arguments are needed, so an empty Bundle is sent.
			Bundle result = mContentResolver.call(mUri, METHOD_GET_USN, null, bundle);
			ret = result.getInt("ret");
			if (ret == UnitePinErrorCode.OK) {
				byte[] usnTmp = result.getByteArray("usn");
				try {
					// The caller's buffer must be at least as long as the returned USN. For
					// example, a 16-byte USN into an 8-byte buffer gives ERROR_PARAM_LEN. With a
					// 20-byte buffer, the first 16 bytes are filled and the last 4 are left
					// unchanged.
					if (usn.length < usnTmp.length) {
						ret = UnitePinErrorCode.ERROR_PARAM_LEN;
					} else {
						System.arraycopy(usnTmp, 0, usn, 0, usnTmp.length);
					}
				} catch (Exception e) {
					// A missing "usn" entry in the reply causes a NullPointerException, which ends
					// up here and is logged.
					ret = UnitePinErrorCode.ERROR_EXCEPTION;
					Log.v(TAG, "uniteGetUsn error: " + e.toString());
				}
			}
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int uniteUnlockPin(int role, byte[] usn, byte[] unlockCode) {
		// Lengths are not checked here; UnitePinManager requires a 32-byte unlock code before
		// delegating.
		Bundle bundle = new Bundle();
		bundle.putInt("role", role);
		bundle.putByteArray("usn", usn);
		bundle.putByteArray("unlockCode", unlockCode);
		int ret = -1;
		try {
			Bundle result = mContentResolver.call(mUri, METHOD_UNLOCK_PIN, null, bundle);
			ret = result.getInt("ret");
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int registerUnlockAction(String action) {
		Bundle bundle = new Bundle();
		// The action string is sent as is; registerUnlockAction and unRegisterUnlockAction differ
		// only in the method name.
		bundle.putString("action", action);

		int ret = -1;
		try {
			Bundle result = mContentResolver.call(mUri, METHOD_REGISTER_UNLOCK_ACTION, null, bundle);
			ret = result.getInt("ret");
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int unRegisterUnlockAction(String action) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);

		int ret = -1;
		try {
			Bundle result = mContentResolver.call(mUri, METHOD_UNREGISTER_UNLOCK_ACTION, null, bundle);
			ret = result.getInt("ret");
		} catch (Exception e) {
			ret = UnitePinErrorCode.ERROR_EXCEPTION;
		}
		return ret;
	}

}
