package inform.agent.scripts;

import inform.agent.Core;
import inform.agent.ServerSideHost;
import inform.agent.scripts.libs.SystemLibrary;

import java.io.Closeable;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Задача: выполнение одного серверного скрипта.
 */

public class Task {

	public Task() {
		this(new ServerSideHost());
	}

	public Task(ServerSideHost host) {
		this.host = host;
	}

	public ServerSideHost getHost() {
		return host;
	}

	public SSContext getSSContext() {
		return context;
	}

	/**
	 * Зарегистрировать объект, который задача закроет по окончании скрипта.
	 */

	public void registerCloseable(Closeable closeable) {
		closeables.add(closeable);
	}

	/**
	 * Выполнить скрипт в области с объектом system.
	 * @param script - текст скрипта
	 * <p>
	 * @return результат скрипта как текст (пустой, если результата нет)
	 */

	public String execute(String script) {
		// Each call counts one access before the script runs, including a script that fails.
		context.getProfile().addAccessCount();
		final Context cx = Context.enter();
		try {
			// A fresh scope per call, so top-level variables never carry over between scripts.
			final ScriptableObject scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "system", new SystemLibrary(this));
			final Object result = cx.evaluateString(scope, script, "script", 1, null);
			// A null or undefined result gives an empty string.
			return result == null || result instanceof Undefined ? "" : Context.toString(result);
		} finally {
			// The context is exited before the registered objects are closed. Closing and logging
			// the profile happen even when the script throws.
			Context.exit();
			closeAll();
			final StringBuilder profile = new StringBuilder("script profile:\n");
			context.getProfile().getProfile(profile);
			Core.logger.info(profile.toString());
		}
	}

	private void closeAll() {
		// Objects are closed in reverse order of registration; a failure does not stop the others.
		for (int index = closeables.size() - 1; index >= 0; index--) {
			try {
				closeables.get(index).close();
			} catch (Exception e) {
				Core.logger.error(null, e);
			}
		}
		// Cleared so that a later execute does not close these objects again.
		closeables.clear();
	}

	private final ServerSideHost host;
	private final SSContext context = new SSContext();
	private final ArrayList<Closeable> closeables = new ArrayList<>();
}
