/*
 * Maps the tracker name in a challenge definition to a new tracker built on the same context.
 */
package dev.obreren.prost.tracker;

/** Builds the tracker a challenge names. */
public final class Trackers {

    private Trackers() {}

    public static Tracker create(TrackContext ctx) {
        // Names must match exactly, so any difference in spelling or case falls to the default.
        return switch (ctx.def().tracker()) {
            case "wear" -> new WearTracker(ctx);
            case "vote" -> new VoteTracker(ctx);
            case "mine" -> new MineTracker(ctx);
            case "stat" -> new StatTracker(ctx);
            case "collect" -> new CollectTracker(ctx);
            case "gift" -> new GiftTracker(ctx);
            case "inventory" -> new InventoryTracker(ctx);
            case "count" -> new CountTracker(ctx);
            case "distinct" -> new DistinctTracker(ctx);
            case "reach" -> new ReachTracker(ctx);
            case "avoid" -> new AvoidTracker(ctx);
            case "tower" -> new TowerTracker(ctx);
            case "proximity" -> new ProximityTracker(ctx);
            case "reaction" -> new ReactionTracker(ctx);
            case "potato" -> new PotatoTracker(ctx);
            case "luck" -> new LuckTracker(ctx);
            // An unknown name ends creation with an IllegalArgumentException that quotes the name.
            default -> throw new IllegalArgumentException("no tracker '" + ctx.def().tracker() + "'");
        };
    }
}
