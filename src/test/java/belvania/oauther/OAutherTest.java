/*
 * Checks that the public OAuther API follows a player driven from the console. The player is
 * neither registered nor logged in on joining, is both after /register, and is not logged in after
 * /logout.
 */
package belvania.oauther;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belvania.oauther.api.OAuther;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class OAutherTest extends ConsoleTest {

    @Test
    void apiFollowsThePlayersState() throws Exception {
        start();
        OAuther api = new OAuther();
        run("join Alice");
        Player alice = Bukkit.getPlayer("Alice");
        assertFalse(api.isRegistered(alice));
        assertFalse(api.isLogged(alice));
        run("chat Alice /register secret1");
        assertTrue(api.isRegistered(alice));
        assertTrue(api.isLogged(alice));
        run("chat Alice /logout");
        assertFalse(api.isLogged(alice));

        // The player is logged out at this point, so the password changes without an active
        // session. The returned SHA-256 hex then works for /login.
        assertEquals(sha256("newpass1"), api.changePassword(alice, "newpass1", "sha256"));
        assertTrue(run("chat Alice /login newpass1").contains(to("Alice", "SUCCESS.LOGGED")));
    }
}
