/*
 * Runtime exception that carries a numeric error code beside its message; the constructors without
 * a code set UNKNOWN_ERROR.
 */
package jp.draderia.cs27.gohchan.exception;

public class GohChanException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	/**
	 * One of the public code constants below, read back through getCode.
	 */
	private int code;
	
	public static final int INVALID_THRE_FORM = 1;
	public static final int INVALID_RES_FORM = 2;
	public static final int POST_TO_INVALID_THRE = 2;
	public static final int UNKNOWN_ERROR = 99;
	
	public GohChanException(int code, String message) {
		super(message);
		this.code = code;
	}

	public GohChanException(int code, String message, Exception cause) {
		super(message, cause);
		this.code = code;
	}
	
	/**
	 * Gives code 99, as the message-only constructor does.
	 */
	public GohChanException(String message, Exception cause) {
		this(UNKNOWN_ERROR, message, cause);
	}

	public GohChanException(String message) {
		this(UNKNOWN_ERROR, message);
	}

	public int getCode() {
		return code;
	}

}
