/*
 * Drives the plug-in with console lines for simulated players and asserts on the text printed to
 * Bukkit.out. It covers the files written at start, the register, login, logout, changepassword
 * and unregister commands, actions run on join, blocking of players who are not logged in, timed
 * reminders and JSON messages. Each test starts a fresh plug-in in its own temporary folder.
 * Arguments to start are literal text replacements in the bundled config.yml.
 */
package belvania.oauther;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PlayerTest extends ConsoleTest {

    @Test
    void startWritesFilesAndStopDisables() throws Exception {
        start();
        // printed is read before any run call resets the buffer, so the enable log from start is
        // still in it.
        assertTrue(printed().contains("[Security] INFO: Enabled!"));
        // The file name doubles as the assertion message, so a failure names the missing file.
        for (String file : new String[] {"config.yml", "messages.yml", "database.db"}) assertTrue(Files.exists(folder().resolve(file)), file);
        assertTrue(run("stop").contains("[Security] INFO: Disabled!"));
    }

    @Test
    void register() throws Exception {
        start();
        run("join Alice");
        // abc has three characters and is rejected, while the seven-character secret1 passes, so
        // the default minimum length lies between four and seven.
        assertTrue(run("chat Alice /register abc").contains(to("Alice", "ERRORS.LOW_CHARS")));
        String out = run("chat Alice /register secret1");
        assertTrue(out.contains(to("Alice", "SUCCESS.REGISTERED")));
        // The removal line shows that the default config already applied blindness on join.
        assertTrue(out.contains("[Alice] effect removed: BLINDNESS"));
        // While she is logged in, the already-logged answer is given. After logout the same
        // command reports that the account exists.
        assertTrue(run("chat Alice /register secret1").contains(to("Alice", "ERRORS.ALREADY_LOGGED")));
        run("chat Alice /logout");
        assertTrue(run("chat Alice /register secret1").contains(to("Alice", "ERRORS.ALREADY_REG")));
    }

    @Test
    void loginAndTheTriesLimit() throws Exception {
        start();
        assertTrue(run("join Carol", "chat Carol /login secret1").contains(to("Carol", "ERRORS.NOT_REGISTERED")));
        // Quitting and rejoining leaves Alice logged out, because the default sessionTime of 0
        // carries no session over, unlike the join test that raises it to 60.
        run("join Alice", "chat Alice /register secret1", "quit Alice", "join Alice");
        assertTrue(run("chat Alice /login wrong1").contains(to("Alice", "ERRORS.INCORRECT_PASS")));
        assertTrue(run("chat Alice /login secret1").contains(to("Alice", "SUCCESS.LOGGED")));

        run("join Bob", "chat Bob /register secret1", "quit Bob", "join Bob");
        // Each of the three wrong tries is answered. The fourth try, even with the right password,
        // runs the /say command instead of logging in.
        for (int i = 0; i < 3; i++) assertTrue(run("chat Bob /login wrong1").contains(to("Bob", "ERRORS.INCORRECT_PASS")));
        String out = run("chat Bob /login secret1");
        assertTrue(out.contains("CONSOLE issued server command: /say Too many login tries"));
        assertFalse(out.contains(to("Bob", "SUCCESS.LOGGED")));
    }

    @Test
    void logout() throws Exception {
        start();
        run("join Alice", "chat Alice /register secret1");
        assertTrue(run("chat Alice /logout").contains(to("Alice", "SUCCESS.LOGGED_OUT")));
        // A second /logout from a player who is no longer logged in is cancelled at the command
        // stage, so no logout message appears.
        assertTrue(run("chat Alice /logout").contains("PlayerCommandPreprocessEvent by Alice: cancelled"));
    }

    @Test
    void changePassword() throws Exception {
        start();
        run("join Alice", "chat Alice /register secret1");
        // Each failing case breaks just one argument: first the current password, then the length
        // of the new one.
        assertTrue(run("chat Alice /changepassword bad newpass1").contains(to("Alice", "ERRORS.PWD_DOESNT_MATCH")));
        assertTrue(run("chat Alice /changepassword secret1 abc").contains(to("Alice", "ERRORS.LOW_CHARS")));
        assertTrue(run("chat Alice /changepassword secret1 newpass1").contains(to("Alice", "SUCCESS.PWD_CHANGED")));
        run("chat Alice /logout");
        // Logging back in with newpass1 shows the stored password really changed, not only the
        // message.
        assertTrue(run("chat Alice /login newpass1").contains(to("Alice", "SUCCESS.LOGGED")));
    }

    @Test
    void unregisterIsForAdmins() throws Exception {
        start();
        run("join Alice", "chat Alice /register secret1", "join Bob", "chat Bob /register secret2");
        // Players hold only the permissions listed in Bukkit.defaultPermissions, while the console
        // sender passes every permission check.
        assertTrue(run("chat Bob /unregister Alice").contains(to("Bob", "ERRORS.NO_PERMS")));
        assertTrue(run("unregister Alice").contains("[CONSOLE] " + Main.msgs.getMessage("SUCCESS.UNREGISTERED")));
        // A removed account reads back as an empty string from the storage controller, not as
        // null.
        assertEquals("", Main.getSQLController().get("Alice"));
        // After removal Alice counts as not logged in, so her movement is blocked again.
        assertTrue(run("move Alice").contains("PlayerMoveEvent by Alice: cancelled"));
        assertTrue(run("unregister Nobody").contains("[CONSOLE] " + Main.msgs.getMessage("ERRORS.UNREG_NOT_REGISTERED")));
    }

    @Test
    void joinRunsCommandsTeleportsAddsEffectsAndResumesSessions() throws Exception {
        // Arguments come in pairs of old and new config text: they switch on a join command and
        // the join teleport, and raise the session time to 60.
        start("join-cmds: []", "join-cmds: [say welcome]", "joinPlace:\n  enable: false", "joinPlace:\n  enable: true", "sessionTime: 0", "sessionTime: 60");
        String out = run("join Alice");
        assertTrue(out.contains("CONSOLE issued server command: /say welcome"));
        assertTrue(out.contains("[Alice] teleported to world 0.5, 64.0, 0.5"));
        // Blindness level 1 lasts 72000 ticks, which is one hour at the game's 20 ticks a second.
        assertTrue(out.contains("[Alice] effect added: BLINDNESS 1 for 72000 ticks"));
        run("chat Alice /register secret1", "quit Alice");
        // With sessionTime above 0 the rejoin resumes the session, so movement is allowed without
        // a new login.
        assertTrue(run("join Alice").contains(to("Alice", "SUCCESS.SESSION_ACTIVE")));
        assertTrue(run("move Alice").contains("PlayerMoveEvent by Alice: allowed"));
    }

    @Test
    void unloggedPlayersAreLocked() throws Exception {
        start();
        run("join Alice");
        String out = run("move Alice", "break Alice", "place Alice", "drop Alice", "pickup Alice", "chat Alice hi", "chat Alice /changepassword a b");
        // Splitting on the marker and subtracting one counts how often it occurs: seven actions
        // give eight pieces. Every printed line ends with a newline, so split drops no trailing
        // empty piece.
        assertEquals(7, out.split(": cancelled").length - 1, out);
        // Even while Alice is not logged in, /register passes the command filter that cancelled
        // /changepassword.
        assertTrue(run("chat Alice /register secret1").contains("PlayerCommandPreprocessEvent by Alice: allowed"));
        out = run("move Alice", "break Alice", "place Alice", "drop Alice", "pickup Alice", "chat Alice hi");
        assertFalse(out.contains("cancelled"), out);
        // Once she is logged in, her chat line is delivered back to her.
        assertTrue(out.contains("[Alice] <Alice> hi"));
    }

    @Test
    void allowWalkLetsUnloggedPlayersMove() throws Exception {
        // allowWalk frees only movement; breaking blocks stays cancelled.
        start("allowWalk: false", "allowWalk: true");
        run("join Alice");
        assertTrue(run("move Alice").contains("PlayerMoveEvent by Alice: allowed"));
        assertTrue(run("break Alice").contains("BlockBreakEvent by Alice: cancelled"));
    }

    @Test
    void remindersGoToUnloggedPlayers() throws Exception {
        // messagesTimeout drops from 10 to 1 so the reminders arrive within waitFor's limit of 50
        // polls of 100 ms each.
        start("messagesTimeout: 10", "messagesTimeout: 1");
        run("join Alice", "join Bob", "chat Bob /register secret1", "chat Bob /logout");
        // Bob is registered but logged out, so he gets the login reminder and title. Alice never
        // registered, so she gets the register ones.
        waitFor(to("Bob", "REGULAR.LOG_IN_MSG"));
        String out = waitFor(to("Alice", "REGULAR.REG_MSG"));
        assertTrue(out.contains(to("Bob", "REGULAR.LOG_IN_MSG")) && out.contains(to("Alice", "REGULAR.REG_MSG")), out);
        assertTrue(out.contains("[Alice] title: Welcome / Register with /register <password>"));
        assertTrue(out.contains("[Bob] title: Welcome back / Log in with /login <password>"));
    }

    @Test
    void jsonMessagesReachThePlayerAsText() throws Exception {
        String messages = resource("messages.yml");
        Files.createDirectories(folder());
        // The edited messages.yml is written before start so the plug-in finds it already in
        // place. The JSON component's parts "Welcome " and "aboard" join into the plain text
        // "Welcome aboard", and the bold flag is dropped.
        Files.writeString(folder().resolve("messages.yml"), messages.replace("json: false", "json: true")
                .replace("'You are registered and logged in.'", "'{\"text\":\"Welcome \",\"extra\":[{\"text\":\"aboard\",\"bold\":true}]}'"));
        start();
        assertTrue(run("join Alice", "chat Alice /register secret1").contains("[Alice] Welcome aboard"));
    }
}
