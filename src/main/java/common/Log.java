/*
 * Stamps every line with the local time and the thread's name, and quit logs and then ends the
 * process.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The program's log: lines go to the standard error stream. */
public class Log {

	/**
	 * synchronized keeps the lines from different threads whole, one after another.
	 */
	public static synchronized void print(String text) {
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " [" + Thread.currentThread().getName() + "] " + text);
	}

	/** Log the throwable with its stack trace, then end the program. */
	public static void quit(Throwable th) {
		print("quit: " + th);
		th.printStackTrace();
		// Exit status 1 marks an abnormal end; no code after a quit call runs.
		System.exit(1);
	}

	/** Log the reason, then end the program. */
	public static void quit(String reason) {
		quit(new Error(reason));
	}

}
