/*
 * Holds one challenge's fields as a record. The localized name and text are picked per language
 * through Texts.pick, and text also fills in the amount. entersDimension tells both the validation
 * and draw rules whether this is a reach-dimension card for a given dimension.
 */
package dev.obreren.prost.catalogue;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.reward.Reward;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** An immutable challenge definition. */
public record ChallengeDef(
        String id,
        Map<String, String> names,
        Map<String, String> texts,
        String tracker,
        String stat,
        String source,
        String mode,
        String value,
        List<String> targets,
        int amount,
        int seconds,
        int sips,
        int give,
        List<Kind> kinds,
        List<Reward> rewards,
        Set<Need> needs,
        List<String> alsoAvoid,
        int minPlayers,
        int weight
) {

    public String name(String lang) { return Texts.pick(names, lang); }

    /** The text with {@code {amount}} already substituted. */
    public String text(String lang) {
        // Every occurrence is replaced. For example, "Mine {amount} logs" with amount 5 becomes
        // "Mine 5 logs".
        return Texts.pick(texts, lang).replace("{amount}", Integer.toString(amount));
    }

    public boolean avoidType() { return "avoid".equals(tracker); }

    boolean entersDimension(String dimension) {
        // True only when the tracker is reach, the mode is dimension and the value matches
        // exactly.
        return "reach".equals(tracker) && "dimension".equals(mode) && dimension.equals(value);
    }
}
