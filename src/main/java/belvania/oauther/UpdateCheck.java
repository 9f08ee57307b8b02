/*
 * Sets up an update check through chained setters, then fetches the latest version text for a
 * resource id from the SpigotMC legacy endpoint. It tells a handler whether that text matches the
 * current version. Call currentVersion, resourceId and handleResponse before check, because the
 * task reads those fields only when it runs.
 */
package belvania.oauther;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateCheck {
    private final JavaPlugin plugin;
    private String currentVersion;
    private int resourceId;
    private BiConsumer<VersionResponse, String> handler;

    private UpdateCheck(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public static UpdateCheck of(JavaPlugin plugin) {
        return new UpdateCheck(plugin);
    }

    public UpdateCheck currentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
        return this;
    }

    public UpdateCheck resourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public UpdateCheck handleResponse(BiConsumer<VersionResponse, String> handler) {
        this.handler = handler;
        return this;
    }

    // Asks for the resource's latest version off the server thread and hands the answer to the handler once
    public void check() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String version;
            try (InputStream in = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openStream()) {
                version = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                // On any read failure the handler gets UNAVAILABLE and a null version. The return
                // stops it from being called a second time below.
                handler.accept(VersionResponse.UNAVAILABLE, null);
                return;
            }
            // The comparison is exact after trimming whitespace, so a current version of "v1.5"
            // against a fetched "1.5" reports FOUND_NEW.
            handler.accept(version.equals(currentVersion) ? VersionResponse.LATEST : VersionResponse.FOUND_NEW, version);
        });
    }
}
