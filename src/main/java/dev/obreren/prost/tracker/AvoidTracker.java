package dev.obreren.prost.tracker;

/** Breaks a tracked player on the first thing of its mode list, just as {@code also-avoid} does. */
final class AvoidTracker extends BaseTracker {

    AvoidTracker(TrackContext ctx) {
        super(ctx);
        for (String m : ctx.def().mode().split(",")) avoid.add(m.trim());
    }
}
