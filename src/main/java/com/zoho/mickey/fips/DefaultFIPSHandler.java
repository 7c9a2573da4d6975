/*
 * Default FIPSHandler driven by ConfigureFIPS. init loads the database properties and the database
 * name into fields shared by the later steps, and initializes persistence unless this is a cold
 * start on postgres. On a cold start it also checks the superuser password length. Other steps
 * append default settings to configuration files, change the AaaPassword.ALGORITHM column default,
 * and move postgres users to scram-sha-256, rotating short passwords. They also copy jars and
 * security configuration into the server home. appendFile logs and swallows I/O errors, while
 * database and copy failures are rethrown as RuntimeException.
 */
package com.zoho.mickey.fips;

import com.adventnet.db.adapter.postgres.PostgresDBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.Starter;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.internal.AppResources;
import com.zoho.mickey.tools.ChangePassword;
import com.zoho.mickey.tools.postgres.ModifyPostgresAlgorithm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultFIPSHandler implements FIPSHandler{
	/**
	 * Static and set by init; loadColdStartConfiguration and configureDB branch on it, so init
	 * must run first.
	 */
	private static String dbName = null;
	private static final Logger LOG = Logger.getLogger(DefaultFIPSHandler.class.getName());
	protected String serverHome = AppResources.SERVER_HOME;	
	protected Properties dbProps=null;
	private String password_algo = "scram-sha-256";
	private String superUserName="postgres";
	/**
	 * Filled by configureDB from DBCredentialsAudit and replaced with whatever changePassword
	 * returns, so modifyPostgresUserAlgorithm sees the current superuser password only after
	 * configureDB has run.
	 */
	private String superUserPassword=null;

	@Override
	public void init(boolean isColdStart) throws Exception {
		Starter.loadSystemProperties();
		try {
			dbProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
			dbName = PersistenceInitializer.getConfigurationValue("DBName");
			// Full initialization is skipped only when both conditions hold. A cold start on mssql
			// still initializes, which the RelationalAPI version lookup below depends on.
			if (!isColdStart || !"postgres".equals(dbName)) {
				PersistenceInitializer.initialize(serverHome + File.separator + "conf");
			}
			if ("mssql".equals(dbName)) {
				String version = RelationalAPI.getInstance().getDBAdapter().getDBInitializer().getVersion();
				// For example, a version of "12" parses to 12.0 and is rejected. A version string
				// that is not a plain number throws NumberFormatException, which the catch logs
				// and rethrows.
				if (dbName.equals("mssql") && (Float.parseFloat(version) < 13)) {
					throw new IllegalArgumentException("MsSQL version 2014 and below are not supported for FIPS");
				}
			}
		} catch (Exception e) {
			LOG.warning("Exception while initialize db : " + e.getMessage());
			throw e;
		}
		if (isColdStart) {
			// Applies only when superuser_pass is present: a 15-character password is rejected and
			// a 16-character one passes.
			if (dbProps.containsKey("superuser_pass") && dbProps.getProperty("superuser_pass").length() < 16) {
				throw new Exception("SuperUser password length should be more than 15 characters to enable FIPS mode.");
			}
		}
	}

	@Override
	public void preHandle() {

	}

	@Override
	public void loadColdStartConfiguration() {
		// The leading newline keeps the appended setting on its own line when the file does not
		// end with one.
		appendFile(serverHome + "/conf/Authentication/extended_dd.attr",
				"\nAaaPassword.ALGORITHM.defaultvalue = SHA-256");
		if ("postgres".equals(dbName)) {
			appendFile(PersistenceInitializer.getDBParamsFilePath(), "\ndb.default.authmode = scram-sha-256");
		}
		configureJRE();
	}

	@Override
	public void updatePasswordHash() {
		appendFile(serverHome + "/conf/Authentication/extended_dd.attr",
				"\nAaaPassword.ALGORITHM.defaultvalue = SHA-256");
		ColumnDefinition cd = null;
		try {
			// The Authentication module is loaded so that MetaDataUtil can resolve the AaaPassword
			// table definition.
			PersistenceInitializer.loadModule("Authentication");
			AlterTableQuery atq = new AlterTableQueryImpl("AaaPassword");
			// The new default is set on a clone, which is passed to the ALTER query in place of
			// the definition returned by MetaDataUtil.
			cd = (ColumnDefinition) (MetaDataUtil.getTableDefinitionByName("AaaPassword").getColumnDefinitionByName("ALGORITHM").clone());
			cd.setDefaultValue("SHA-256");
			atq.modifyColumn("ALGORITHM", cd);
			DataAccess.alterTable(atq);
		} catch (Exception e) {
			LOG.severe("Exception while changing default value of AaaPassword.ALGORITHM colum to SHA-256 : " + e.getMessage());
			throw new RuntimeException(
					"Exception while changing default value of AaaPassword.ALGORITHM colum to SHA-256 : " + e.getMessage());
		}

	}

	@Override
	public void configureDB() {
		if ("postgres".equals(dbName)) {
			try {
				// Reads the superuser's stored password from the first DBCredentialsAudit row
				// whose USERNAME matches superUserName.
				superUserPassword = (String) DataAccess
						.get(QueryConstructor.get("DBCredentialsAudit",
								new Criteria(Column.getColumn("DBCredentialsAudit", "USERNAME"), superUserName,
										0),
								new String[] { "USERNAME", "PASSWORD" }))
						.getFirstValue("DBCredentialsAudit", "PASSWORD");

				PostgresDBAdapter dbAdapter = (PostgresDBAdapter) RelationalAPI.getInstance().getDBAdapter();
				// Configure Postgres user accounts.
				ModifyPostgresAlgorithm.modifyAlgorithmForSystemUsers(superUserName, superUserPassword,
						password_algo);

				// Generating random password for postgres users.
				// step 1 - changing password for superuser.
				// step 2 - changing password for the configured DB user.

				if (Boolean.parseBoolean(System.getProperty("gen.db.password", "true"))) {
					// For example, a 10-character superuser password is replaced by a random one,
					// and the returned value is kept for later superuser calls.
					if (superUserPassword.length() < 16) {
						superUserPassword = ChangePassword.changePassword(dbAdapter, superUserName, superUserPassword,
								PersistenceUtil.generateRandomPassword());
					}
					if (dbProps.getProperty("password").length() < 16) {
						// The new password for the configured user is not written back into
						// dbProps.
						ChangePassword.changePassword(dbAdapter, dbProps.getProperty("username"),
								dbProps.getProperty("password"), PersistenceUtil.generateRandomPassword());
					}
				} else {
					// Only the superuser password is changed here, and only if it is "Stonebraker".
					if ("Stonebraker".equals(superUserPassword)) {
						superUserPassword = ChangePassword.changePassword(dbAdapter, superUserName, superUserPassword, PersistenceUtil.generateRandomPassword());
					}
				}
			} catch (Throwable e) {
				LOG.severe("Exception occured while configuring FIPS for DB: " + e.getMessage());
				throw new RuntimeException("Exception occured while configuring FIPS for DB: " + e.getMessage());
			}
		}

	}

	protected void modifyPostgresUserAlgorithm(String userName, String password) {
		try {
			// Connects with the superuser credentials captured by configureDB; a failure is only
			// logged, never thrown.
			ModifyPostgresAlgorithm.modifyAlgorithmForUser(superUserName, superUserPassword, userName, password,
					password_algo);
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "exception occured while changing password algorithm for the user : {0}", new String[]{userName});
		}
	}

	@Override
	public void configureJRE() {
		String osName = System.getProperty("os.name");
		if (osName.contains("Linux")) {
			// The line is appended to the template before it is copied into conf below, so the
			// copy includes it on Linux.
			appendFile(serverHome + File.separator + "tools/fips/conf/fips.security",
					"securerandom.source=file:/dev/urandom");
		}
		Path path = Paths.get(serverHome + File.separator + "jre");
		// Files.copy without REPLACE_EXISTING throws if a target already exists; that IOException
		// becomes a RuntimeException.
		if (Files.exists(path)) {
			try {
				Files.createDirectories(Paths.get(serverHome + File.separator + "lib/fips"));
				Files.copy(Paths.get(serverHome + File.separator + "tools/fips/lib/bc-fips-1.0.2.3.jar"),
						Paths.get(serverHome + File.separator + "lib/fips/bc-fips-1.0.2.3.jar"));
				Files.copy(Paths.get(serverHome + File.separator + "tools/fips/lib/bctls-fips-1.0.14.jar"),
						Paths.get(serverHome + File.separator + "lib/fips/bctls-fips-1.0.14.jar"));
				Files.copy(Paths.get(serverHome + File.separator + "tools/fips/lib/bcpkix-fips-1.0.7.jar"),
						Paths.get(serverHome + File.separator + "lib/fips/bcpkix-fips-1.0.7.jar"));
				Files.copy(Paths.get(serverHome + File.separator + "tools/fips/conf/fips.security"),
						Paths.get(serverHome + File.separator + "conf/fips.security"));
				Files.copy(Paths.get(serverHome + File.separator + "tools/fips/conf/fips_wrapper.conf"),
						Paths.get(serverHome + File.separator + "conf/fips_wrapper.conf"));
			} catch (IOException e) {
				LOG.severe(e.getMessage());
				throw new RuntimeException(
						"Exception occured while configuring FIPS jre configuration : " + e.getMessage());
			}
		}
	}

	@Override
	public void postHandle() {

	}

	@Override
	public void configureTomcat() {
		LOG.severe("yet to implement");
	}

	@Override
	public void configureSecureConnection() {
		LOG.severe("yet to implement");
	}

	private static void appendFile(String fileName, String data) {
		Path p = Paths.get(fileName);
		// APPEND without CREATE throws NoSuchFileException for a missing file, which is only
		// logged.
		try (BufferedWriter writer = Files.newBufferedWriter(p, StandardOpenOption.APPEND)) {
			writer.write(data);
		} catch (IOException ioe) {
			LOG.log(Level.WARNING, "IOException while appending content to a file:", ioe);
		}
	}

	private void replaceContent(String fileName, String content, String toReplace) {
		Path path = Paths.get(fileName);
		Charset charset = StandardCharsets.UTF_8;
		try {
			String fileContent = new String(Files.readAllBytes(path), charset);
			// content is a regular expression, and "$" or "\" in toReplace have special meaning to
			// replaceAll.
			fileContent = fileContent.replaceAll(content, toReplace);
			Files.write(path, fileContent.getBytes(charset));
		} catch (IOException e) {
			LOG.log(Level.WARNING,"IOException:", e);
		}
	}

	
}
