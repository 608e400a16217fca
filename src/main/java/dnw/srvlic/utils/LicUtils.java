package dnw.srvlic.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LicUtils {

	/**
	 * @return the stack trace of the throwable as a String
	 */
	public static String stringifyException(Throwable e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		return stackTrace.toString();
	}
}
