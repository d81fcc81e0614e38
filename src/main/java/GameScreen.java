/*
 * Runs the gameplay side of the game as one static state machine: paint dispatches on state each
 * frame, and setState raises firstFrame so each state's one-time setup runs on its next paint. A
 * level is prepared by loadPath, which turns a binary resource into one path point per pixel, then
 * buildTiles, which places every tile at the path's first point. During play, updateTiles moves
 * the chain, tryPlace inserts a shot tile, and matching, gap-closing slides, scoring and power-up
 * drops all communicate through shared static fields such as selectedPos, lastKind, settling,
 * sliding and blocked. The results, retry and pause dialogs then record progress or reset the
 * per-game counters.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Gameplay controller managing the board, the HUD, the level-end screens
 * and the in-game menus.
 */
public final class GameScreen {
	/** Current gameplay sub-state. */
	public static int state;
	/** Set on entering a state; cleared once its setup has run. */
	public static boolean firstFrame;
	/**
	 * When set and the first tile reaches the end of the path, the retry
	 * dialog opens.
	 */
	public static boolean levelComplete;

	/** Currently selected kingdom/world index (0-2). */
	public static byte world;
	/** Currently selected level within the kingdom (0-5). */
	public static int level;
	/** Game mode; mode 1 records scores and unlocks levels. */
	public static byte mode;
	/** Selected player profile slot. */
	public static byte profile;
	/** Remembered profile slot, -1 if none. */
	public static byte lastSelection = -1;
	/** Set when the player leaves the game from the pause menu. */
	public static boolean exitRequested;
	/** HUD sprite. */
	public static AnimatedSprite boardSprite;
	/** Launcher holding the held and pending tiles. */
	public static Board board;
	/** Coordinate path points for tile placement (x,y pairs). */
	public static short[][] path;
	/** Number of valid entries in {@link #path}. */
	public static int pathCount;

	/** Temporary tile reference for loops. */
	public static Tile tempTile;
	/** Tile after {@link #tempTile} in the chain. */
	public static Tile nextTile;
	/** Tile before {@link #tempTile} in the chain. */
	public static Tile prevTile = null;

	/** Tiles of the chain in path order. */
	public static Vector tiles;
	/** Falling power-up items. */
	public static Vector effects;
	/** Chain index of the last inserted tile. */
	public static int selectedPos;
	/** Kind checked for a match around {@link #selectedPos}. */
	public static byte lastKind;
	/** Length of the last match chain. */
	public static int runLength;

	/** Score of the current game. */
	public static int score;

	/** True while the chain closes a gap. */
	public static boolean sliding = false;
	/** When set, the next update locates the gap to close. */
	public static boolean settling = false;

	/** Current combo multiplier. */
	public static int combo;
	/** Combo value shown on the HUD badge. */
	public static int displayCombo;
	/** Number of cleared runs of 3, 4 and 5 or more tiles. */
	public static int[] comboCounts;
	/** Peak combo achieved in the current game. */
	public static int bestCombo;
	/** Consecutive successful matches. */
	public static int matchStreak = 0;
	/** Consecutive failed matches. */
	public static int failCount = 0;

	/** Sprites of the level-end briefing screen. */
	public static AnimatedSprite promptSprite;
	/**
	 * Banner drawn at the bottom of the state 1 screen; once its animation has finished, frame 7
	 * of promptSprite is also drawn near the top.
	 */
	public static AnimatedSprite tipSprite;

	/** Path position of the nearest phase-14 tile after selectedPos, or -1. */
	public static int ceilingY = -1;
	/** Path position of the nearest phase-14 tile before selectedPos, or -1. */
	public static int floorY = -1;
	/** Path position the chain slides towards. */
	public static int targetY;
	/** Total distance of the slide. */
	public static int slideDistance;
	/** Current step of the slide animation. */
	public static int slideStep;

	/** Frames since the last clear. */
	public static int idleTicks = 0;
	/** Set when a closed gap is being checked for a chain reaction. */
	public static boolean blocked;
	/** Suppresses item spawning after a failed chain reaction check. */
	public static boolean bonusPending;
	/** Path position where power-up items spawn. */
	public static int currentY;

	/** Text ids of the pause menu. */
	public static int[] menuItems = { 34, 67, 14, 36, 68 };
	/** Text ids of the two-choice dialogs. */
	public static int[] subMenuItems = { 7, 8 };

	/** Per-world kind sequences for new chains. */
	public static int[][] tileFlags;
	/** Per-world tile target counts per level. */
	public static final int[][] tileCounts;
	/** Path file names, indexed by level. */
	public static final String[] pathFiles;
	/** Background image per level. */
	public static final int[] imageIds;
	/**
	 * One entry per level, six in all, ordered like imageIds and pathFiles.
	 */
	public static final int[] levelItems;

	/** Kind counts of the chain being built. */
	public static int[] colorCounts = new int[4];

	/** HUD sprite frame per level. */
	public static short[] sizes;

	static {
		// Indexed [world][level]; buildTiles creates exactly this many tiles, so world 2 level 5
		// starts with a chain of 120.
		tileCounts = new int[][] {
				// Kingdom 1: 30,30,30,40,40,60
				{ 30, 30, 30, 40, 40, 60 },
				// Kingdom 2: 50,50,50,65,65,75
				{ 50, 50, 50, 65, 65, 75 },
				// Kingdom 3: 80,80,80,100,100,120
				{ 80, 80, 80, 100, 100, 120 } };

		// Indexed by level only, so all three kingdoms share the same six path resources; loadPath
		// reads pathFiles[level].
		pathFiles = new String[] {
				"/caminos/alex.b",
				"/caminos/giza.b",
				"/caminos/sak.b",
				"/caminos/dend.b",
				"/caminos/the.b",
				"/caminos/abu.b" };

		// loadLevelImages keeps only imageIds[level] in memory, and paintBackground draws that
		// image as the full-screen backdrop.
		imageIds = new int[] { 9, 10, 11, 12, 13, 14 };

		levelItems = new int[] { 49, 50, 51, 52, 53, 54 };

		// Slots 0, 1 and 2 count cleared runs of 3, 4 and 5 or more; paintRetry replaces the array
		// with a fresh one.
		comboCounts = new int[3];

		// Kinds 0 to 3 in the order new chains use them; getPaletteEntry cycles through a row, so
		// world 2 (nine entries) gives tile 9 the same kind as tile 0.
		tileFlags = new int[][] {
				{ 0, 0, 1, 3, 3, 2, 1, 0, 0, 1, 1, 2, 1, 3, 3, 0, 0, 2, 3, 3 },
				{ 0, 1, 1, 3, 3, 1, 0, 2, 1, 3, 2, 3, 0, 2, 3, 1 },
				{ 0, 2, 1, 3, 2, 3, 0, 1, 1 } };

		// Frame index of boardSprite drawn by paintHud for each level; levels 0 and 1 share frame
		// 8.
		sizes = new short[] { 8, 8, 7, 9, 9, 9 };
	}

	// ----------------------------------------------------------------
	// Tile & level loading
	// ----------------------------------------------------------------

	public static void unloadBoard() {
		// References are dropped before System.gc() so the sprite, image 16 and the launcher can
		// actually be collected; board.unload runs only when a board exists.
		boardSprite = null;
		GameCanvas.unloadImage(16);
		if (board != null) {
			board.unload();
			board = null;
		}
		System.gc();
	}

	/**
	 * Image 16 must be loaded before the sprite is built, because the sprite takes
	 * GameCanvas.images[16] directly.
	 */
	public static void loadBoard() {
		GameCanvas.loadImage(16);
		boardSprite = new AnimatedSprite(
				GameCanvas.images[16],
				SpriteTable.panelRects,
				SpriteTable.itemFrames,
				SpriteTable.effectFrames);
		board = new Board();
		board.load();
	}

	/**
	 * Only drops the point array; pathCount keeps its old value until the next parsePath resets
	 * it.
	 */
	public static void clearPath() {
		path = null;
		System.gc();
	}

	// ----------------------------------------------------------------
	// Path parsing
	// ----------------------------------------------------------------

	public static void loadPath() {
		// Reads the current level's path resource 40 bytes at a time into a growing buffer, then
		// parses the complete byte array in one go. A failure in a single read is swallowed inside
		// the loop; anything else thrown here or in parsePath is printed and not rethrown.
		try {
			InputStream input = CurvesOfDesireMIDlet.myMIDlet.getClass().getResourceAsStream(pathFiles[level]);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[40];
			byte[] data;
			int count = 0;
			while (count != -1) {
				// Yields between chunks so other threads get CPU time during a long load.
				Thread.yield();
				// The buffer is zeroed each round, though only the count bytes actually read are
				// copied out.
				for (int i = 0; i < 40; ++i) {
					buffer[i] = 0;
				}
				try {
					count = input.read(buffer, 0, 40);
				} catch (Exception localException) {
				}
				if (count != -1) {
					output.write(buffer, 0, count);
				} else {
					break;
				}
			}
			// The stream is closed before parsing so parsePath works on memory only.
			input.close();
			data = output.toByteArray();
			parsePath(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Big-endian format: the first short sizes the point array, the second is the first command,
	 * then records follow. After each record a negative short starts a new command, otherwise the
	 * same command repeats. Example: bytes 00 03, FF FC, 00 01 00 02, 00 03 00 04, 00 05 00 06
	 * give a three-point array, command -4, then points (1,2), (3,4), (5,6) with pathCount 3.
	 */
	private static void parsePath(byte[] data) {
		int i = 0;
		path = new short[readShort(data, 0)][2];
		i += 2;
		short command = readShort(data, 2);
		i += 2;
		pathCount = 0;
		while (i < data.length) {
			switch (command) {
				// Command -4 reads one explicit (x, y) point per record.
				case -4: {
					// Single point
					path[pathCount][0] = readShort(data, i);
					i += 2;
					path[pathCount++][1] = readShort(data, i);
					i += 2;
					break;
				}
				case -3:
				// Commands -3 and -2 are handled identically: each record holds two endpoints that
				// addSegment expands into per-pixel points.
				case -2: {
					// Segment from (x1, y1) to (x2, y2)
					short x1 = readShort(data, i);
					i += 2;
					short y1 = readShort(data, i);
					i += 2;
					short x2 = readShort(data, i);
					i += 2;
					short y2 = readShort(data, i);
					i += 2;
					addSegment(x1, y1, x2, y2);
				}
				default:
					break;
			}
			// Requires two bytes left before peeking; a non-negative short is left unread so the
			// current command consumes it as data.
			if (i < data.length - 1 && readShort(data, i) < 0) {
				command = readShort(data, i);
				i += 2;
			}
		}
	}

	/**
	 * Appends one point per unit step from (x1, y1) to (x2, y2), both endpoints included, for
	 * vertical, horizontal or exact 45-degree segments; any other slope adds nothing. Example:
	 * (0,0) to (0,3) appends (0,0), (0,1), (0,2), (0,3), advancing pathCount by four.
	 */
	private static void addSegment(short x1, short y1, short x2, short y2) {
		if (x1 == x2) {
			if (y1 < y2) {
				for (int n = y1; n <= y2; ++n) {
					path[pathCount][0] = x1;
					path[pathCount++][1] = (short) n;
				}
			} else {
				for (int n = y1; n >= y2; --n) {
					path[pathCount][0] = x1;
					path[pathCount++][1] = (short) n;
				}
			}
		} else if (y1 == y2) {
			if (x1 < x2) {
				for (int n = x1; n <= x2; ++n) {
					path[pathCount][0] = (short) n;
					path[pathCount++][1] = y1;
				}
			} else {
				for (int n = x1; n >= x2; --n) {
					path[pathCount][0] = (short) n;
					path[pathCount++][1] = y1;
				}
			}
		} else {
			// Absolute deltas on each axis; equal deltas mean a diagonal where x and y change by
			// one per point.
			int slopeCheckX1 = x1 > x2 ? x1 - x2 : x2 - x1;
			int slopeCheckY1 = y1 > y2 ? y1 - y2 : y2 - y1;
			if (slopeCheckX1 == slopeCheckY1) {
				// The four branches cover the diagonal directions; x drives the loop and n2 counts
				// steps to offset y up or down. Example: (2,5) to (4,3) gives (2,5), (3,4), (4,3).
				if (x1 < x2 && y1 > y2) {
					int n = x1;
					int n2 = 0;
					while (n <= x2) {
						path[pathCount][0] = (short) n;
						path[pathCount++][1] = (short) (y1 - n2);
						++n;
						++n2;
					}
				} else if (x1 < x2 && y1 < y2) {
					int n = x1;
					int n2 = 0;
					while (n <= x2) {
						path[pathCount][0] = (short) n;
						path[pathCount++][1] = (short) (y1 + n2);
						++n;
						++n2;
					}
				} else if (x1 > x2 && y1 > y2) {
					int n = x1;
					int n2 = 0;
					while (n >= x2) {
						path[pathCount][0] = (short) n;
						path[pathCount++][1] = (short) (y1 - n2);
						--n;
						++n2;
					}
				} else if (x1 > x2 && y1 < y2) {
					int n = x1;
					int n2 = 0;
					while (n >= x2) {
						path[pathCount][0] = (short) n;
						path[pathCount++][1] = (short) (y1 + n2);
						--n;
						++n2;
					}
				}
			}
		}
	}

	/**
	 * Builds a signed big-endian short from two bytes; an offset past the end yields 0, and a lone
	 * last byte is treated as the high byte with a zero low byte. Example: 01 2C gives 300, FF FC
	 * gives -4.
	 */
	private static short readShort(byte[] data, int offset) {
		if (offset >= data.length) {
			return 0;
		}
		if (offset == data.length - 1) {
			return (short) (data[offset] << 8 & 0xFF00);
		}
		// The low byte is masked with 255 so a negative byte does not sign-extend over the high
		// byte.
		return (short) (data[offset] << 8 & 0xFF00 | data[offset + 1]
				& 255);
	}

	// ----------------------------------------------------------------
	// Save/reset
	// ----------------------------------------------------------------

	public static void restoreTiles() {
		// Profile slots whose unlockedModes entry is 0 get their default name back from texts 38
		// onwards, one text per slot.
		for (int i = 0; i < GameCanvas.playerNames.length; ++i) {
			if (GameCanvas.unlockedModes[i] == 0) {
				GameCanvas.playerNames[i] = GameCanvas.texts[38 + i];
			}
		}
	}

	/**
	 * Wipes the selected profile: default name, unlockedModes 0, every score zeroed, enabledRules
	 * from index 1 set to 1 and all visibleRules set to 1. The results screen writes 0 into these
	 * arrays when a level is completed, so this undoes that progress; enabledRules[0] is left as
	 * it is.
	 */
	public static void resetLevel() {
		GameCanvas.playerNames[profile] = GameCanvas.texts[38 + profile];
		GameCanvas.unlockedModes[profile] = 0;
		for (int k = 0; k < GameCanvas.scoreTable[profile].length; ++k) {
			for (int l = 0; l < GameCanvas.scoreTable[profile][k].length; ++l) {
				GameCanvas.scoreTable[profile][k][l] = 0;
			}
		}
		for (int k = 1; k < GameCanvas.enabledRules[profile].length; ++k) {
			GameCanvas.enabledRules[profile][k] = 1;
		}
		for (int k = 0; k < GameCanvas.visibleRules[profile].length; ++k) {
			GameCanvas.visibleRules[profile][k] = 1;
		}
		// A remembered selection pointing at the wiped profile is forgotten.
		if (lastSelection == profile) {
			lastSelection = -1;
		}
	}

	// ----------------------------------------------------------------
	// State management
	// ----------------------------------------------------------------

	public static void setState(int newState) {
		// Flags a full redraw and the new state's one-time setup; both happen on the next paint
		// call, not here.
		state = newState;
		GameCanvas.redrawNeeded = true;
		firstFrame = true;
	}

	// ----------------------------------------------------------------
	// Image loading
	// ----------------------------------------------------------------

	public static void loadLevelImages() {
		// Loads the current level's background and unloads the other five, so at most one
		// background is held at a time.
		for (int l = 0; l < imageIds.length; ++l) {
			if (level == l) {
				GameCanvas.loadImage(imageIds[l]);
			} else {
				GameCanvas.unloadImage(imageIds[l]);
			}
		}
		System.gc();
	}

	/**
	 * Frees all six backgrounds, as is done before the pause menu and the final briefing screen.
	 */
	public static void unloadLevelImages() {
		for (int l = 0; l < imageIds.length; ++l) {
			GameCanvas.unloadImage(imageIds[l]);
		}
		System.gc();
	}

	// ----------------------------------------------------------------
	// Tile generation
	// ----------------------------------------------------------------

	public static void buildTiles() {
		// Rebuilds the chain for the current world and level; path must already be loaded because
		// every tile starts at path[0]. Image 15 is loaded first, and colorCounts restarts from
		// zero.
		GameCanvas.loadImage(15);
		tiles = new Vector();
		colorCounts = new int[4];
		for (int i = 0; i < tileCounts[world][level]; ++i) {
			// If the two previous tiles already share the palette kind, a third would start as a
			// ready-made match, so the least-used other kind is taken instead. Example: tiles 3, 3
			// followed by palette kind 3 become whichever of 0, 1 or 2 has been used least so far.
			int kind = getPaletteEntry(i);
			// Bias against 3-in-a-row at creation.
			if (i > 1
					&& kind == ((Tile) tiles.elementAt(i - 1)).kind
					&& kind == ((Tile) tiles.elementAt(i - 2)).kind) {
				kind = pickLeastUsed(kind, colorCounts);
			}
			// The count is raised for the kind actually placed, after any substitution, so later
			// pickLeastUsed calls see the real mix.
			colorCounts[kind]++;
			// Every tile but the last starts waiting in phase 9; only the last starts moving in
			// phase 1, and the idle branch of updateTiles releases the others one by one.
			tiles.addElement(new Tile(
					path[0][0],
					path[0][1],
					kind,
					i < tileCounts[world][level] - 1 ? 9 : 1));
		}
	}

	/**
	 * Cycles the world's palette with a modulo, so any index is valid. Example: world 1 has 16
	 * entries, so index 20 reads entry 4.
	 */
	private static int getPaletteEntry(int index) {
		return tileFlags[world][index % tileFlags[world].length];
	}

	/**
	 * Picks the least-used kind from colorCounts, excluding 'avoid'.
	 */
	public static int pickLeastUsed(int avoid, int[] colorCounts) {
		// Starts from kind 0 unless 0 is excluded, then scans the rest; the strict comparison
		// keeps the lower kind on ties. Example: counts {5,2,2,7} with 3 excluded start at 0,
		// switch to 1 (2 < 5), keep 1 at kind 2 (tie), and return 1.
		int best = avoid != 0 ? 0 : 1;
		for (int k = 1; k < colorCounts.length; ++k) {
			if (k == avoid) {
				continue;
			}
			if (colorCounts[best] > colorCounts[k]) {
				best = k;
			}
		}
		return best;
	}

	/**
	 * Empties and drops the chain, then frees the tile image that buildTiles loaded.
	 */
	public static void releaseTiles() {
		if (tiles != null) {
			tiles.removeAllElements();
			tiles = null;
		}
		GameCanvas.unloadImage(15);
		System.gc();
	}

	// ----------------------------------------------------------------
	// Screen paint (gameplay states)
	// ----------------------------------------------------------------

	public static void paint(Graphics g) {
		// States: 0 ready screen, 1 briefing after the last level, 2 play, 3 pause, 4 results, 7
		// and 8 confirmation dialogs, 9 retry; 5 and 6 draw nothing.
		switch (state) {
			case 0: {
				// On entry, images 5 and 25 are freed and the launcher reloaded before the static
				// ready screen is drawn.
				if (firstFrame) {
					GameCanvas.unloadImage(5);
					GameCanvas.unloadImage(25);
					System.gc();
					
					board.load();
					firstFrame = false;
				}
				// The background, HUD and launcher are drawn only on a requested redraw; the
				// prompt text above is redrawn every frame.
				if (GameCanvas.redrawNeeded) {
					paintBackground(g);
					paintHud(g);
					board.draw(g, 11);
					GameCanvas.redrawNeeded = false;
				}
				// The prompt alternates style every ten frames: frames 11 to 19 of each cycle of
				// 20 use style 0, the others style 1.
				if (GameCanvas.frameCount % 20 > 10) {
					TextRenderer.setStyle(0);
				} else {
					TextRenderer.setStyle(1);
				}
				TextRenderer.drawText(g, GameCanvas.texts[60], 10, 0, Layout.width - 20, Layout.height, 1);
				// One key mask starts play in state 2; the other leaves for screen 29.
				if (GameCanvas.isPressed(65568)) {
					System.gc();
					setState(2);
				} else if (GameCanvas.isPressed(262144)) {
					System.gc();
					GameCanvas.setScreen(29);
				}
				GameCanvas.drawArrows(g, -1, 1);
				break;
			}

			// Shown in mode 1 after the sixth level is cleared. Setup frees the backgrounds, loads
			// images 19, 20 and 17 and starts the banner once; any key in the mask then moves on
			// to the results.
			case 1: {
				if (firstFrame) {
					unloadLevelImages();
					System.gc();
					GameCanvas.loadImage(19);
					GameCanvas.loadImage(20);
					tipSprite = new AnimatedSprite(
							GameCanvas.images[20],
							SpriteTable.bannerRects,
							SpriteTable.doorFrames,
							SpriteTable.keyFrames);
					tipSprite.start(0, 0, 1);
					GameCanvas.loadImage(17);
					promptSprite = new AnimatedSprite(
							GameCanvas.images[17],
							SpriteTable.tileRects,
							SpriteTable.actorFrames,
							SpriteTable.blankFrames);
					firstFrame = false;
				}
				g.drawImage(GameCanvas.images[19], 0, 0,
						0);
				tipSprite.draw(g, Layout.centerX, Layout.height - 62);
				tipSprite.animate();
				if (tipSprite.finished) {
					promptSprite.drawFrame(g, 7, Layout.centerX,
							Layout.TW >> 1, 0);
				}
				promptSprite.drawFrame(g, 6, Layout.centerX, Layout.height - 62 - 10,
						0);
				TextRenderer.setStyle(1);
				TextRenderer.drawText(g, GameCanvas.texts[73],
						Layout.centerX - 110, Layout.height - 62 - 10 + 2,
						220, 58, 1);
				if (GameCanvas.isPressed(196640)) {
					setState(4);
				}
				GameCanvas.drawArrows(g, 0, -1);
				break;
			}

			// pendingCount advances once per play frame and acts as the clock that paintEffects
			// stores in board.slots. Drawing order is background, launcher, falling items, tiles
			// (whose update also runs the chain logic), HUD, then the held tile on top while its
			// phase is 4 to 8.
			case 2: {
				++GameCanvas.pendingCount;
				paintBackground(g);
				GameCanvas.drawArrows(g, -1, 1);
				paintBoard(g);
				paintEffects(g);
				updateTiles(g);
				paintHud(g);
				if (board.heldTile != null
						&& board.heldTile.phase >= 4
						&& board.heldTile.phase <= 8) {
					board.heldTile.draw(g);
				}
				// On a frame that needed a full redraw the flag is just cleared, so the pause key
				// is only checked on the following frames.
				if (GameCanvas.redrawNeeded) {
					GameCanvas.redrawNeeded = false;
				} else if (GameCanvas.isPressed(262144)) {
					setState(3);
				}
				// With tiles left, the retry dialog opens once levelComplete is set and the first
				// tile sits on the last path point. An empty chain ends the level: after the sixth
				// level in mode 1 the briefing in state 1 comes first, every other case goes
				// straight to the results.
				if (tiles.size() > 0) {
					if (levelComplete && ((Tile) tiles.elementAt(0)).position == path.length - 1) {
						setState(9);
					}
				} else if (level == 5) {
					if (mode == 0) {
						setState(4);
					} else {
						setState(1);
					}
				} else {
					setState(4);
				}
				break;
			}

			case 3: {
				paintPauseMenu(g);
				break;
			}

			case 4: {
				// On entry in mode 1 only: the best score per profile, level and kingdom is kept,
				// the next level is unlocked by writing 0 into enabledRules, and the current
				// level's visibleRules entry is cleared. The sixth level has no next level, so
				// only its visibleRules entry changes.
				if (firstFrame) {
					if (mode == 1) {
						if (GameCanvas.scoreTable[profile][level][world] < score) {
							GameCanvas.scoreTable[profile][level][world] = score;
						}
						if (level < 5) {
							if (GameCanvas.enabledRules[profile][level + 1] != 0) {
								GameCanvas.enabledRules[profile][level + 1] = 0;
							}
							if (GameCanvas.visibleRules[profile][level] != 0) {
								GameCanvas.visibleRules[profile][level] = 0;
							}
						} else if (GameCanvas.visibleRules[profile][level] != 0) {
							GameCanvas.visibleRules[profile][level] = 0;
						}
					}
					firstFrame = false;
				}
				// Rows are spaced by one line height plus gap of the current style: runs of 3 and
				// 4 sit three and two rows above centre, best combo at centre, score two rows
				// below. Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER in the MIDP
				// Graphics constants.
				if (GameCanvas.redrawNeeded) {
					GameCanvas.drawBackground(g);
					TextRenderer.setStyle(1);
					TextRenderer.drawText(g, GameCanvas.texts[59],
							Layout.centerX, Layout.titleY, 17);
					TextRenderer.drawText(g,
							GameCanvas.texts[74] + " 3",
							Layout.marginX,
							Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 3,
							20);
					TextRenderer.drawText(g,
							Integer.toString(comboCounts[0]),
							Layout.width - Layout.marginX,
							Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 3,
							24);
					TextRenderer.drawText(g,
							GameCanvas.texts[74] + " 4",
							Layout.marginX,
							Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2,
							20);
					TextRenderer.drawText(g,
							Integer.toString(comboCounts[1]),
							Layout.width - Layout.marginX,
							Layout.centerY - (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2,
							24);
					TextRenderer.drawText(g, GameCanvas.texts[75], Layout.marginX,
							Layout.centerY, 20);
					TextRenderer.drawText(g,
							Integer.toString(bestCombo), Layout.width
									- Layout.marginX,
							Layout.centerY, 24);
					TextRenderer.drawText(g,
							GameCanvas.texts[76],
							Layout.marginX,
							Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2,
							20);
					TextRenderer.drawText(g,
							Integer.toString(score),
							Layout.width - Layout.marginX,
							Layout.centerY + (TextRenderer.lineHeights[TextRenderer.style] + TextRenderer.gaps[TextRenderer.style]) * 2,
							24);
					GameCanvas.redrawNeeded = false;
				}
				GameCanvas.drawArrows(g, 0, -1);
				// Confirming in mode 0 goes to screen 31; otherwise the level index advances
				// unless it is already the last and screen 29 follows.
				if (GameCanvas.isPressed(196640)) {
					if (mode == 0) {
						GameCanvas.setScreen(31);
					} else {
						if (level < GameCanvas.enabledRules[profile].length - 1) {
							++level;
						}
						GameCanvas.setScreen(29);
					}
				}
				break;
			}

			case 7: {
				paintQuitConfirm(g);
				break;
			}

			case 8: {
				paintExitConfirm(g);
				break;
			}

			case 9: {
				paintRetry(g);
				break;
			}
		}
	}

	/**
	 * A full redraw paints the whole screen; otherwise the clip is limited to a 110-pixel-wide
	 * strip around the launcher's originX, so only the area the launcher covers is restored. The
	 * full clip is set again afterwards so later drawing is not cut off.
	 */
	private static void paintBackground(Graphics g) {
		if (GameCanvas.redrawNeeded) {
			g.setClip(0, 0, Layout.width, Layout.height);
		} else {
			g.setClip(board.originX - 54 - 1, Layout.uH, 110, Layout.RECT);
		}
		g.drawImage(GameCanvas.images[imageIds[level]], 0, 0, 0);
		g.setClip(0, 0, Layout.width, Layout.height);
	}

	// ----------------------------------------------------------------
	// Tile updating / animation
	// ----------------------------------------------------------------

    /**
     * Locates the nearest phase-14 tiles on both sides of selectedPos,
     * drops phase-3 tiles from the chain and decides whether the chain
     * is released or slides to close the gap.
     */
    private static void findMatchBounds() {
        // Nearest phase-14 tile after selectedPos
        ceilingY = -1;
        floorY = -1;
        for (int idx = selectedPos + 1; idx < tiles.size(); idx++) {
            tempTile = (Tile) tiles.elementAt(idx);
            if (tempTile.phase == 14) {
                ceilingY = tempTile.position;
                break;
            }
        }
        // Nearest phase-14 tile before selectedPos
        for (int idx = selectedPos - 1; idx >= 0; idx--) {
            tempTile = (Tile) tiles.elementAt(idx);
            if (tempTile.phase == 14) {
                floorY = tempTile.position;
                break;
            }
        }
        // Remove phase-3 tiles from the whole chain
        for (int idx = selectedPos + 1; idx < tiles.size(); idx++) {
            tempTile = (Tile) tiles.elementAt(idx);
            if (tempTile.phase == 3) {
                tiles.removeElementAt(idx);
                // Stepping back compensates for the removal so the element shifted into this slot
                // is still checked.
                idx--;
            }
        }
        // This backward pass needs no index correction: removing at idx only shifts higher
        // elements, and those were already visited.
        for (int idx = selectedPos; idx >= 0; idx--) {
            tempTile = (Tile) tiles.elementAt(idx);
            if (tempTile.phase == 3) {
                tiles.removeElementAt(idx);
            }
        }
        // Determine next action
        if (ceilingY == -1 && floorY == -1) {
            // No gap: release the last waiting tile
            boolean chargeStarted = false;
            for (int idx = tiles.size() - 1; idx >= 0; idx--) {
                tempTile = (Tile) tiles.elementAt(idx);
                if (tempTile.phase == 9) {
                    tempTile.setPhase(1);
                    chargeStarted = true;
                    break;
                }
            }
            settling = false;
            sliding = false;
            // needsRefill tells the launcher that the chain has settled and a new shot can be
            // prepared.
            board.needsRefill = true;
        } else if (ceilingY == -1 && floorY >= 0) {
            // Gap only before selectedPos: the tail moves on
            for (int idx = tiles.size() - 1; idx >= 0; idx--) {
                tempTile = (Tile) tiles.elementAt(idx);
                if (tempTile.phase == 9) {
                    break;
                }
                tempTile.setPhase(1);
            }
            settling = false;
            sliding = false;
            board.needsRefill = true;
        } else if (ceilingY >= 0 && floorY == -1) {
            // Gap only after selectedPos
            if (((Tile) tiles.elementAt(0)).phase == 9) {
                // When the chain's first element is still waiting in phase 9, the tail slides all
                // the way from ceilingY back to position 0; otherwise it moves back by exactly the
                // cleared run, runLength steps of Tile.step.
                targetY = 0;
                slideDistance = ceilingY;
                settling = false;
                sliding = true;
                slideStep = 0;
            } else {
                targetY = ceilingY - runLength * Tile.step;
                slideDistance = runLength * Tile.step;
                settling = false;
                sliding = true;
                slideStep = 0;
            }
        } else {
            // Gap on both sides: meet in the middle
            slideDistance = ceilingY - floorY - Tile.step >> 1;
            targetY = floorY + slideDistance + Tile.gap;
            settling = false;
            sliding = true;
            slideStep = 0;
        }
        // currentY keeps the slide target as the spawn point for power-up items in updateTiles.
        currentY = targetY;
    }

    /**
     * Moves the tiles beyond targetY back along the path to close the gap.
     * Steps 0 and 1 each move a third of slideDistance; step 2 moves the
     * rest, ends the slide and sets the phases of the chain's tail.
     */
    private static void slideTiles() {
        // Example: slideDistance 50 moves tiles beyond the target by 16 on step 0 and 16 on step
        // 1, then by 50 - 32 = 18 on step 2, so the integer remainder is always absorbed by the
        // last step.
        if (slideStep <= 1) {
            for (int i = tiles.size() - 1; i >= 0; i--) {
                tempTile = (Tile) tiles.elementAt(i);
                // nextTile and prevTile are shared statics; Tile code may read them while this
                // loop runs.
                nextTile = i == tiles.size() - 1 ? null : (Tile) tiles.elementAt(i + 1);
                prevTile = i == 0 ? null : (Tile) tiles.elementAt(i - 1);
                if (tempTile.position > targetY) {
                    tempTile.position -= slideDistance / 3;
                    tempTile.x = path[tempTile.position][0];
                    tempTile.y = path[tempTile.position][1];
                } else if (tempTile.position <= targetY && targetY != 0) {
                    if (tempTile.phase == 14) {
                        tempTile.position += slideDistance / 3;
                        tempTile.x = path[tempTile.position][0];
                        tempTile.y = path[tempTile.position][1];
                    }
                    // Pull the waiting tiles behind up to the chain
                    if (prevTile != null && prevTile.phase == 9) {
                        // Walking back from the tile before i, each tile that the tile ahead of it
                        // does not accept becomes a phase-14 tile one step behind that tile,
                        // clamped at position 0; accepted tiles are skipped. The outer loop stops
                        // after this pull.
                        for (int idx = i - 1; idx >= 0; idx--) {
                            Tile tile = (Tile) tiles.elementAt(idx);
                            if (tile.accepts((Tile) tiles.elementAt(idx + 1))) {
                                continue;
                            }
                            tile.setPhase(14);
                            tile.position = (short) (
                                    ((Tile) tiles.elementAt(idx + 1)).position - Tile.step);
                            if (tile.position < 0) {
                                tile.position = 0;
                            }
                            tile.x = path[tile.position][0];
                            tile.y = path[tile.position][1];
                        }
                        break;
                    }
                }
            }
            // Re-rolled once, on step 1, when fewer than five tiles remain.
            if (slideStep == 1 && tiles.size() < 5) {
                // Few tiles left: re-roll the kinds of the launcher's tiles
                if (board.pendingTile != null) {
                    board.pendingTile.kind = Board.randomKind();
                }
                if (board.heldTile.phase == 0) {
                    board.heldTile.kind = Board.randomKind();
                }
            }
        } else if (slideStep == 2) {
            sliding = false;
            // topIdx becomes the index just after the first tile, scanning from the end, that did
            // not have to slide; it stays -1 when the target is 0 or when every tile was beyond
            // the target.
            int topIdx = -1;
            for (int i = tiles.size() - 1; i >= 0; i--) {
                tempTile = (Tile) tiles.elementAt(i);
                nextTile = i == tiles.size() - 1 ? null : (Tile) tiles.elementAt(i + 1);
                prevTile = i == 0 ? null : (Tile) tiles.elementAt(i - 1);
                if (tempTile.position > targetY) {
                    // Move the rest of the distance
                    tempTile.position -= slideDistance - (slideDistance / 3 << 1);
                    tempTile.x = path[tempTile.position][0];
                    tempTile.y = path[tempTile.position][1];
                } else if (tempTile.position <= targetY && targetY != 0) {
                    if (topIdx == -1) {
                        topIdx = i + 1;
                    }
                    if (tempTile.phase == 14) {
                        // Close up against the next tile
                        tempTile.position = (short) (nextTile.position - Tile.step);
                        tempTile.x = path[tempTile.position][0];
                        tempTile.y = path[tempTile.position][1];
                    }
                    // Pull the waiting tiles behind up to the chain
                    if (prevTile != null && prevTile.phase == 9) {
                        for (int idx = i - 1; idx >= 0; idx--) {
                            Tile tile = (Tile) tiles.elementAt(idx);
                            if (tile.accepts((Tile) tiles.elementAt(idx + 1))) {
                                continue;
                            }
                            tile.setPhase(14);
                            tile.position = (short) (
                                    ((Tile) tiles.elementAt(idx + 1)).position - Tile.step);
                            if (tile.position < 0) {
                                tile.position = 0;
                            }
                            tile.x = path[tile.position][0];
                            tile.y = path[tile.position][1];
                        }
                        break;
                    }
                }
            }
            // Set the phases of the tail up to the first waiting tile
            for (int i = tiles.size() - 1; i >= 0; i--) {
                Tile tile = (Tile) tiles.elementAt(i);
                if (tile.phase == 9) {
                    break;
                }
                if (topIdx == -1) {
                    board.needsRefill = true;
                    tile.setPhase(1);
                } else {
                    tile.setPhase(13); // check for a chain reaction
                    blocked = true;
                }
            }
            if (topIdx != -1) {
                selectedPos = topIdx;
                lastKind = (byte) ((Tile) tiles.elementAt(topIdx)).kind;
            }
        }
        // After step 2 slideStep reaches 3, but sliding is already false; findMatchBounds resets
        // it to 0 before the next slide.
        slideStep++;
    }

    /**
     * Runs one frame of chain logic between two drawing passes: draw(g, true) on every tile before
     * the step, draw(g) after it. The branch is chosen in priority order: gap search, slide,
     * insertion phases 10 to 12, match check in phase 13, otherwise the idle advance.
     */
    private static void updateTiles(Graphics g) {
        int i;
        for (i = 0; i < tiles.size(); ++i) {
            ((Tile) tiles.elementAt(i)).draw(g, true);
        }
        // The last element's phase selects the branch, so the tail tile decides whether the chain
        // is inserting, checking a match or idle.
        i = ((Tile) tiles.elementAt(tiles.size() - 1)).phase;
        if (settling) {
            findMatchBounds();
        } else if (sliding) {
            slideTiles();
        } else if (i == 11 || i == 12 || i == 10) {
            // During an insertion, tiles ahead of the new tile update first, then those behind,
            // and the inserted tile last, with nextTile and prevTile set for each.
            for (int j = selectedPos + 1; j < tiles.size(); ++j) {
                tempTile = (Tile) tiles.elementAt(j);
                nextTile = j == tiles.size() - 1 ? null : (Tile) tiles.elementAt(j + 1);
                prevTile = j == 0 ? null : (Tile) tiles.elementAt(j - 1);
                tempTile.update();
            }
            for (int j = selectedPos - 1; j >= 0; --j) {
                tempTile = (Tile) tiles.elementAt(j);
                nextTile = j == tiles.size() - 1 ? null : (Tile) tiles.elementAt(j + 1);
                prevTile = j == 0 ? null : (Tile) tiles.elementAt(j - 1);
                tempTile.update();
            }
            ((Tile) tiles.elementAt(selectedPos)).update();

        } else if (i == 13) {

            if (((Tile) tiles.elementAt(selectedPos)).kind == 4) {
                // Bomb tile: clears up to three tiles on each side
                CurvesOfDesireMIDlet.myGame.director.playSound(5);

                CurvesOfDesireMIDlet.myGame.director.playSound(-1);
                int j = 0;
                int streak = 1;

                // Scanning out from the bomb on each side, the first three non-waiting tiles enter
                // phase 2 and later ones phase 14, stopping at the first waiting tile. Example:
                // six moving tiles after the bomb give three phase-2 tiles, then three phase-14
                // tiles.
                for (int k = selectedPos + 1; k < tiles.size(); ++k) {
                    tempTile = (Tile) tiles.elementAt(k);
                    if (tempTile.phase == 9) {
                        break;
                    }
                    if (streak > 3) {
                        
                        tempTile.setPhase(14);

                    } else {
                        tempTile.setPhase(2);
                    }
                    ++streak;
                    tempTile.update();
                }
                streak = 1;
                for (int k = selectedPos - 1; k >= 0; --k) {
                    tempTile = (Tile) tiles.elementAt(k);
                    if (tempTile.phase == 9) {
                        break;
                    }
                    if (streak > 3) {
                        
                        tempTile.setPhase(14);
                    } else {
                        tempTile.setPhase(2);
                    }
                    ++streak;
                    tempTile.update();
                }
                ((Tile) tiles.elementAt(selectedPos)).setPhase(2);
                ((Tile) tiles.elementAt(selectedPos)).update();
                idleTicks = 0;
                // A bomb scores a flat 90 and sets combo to 1, so the streak-based item rules
                // below, which require combo of at most 1, still apply.
                score += 90;
                combo = 1;
                displayCombo = combo;
                ++matchStreak;
                failCount = 0;

                boardSprite.start(0, 0, 1);

            } else {

                // Length of the same-kind run around selectedPos.
                runLength = 1;

                // Counts lastKind tiles outwards on both sides, stopping at a different kind or a
                // waiting tile. Example: two matching tiles ahead and one behind give runLength 4,
                // since the start value 1 counts the inserted tile.
                for (int j = selectedPos + 1; j < tiles.size(); ++j) {
                    tempTile = (Tile) tiles.elementAt(j);
                    if (lastKind != tempTile.kind
                            || tempTile.phase == 9) {
                        break;
                    }
                    ++runLength;
                }

                for (int j = selectedPos - 1; j >= 0; --j) {
                    tempTile = (Tile) tiles.elementAt(j);
                    if (lastKind != tempTile.kind
                            || tempTile.phase == 9) {
                        break;
                    }
                    ++runLength;
                }

                if (runLength >= 3) {

                    CurvesOfDesireMIDlet.myGame.director.playSound(5);

                    CurvesOfDesireMIDlet.myGame.director.playSound(-1);

                    // Clear the run.
                    combo++;
                    matchStreak++;
                    failCount = 0;
                    displayCombo = combo;
                    if (combo > bestCombo) {
                        bestCombo = combo;
                    }
                    // The index is runLength - 3, capped at 2: runs of 3 go to 0, 4 to 1, and 5 or more to 2.
                    comboCounts[runLength < 5 ? runLength - 3 : 2]++;

                    // combo is raised before scoring, so the first match after a miss uses
                    // multiplier 1. Example: a run of 4 on the second straight match scores 60 x 2
                    // = 120.
                    score += (runLength == 3
                            ? 30 : (runLength == 4 ? 60 : 70))
                            * combo;
                    boardSprite.start(0, 0, 1);
                    idleTicks = 0;

                    // Matching tiles become phase 2 until the first other kind; from there every
                    // non-waiting tile on that side becomes phase 14, which is what
                    // findMatchBounds later looks for. Waiting tiles keep their phase but are
                    // still updated.
                    boolean inRun = true;
                    for (int k = selectedPos + 1; k < tiles.size();
                            ++k) {
                        tempTile = (Tile) tiles.elementAt(k);
                        if (lastKind == tempTile.kind
                                && tempTile.phase != 9 && inRun) {
                            tempTile.setPhase(2);
                        } else if (tempTile.phase != 9) {
                            tempTile.setPhase(14);
                            inRun = false;
                        }
                        tempTile.update();
                    }
                    inRun = true;
                    for (int k = selectedPos - 1; k >= 0; --k) {
                        tempTile = (Tile) tiles.elementAt(k);
                        if (lastKind == tempTile.kind
                                && tempTile.phase != 9 && inRun) {
                            tempTile.setPhase(2);
                        } else if (tempTile.phase != 9) {
                            tempTile.setPhase(14);
                            inRun = false;
                        }
                        tempTile.update();
                    }
                    ((Tile) tiles.elementAt(selectedPos))
                            .setPhase(2);
                    ((Tile) tiles.elementAt(selectedPos))
                            .update();
                } else {
                    // No match: the tail moves on.
                    if (!blocked) {
                        combo = 0;
                        failCount++;
                        matchStreak = 0;
                    } else {
                        bonusPending = true;
                    }
                    for (int j = tiles.size() - 1; j >= 0; --j) {
                        tempTile = (Tile) tiles.elementAt(j);
                        if (tempTile.phase == 9) {
                            break;
                        }
                        tempTile.setPhase(1);
                        tempTile.update();
                    }
                    board.needsRefill = true;
                }

            }

            // Spawn a power-up item at the insertion point
            if (!bonusPending) {
                if (failCount > 0
                        && failCount % 4 == 0) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 4));
                } else if (failCount > 0
                        && failCount % 5 == 0) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 5));
                } else if (matchStreak > 0
                        && matchStreak % 4 == 0
                        && combo <= 1) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 0));
                } else if (matchStreak > 0
                        && matchStreak % 5 == 0
                        && combo <= 1) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 2));
                } else if ((combo > 1 && GameCanvas.frameCount % 2 == 0)
                        || (matchStreak > 0 && matchStreak % 6 == 0
                                && combo <= 1)) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 3));
                } else if ((combo > 1 && GameCanvas.frameCount % 2 != 0)
                        || (matchStreak > 0 && matchStreak % 7 == 0
                                && combo <= 1)) {
                    effects.addElement(new PowerUp(
                            path[currentY][0],
                            path[currentY][1], 1));
                }
            }
            // Both flags live for exactly one match check and are cleared here whichever branch
            // ran.
            if (bonusPending) {
                bonusPending = false;
            }
            if (blocked) {
                blocked = false;
            }

        } else {
            // Idle chain: advance all tiles
            idleTicks++;
            // Updated from the tail towards index 0; a waiting tile is released into phase 1 once
            // the tile after it no longer accepts it, which spaces out the tiles as the chain
            // enters.
            for (int j = tiles.size() - 1; j >= 0; --j) {
                tempTile = (Tile) tiles.elementAt(j);
                nextTile = j == tiles.size() - 1 ? null : (Tile) tiles.elementAt(j + 1);
                prevTile = j == 0 ? null : (Tile) tiles.elementAt(j - 1);
                tempTile.update();
                if (tempTile.phase == 9
                        && !nextTile.accepts(tempTile)) {
                    tempTile.setPhase(1);
                }
            }
        }
        for (i = 0; i < tiles.size(); ++i) {
            ((Tile) tiles.elementAt(i)).draw(g);
        }
    }

	/**
	 * The level's frame at its layout position and two corner frames are redrawn every call, with
	 * the score text centred (anchor 3, HCENTER|VCENTER). The combo badge shows only while the
	 * sprite animation started by a clear is running.
	 */
	private static void paintHud(Graphics g) {
		boardSprite.drawFrame(g, sizes[level], Layout.positions[level][0],
				Layout.positions[level][1], 0);
		boardSprite.drawFrame(g, 17, 1, 1, 0);
		boardSprite.drawFrame(g, 16,
				Layout.width - 58 - 1, 1, 0);
		TextRenderer.setStyle(0);
		TextRenderer.drawText(g, Integer.toString(score), 31, 22, 3);
		if (!boardSprite.finished) {
			boardSprite.animate();
			boardSprite.draw(g, 324, 15);
			TextRenderer.drawText(g, "X" + Integer.toString(displayCombo), 324, 15,
					3);
		}
	}

	/**
	 * Each item is stepped between the same two drawing passes as tiles. On contact with the
	 * launcher its effect is applied, and for timed effects the current pendingCount is stored in
	 * board.slots[type] as the start frame, -1 meaning inactive. Items are removed on contact or
	 * once 20 pixels below the screen, and i is stepped back so the shifted item is not skipped.
	 */
	private static void paintEffects(Graphics g) {
		for (int i = 0; i < effects.size(); ++i) {
			PowerUp item = (PowerUp) effects.elementAt(i);
			item.draw(g, true);
			item.update();
			item.draw(g);
			if (item.hits(board)) {
				CurvesOfDesireMIDlet.myGame.director.playSound(1);
				switch (item.type) {
					case 0: {
						// Type 0 cancels an active type 4 and resets the direction to 1 without
						// starting itself; with neither type 4 nor type 1 active it sets direction
						// -2, and an active type 1 is replaced by direction -1. Both starting
						// cases stamp slot 0.
						if (board.slots[4] == -1 && board.slots[1] == -1) {
							Tile.moveDirection = -2;
							board.slots[item.type] = GameCanvas.pendingCount;
						} else if (board.slots[4] != -1) {
							Tile.moveDirection = 1;
							board.slots[4] = -1;
						} else if (board.slots[1] != -1) {
							Tile.moveDirection = -1;
							board.slots[1] = -1;
							board.slots[item.type] = GameCanvas.pendingCount;
						}
						break;
					}
					case 1: {
						// Type 1 always starts and cancels both types 4 and 0.
						Tile.moveDirection = 0;
						board.slots[item.type] = GameCanvas.pendingCount;
						if (board.slots[4] != -1) {
							board.slots[4] = -1;
						}
						if (board.slots[0] != -1) {
							board.slots[0] = -1;
						}
						break;
					}
					case 2: {

						// Types 2 and 3 change the kind of the next tile: the pending one if it
						// exists, else the held one. Kind 4 is the bomb handled in updateTiles.
						if (board.pendingTile != null) {
							board.pendingTile.kind = 5;
						} else {
							board.heldTile.kind = 5;
						}

						break;
					}
					case 3: {

						if (board.pendingTile != null) {
							board.pendingTile.kind = 4;
						} else {
							board.heldTile.kind = 4;
						}

						break;
					}
					case 4: {
						// Type 4 starts only if neither type 0 nor type 1 is active; otherwise it
						// clears both and restores direction 1 without stamping its own slot.
						if (board.slots[0] == -1 && board.slots[1] == -1) {
							Tile.moveDirection = 3;
							board.slots[item.type] = GameCanvas.pendingCount;
						} else {
							Tile.moveDirection = 1;
							if (board.slots[0] != -1) {
								board.slots[0] = -1;
							}
							if (board.slots[1] != -1) {
								board.slots[1] = -1;
							}
						}
						break;
					}
					case 5: {
						board.slots[item.type] = GameCanvas.pendingCount;
						break;
					}
				}
				item.draw(g, true);
				effects.removeElementAt(i);
				--i;
			}
			if (item.y > Layout.height + 20) {
				item.draw(g, true);
				effects.removeElementAt(i);
				--i;
			}
		}
	}

	private static void paintBoard(Graphics g) {
		board.draw(g);
	}

	// ----------------------------------------------------------------
	// Tile placement
	// ----------------------------------------------------------------

	/**
	 * Inserts incoming into the chain at the last phase-1 tile, at least
	 * two steps along the path, that accepts it. Returns false if there
	 * is none.
	 */
	public static boolean tryPlace(Tile incoming) {
		// Tiles are tried from the end of the chain towards index 0, and the first one that
		// qualifies receives the incoming tile.
		for (int i = tiles.size() - 1; i >= 0; i--) {
			tempTile = (Tile) tiles.elementAt(i);
			Tile tileAbove = i > 0 ? (Tile) tiles.elementAt(i - 1) : null;
			Tile tileBelow = i < tiles.size() - 1 ? (Tile) tiles.elementAt(i + 1) : null;
			// Only moving (phase 1) tiles far enough along the path
			if (tempTile.phase != 1 || tempTile.position < (Tile.step << 1)) {
				continue;
			}
			if (!tempTile.accepts(incoming)) {
				continue;
			}
			Tile.link(incoming, tempTile, tileAbove, tileBelow);
			// After Tile.link, the incoming tile's position splits the chain: tiles at or beyond
			// it enter phase 11, moving tiles behind it enter phase 12, and selectedPos becomes
			// one past the highest-index tile behind it, or 0 if there is none.
			boolean linked = false;
			for (int j = tiles.size() - 1; j >= 0; j--) {
				Tile tile = (Tile) tiles.elementAt(j);
				if (tile.position >= incoming.position) {
					tile.setPhase(11);
				} else {
					if (!linked) {
						selectedPos = j + 1;
						linked = true;
					}
					if (tile.phase == 1) {
						tile.setPhase(12);
					}
				}
			}
			if (!linked) {
				selectedPos = 0;
			}
			incoming.setPhase(10);
			// Inserting at selectedPos shifts the tiles from that index upwards by one, so the new
			// tile sits between the two groups.
			tiles.insertElementAt(incoming, selectedPos);
			currentY = incoming.position;
			// The shot tile is consumed; a new held tile is created here only when no pending tile
			// is waiting in the launcher.
			board.heldTile = null;
			if (board.pendingTile == null) {
				board.heldTile = board.createTile();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the kind of the longer same-kind run next to selectedPos.
	 */
	public static byte pickNextKind() {
		// Reads the kinds on both sides of selectedPos, using -1 when a side is empty, and
		// measures the run length of each.
		byte leftKind = (byte) (
				selectedPos + 1 < tiles.size()
						? ((Tile) tiles.elementAt(selectedPos + 1)).kind
						: -1);
		byte rightKind = (byte) (
				selectedPos - 1 >= 0
						? ((Tile) tiles.elementAt(selectedPos - 1)).kind
						: -1);
		int leftLen = 0;
		int rightLen = 0;
		for (int k = selectedPos + 1; k < tiles.size()
				&& leftKind == ((Tile) tiles.elementAt(k)).kind; ++k) {
			++leftLen;
		}
		for (int k = selectedPos - 1; k >= 0
				&& rightKind == ((Tile) tiles.elementAt(k)).kind; --k) {
			++rightLen;
		}
		// Ties favour the kind at higher indices. Example: two tiles of kind 1 after selectedPos
		// and three of kind 2 before it return 2.
		if (rightLen > leftLen) {
			return rightKind;
		}
		return leftKind;
	}

	// ----------------------------------------------------------------
	// Menu and dialog rendering
	// ----------------------------------------------------------------

	private static void paintPauseMenu(Graphics g) {
		// On entry the menu opens and the backgrounds are freed; resuming, by choice 0 or the back
		// key, frees images 5 and 25, reloads the level background and returns to play.
		if (firstFrame) {
			Menu.open(menuItems, 0, 69);
			unloadLevelImages();
			System.gc();
			firstFrame = false;
		}
		if (Menu.update(g)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.unloadImage(5);
					GameCanvas.unloadImage(25);
					System.gc();
					loadLevelImages();
					setState(2);
					break;
				}
				case 1: {
					GameCanvas.setScreen(29);
					break;
				}
				case 2: {
					// exitRequested is raised before changing to screen 11.
					exitRequested = true;
					GameCanvas.setScreen(11);
					break;
				}
				case 3: {
					setState(7);
					break;
				}
				case 4: {
					setState(8);
					break;
				}
			}
		}
		if (GameCanvas.isPressed(262144)) {
			GameCanvas.unloadImage(5);
			GameCanvas.unloadImage(25);
			System.gc();
			loadLevelImages();
			setState(2);
		}
		GameCanvas.drawArrows(g, 0, 1);
	}

	/**
	 * Choice 0 leaves for screen 31 and choice 1 returns to the pause menu; the back key sets
	 * menuState 3, and exitPending also returns to the pause menu. Text 70 fills the area above
	 * the menu.
	 */
	private static void paintQuitConfirm(Graphics g) {
		if (firstFrame) {
			Menu.open(subMenuItems, 0, -1);
			firstFrame = false;
		}
		if (Menu.update(g)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(31);
					break;
				}
				case 1: {
					setState(3);
					break;
				}
			}
		}
		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[70],
				Layout.marginX, Layout.marginY,
				Layout.width - (Layout.marginX << 1),
				Menu.menuY - Layout.marginY, 1);
		if (GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}
		if (Menu.exitPending) {
			setState(3);
		}
		GameCanvas.drawArrows(g, 0, 1);
	}

	/**
	 * Same layout as the quit dialog with text 71; confirming passes -1 to setScreen.
	 */
	private static void paintExitConfirm(Graphics g) {
		if (firstFrame) {
			Menu.open(subMenuItems, 0, -1);
			firstFrame = false;
		}
		if (Menu.update(g)) {
			switch (Menu.selectedIndex) {
				case 0: {
					GameCanvas.setScreen(-1);
					break;
				}
				case 1: {
					setState(3);
					break;
				}
			}
		}
		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[71],
				Layout.marginX, Layout.marginY,
				Layout.width - (Layout.marginX << 1),
				Menu.menuY - Layout.marginY, 1);
		if (GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}
		if (Menu.exitPending) {
			setState(3);
		}
		GameCanvas.drawArrows(g, 0, 1);
	}

	/**
	 * Choice 0 restarts the level on the loaded path: a fresh chain, every power-up slot set to
	 * -1, direction 1, and every counter, combo, score and flag reset before going to the ready
	 * screen. Choice 1 leaves for screen 31 in mode 0 or 29 otherwise. With text 72 as the prompt,
	 * the back key or exitPending goes to screen 29.
	 */
	private static void paintRetry(Graphics g) {
		if (firstFrame) {
			Menu.open(subMenuItems, 0, -1);
			firstFrame = false;
		}
		if (Menu.update(g)) {
			switch (Menu.selectedIndex) {
				case 0: {
					buildTiles();
					for (int z = 0; z < board.slots.length; ++z) {
						board.slots[z] = -1;
					}
					matchStreak = 0;
					failCount = 0;
					Tile.moveDirection = 1;
					comboCounts = new int[3];
					bestCombo = 0;
					combo = 0;
					displayCombo = 0;
					score = 0;
					settling = false;
					sliding = false;
					levelComplete = false;
					effects = new Vector();
					setState(0);
					break;
				}
				case 1: {
					if (mode == 0) {
						GameCanvas.setScreen(31);
					} else {
						GameCanvas.setScreen(29);
					}
					break;
				}
			}
		}
		TextRenderer.setStyle(1);
		TextRenderer.drawText(g, GameCanvas.texts[72],
				Layout.marginX, Layout.marginY,
				Layout.width - (Layout.marginX << 1),
				Menu.menuY - Layout.marginY, 1);
		if (GameCanvas.isPressed(262144)) {
			Menu.menuState = 3;
		}
		if (Menu.exitPending) {
			GameCanvas.setScreen(29);
		}
		GameCanvas.drawArrows(g, 0, 1);
	}
}
