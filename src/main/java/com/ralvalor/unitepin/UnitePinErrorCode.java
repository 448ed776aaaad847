/*
 * Holds the integer result codes returned through IUnitePin: 0 for success, small negatives
 * reported by the security chip, -3002 to -3007 returned by the agent and server, and -20000 to
 * -20007 for failures detected in this library. getErrorInfo turns a code into a Chinese message
 * for display.
 */
package com.ralvalor.unitepin;

/** 
* @see 统一Pin错误码
 */
public class UnitePinErrorCode {
	/**
	 * 成功
	 */
	public static final int OK = 0;

	/**
	 * 参数错误
	 */
	public static final int XKR_INVALID_PARA = -9;
	/**
	 * 密码错误
	 */
	public static final int XKR_PASSWORD = -10;
	/**
	 * 安全芯片已锁死
	 */
	public static final int XKR_KEY_LOCKED = -16;

	// unitepin本地错误码
	/**
	 * 上下文为空
	 */
	public static final int ERROR_CONTEXT_NULL = -20000;
	/**
	 * 未初始化
	 */
	public static final int ERROR_NOT_INIT = -20001;
	/**
	 * 初始化失败
	 */
	public static final int ERROR_INIT_FAIL = -20002;
	/**
	 * 参数错误
	 */
	public static final int ERROR_PARAM = -20003;
	/**
	 * 出参为空
	 */
	public static final int ERROR_PARAM_OUT_NULL = -20004;
	/**
	 * 异常
	 */
	public static final int ERROR_EXCEPTION = -20005;
	/**
	 * Pin为空
	 */
	public static final int ERROR_PIN_NULL = -20006;
	/**
	 * 参数长度错误
	 */
	public static final int ERROR_PARAM_LEN = -20007;

	// 代理和服务端返回的错误码
	/**
	 * 参数中的usn和统一PIN码中的不一致
	 */
	public static final int ERROR_PARAM_USN_ERROR = -3002;
	/**
	 * 生成动态解锁码 失败
	 */
	public static final int ERROR_PARAM_DYNAMIC_CODE_ERROR = -3003;
	/**
	 * 生成动态解锁码中的密码失败
	 */
	public static final int ERROR_GEN_NOW_PASSWD_FAILED = -3004;

	/**
	 * 生成静态解锁码失败
	 */
	public static final int ERROR_GET_STATIC_CODE_FAILED = -3005;
	/**
	 * 解锁时action不一致
	 */
	public static final int ERROR_UNLOCK_ACTION_NOT_EQUAL_CURACTION = -3006;
	/**
	 * 验签失败
	 */
	public static final int ERROR_VERIFY_PACKAGE_FAILED = -3007;

	/**
	 * 
	 * @Description: 获取错误信息
	 * @param errorCode
	 * @return
	 * @return: String
	 */
	public static final String getErrorInfo(int errorCode) {
		String info = "";
		// Each constant is a compile-time static final int, which lets it serve as a case label; a
		// code without its own case here goes to default.
		switch (errorCode) {
		case ERROR_CONTEXT_NULL:
			info = "上下文为空";
			break;
		case ERROR_NOT_INIT:
			info = "统一PIN码未初始化";
			break;
		case ERROR_INIT_FAIL:
			info = "统一PIN码初始化失败";
			break;
		case ERROR_UNLOCK_ACTION_NOT_EQUAL_CURACTION:
			info = "反注册的action与已注册的action不一致";
			break;
		case ERROR_EXCEPTION:
			info = "执行方法时异常";
			break;
		case ERROR_PARAM:
			info = "参数错误";
			break;
		case ERROR_PARAM_OUT_NULL:
			info = "出参为空";
			break;
		case XKR_PASSWORD:
			info = "安全芯片PIN码错误,剩余重试次数为0";
			break;
		case XKR_KEY_LOCKED:
			info = "安全芯片已锁死";
			break;
		case ERROR_PARAM_USN_ERROR:
			info = "参数中的usn和 统一PIN码中的不一致";
			break;
		case ERROR_PARAM_DYNAMIC_CODE_ERROR:
			info = "生成动态解锁码 失败";
			break;
		case ERROR_GEN_NOW_PASSWD_FAILED:
			info = "生成动态解锁码中的密码失败";
			break;
		case ERROR_GET_STATIC_CODE_FAILED:
			info = "生成静态解锁码失败";
			break;
		case ERROR_VERIFY_PACKAGE_FAILED:
			info = "验签失败";
			break;
		case ERROR_PARAM_LEN:
			info = "参数长度有误";
			break;
		default:
			// Codes without a case, such as OK, XKR_INVALID_PARA and ERROR_PIN_NULL, are shown as
			// their 32-bit two's-complement value in eight lowercase hex digits; for example -9
			// gives 默认错误[fffffff7] and 0 gives 默认错误[00000000].
			info = "默认错误[" + String.format("%08x", errorCode) + "]";
		}
		return info;
	}
}
