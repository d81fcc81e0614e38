/*
 * Exits through the quit screen so that the game saves, and waits for the MIDlet to clear myGame.
 * It then reads record 1 of the store CODXPISL and checks each changed value at its offset.
 * Finally it clears those values and checks that syncRecord(false) loads them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    /**
     * Reads four bytes from at as a little-endian int, lowest byte first. The & 255 keeps each
     * byte's sign bits out of the result.
     */
    private static int readInt(byte[] b, int at) {
	return b[at] & 255 | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    @Test
    public void progressIsSavedOnExitInItsRecordAndLoadedAgain() throws Exception {
	Phone.toMainMenu();
	GameCanvas.unlockedModes[2] = 1;
	GameCanvas.playerNames[2] = "Nefertari";
	GameCanvas.enabledRules[2][3] = 0;
	GameCanvas.visibleRules[2][4] = 0;
	GameCanvas.scoreTable[2][5][1] = 70000;
	Phone.press(-7);
	Phone.until(33);
	Phone.select(0);
	// Waits up to about two seconds for the MIDlet to drop myGame, so the save has run before the
	// store is opened.
	for (int i = 0; i < 100 && CurvesOfDesireMIDlet.myGame != null; i++) {
	    Thread.sleep(20);
	}
	assertNull(CurvesOfDesireMIDlet.myGame);

	RecordStore store = RecordStore.openRecordStore("CODXPISL", false);
	byte[] b = store.getRecord(1);
	store.closeRecordStore();
	assertEquals(425, b.length);
	assertEquals(0, b[0]);
	assertEquals(1, b[1]);
	assertEquals(1, b[4]);
	assertEquals(1, b[5 + 2]);
	assertEquals(0, b[9 + 2 * 6 + 3]);
	assertEquals(0, b[33 + 2 * 6 + 4]);
	// Scores start at byte 57, with three ints per level and six levels per slot. Slot 2, level 5,
	// entry 1 is int (2*6+5)*3+1 = 52, which is byte 265.
	assertEquals(70000, readInt(b, 57 + ((2 * 6 + 5) * 3 + 1) * 4));
	// Names take 20 bytes each from byte 345 and are padded with spaces, so slot 2 starts at 385.
	assertEquals("Nefertari           ", new String(b, 345 + 2 * 20, 20, "UTF-8"));

	GameCanvas.unlockedModes[2] = 0;
	GameCanvas.playerNames[2] = "";
	GameCanvas.scoreTable[2][5][1] = 0;
	GameCanvas.introStep = 0;
	Phone.game.syncRecord(false);
	assertEquals(1, GameCanvas.unlockedModes[2]);
	assertEquals("Nefertari", GameCanvas.playerNames[2]);
	assertEquals(70000, GameCanvas.scoreTable[2][5][1]);
	assertEquals(1, GameCanvas.introStep);
    }
}
