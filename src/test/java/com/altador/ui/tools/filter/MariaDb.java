/*
 * Returns a JDBC URL for the filter tests. Unless db.url is set, it makes a data directory in a
 * temporary folder and initializes it with mariadb-install-db. It then starts mariadbd on a free
 * loopback port with grant tables skipped, and polls with JDBC until a connection succeeds. The
 * server process is stopped when the JVM exits.
 */
package com.altador.ui.tools.filter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * The database of the filter tests: the setting db.url when given, else a MariaDB server from
 * Debian's packages started on a free loopback port for this JVM.
 */
final class MariaDb {

	static String url() throws Exception {
		String url = System.getProperty("db.url");
		if (url != null) {
			return url;
		}
		File dir = Files.createTempDirectory("mariadb").toFile();
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed so that mariadbd
		// can bind to that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process install = new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + dir + "/data", "--user=root")
				.redirectErrorStream(true).redirectOutput(new File(dir, "install.log")).start();
		// Initialization must succeed before the server starts; its output goes to install.log in
		// the data folder.
		if (install.waitFor() != 0) {
			throw new IllegalStateException("mariadb-install-db failed, see " + dir + "/install.log");
		}
		// --skip-grant-tables lets root connect with the empty password used below; the server's
		// output goes to server.log.
		final Process server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + dir + "/data",
				"--port=" + port, "--bind-address=127.0.0.1", "--socket=" + dir + "/mariadb.sock", "--user=root",
				"--skip-grant-tables").redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// createDatabaseIfNotExist creates the search database on the first connection that
		// succeeds.
		url = "jdbc:mariadb://127.0.0.1:" + port + "/search?createDatabaseIfNotExist=true";
		// Tries attempts 0 to 100, sleeping 100 ms after each failure, so it gives up after about
		// ten seconds, or at once if the server process has already exited.
		for (int attempt = 0;; attempt++) {
			try (Connection connection = DriverManager.getConnection(url, "root", "")) {
				return url;
			} catch (SQLException e) {
				if (attempt == 100 || !server.isAlive()) {
					throw new IllegalStateException("MariaDB did not start, see " + dir + "/server.log", e);
				}
				TimeUnit.MILLISECONDS.sleep(100);
			}
		}
	}
}
