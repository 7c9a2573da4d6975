/*
 * Changes the hashing of stored PostgreSQL role passwords by setting each password again with a
 * given algorithm. Each method logs in as the superuser, using the url from database_params.conf.
 * modifyAlgorithmForSystemUsers first makes the algorithm the server-wide password_encryption and
 * reloads the configuration, then rehashes the superuser's own password.
 */
package com.zoho.mickey.tools.postgres;

import com.adventnet.persistence.PersistenceInitializer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.postgresql.PGConnection;

public class ModifyPostgresAlgorithm {

	/**
	 * Makes algorithm the server's password_encryption and stores the superuser's password with
	 * it.
	 */
	public static void modifyAlgorithmForSystemUsers(String superUser, String superPassword, String algorithm)
			throws Exception {
		try (Connection connection = connect(superUser, superPassword); Statement st = connection.createStatement()) {
			// enquoteLiteral turns the value into an SQL string literal, e.g. scram-sha-256
			// becomes 'scram-sha-256', because ALTER SYSTEM takes no bind parameters.
			st.execute("ALTER SYSTEM SET password_encryption = " + st.enquoteLiteral(algorithm));
			st.execute("SELECT pg_reload_conf()");
			// Because the algorithm is passed here explicitly, this rehash does not depend on when
			// the reload reaches this session.
			connection.unwrap(PGConnection.class).alterUserPassword(superUser, superPassword.toCharArray(), algorithm);
		}
	}

	/**
	 * Stores the password of user with algorithm, logged in as the superuser.
	 */
	public static void modifyAlgorithmForUser(String superUser, String superPassword, String user, String password,
			String algorithm) throws Exception {
		try (Connection connection = connect(superUser, superPassword)) {
			connection.unwrap(PGConnection.class).alterUserPassword(user, password.toCharArray(), algorithm);
		}
	}

	/**
	 * The url is read from the file on every call, but the file's own username and password are
	 * not used; the caller's login is.
	 */
	private static Connection connect(String user, String password) throws Exception {
		String url = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath()).getProperty("url");
		return DriverManager.getConnection(url, user, password);
	}
}
