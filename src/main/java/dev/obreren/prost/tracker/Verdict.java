package dev.obreren.prost.tracker;

import dev.obreren.prost.reward.Reward;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A game's result: who drinks how many sips, who won, and the rewards a game
 * hands out itself instead of the standard grant.
 */
public record Verdict(Map<UUID, Integer> drinks, List<UUID> winners, Map<UUID, Reward> forced) {}
