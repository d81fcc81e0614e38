import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen.tryPlace and Tile.link: where a rising shot joins the chain. */
public class PlacementTest {
    @BeforeClass
    public static void play() throws Exception {
	Phone.toPlay();
	Tile.moveDirection = 0;
    }

    private static Tile shot(int x, int y) {
	// A kind 3 ball in phase 4, held as the shot with nothing pending.
	Tile shot = new Tile(x, y, 3, 4);
	GameScreen.board.heldTile = shot;
	GameScreen.board.pendingTile = null;
	return shot;
    }

    @Test
    public void aShotOverABallIsLinkedBesideItOnThePath() {
	Phone.chain(new int[][] {{100, 0, 1}, {116, 1, 1}, {132, 2, 1}, {148, 0, 1}});
	// the search runs from the chain's front, so the ball at 132 is met first; the shot is
	// linked at the nearest point between its neighbours at 116 and 148
	Tile shot = shot(GameScreen.path[132][0] - 3, GameScreen.path[132][1] + 5);
	// The shot goes in at index 2 at point 129. The old ball at 132 moves to index 3 (phase 11),
	// the rear neighbour takes phase 12, and a fresh held ball in phase 0 replaces the shot.
	assertTrue(GameScreen.tryPlace(shot));
	assertSame(shot, Phone.ball(2));
	assertEquals(2, GameScreen.selectedPos);
	assertEquals(129, shot.position);
	assertEquals(10, shot.phase);
	assertEquals(12, Phone.ball(1).phase);
	assertEquals(11, Phone.ball(3).phase);
	assertEquals(129, GameScreen.currentY);
	assertNotNull(GameScreen.board.heldTile);
	assertEquals(0, GameScreen.board.heldTile.phase);
    }

    @Test
    public void aShotMeetingNoMovingBallFarEnoughAlongIsNotPlaced() {
	// The ball at point 10 is too near the start, the one at 100 is in phase 9 and not moving, and
	// a shot 16 to the side of 200 misses.
	Phone.chain(new int[][] {{10, 0, 1}, {100, 1, 9}, {200, 2, 1}});
	assertFalse(GameScreen.tryPlace(shot(GameScreen.path[10][0], GameScreen.path[10][1])));
	assertFalse(GameScreen.tryPlace(shot(GameScreen.path[100][0], GameScreen.path[100][1])));
	assertFalse(GameScreen.tryPlace(shot(GameScreen.path[200][0] + 16, GameScreen.path[200][1])));
	assertEquals(3, GameScreen.tiles.size());
    }
}
