package dev.obreren.prost;

import dev.obreren.prost.game.Round;

import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.Viewer;

/** The stand-in server with Prost enabled, on a clock the test moves. */
public final class TestServer implements AutoCloseable {

    public final StandInServer server;
    public final ProstPlugin plugin;
    /** Starts at the wall clock, which parts of the plug-in read directly (e.g. a round's warm-up). */
    private long now = System.currentTimeMillis();

    public TestServer(File dir) {
        server = StandInServer.start(dir);
        plugin = server.load(ProstPlugin.class);
        plugin.clock(() -> now);
    }

    /** The players joined, in one round opened by the first. */
    public Round round(String... names) {
        for (String n : names) server.join(n);
        server.player(names[0]).command("/prost start");
        for (int i = 1; i < names.length; i++) server.player(names[i]).command("/prost join " + names[0]);
        return plugin.rounds().of(server.player(names[0]).getUniqueId());
    }

    public StandInPlayer player(String name) {
        return server.player(name);
    }

    /** The sips the player drank in the round. */
    public int drunk(Round r, String name) {
        return r.member(player(name).getUniqueId()).tally.drunk;
    }

    /** Writes a file into Prost's folder, as a server owner edits it; {@code console: /prost reload} reads it. */
    public void file(String name, String text) {
        try {
            java.nio.file.Files.writeString(new File(plugin.getDataFolder(), name).toPath(), text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs one console line; fails on a line the console does not understand. */
    public void run(String line) {
        if (!server.run(line)) throw new IllegalArgumentException(line);
    }

    /** Moves the clock on, half a second per ten ticks, as the server would. */
    public void pass(double seconds) {
        for (int i = 0; i < Math.round(seconds * 2); i++) {
            now += 500;
            server.tick(10);
        }
    }

    /** Ticks until the storage worker has answered and {@code done} holds; fails after ten seconds. */
    public void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); server.tick()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Fails with what was shown when {@code part} was not. */
    public static void sees(Viewer x, String part) {
        if (!x.saw(part)) throw new AssertionError("no \"" + part + "\" in " + x.shown());
    }

    @Override
    public void close() {
        server.stop();
    }
}
