/*
 * Checks how passwords are stored and where. The default is SHA-256 hex, hash none keeps them as
 * typed, and an unknown name such as sha3 gives an empty read-back. With MySQL enabled they go
 * into a MySQL table, and SQLite takes over when MySQL cannot be reached. Each stored value is
 * read back and then used to log in.
 */
package belvania.oauther;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

// MySQL tests need MariaDB on 127.0.0.1:3306 with database, user and password "security" (README, .ci/run)
class StorageTest extends ConsoleTest {

    @Test
    void passwordsAreStoredHashedOrAsTyped() throws Exception {
        start();
        run("join Alice", "chat Alice /register secret1", "chat Alice /logout");
        assertEquals(sha256("secret1"), Main.getSQLController().get("Alice"));
        assertTrue(run("chat Alice /login secret1").contains(to("Alice", "SUCCESS.LOGGED")));
        // Stopping before each restart lets the next start load the changed config in the same
        // folder and database.
        run("stop");

        start("hash: sha256", "hash: none");
        run("join Bob", "chat Bob /register secret2", "chat Bob /logout");
        assertEquals("secret2", Main.getSQLController().get("Bob"));
        assertTrue(run("chat Bob /login secret2").contains(to("Bob", "SUCCESS.LOGGED")));
        run("stop");

        // With sha3 the account reads back as an empty string, the same value a removed account
        // gives.
        start("hash: sha256", "hash: sha3");
        run("join Carol", "chat Carol /register secret3");
        assertEquals("", Main.getSQLController().get("Carol"));
    }

    @Test
    void accountsLiveInMySql() throws Exception {
        start("mysql:\n  enable: false", "mysql:\n  enable: true");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/security", "security", "security")) {
            // Deleting Alice first keeps the test repeatable against a database that outlives each
            // run.
            PreparedStatement delete = conn.prepareStatement("DELETE FROM oauther_users WHERE username = ?");
            delete.setString(1, "Alice");
            delete.executeUpdate();
            run("join Alice", "chat Alice /register secret1", "chat Alice /logout");
            PreparedStatement select = conn.prepareStatement("SELECT password FROM oauther_users WHERE username = ?");
            select.setString(1, "Alice");
            ResultSet row = select.executeQuery();
            assertTrue(row.next());
            assertEquals(sha256("secret1"), row.getString(1));
            // Threads_connected is sampled around Bob's failed login. An equal count shows the
            // plug-in left no extra connection open.
            int connections = connections(conn);
            run("join Bob", "chat Bob /login secret2", "quit Bob");
            assertEquals(connections, connections(conn));
        }
        assertTrue(run("chat Alice /login secret1").contains(to("Alice", "SUCCESS.LOGGED")));
    }

    private static int connections(Connection conn) throws Exception {
        // SHOW STATUS returns name and value columns; column 2 holds the count.
        ResultSet status = conn.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
        status.next();
        return status.getInt(2);
    }

    @Test
    void unreachableMySqlFallsBackToSqlite() throws Exception {
        // Port 1 makes the MySQL connection fail, so the fallback path runs.
        start("mysql:\n  enable: false", "mysql:\n  enable: true", "port: 3306", "port: 1");
        assertTrue(printed().contains("[Security] WARNING: Failed to connect to MySQL, using SQLite"));
        assertTrue(printed().contains("[Security] INFO: Enabled!"));
        assertTrue(run("join Alice", "chat Alice /register secret1").contains(to("Alice", "SUCCESS.REGISTERED")));
        assertEquals(sha256("secret1"), Main.getSQLController().get("Alice"));
    }
}
