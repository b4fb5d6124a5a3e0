package dev.obreren.prost.game;

import dev.obreren.prost.catalogue.DrawRules;
import dev.obreren.prost.hook.Hooks;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Reads the environmental conditions for drawing a challenge from the Bukkit API.
 */
public final class Situation {

    /** a full hunger bar. */
    private static final int FULL_FOOD = 20;

    private Situation() {
    }

    /**
     * Time and weather are read from the overworld.
     *
     * @return the conditions under which the next draw of the round takes place.
     */
    public static DrawRules.Conditions of(Hooks hooks, Collection<Player> participants) {
        // The first loaded world is taken as the overworld. Time and weather come from it,
        // whichever world the participants are in.
        World overworld = Bukkit.getWorlds().get(0);
        // One participant is enough to set a flag. With no participants, all three flags are
        // false.
        boolean inNether = participants.stream().anyMatch(p -> p.getWorld().getEnvironment() == World.Environment.NETHER);
        boolean inEnd = participants.stream().anyMatch(p -> p.getWorld().getEnvironment() == World.Environment.THE_END);
        // 20 is the highest food level, so this means at least one participant cannot eat.
        boolean full = participants.stream().anyMatch(p -> p.getFoodLevel() >= FULL_FOOD);
        return new DrawRules.Conditions(
                hooks.open(World.Environment.NETHER),
                hooks.open(World.Environment.THE_END),
                DirectorRules.isNight(overworld.getTime()),
                overworld.hasStorm(),
                overworld.isThundering(),
                inNether,
                inEnd,
                full);
    }
}
