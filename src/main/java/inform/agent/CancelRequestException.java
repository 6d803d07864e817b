/*
 * An unchecked error that ServerSideHost.idle throws once the calling thread is interrupted.
 */
package inform.agent;

/**
 * Запрос отменен.
 */

public class CancelRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CancelRequestException() {
		super("Запрос отменен");
	}
}
