package inform.agent;

/**
 * Хост серверного выполнения: точка проверки, которую делает долгий вызов.
 */

public class ServerSideHost {

	/**
	 * Проверить, не отменен ли запрос; отмененный запрос прерывает вызов.
	 */

	public void idle() {
		// isInterrupted only reads the flag and leaves it set for the code that runs after.
		if (Thread.currentThread().isInterrupted()) {
			throw new CancelRequestException();
		}
	}
}
