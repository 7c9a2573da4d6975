/*
 * Runs ConfigureFIPS end to end in a separate JVM through com.adventnet.mfw.Starter, against the
 * local database fipsdb and a copied installation home. Each test then checks the exit code, the
 * printed lines, the role password hashes and the changed files. setUp runs stubs/postgres.sh and
 * copies stubs/home into a fresh temporary folder before each test. exec keeps the last command's
 * output in the output field, which both expect and psql read afterwards.
 */
package com.zoho.mickey.fips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgresql.PGConnection;

public class ConfigureFIPSTest {

	private static final String URL = "jdbc:postgresql://localhost:5432/fipsdb";
	private static final String SUCCESS = "FIPS configuration script executed succesfully";
	private static final String FLAG = "fips.file.changes.configured=true";
	private static final String SHA = "AaaPassword.ALGORITHM.defaultvalue = SHA-256";
	private static final String RANDOM = "securerandom.source=file:/dev/urandom";
	private static final String ATTR = "conf/Authentication/extended_dd.attr";
	private static final String PARAMS = "conf/database_params.conf";
	private static final String EXT = "conf/persistence-ext.properties";
	private static final String PERSISTENCE = "conf/persistence.properties";
	/**
	 * Lists each login role with the first three characters of its stored hash, so md5 hashes show
	 * as md5 and SCRAM-SHA-256 ones as SCR; ordering by name allows an exact string comparison.
	 */
	private static final String ROLES = "SELECT rolname, left(rolpassword, 3) FROM pg_authid WHERE rolcanlogin ORDER BY 1";
	private static final String AUDIT = "SELECT PASSWORD FROM DBCredentialsAudit";
	/**
	 * pg_get_expr renders stored column defaults as SQL text; the assertions compare the whole
	 * output, so fipsdb is expected to hold just this one default.
	 */
	private static final String DEFAULT = "SELECT pg_get_expr(adbin, adrelid) FROM pg_attrdef";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path home;
	/**
	 * Holds the trimmed stdout and stderr of the last exec; expect uses it as the failure message.
	 */
	private String output;

	/** A handler of the caller's that stores another role's password after configureDB. */
	public static class ReportHandler extends DefaultFIPSHandler {
		@Override
		public void postHandle() {
			// Tests that name this class expect fipsreport to end up with a SCRAM hash instead of
			// md5.
			modifyPostgresUserAlgorithm("fipsreport", "reportpass");
		}
	}

	@Before
	public void setUp() throws Exception {
		home = folder.getRoot().toPath();
		assertEquals(0, exec("bash", "stubs/postgres.sh"));
		// With -T, the contents of stubs/home go directly into home instead of into a subfolder of
		// it.
		assertEquals(0, exec("cp", "-rT", "stubs/home", home.toString()));
	}

	private int exec(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps a full pipe from blocking the child, and
		// redirectErrorStream merges stderr into the same stream.
		output = new String(process.getInputStream().readAllBytes()).trim();
		return process.waitFor();
	}

	/** Starts the tool as the README does and checks its exit code and a printed line. */
	private void expect(int exitCode, String printed, String... args) throws Exception {
		// Starts the child with this JVM's own java binary and classpath; server.home points it at
		// the temporary copy.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dserver.home=" + home, "com.adventnet.mfw.Starter",
				ConfigureFIPS.class.getName()));
		command.addAll(List.of(args));
		assertEquals(output, exitCode, exec(command.toArray(new String[0])));
		assertTrue(output, output.contains(printed));
	}

	private String psql(String sql) throws Exception {
		// Runs psql as the postgres user from directory /; -A and -t print bare rows as col|col
		// lines, which the assertions compare.
		assertEquals(0, exec("runuser", "-u", "postgres", "--", "env", "-C", "/", "psql", "-d", "fipsdb", "-Atc", sql));
		return output;
	}

	private String read(String file) throws Exception {
		return Files.readString(home.resolve(file));
	}

	private void append(String file, String line) throws Exception {
		Files.writeString(home.resolve(file), line + "\n", StandardOpenOption.APPEND);
	}

	@Test
	public void configuresOnceAndRepeatRunChangesNothing() throws Exception {
		Files.createDirectory(home.resolve("jre"));
		expect(0, SUCCESS);
		// Only fipsuser and postgres are expected to be rehashed here; fipsreport stays md5,
		// unlike in runsTheHandlerNamedByConfiguration.
		assertEquals("fipsreport|md5\nfipsuser|SCR\npostgres|SCR", psql(ROLES));
		// The greedy (?s).* finds the last password= line, e.g. password=Ab12 gives Ab12; logging
		// in with it proves that the file holds the new password.
		DriverManager.getConnection(URL, "fipsuser", read(PARAMS).replaceAll("(?s).*password=(\\w+).*", "$1")).close();
		// Expects a single audit row whose password logs in as postgres.
		DriverManager.getConnection(URL, "postgres", psql(AUDIT)).close();
		assertEquals("'SHA-256'::character varying", psql(DEFAULT));
		assertTrue(read(ATTR).endsWith("\n" + SHA));
		assertTrue(read("conf/fips.security").endsWith(RANDOM));
		assertTrue(Files.exists(home.resolve("lib/fips/bcpkix-fips-1.0.7.jar")));
		assertTrue(read(EXT).contains(FLAG));
		// Takes a snapshot so the repeat run can be shown to leave both files byte for byte
		// unchanged, e.g. with no second SHA line.
		String files = read(ATTR) + read(PARAMS);
		expect(0, SUCCESS);
		assertEquals(files, read(ATTR) + read(PARAMS));
	}

	@Test
	public void coldStartChecksSuperUserPasswordAndChangesOnlyFiles() throws Exception {
		// Fifteen characters is one short of what the expected message demands.
		append(PARAMS, "superuser_pass=" + "x".repeat(15));
		expect(1, "Reason : SuperUser password length should be more than 15 characters", "-c", "true");
		assertFalse(Files.exists(home.resolve(EXT)));
		// With only a url to port 1, no database is reachable, so this cold-start run can succeed
		// only by changing files.
		Files.writeString(home.resolve(PARAMS), "url=jdbc:postgresql://localhost:1/closed\n");
		expect(0, SUCCESS, "-c", "t");
		assertTrue(read(PARAMS).endsWith("db.default.authmode = scram-sha-256"));
		assertTrue(read(ATTR).endsWith(SHA));
		// In cold start, the security file is expected under tools/fips/conf, and lib/fips is
		// expected not to exist.
		assertTrue(read("tools/fips/conf/fips.security").endsWith(RANDOM));
		assertFalse(Files.exists(home.resolve("lib/fips")));
		assertTrue(read(EXT).contains(FLAG));
	}

	@Test
	public void refusedWhileServerListens() throws Exception {
		// Port 0 takes a free port; naming it as handshake.port makes the child find a listening
		// server.
		try (ServerSocket server = new ServerSocket(0)) {
			append("conf/system_properties.conf", "handshake.port=" + server.getLocalPort());
			expect(1, "FIPS configurarion cannot be changed when server is running");
		}
		assertFalse(read(ATTR).contains(SHA));
	}

	@Test
	public void runsTheHandlerNamedByConfiguration() throws Exception {
		append(PERSISTENCE, "fips.handler=" + ReportHandler.class.getName());
		expect(0, SUCCESS);
		assertEquals("fipsreport|SCR\nfipsuser|SCR\npostgres|SCR", psql(ROLES));
		// Properties keeps the last value of a repeated key, so this line replaces the earlier
		// handler; a class that cannot be loaded must fail the run.
		append(PERSISTENCE, "fips.handler=no.such.Handler");
		expect(1, "Exception occurred while initialize the FIPS handler");
	}

	@Test
	public void mssqlNeedsVersion13AndSkipsPostgresSteps() throws Exception {
		// The database is still PostgreSQL, so roles staying md5 while the column default still
		// changes show that the PostgreSQL-only steps were skipped.
		Files.writeString(home.resolve(PERSISTENCE), "DBName=mssql\n");
		expect(0, SUCCESS);
		assertEquals("fipsreport|md5\nfipsuser|md5\npostgres|md5", psql(ROLES));
		assertEquals("'SHA-256'::character varying", psql(DEFAULT));
		// Removes the flag that the previous run wrote before the second run.
		Files.delete(home.resolve(EXT));
		Files.writeString(home.resolve(PARAMS), "url=jdbc:h2:mem:fips;MODE=MSSQLServer\nusername=sa\npassword=\n");
		expect(1, "Reason : MsSQL version 2014 and below are not supported for FIPS");
	}

	@Test
	public void failingStepExitsAndLeavesFlagUnset() throws Exception {
		psql("DROP TABLE AaaPassword");
		// Dropping AaaPassword makes a step fail; the run must exit 1 without writing the
		// extension file.
		expect(1, "FIPS configuration script failed to execute. Reason : Exception while changing");
		assertFalse(Files.exists(home.resolve(EXT)));
	}

	@Test
	public void withoutGeneratedPasswordsOnlyStonebrakerChanges() throws Exception {
		// Expected effect: fipsuser keeps password=fipsuser and its md5 hash, while postgres still
		// gets a new password recorded in the audit table.
		append("conf/system_properties.conf", "gen.db.password=false");
		append(PERSISTENCE, "fips.handler=" + ReportHandler.class.getName());
		expect(0, SUCCESS);
		assertFalse(psql(AUDIT).contains("Stonebraker"));
		// output still holds what psql(AUDIT) printed in the previous statement.
		DriverManager.getConnection(URL, "postgres", output).close();
		assertTrue(read(PARAMS).contains("password=fipsuser\n"));
		assertEquals("fipsreport|SCR\nfipsuser|md5\npostgres|SCR", psql(ROLES));
	}

	@Test
	public void passwordsOf16OrMoreStay() throws Exception {
		// Sixteen characters; a password this long is expected to be kept, leaving the params file
		// and the md5 hash unchanged.
		String password = "0123456789abcdef";
		DriverManager.getConnection(URL, "fipsuser", "fipsuser").unwrap(PGConnection.class)
				.alterUserPassword("fipsuser", password.toCharArray(), "md5");
		append(PARAMS, "password=" + password);
		String params = read(PARAMS);
		expect(0, SUCCESS);
		assertEquals(params, read(PARAMS));
		assertEquals("fipsreport|md5\nfipsuser|md5\npostgres|SCR", psql(ROLES));
	}
}
