/*
 * Unchecked exception thrown when no thread has the requested tid.
 */
package jp.draderia.cs27.gohchan.exception;

public class NoSuchThreException extends RuntimeException {
	
    private static final long serialVersionUID = 1L;

}
