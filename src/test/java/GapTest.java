/*
 * Checks how the chain closes after a run of three is taken out. Each case lays out balls through
 * Phone.chain, marks the run around selectedPos as settling, steps five frames and reads where the
 * remaining balls sit on the path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** How the chain closes up once a cleared run is taken out. */
public class GapTest {
    @BeforeClass
    public static void play() throws Exception {
	Phone.toPlay();
	Tile.moveDirection = 0;
    }

    /**
     * The close-up must be over within five frames, since sliding is expected to be false by then.
     */
    private static void clear(int selected, int[][] balls) {
	Phone.chain(balls);
	GameScreen.selectedPos = selected;
	GameScreen.runLength = 3;
	GameScreen.settling = true;
	Phone.frames(5);
	assertFalse(GameScreen.sliding);
    }

    @Test
    public void aGapWithBallsOnBothSidesClosesInTheMiddle() {
	// The run of kind 1 sits at 116, 132 and 148. Both sides move 24 steps toward 132, the middle
	// of the gap, which leaves the balls at 124, 140 and 156, still 16 apart.
	clear(2, new int[][] {{100, 0, 14}, {116, 1, 3}, {132, 1, 3}, {148, 1, 3}, {164, 2, 14}, {180, 3, 14}});
	assertEquals(3, GameScreen.tiles.size());
	assertEquals(132, GameScreen.targetY);
	assertEquals(124, Phone.ball(0).position);
	assertEquals(140, Phone.ball(1).position);
	assertEquals(156, Phone.ball(2).position);
    }

    @Test
    public void aGapAtTheRearOfTheChainPullsTheFrontBack() {
	// With no ball behind the run, the rear stays put and the front pair is pulled back to 100 and
	// 116.
	clear(1, new int[][] {{100, 1, 3}, {116, 1, 3}, {132, 1, 3}, {148, 2, 14}, {164, 3, 14}});
	assertEquals(100, Phone.ball(0).position);
	assertEquals(116, Phone.ball(1).position);
	assertEquals(1, Phone.ball(0).phase);
    }

    @Test
    public void aGapAtThePathsStartPullsTheFrontBackToIt() {
	// The gap starts at path point 0, so the front is pulled all the way back to it.
	clear(2, new int[][] {{0, 0, 9}, {40, 1, 3}, {56, 1, 3}, {72, 1, 3}, {88, 2, 14}});
	assertEquals(0, GameScreen.targetY);
	assertEquals(0, Phone.ball(1).position);
	assertEquals(1, Phone.ball(1).phase);
    }
}
