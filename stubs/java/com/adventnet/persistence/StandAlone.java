// Stand-in for the host framework: a program that the host starts on its own.
package com.adventnet.persistence;

public interface StandAlone {

	void startDB() throws Exception;

	void loadModule(String moduleName) throws Exception;

	void populateServerStatus() throws Exception;

	void stopDB() throws Exception;

	void startServer() throws Exception;

	void runStandAlone(String... args) throws Exception;

	void postPopulation() throws Exception;

	void prePopulation() throws Exception;
}
