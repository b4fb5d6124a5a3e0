package dev.obreren.prost.meta;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reads the releases published on GitHub and tells admins when a newer one
 * exists. Read-only: it never downloads anything nor replaces the jar.
 */
public final class UpdateChecker implements Listener {

    /**
     * Only the first 20 releases in GitHub's list are read; a newer one further down is not seen.
     */
    static final String API =
            "https://api.github.com/repos/example-dev/prost/releases?per_page=20";
    /** Where admins are sent to get the update. */
    private static final String PAGE = "https://hangar.papermc.io/ExampleDev/Prost";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final String ADMIN = "prost.admin";
    private static final int HTTP_OK = 200;

    /**
     * Written when the HTTP call completes, off the server thread, and read in onJoin, hence
     * volatile.
     */
    private volatile String available;
    /**
     * Lives as long as this checker, so each admin is told at most once per run; only onJoin
     * touches it.
     */
    private final Set<UUID> told = new HashSet<>();
    private final ProstPlugin plugin;

    public UpdateChecker(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts checking, once, off the main thread. */
    public void check() {
        String current = plugin.getPluginMeta().getVersion();
        HttpRequest request = HttpRequest
                .newBuilder(URI.create(API))
                .timeout(TIMEOUT)
                // Identifies Prost and its version to GitHub.
                .header("User-Agent", "ExampleDev/Prost/" + current + " (" + PAGE + ")")
                .header("Accept", "application/vnd.github+json")
                .GET()
                .build();

        // One client per check, shut down once the call has completed.
        HttpClient http = client();
        // Failures from the request and from answer both reach exceptionally; whenComplete comes
        // last so the client shuts down on success and on failure alike.
        http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> answer(response.statusCode(), response.body(), current))
                // A failed check is only logged.
                .exceptionally(e -> {
                    plugin.getLogger().info("update check failed: " + reason(e));
                    return null;
                })
                .whenComplete((done, e) -> http.shutdown());
    }

    void answer(int status, String body, String current) {
        // Any status but 200 is logged and leaves available unset.
        if (status != HTTP_OK) {
            plugin.getLogger().info("update check failed: HTTP " + status);
            return;
        }
        final String latest;
        try {
            latest = Versions.latestRelease(body);
        } catch (RuntimeException e) {
            // An answer that is not a list of releases is logged like a network failure.
            plugin.getLogger()
                    .info("update check failed: GitHub's answer is not a list of releases ("
                            + e.getClass().getSimpleName() + ")");
            return;
        }
        // A null latest means no release qualified; an equal version is not announced, only a
        // strictly newer one.
        if (latest != null && Versions.newer(latest, current)) {
            available = latest;
            plugin.getLogger().info("Prost " + latest + " is available: " + PAGE
                    + " (this server runs " + current + ")");
        }
    }

    /** A fresh client with the connect timeout. */
    static HttpClient client() {
        // This bounds connecting; the request's own timeout bounds waiting for the answer.
        return HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    }

    /** The cause of a failed check, rather than the exception's name alone. */
    static String reason(Throwable e) {
        // The future wraps the failure; the useful message is the cause's.
        Throwable cause = (e instanceof CompletionException && e.getCause() != null)
                ? e.getCause() : e;
        String message = cause.getMessage();
        // A null or blank message falls back to the exception's class name.
        return message == null || message.isBlank() ? cause.getClass().getSimpleName() : message;
    }

    /** Tells each admin once, when they join. */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Read once, so the check and the message use the same value.
        String v = available;
        // The add comes last, so only admins who get the message are recorded, and a repeat join
        // finds the UUID already there.
        if (v != null && e.getPlayer().hasPermission(ADMIN) && told.add(e.getPlayer().getUniqueId())) {
            Msg.tell(e.getPlayer(), "update.available", V.of("version", v));
        }
    }
}
