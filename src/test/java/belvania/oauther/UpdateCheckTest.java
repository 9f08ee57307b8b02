/*
 * Checks that the check run at plug-in start reports a failure to fetch updates. It also checks
 * that one check calls its handler exactly once, with a null version exactly when the answer is
 * UNAVAILABLE.
 */
package belvania.oauther;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class UpdateCheckTest extends ConsoleTest {

    @Test
    void checkAnswersOnce() throws Exception {
        start();
        assertTrue(waitFor("Failed to check updates").contains("[Security] INFO: Failed to check updates for OAuther."));

        List<Object[]> answers = new CopyOnWriteArrayList<>();
        UpdateCheck.of(Main.getInstance()).currentVersion("v1.5").resourceId(77089)
                .handleResponse((response, version) -> answers.add(new Object[] {response, version})).check();
        for (int i = 0; i < 50 && answers.isEmpty(); i++) Thread.sleep(100);
        // The extra 200 ms gives a second, late handler call time to show up.
        Thread.sleep(200);
        assertEquals(1, answers.size());
        assertEquals(answers.get(0)[0] == VersionResponse.UNAVAILABLE, answers.get(0)[1] == null);
    }
}
