import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** isLocked and isVisible: a flag of 1 still stands; in a quick game one slot past it is enough. */
public class UnlockTest {
    @Test
    public void quickGamesAskEverySlotAndAdventuresOnlyTheSelectedOne() throws Exception {
	Phone.start();
	// Right after start every flag is 1, so level 3 is locked and level 4 visible.
	GameScreen.mode = 0;
	assertTrue(GameCanvas.isLocked(3));
	assertTrue(GameCanvas.isVisible(4));
	// In a quick game, a 0 in slot 2 alone is enough.
	GameCanvas.enabledRules[2][3] = 0;
	GameCanvas.visibleRules[2][4] = 0;
	assertFalse(GameCanvas.isLocked(3));
	assertFalse(GameCanvas.isVisible(4));

	// In an adventure only the slot of profile counts: slot 2 holds 0, slot 1 holds 1.
	GameScreen.mode = 1;
	GameCanvas.enabledRules[1][3] = 1;
	GameCanvas.visibleRules[1][4] = 1;
	GameScreen.profile = 2;
	assertFalse(GameCanvas.isLocked(3));
	assertFalse(GameCanvas.isVisible(4));
	GameScreen.profile = 1;
	assertTrue(GameCanvas.isLocked(3));
	assertTrue(GameCanvas.isVisible(4));
    }
}
