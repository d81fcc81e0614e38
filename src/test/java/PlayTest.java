/*
 * Plays real shots. The chain is rolled forward and stopped, then given alternating kinds 0 and 1
 * with two kind-2 balls near the front. A kind-2 ball is fired at them to make a run of three, and
 * a second ball is fired wide to miss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** Fires from x and steps frames until the launcher may fire again. */
    static void fire(int x) {
	Board board = GameScreen.board;
	board.originX = x;
	Phone.press(-5);
	// needsRefill is still false right after the press. Its return to true marks the shot as over,
	// and the wait is capped at 200 frames.
	assertFalse(board.needsRefill);
	for (int i = 0; i < 200 && !board.needsRefill; i++) {
	    Phone.frame();
	}
	assertTrue(board.needsRefill);
    }

    @Test
    public void aShotJoinsTheChainARunOfThreeScoresAndAMissCountsAFail() throws Exception {
	Phone.toPlay();
	Tile.moveDirection = 3;
	Phone.frames(90);
	Tile.moveDirection = 0;
	int count = GameScreen.tiles.size();
	int front = count - 1;
	// The target is the third ball from the front. The ball behind it is also set to kind 2, so
	// the shot completes the run.
	Tile target = (Tile) GameScreen.tiles.elementAt(front - 2);
	for (int i = 0; i < count; i++) {
	    ((Tile) GameScreen.tiles.elementAt(i)).kind = i % 2 == 0 ? 0 : 1;
	}
	target.kind = 2;
	((Tile) GameScreen.tiles.elementAt(front - 3)).kind = 2;
	GameScreen.board.heldTile.kind = 2;

	fire(target.x);
	// The shot adds one ball, and the run of three removes three.
	assertEquals(count + 1 - 3, GameScreen.tiles.size());
	assertEquals(30, GameScreen.score);
	assertEquals(1, GameScreen.combo);
	assertEquals(1, GameScreen.comboCounts[0]);
	assertEquals(0, GameScreen.failCount);

	fire(Layout.width - 40);
	assertEquals(1, GameScreen.failCount);
	assertEquals(0, GameScreen.combo);
	// The miss resets combo to 0 and leaves one item in effects.
	assertEquals(1, GameScreen.effects.size());
    }
}
