/*
 * Runs an external program for a script: the script sets the application, builds up an argument
 * list and calls run, which starts the program through Runtime.exec and keeps the Process in one
 * field that every other call reads. Later calls wait on, poll, read from or stop that process.
 * The argument list is shared state: terminate clears it whenever a process existed, so each run
 * needs fresh arguments. When a task is given, the object registers itself with it, so closing the
 * task ends the process through close and terminate.
 */
package inform.agent.scripts.util;

import inform.adt.InformException;
import inform.adt.Strings;
import inform.agent.CancelRequestException;
import inform.agent.Core;
import inform.agent.ServerSideHost;
import inform.agent.scripts.Task;
import inform.common.SmartScriptableObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.FunctionObject;

/**
 * Процесс, запускаемый на сервере
 */

public class RunnableProcess extends SmartScriptableObject implements Closeable {
	
	public RunnableProcess(ServerSideHost host, Task task) {
		this.host = host;
		Method mWait = null;
		// Looks up scriptWait by reflection and exposes it to scripts under the name "wait" as a
		// Rhino FunctionObject; if more than one method had that name, the first one found is
		// used.
		for (Method m : RunnableProcess.class.getDeclaredMethods()) {
			if (mWait == null && "scriptWait".equals(m.getName())) {
				mWait= m;
			}
		}
		if (mWait != null) {
			defineProperty("wait", new FunctionObject("wait", mWait, this), 0);
		}
		if (task != null) {
			task.registerCloseable(this);
		}
	}

	@Override
	public void close() throws IOException {
		terminate();
	}

	@PropertyTag
	public String getApplication() {
		return application;
	}

	/**
	 * The path is kept as given and is resolved through the mounted file system only when command
	 * builds the command line.
	 */
	public void setApplication(String value) {
		application = value;
	}

	@FunctionTag
	public void clearArguments() {
		idle();
		arguments.clear();
	}

	@FunctionTag
	public Object addArgument(String value) {
		// Every script-facing call except run and terminate first calls host.idle, when a host was
		// given.
		idle();
		if (!Strings.isVoid(value)) {
			arguments.add(value);
		}
		// Returns the object itself so that argument calls can be chained in a script.
		return this;
	}

	@FunctionTag
	public Object addFileArgument(String value) {
		value = Core.mountFS.resolvePath(value);
		addArgument(value);
		return this;
	}

	/**
	 * Returns false for an empty path, an unresolvable path, a missing file or a directory, and
	 * true only if the file had content. The whole file is decoded with the platform default
	 * charset and passed to addArgument as a single argument.
	 */
	@FunctionTag
	public boolean addFileToArgument(String filePath) {
		boolean result = false; 
		if(filePath.isEmpty()) return false;
		File f = null;
        try {
            f = Core.mountFS.resolve(new File(filePath));
        } catch (Exception e) {
            throw InformException.wrap(e);
        }
        if(f == null) return false;
        if(f.exists() && !f.isDirectory()) {
            try {
                try (FileInputStream source = new FileInputStream(f)) {
                    String data = new String(source.readAllBytes());
                    if(!data.isEmpty()) 
                    	result = true;
                    addArgument(data);
                }
            } catch (Exception e) {
                throw InformException.wrap(e);
            }
        } else return result;
        return result;
	}
	
	@FunctionTag
	public void run() {
		// The command is built before any earlier process is stopped: terminate clears the
		// argument list when a process existed, so arguments must be added again after each run.
		String[] command = command();
		terminate();
		try {
			// With a String array Runtime.exec uses element 0 as the program and the other
			// elements as its arguments, one each.
			process = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw InformException.wrap(e);
		}
	}
	
	@FunctionTag
	public void terminate() {
		if (process != null) {
			try {
				final Process process = this.process;
				// The field is cleared before the wait, so a second call finds nothing to stop.
				this.process = null;
				arguments.clear();
				if (process != null && process.isAlive()) {
					process.destroy();
					// A normal destroy gets one second; if the process is still alive after that,
					// it is killed forcibly. An interrupt becomes a CancelRequestException.
					if (!process.waitFor(1L, TimeUnit.SECONDS)) {
						process.destroyForcibly();
					}
				}
			} catch (InterruptedException e) {
				throw new CancelRequestException();
			}
		}
	}
	
	/**
	 * Returns true if the process is still running once the timeout ends and false if it has ended
	 * or none was started. The fractional part of msec is dropped, so 1500.7 waits 1500 ms.
	 */
	public boolean scriptWait(double msec) {
		idle();
		if (process == null) {
			return false;
		}
		try {
			return !process.waitFor((long)msec, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new CancelRequestException();
		}
	}

	@PropertyTag
	public boolean getIsRunning() {
		idle();
		return process != null && process.isAlive();
	}

	@PropertyTag
	public int getResultCode() {
		idle();
		try {
			// A zero wait checks without blocking whether the process has ended; -1 stands for no
			// process or a process still running.
			if (process == null || !process.waitFor(0L, TimeUnit.MILLISECONDS)) {
				return -1;
			}
			return process.exitValue();
		} catch (InterruptedException e) {
			throw new CancelRequestException();}
	}

	@PropertyTag
	public String getConsoleOutput() {
		idle();
		if (process == null) {
			return "";
		}
		return readOutput(process.getInputStream());
	}

	@PropertyTag
	public String getConsoleError() {
		idle();
		if (process == null) {
			return "";
		}
		return readOutput(process.getErrorStream());
	}
	
	/**
	 * Reads until end of stream, so it blocks until the process closes that stream. Each line gets
	 * a '\n' ending, and the reader closes the stream when it is done.
	 */
	private static String readOutput(InputStream stream) {
		if (stream == null) {
			return "";
		}
		try {
			StringBuilder result = new StringBuilder();
			String s;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
				while ((s = in.readLine()) != null) {
					result.append(s).append('\n');
				}
			}
			return result.toString();
		} catch(IOException e) {
			throw InformException.wrap(e);
		}
	}

	private final ServerSideHost host;
	
	private void idle() {
		if (host != null) {
			host.idle();
		}
	}
	
	/**
	 * For application "tool" with arguments "-a" and "x" the result is {resolved path of tool,
	 * "-a", "x"}.
	 */
	private String[] command() {
		final String cmd = Core.mountFS.resolvePath(application);
		final int count = arguments.size();
		final String[] command = new String[1 + count];
		command[0] = cmd;
		for (int index = 0; index < count; index++) {
			command[index + 1] = arguments.get(index);
		}
		return command;
	}
	
	private String application = null;
	private final ArrayList<String> arguments = new ArrayList<>();
	private Process process = null;

}
