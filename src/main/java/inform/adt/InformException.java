package inform.adt;

/**
 * An error whose message is meant for the user.
 */
public class InformException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String details;

	public InformException(String message) {
		super(message);
	}

	private InformException(Throwable cause) {
		// A cause without a message falls back to toString(), so the message is never null.
		super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
	}

	/** Unchecked exceptions pass unchanged; others are wrapped. */
	public static RuntimeException wrap(Throwable e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException)e;
		}
		if (e instanceof InterruptedException) {
			// Catching InterruptedException cleared the flag, so it is set again for code further
			// up the stack.
			Thread.currentThread().interrupt();
		}
		return new InformException(e);
	}

	/** Adds a detail to an exception, such as an error met while cleaning up after it. */
	public static void detail(RuntimeException e, String detail) {
		if (e instanceof InformException) {
			InformException ie = (InformException)e;
			ie.details = ie.details == null ? detail : ie.details + "\n" + detail;
		} else {
			// Other exceptions carry the detail as a suppressed exception, since their message
			// cannot be extended.
			e.addSuppressed(new InformException(detail));
		}
	}

	@Override
	public String getMessage() {
		return details == null ? super.getMessage() : super.getMessage() + "\n" + details;
	}
}
