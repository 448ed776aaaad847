/*
 * Declares a package-private contract of eight methods, each taking a role, strings or byte
 * arrays, and returning an int.
 */
package com.ralvalor.unitepin;

/**
 * Having no public modifier, only types in this package can refer to or implement it.
 */
interface IUnitePin {

	public int uniteVerifyPin(int role, String pin);

	public int uniteChangePin(int role, String oldPin, String newPin);
	
	public int uniteGetPin(int role, String[] pin);
	
	public int startUnlockActivity(int role);
	
	public int uniteGetUsn(byte[] usn);

	public int uniteUnlockPin(int role, byte[] usn, byte[] usnlockCode);

	public int registerUnlockAction(String action);

	public int unRegisterUnlockAction(String action);
}
