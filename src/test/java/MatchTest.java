/*
 * Checks what happens when a ball settles at selectedPos. Each case lays out balls 16 path steps
 * apart, all with one phase, sets lastKind to the settled ball's kind and steps one frame. Runs of
 * three or more clear and score, two of a kind count as a fail, kind 4 clears three balls on each
 * side, and kind 5 takes a neighbouring kind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What a settled ball does to the chain around it (selectedPos, lastKind). */
public class MatchTest {
    @BeforeClass
    public static void play() throws Exception {
	Phone.toPlay();
	Tile.moveDirection = 0;
    }

    /**
     * Score, counters and the refill flag are static and carry over between cases, so each case
     * starts from zero here.
     */
    @Before
    public void fresh() {
	GameScreen.score = 0;
	GameScreen.combo = 0;
	GameScreen.failCount = 0;
	GameScreen.comboCounts = new int[3];
	GameScreen.board.needsRefill = false;
    }

    private static void settle(int selected, int[] kinds, int phase) {
	int[][] balls = new int[kinds.length][];
	for (int i = 0; i < kinds.length; i++) {
	    // Ball i sits at path position 100 + 16 i, so each ball touches its neighbours.
	    balls[i] = new int[] {100 + 16 * i, kinds[i], phase};
	}
	Phone.chain(balls);
	GameScreen.selectedPos = selected;
	GameScreen.lastKind = (byte) kinds[selected];
	Phone.frame();
    }

    @Test
    public void threeOfAKindAreClearedAndScoreAndTheirNeighboursWait() {
	// The run of kind 1 at indexes 1 to 3 scores 30. The cleared balls go to phase 2, and the
	// balls outside the run go to phase 14.
	settle(2, new int[] {0, 1, 1, 1, 0}, 13);
	assertEquals(30, GameScreen.score);
	assertEquals(1, GameScreen.combo);
	assertEquals(1, GameScreen.comboCounts[0]);
	assertEquals(14, Phone.ball(0).phase);
	assertEquals(2, Phone.ball(1).phase);
	assertEquals(2, Phone.ball(3).phase);
	assertEquals(14, Phone.ball(4).phase);
    }

    @Test
    public void aRunOfSixScoresSeventyAndCountsAsFiveOrMore() {
	// Six balls of a kind score 70 and are counted in comboCounts[2] rather than comboCounts[0].
	settle(3, new int[] {0, 1, 1, 1, 1, 1, 1, 0}, 13);
	assertEquals(70, GameScreen.score);
	assertEquals(1, GameScreen.comboCounts[2]);
    }

    @Test
    public void twoOfAKindAreAFailAndTheChainRollsOn() {
	settle(2, new int[] {0, 1, 1, 2, 0}, 13);
	assertEquals(0, GameScreen.score);
	assertEquals(1, GameScreen.failCount);
	assertEquals(1, Phone.ball(2).phase);
	assertTrue(GameScreen.board.needsRefill);
    }

    @Test
    public void aBombClearsThreeOnEachSideForNinety() {
	// Kind 4 at index 4 clears indexes 1 to 7 for 90, whatever their kinds, and only the two outer
	// balls go to phase 14.
	settle(4, new int[] {0, 1, 2, 3, 4, 0, 1, 2, 3}, 13);
	assertEquals(90, GameScreen.score);
	assertEquals(14, Phone.ball(0).phase);
	for (int i = 1; i < 8; i++) {
	    assertEquals(2, Phone.ball(i).phase);
	}
	assertEquals(14, Phone.ball(8).phase);
    }

    @Test
    public void aWildcardTakesTheKindOfTheLongerRunBesideIt() {
	// The wildcard has three balls of kind 1 behind it and two of kind 2 ahead, so a second frame
	// turns it into kind 1.
	settle(3, new int[] {1, 1, 1, 5, 2, 2}, 10);
	Phone.frame();
	assertEquals(1, Phone.ball(3).kind);
    }
}
