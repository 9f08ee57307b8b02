package belvania.oauther;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

// Starts the plug-in on the stand-in server in a temporary folder and drives it with console lines
abstract class ConsoleTest {
    @TempDir
    Path root;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    Path folder() {
        return root.resolve("plugins/Security");
    }

    /** Starts the plug-in with the default config.yml, each pair of arguments replacing a text in it. */
    void start(String... configChanges) throws Exception {
        String config = resource("config.yml");
        for (int i = 0; i < configChanges.length; i += 2) config = config.replace(configChanges[i], configChanges[i + 1]);
        Files.createDirectories(folder());
        Files.writeString(folder().resolve("config.yml"), config);
        Bukkit.out = new PrintStream(buffer, true, UTF_8);
        ConsoleServer.start(root.toFile());
    }

    static String resource(String name) throws Exception {
        return new String(Main.class.getResourceAsStream("/" + name).readAllBytes(), UTF_8);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        buffer.reset();
        for (String line : lines) ConsoleServer.handle(line);
        return printed();
    }

    String printed() {
        return buffer.toString(UTF_8);
    }

    String waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !printed().contains(text); i++) Thread.sleep(100);
        return printed();
    }

    /** The line a player is shown for a messages.yml key. */
    static String to(String player, String key) {
        return "[" + player + "] " + Main.msgs.getMessage(key);
    }

    static String sha256(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8)));
    }

    @AfterEach
    void stop() {
        ConsoleServer.handle("stop");
    }
}
