/*
 * Exercises the rolling one-hour sip limit on a plain list of Sip(time, count) entries, and the
 * rule for offering a joker, all through static methods given explicit times.
 */
package dev.obreren.prost.drink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SipLedgerTest {

    private static final long H = SipLedger.HOUR_MS;

    @Test
    void theLimitCountsTheRollingHour() {
        // 4 sips at time 0 and 3 at half an hour both lie within the hour before H - 1, hence 7.
        List<SipLedger.Sip> history = new ArrayList<>(List.of(new SipLedger.Sip(0, 4), new SipLedger.Sip(H / 2, 3)));
        assertEquals(7, SipLedger.recent(history, H - 1));
        assertEquals(3, SipLedger.recent(history, H), "a sip exactly one hour old no longer counts");
        assertEquals(0, SipLedger.room(history, H - 1, 5), "over a lowered limit: no room, not less");

        // At H the first sip has left the window, so 3 count and the room under 5 is 2: Applied(2,
        // 3) means 2 drunk and 3 not. The list is changed in place.
        assertEquals(new SipLedger.Applied(2, 3), SipLedger.apply(history, H, 5, 5));
        assertEquals(List.of(new SipLedger.Sip(H / 2, 3), new SipLedger.Sip(H, 2)), history, "the old sip is pruned, the drunk part kept");
        // At H + 1, the 3 + 2 sips already fill the limit of 5, so all 4 stay undrunk; a negative
        // amount gives 0 for both parts.
        assertEquals(new SipLedger.Applied(0, 4), SipLedger.apply(history, H + 1, 4, 5));
        assertEquals(new SipLedger.Applied(0, 0), SipLedger.apply(history, H + 1, -2, 5));
        assertEquals(2, history.size(), "nothing drunk, nothing recorded");
        // At 3H/2 the sip from H/2 is exactly one hour old, which leaves only the 2 from H, so all
        // 3 fit.
        assertEquals(new SipLedger.Applied(3, 0), SipLedger.apply(history, 3 * H / 2, 3, 5), "the half-hour-old sip left the window");
    }

    @Test
    void theJokerIsOfferedOnlineWithJokersAndNeverForHandouts() {
        // A joker is offered for challenge and roulette sips but not for handouts, and not when
        // the first argument is 0 or the last is false.
        assertTrue(SipLedger.offerJoker(1, SipLedger.Source.CHALLENGE, true));
        assertTrue(SipLedger.offerJoker(1, SipLedger.Source.ROULETTE, true));
        assertFalse(SipLedger.offerJoker(1, SipLedger.Source.HANDOUT, true));
        assertFalse(SipLedger.offerJoker(0, SipLedger.Source.CHALLENGE, true));
        assertFalse(SipLedger.offerJoker(1, SipLedger.Source.CHALLENGE, false));
    }
}
