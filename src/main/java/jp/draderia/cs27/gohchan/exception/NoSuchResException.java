/*
 * Unchecked exception thrown when a thread holds no response with the requested number.
 */
package jp.draderia.cs27.gohchan.exception;

public class NoSuchResException extends RuntimeException {
	
    private static final long serialVersionUID = 1L;
}
