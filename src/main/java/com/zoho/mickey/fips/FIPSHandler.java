/*
 * Declares the hooks a FIPS handler implements: init with a cold-start flag, pre and post
 * handling, and per-area configure steps.
 */
package com.zoho.mickey.fips;

public interface FIPSHandler {

	void init(boolean isColdStart) throws Exception;

	void preHandle();

	void loadColdStartConfiguration();

	void configureDB();

	void updatePasswordHash();

	void configureJRE();

	void configureTomcat();

	void configureSecureConnection();

	void postHandle();
}
