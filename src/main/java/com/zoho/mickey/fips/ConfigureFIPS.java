/*
 * Switches an installation to FIPS mode as a stand-alone run, with the server stopped.
 * runStandAlone loads the persistence configuration and refuses to run while a server is
 * listening. It reads an optional "-c <flag>" cold-start argument, loads the handler class named
 * by fips.handler (or DefaultFIPSHandler) through the context class loader, and drives it through
 * a fixed order of steps. When the steps succeed, onExit records fips.file.changes.configured so
 * that later runs skip them. Any failure in the handler steps stops the database and exits with
 * status 1.
 */
package com.zoho.mickey.fips;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.StandAlone;
import com.zoho.net.handshake.HandShakeUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class ConfigureFIPS implements StandAlone {

	private static final Logger LOG = Logger.getLogger(ConfigureFIPS.class.getName());
	/**
	 * Marks the FIPS file changes as done by writing fips.file.changes.configured=true.
	 * runStandAlone skips every handler step once this flag is true. A write failure fails the run.
	 */
	public static void onExit() throws Exception {
		// Each key in this map is written into the extended persistence configuration file.
		HashMap<String, String> valueToBeUpdated = new HashMap<>();
		valueToBeUpdated.put("fips.file.changes.configured", "true");
		try {
			ConfigurationParser.writeExtendedPersistenceConfFile(valueToBeUpdated, null, null,null);
		} catch (Exception e) {
			LOG.severe("Unable to process configuration settings of FIPS ");
			throw e;
		}

	}

	@Override
	public void startDB() throws Exception {
	}

	@Override
	public void loadModule(String moduleName) throws Exception {
	}

	@Override
	public void populateServerStatus() throws Exception {
	}

	@Override
	public void stopDB() throws Exception {
		try {
			// System.exit(0) ends the JVM, so runStandAlone never returns normally after its final
			// stopDB call.
			PersistenceInitializer.stopDB();
			System.exit(0);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void startServer() throws Exception {
	}

	@Override
	public void runStandAlone(String... args) throws Exception {
		boolean isColdStart = false;
		try {
			LoggerUtil.initLog("fipsConfiguration");
			// This loads the configuration that isServerListening and the getConfigurationValue
			// lookups below read.
			PersistenceInitializer.loadPersistenceConfigurations();
		} catch (Exception e1) {
			LOG.severe("exception while loading configurations");
			throw e1;
		}
		// The message goes to the console and is also thrown, so the run stops before any handler
		// is loaded.
		if (HandShakeUtil.isServerListening()) {
			ConsoleOut.println(
					"FIPS configurarion cannot be changed when server is running. Please shutdown the server and retry!!");
			throw new Exception(
					"FIPS configurarion cannot be changed when server is running. Please shutdown the server and retry!!");
		}
		// Example: {"-c","true"}, {"-c","TRUE"} and {"-c","t"} select cold start, but {"-c","T"}
		// does not, because "t" is compared case-sensitively. Any other arguments leave
		// isColdStart false.
		if (args != null && args.length > 1 && "-c".equals(args[0]) && args[1] != null) {
			String isColdStartParam = args[1];
			isColdStart = "true".equalsIgnoreCase(isColdStartParam) || "t".equals(isColdStartParam);
		}

		String fipsHandler = PersistenceInitializer.getConfigurationValue("fips.handler");
		fipsHandler = fipsHandler == null ? "com.zoho.mickey.fips.DefaultFIPSHandler" : fipsHandler;
		try {
			// newInstance needs a public no-argument constructor. A class that does not implement
			// FIPSHandler fails the cast with ClassCastException, which the general catch handles.
			FIPSHandler handler = (FIPSHandler) Thread.currentThread().getContextClassLoader().loadClass(fipsHandler)
					.newInstance();
			handler.init(isColdStart);
			// Boolean.valueOf(null) is false, so a missing key counts as not yet configured.
			boolean isalreadyConfigured = Boolean
					.valueOf(PersistenceInitializer.getConfigurationValue("fips.file.changes.configured"));

			if (!isalreadyConfigured) {
				handler.preHandle();
				if (isColdStart) {
					handler.loadColdStartConfiguration();
				} else {
					handler.configureDB();
					handler.updatePasswordHash();
					handler.configureJRE();
					handler.configureTomcat();
					handler.configureSecureConnection();
				}
				handler.postHandle();
				// The flag is written only after postHandle succeeds, so a failed run leaves it
				// unset and the next run repeats every step.
				onExit();
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			ConsoleOut.println(
					"Exception occurred while initialize the FIPS handler. Kindly check the logs for more information");
			LOG.severe("Exception occurred while initialize the FIPS handler");
			PersistenceInitializer.stopDB();
			System.exit(1);
			ConsoleOut.println("FIPS configuration script failed to execute. Kindly check the logs for more information");
		} catch (Exception ex) {
			ConsoleOut.println("FIPS configuration script failed to execute. Reason : " + ex.getMessage());
			PersistenceInitializer.stopDB();
			System.exit(1);
		}
		// This is also reached when the flag was already set and no handler step ran.
		ConsoleOut.println("FIPS configuration script executed succesfully");
		stopDB();

	}

	@Override
	public void postPopulation() throws Exception {

	}

	@Override
	public void prePopulation() throws Exception {

	}

}
