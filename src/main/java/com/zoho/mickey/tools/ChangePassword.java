/*
 * Changes a role's password in up to three places. It first changes it on the PostgreSQL server,
 * through a connection opened with the old password. It then updates the DBCredentialsAudit rows
 * for that user, through the adapter's connection. For the role that database_params.conf names as
 * username, it also rewrites that file's password line.
 */
package com.zoho.mickey.tools;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.persistence.PersistenceInitializer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.regex.Matcher;

import org.postgresql.PGConnection;

public class ChangePassword {

	/**
	 * Sets newPassword, logged in as user, and keeps it where it is read. Returns newPassword.
	 */
	public static String changePassword(DBAdapter adapter, String user, String oldPassword, String newPassword)
			throws Exception {
		String paramsFile = PersistenceInitializer.getDBParamsFilePath();
		Properties dbProps = PersistenceInitializer.getDBProps(paramsFile);
		// Logging in with oldPassword makes a wrong old password fail here, before the audit table
		// or the file is touched; a null algorithm lets the driver use the server's default
		// encryption.
		try (Connection connection = DriverManager.getConnection(dbProps.getProperty("url"), user, oldPassword)) {
			connection.unwrap(PGConnection.class).alterUserPassword(user, newPassword.toCharArray(), null);
		}
		try (PreparedStatement ps = adapter.getConnection()
				.prepareStatement("UPDATE DBCredentialsAudit SET PASSWORD = ? WHERE USERNAME = ?")) {
			ps.setString(1, newPassword);
			ps.setString(2, user);
			ps.executeUpdate();
		}
		if (user.equals(dbProps.getProperty("username"))) {
			Path path = Paths.get(paramsFile);
			String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			// With (?m), ^ and $ match at each line, so every line starting with password (spaces
			// allowed before =) is replaced; quoteReplacement keeps a $ or \ in the password
			// literal, e.g. a$1 stays a$1 instead of becoming a group reference.
			content = content.replaceAll("(?m)^password\\s*=.*$", "password=" + Matcher.quoteReplacement(newPassword));
			Files.write(path, content.getBytes(StandardCharsets.UTF_8));
		}
		return newPassword;
	}
}
