/*
 * Checks how DyadState fills its two selection slots. A listener stub writes each callback into
 * calls as a string, so the test can assert both the slots and the order of the notifications. The
 * test clears calls after its setup picks, so only the callbacks of the steps under test are left.
 */
package hpi.dyadgame;

import static hpi.dyadgame.DyadState.Attribute.ADJUSTMENT_HIGH;
import static hpi.dyadgame.DyadState.Attribute.ADJUSTMENT_LOW;
import static hpi.dyadgame.DyadState.Attribute.AMBITION_HIGH;
import static hpi.dyadgame.DyadState.Attribute.PRUDENCE_LOW;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class DyadStateTest {

    /**
     * Each entry is one listener callback, kept in the order DyadState made them.
     */
    private final List<String> calls = new ArrayList<>();
    private final DyadState state = new DyadState(new ISelectionListener() {
        public void onSelectionsInactive(DyadState.Attribute... selections) {
            calls.add("inactive " + Arrays.toString(selections));
        }

        public void onSelectionActive(DyadState.Attribute selection) {
            calls.add("active " + selection.name());
        }

        public void onSelectionSettled() {
            calls.add("settled");
        }

        public void onReset() {
            calls.add("reset");
        }
    });

    /** Re-picking the older trait makes it the newest, so the next new trait drops the other one. */
    @Test
    public void otherEndOfTheOlderTraitBecomesTheNewestPick() {
        state.select(ADJUSTMENT_HIGH);
        state.select(AMBITION_HIGH);
        // Dropping the callbacks of the two setup picks means the indexes checked below count from
        // the re-pick of adjustment.
        calls.clear();

        state.select(ADJUSTMENT_LOW);
        assertEquals(ADJUSTMENT_LOW, state.getSelection1());
        assertEquals(AMBITION_HIGH, state.getSelection2());
        // The order is fixed: the replaced end goes inactive first, then the new end goes active,
        // then one settled call.
        assertEquals(Arrays.asList("inactive [" + ADJUSTMENT_HIGH + "]", "active ADJUSTMENT_LOW", "settled"), calls);

        state.select(PRUDENCE_LOW);
        assertEquals(PRUDENCE_LOW, state.getSelection1());
        assertEquals(ADJUSTMENT_LOW, state.getSelection2());
        // Entries 0 to 2 came from the ADJUSTMENT_LOW step, so index 3 is the first callback of
        // this pick. AMBITION_HIGH is now the older pick, so it is the one dropped.
        assertEquals("inactive [" + AMBITION_HIGH + "]", calls.get(3));
    }
}
