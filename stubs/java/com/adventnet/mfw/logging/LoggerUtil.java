// Stand-in for the host framework: logs to <server.home>/logs/<name>.log.
package com.adventnet.mfw.logging;

import com.adventnet.persistence.internal.AppResources;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerUtil {

	public static void initLog(String name) throws Exception {
		File logs = new File(AppResources.SERVER_HOME, "logs");
		logs.mkdirs();
		FileHandler handler = new FileHandler(new File(logs, name + ".log").getPath(), true);
		handler.setFormatter(new SimpleFormatter());
		Logger.getLogger("").addHandler(handler);
	}
}
