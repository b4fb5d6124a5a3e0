package dev.obreren.prost;

import dev.obreren.prost.game.Round;

import java.io.File;

import standin.StandInPlayer;
import standin.StandInServer;

/** The stand-in server with Prost enabled, on a clock the test moves. */
public final class TestServer implements AutoCloseable {

    public final StandInServer server;
    public final ProstPlugin plugin;
    private long now = 1_000_000L;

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

    @Override
    public void close() {
        server.stop();
    }
}
