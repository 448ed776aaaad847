/*
 * Stand-in for the PIN service app com.ralvalor.safekeyservice, which is another program and can't
 * be had here. It serves the eight methods that UnitePinProvider calls, with a PIN and a count of
 * wrong tries per role, a registered unlock action and a random 16-byte USN in place of the security
 * chip. Its screens and the vendor's unlock-code server are not rebuilt: the unlock screen is a
 * broadcast to the registered action, and the right unlock code is the SHA-256 of the USN.
 */
package com.ralvalor.safepin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ralvalor.unitepin.UnitePinErrorCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SafePinProvider extends ContentProvider {
	private static final int MAX_WRONG_TRIES = 3;

	private final Map<Integer, String> pins = new HashMap<Integer, String>();
	private final Map<Integer, Integer> wrongTries = new HashMap<Integer, Integer>();
	private String unlockAction = null;
	private byte[] usn;

	@Override
	public boolean onCreate() {
		usn = new byte[16];
		new SecureRandom().nextBytes(usn);
		return true;
	}

	/**
	 * Stands for the service's own PIN-setting screen.
	 */
	public synchronized void setPin(int role, String pin) {
		pins.put(role, pin);
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		Bundle result = new Bundle();
		int role = extras.getInt("role");
		int ret = UnitePinErrorCode.OK;
		switch (method) {
		case "VerifyPin":
			ret = checkPin(role, extras.getByteArray("pin"), extras.getInt("pinLen"));
			break;
		case "ChangePin":
			ret = checkPin(role, extras.getByteArray("oldPin"), extras.getInt("oldPinLen"));
			if (ret == UnitePinErrorCode.OK) {
				pins.put(role, new String(extras.getByteArray("pin"), 0, extras.getInt("pinLen")));
			}
			break;
		case "GetPin":
			String pin = pins.get(role);
			if (pin == null) {
				ret = -1;
			} else {
				result.putString("pin", pin);
			}
			break;
		case "StartUnlockPin":
			if (unlockAction != null) {
				Intent intent = new Intent(unlockAction);
				intent.putExtra("role", role);
				intent.putExtra("usn", usn.clone());
				getContext().sendBroadcast(intent);
			}
			break;
		case "GetUsn":
			result.putByteArray("usn", usn.clone());
			break;
		case "UnlockPin":
			if (!Arrays.equals(usn, extras.getByteArray("usn"))) {
				ret = UnitePinErrorCode.ERROR_PARAM_USN_ERROR;
			} else if (!Arrays.equals(sha256(usn), extras.getByteArray("unlockCode"))) {
				ret = UnitePinErrorCode.XKR_PASSWORD;
			} else {
				wrongTries.put(role, 0);
			}
			break;
		case "RegisterUnlockAction":
			unlockAction = extras.getString("action");
			break;
		case "UnregisterUnlockAction":
			if (extras.getString("action").equals(unlockAction)) {
				unlockAction = null;
			} else {
				ret = UnitePinErrorCode.ERROR_UNLOCK_ACTION_NOT_EQUAL_CURACTION;
			}
			break;
		default:
			return super.call(method, arg, extras);
		}
		result.putInt("ret", ret);
		return result;
	}

	private int checkPin(int role, byte[] pin, int pinLen) {
		Integer tries = wrongTries.get(role);
		int count = tries == null ? 0 : tries;
		if (count >= MAX_WRONG_TRIES) {
			return UnitePinErrorCode.XKR_KEY_LOCKED;
		}
		String stored = pins.get(role);
		if (stored != null && stored.equals(new String(pin, 0, pinLen))) {
			wrongTries.put(role, 0);
			return UnitePinErrorCode.OK;
		}
		wrongTries.put(role, count + 1);
		return UnitePinErrorCode.XKR_PASSWORD;
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
