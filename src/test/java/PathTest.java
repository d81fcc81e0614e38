/*
 * Checks GameScreen's level paths. Each of the six shipped paths is loaded and must fill its
 * header count, stay on screen and be long enough for the level's longest chain. The private
 * parsePath is then fed hand-built bytes, and its points are compared one by one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level paths: the shipped files, and parsePath on points, segments and diagonals. */
public class PathTest {
    @BeforeClass
    public static void start() throws Exception {
	Phone.start();
    }

    /**
     * Writes each int as a big-endian 16-bit short and calls the private static parsePath through
     * reflection. The results are read back from the static path and pathCount.
     */
    private static void parse(int... shorts) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	for (int i = 0; i < shorts.length; i++) {
	    out.writeShort(shorts[i]);
	}
	Method parsePath = GameScreen.class.getDeclaredMethod("parsePath", byte[].class);
	parsePath.setAccessible(true);
	parsePath.invoke(null, bytes.toByteArray());
    }

    @Test
    public void everyLevelsPathFillsItsHeaderStaysOnScreenAndHoldsItsLongestChain() {
	for (int level = 0; level < 6; level++) {
	    GameScreen.level = level;
	    GameScreen.loadPath();
	    assertEquals(GameScreen.path.length, GameScreen.pathCount);
	    // The path needs at least Tile.step points for each ball of the level's longest chain,
	    // tileCounts[2].
	    assertTrue(GameScreen.pathCount >= GameScreen.tileCounts[2][level] * Tile.step);
	    for (int i = 0; i < GameScreen.pathCount; i++) {
		short[] at = GameScreen.path[i];
		// Every point must lie within the screen width, below y 41, and above uH minus half a
		// ball's hit height.
		assertTrue(at[0] >= 0 && at[0] < Layout.width && at[1] > 41 && at[1] < Layout.uH - Tile.halfHitHeight);
	    }
	}
    }

    /** A record after a record repeats the command; a negative short starts the next one. */
    @Test
    public void pointsSegmentsAndDiagonalsAddEveryPointInOrder() throws Exception {
	// The header 8 is the point count. -4 adds the point (5,6). -2 adds the straight run (7,8),
	// (7,7), (7,6). -3 adds the diagonal (7,6), (8,5), (9,4). The trailing record repeats -3 from
	// (9,4) to (9,4) and adds one point, for 8 in all.
	parse(8, -4, 5, 6, -2, 7, 8, 7, 6, -3, 7, 6, 9, 4, 9, 4, 9, 4);
	assertEquals(8, GameScreen.pathCount);
	short[][] expected = {{5, 6}, {7, 8}, {7, 7}, {7, 6}, {7, 6}, {8, 5}, {9, 4}, {9, 4}};
	for (int i = 0; i < expected.length; i++) {
	    assertArrayEquals(expected[i], GameScreen.path[i]);
	}
    }

    @Test
    public void aSlopeOtherThanFortyFiveDegreesAddsNothing() throws Exception {
	// The header is 2. The -2 record from (0,0) to (4,2) is neither straight nor at 45 degrees and
	// adds nothing. The repeated record from (1,1) to (2,1) adds both of its points.
	parse(2, -2, 0, 0, 4, 2, 1, 1, 2, 1);
	assertEquals(2, GameScreen.pathCount);
	assertArrayEquals(new short[] {1, 1}, GameScreen.path[0]);
	assertArrayEquals(new short[] {2, 1}, GameScreen.path[1]);
    }
}
