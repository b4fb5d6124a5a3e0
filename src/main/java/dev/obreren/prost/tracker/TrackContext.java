package dev.obreren.prost.tracker;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.game.Kind;
import dev.obreren.prost.game.Round;

/** What a tracker works for: the plug-in, the round, the challenge and how it is played. */
public record TrackContext(ProstPlugin plugin, Round round, ChallengeDef def, Kind kind) {}
