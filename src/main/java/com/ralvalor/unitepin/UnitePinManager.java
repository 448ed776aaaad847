/*
 * Process-wide singleton that checks arguments and forwards each IUnitePin call to the backend
 * built by UnitePinFactory. init(Context) stores the application context, builds the backend, and
 * starts WriteLog and UnitePinReceiverManager. While no backend exists, each interface method
 * first retries building it and returns initFlag if that fails. Results of the verify, change and
 * get calls are queued to WriteLog with a timestamp.
 */
package com.ralvalor.unitepin;

import android.content.Context;

import com.ralvalor.unitepin.receiver.UnitePinReceiverManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @see Pin 实现类
 */
public class UnitePinManager implements IUnitePin {
	/**
	 * Created lazily by getInstance and shared by every caller in the process.
	 */
	private static UnitePinManager mInstance = null;

	/**
	 * Stays null until init(Context) gets a non-null context; the private init cannot build a
	 * backend without it.
	 */
	private Context mContext = null;

	/**
	 * 解锁码长度
	 */
	public static final int USNLOCKCODE_LEN = 32;

	/**
	 * Becomes OK only when the private init obtains a backend. Every interface method reads it to
	 * decide whether to retry.
	 */
	private int initFlag = UnitePinErrorCode.ERROR_NOT_INIT; // 未初始化
	private IUnitePin unitePin = null;
	

	
	/**
	 * @see 版本号
	 */
	private static final String VERSION = "1.0.6432";
	

	private UnitePinManager() {
	}

	/**
	 * 
	 * @see 获取jar包版本号
	 */
	public static String getUnitePinJarVersion(){
		return VERSION;
	}
	/**
	 * 
	 * @Description: 获取实例
	 * @return
	 * @return: UnitePinManager 实例
	 */
	public static UnitePinManager getInstance() {
		if (mInstance == null) {
			synchronized (UnitePinManager.class) {
				if (mInstance == null) {
					mInstance = new UnitePinManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 
	 * @Description: 初始化
	 * @param context
	 *            上下文
	 * @return
	 * @return: int 返回0 成功
	 */
	public int init(Context context) {
		// Once a backend exists, later calls return at once and do not initialise WriteLog or the
		// receiver manager again.
		if (initFlag == UnitePinErrorCode.OK) {
			return UnitePinErrorCode.OK;
		}
		int ret = UnitePinErrorCode.OK;
		if (context == null) {
			ret = UnitePinErrorCode.ERROR_CONTEXT_NULL;
			return ret;
		}
		// Keeping the application context stops the singleton from holding a shorter-lived context
		// such as an Activity.
		mContext = context.getApplicationContext();
		// The log writer and receiver manager are started even when building the backend fails,
		// and the factory result is what the caller gets back.
		ret = this.init();
		WriteLog.getInstance().init(context.getApplicationContext());
		UnitePinReceiverManager.getInstance().init(context.getApplicationContext());
		return ret;
	}

	/**
	 * 
	 * @see 验证密码
	 */
	@Override
	public int uniteVerifyPin(int role, String pin) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				// Returns initFlag rather than ret. With no stored context the caller gets
				// ERROR_NOT_INIT, not ERROR_CONTEXT_NULL; after a failed factory call it gets
				// ERROR_INIT_FAIL.
				return initFlag;
			}
		}
		// Argument checks run after the init retry, so an uninitialised manager reports the init
		// failure before a bad PIN.
		if (pin == null || pin.equals("")) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		int ret = unitePin.uniteVerifyPin(role, pin);
		// Reaches the file only if WriteLog.init succeeded; otherwise WriteLog.writeLog returns
		// its error code and the entry is dropped.
		writeLog("uniteVerifyPin ret = " + ret);
		return ret;
	}

	/**
	 * 
	 * @see 修改密码
	 */
	@Override
	public int uniteChangePin(int role, String oldPin, String newPin) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		if (oldPin == null || oldPin.equals("") || newPin == null || newPin.equals("")) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		int ret = unitePin.uniteChangePin(role, oldPin, newPin);
		writeLog("changePin ret = " + ret);
		return ret;
	}

	/**
	 * 
	 * @see 根据模式获取密码，如果已有密码返回密码，空密码返回密码不存在
	 */
	@Override
	public int uniteGetPin(int role, String[] pin) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		// pin is an out-parameter: on success the backend writes the PIN into pin[0], so at least
		// one slot is required.
		if (pin == null || pin.length < 1) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		int ret = unitePin.uniteGetPin(role, pin);
		writeLog("uniteGetPin ret: " + ret);
		return ret;
	}

	/**
	 * 
	 * @see 启动密码解锁Activity
	 */
	@Override
	public int startUnlockActivity(int role) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		// No argument is checked; role is passed through unchanged.
		return unitePin.startUnlockActivity(role);
	}

	/**
	 * 
	 * @see 获取usn
	 */
	@Override
	public int uniteGetUsn(byte[] usn) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		// usn is an output buffer, so a missing one is reported as ERROR_PARAM_OUT_NULL rather
		// than ERROR_PARAM.
		if (usn == null) {
			return UnitePinErrorCode.ERROR_PARAM_OUT_NULL;
		}
		return unitePin.uniteGetUsn(usn);
	}

	/**
	 * 
	 * @see 使用解锁码解锁
	 */
	@Override
	public int uniteUnlockPin(int role, byte[] usn, byte[] usnlockCode) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		if (usn == null || usnlockCode == null) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		// The unlock code must be exactly USNLOCKCODE_LEN bytes; a 16-byte code, for example,
		// returns ERROR_PARAM_LEN. The length of usn is not checked.
		if (usnlockCode.length != USNLOCKCODE_LEN) {
			return UnitePinErrorCode.ERROR_PARAM_LEN;
		}
		return unitePin.uniteUnlockPin(role, usn, usnlockCode);
	}

	/**
	 * 
	 * @see 注册解锁码广播接收者
	 */
	@Override
	public int registerUnlockAction(String action) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		// Only null is rejected; an empty action string reaches the backend.
		if (action == null) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		return unitePin.registerUnlockAction(action);
	}

	/**
	 * 
	 * @see 反注册解锁码广播接收者
	 */
	@Override
	public int unRegisterUnlockAction(String action) {
		if (initFlag != UnitePinErrorCode.OK && unitePin == null) {
			int ret = this.init();
			if (ret != UnitePinErrorCode.OK) {
				return initFlag;
			}
		}
		if (action == null) {
			return UnitePinErrorCode.ERROR_PARAM;
		}
		return unitePin.unRegisterUnlockAction(action);
	}

	/**
	 * Nothing in the shown code sets this to false, so every writeLog call passes its entry on to
	 * WriteLog.
	 */
	private boolean logWriteFlag = true;

	private void writeLog(String content) {
		if (logWriteFlag) {
			StringBuffer sb = new StringBuffer();
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter.format(new Date());
			sb.append(time);
			sb.append(" : ");
			sb.append(content);
			sb.append("\n");
			WriteLog.getInstance().writeLog(sb.toString());
		}
	}

	/**
	 * Needs mContext from init(Context). Each call asks a new factory for a backend and sets
	 * initFlag to OK or ERROR_INIT_FAIL from the result; without a context, initFlag is left
	 * unchanged.
	 */
	private int init() {
		int ret = UnitePinErrorCode.OK;
		if (mContext == null) {
			ret = UnitePinErrorCode.ERROR_CONTEXT_NULL;
			return ret;
		}

		UnitePinFactory uf = new UnitePinFactory();
		unitePin = uf.make(mContext);
		if (unitePin == null) {
			ret = UnitePinErrorCode.ERROR_INIT_FAIL;
			initFlag = UnitePinErrorCode.ERROR_INIT_FAIL;
		}else{
			initFlag = UnitePinErrorCode.OK;
		}

		return ret;
	}

}
