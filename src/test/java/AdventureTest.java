import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdventureTest {
    private static String name() {
	return Phone.game.nameBuffer.toString();
    }

    /** A quick tap: one frame reads the key, and it is released before the next. */
    private static void tap(int keyCode) {
	Phone.game.keyPressed(keyCode);
	Phone.frame();
	Phone.game.keyReleased(keyCode);
    }

    @Test
    public void aNamedSlotFinishesALevelUnlocksTheNextAndIsCleared() throws Exception {
	// Slot 0 starts as "Player 1", eight characters, so eight presses of 42 leave the buffer
	// empty.
	Phone.toMainMenu();
	Phone.select(1);
	Phone.until(16);
	Phone.select(0);
	Phone.until(17);
	Phone.frame();
	assertEquals("Player 1", name());
	for (int i = 0; i < 8; i++) {
	    Phone.press(42);
	}
	assertEquals("", name());
	// With an empty name, -6 is refused and the name screen stays.
	Phone.press(-6);
	assertEquals(17, GameCanvas.currentScreen);

	// a quick tap is the previous key for the next press
	Phone.press(50);
	tap(42);
	Phone.press(50);
	assertEquals("A", name());
	tap(51);
	Phone.press(50);
	assertEquals("ADA", name());
	// Three presses of 42 remove "ADA" and leave the buffer empty.
	for (int i = 0; i < 3; i++) {
	    Phone.press(42);
	}

	// multi-tap: a second press of a key changes its letter, and the letters wrap around
	Phone.press(50);
	Phone.press(50);
	assertEquals("B", name());
	for (int i = 0; i < 7; i++) {
	    Phone.press(50);
	}
	assertEquals("A", name());
	// ten letters at most: a press at the limit writes over the last one
	for (int i = 1; i < 11; i++) {
	    Phone.press(i % 2 == 0 ? 50 : 51);
	}
	assertEquals("ADADADADAA", name());
	// Two deletions leave "ADADADAD", which is what -6 stores.
	Phone.press(42);
	Phone.press(42);
	Phone.press(-6);
	assertEquals("ADADADAD", GameCanvas.playerNames[0]);
	assertEquals(1, GameCanvas.unlockedModes[0]);

	assertTrue(GameCanvas.isLocked(1));
	Phone.fromLevelList();
	// This score is what the level's finish writes into scoreTable[0][0][0].
	GameScreen.score = 120;
	// the last balls cleared: every one is gone when the gap is next looked for
	for (int i = 0; i < GameScreen.tiles.size(); i++) {
	    ((Tile) GameScreen.tiles.elementAt(i)).phase = 3;
	}
	// With settling set, the next frame looks for the gap, finds no balls left and ends the level.
	GameScreen.selectedPos = 0;
	GameScreen.settling = true;
	Phone.frame();
	assertEquals(4, GameScreen.state);
	Phone.frame();
	assertEquals(120, GameCanvas.scoreTable[0][0][0]);
	assertFalse(GameCanvas.isLocked(1));
	Phone.press(-5);
	Phone.until(25);
	assertEquals(1, GameScreen.level);

	// Screens 6, 16, 23, 24 and 26 lead to clearing slot 0, which restores its name, score and
	// lock.
	Phone.frames(2);
	Phone.press(-7);
	Phone.until(6);
	Phone.select(1);
	Phone.until(16);
	Phone.select(0);
	Phone.until(23);
	Phone.select(1);
	Phone.until(24);
	Phone.select(0);
	Phone.until(26);
	Phone.frame();
	assertEquals(0, GameCanvas.unlockedModes[0]);
	assertEquals("Player 1", GameCanvas.playerNames[0]);
	assertEquals(0, GameCanvas.scoreTable[0][0][0]);
	assertTrue(GameCanvas.isLocked(1));
    }
}
