/*
 * Drives the MIDlet through the Phone helper. start launches it once for all tests, and the tests
 * run in name order. Each test reaches the main menu itself through waitForMainMenu and newGame,
 * and leaveTheGame pauses any game still being played. The helpers poll a condition with a time
 * limit and fail with a description when the condition never holds. Several tests set state
 * directly, through placePlayer on the display's thread or by writing the object table, to reach a
 * situation quickly. Later tests depend on the hasSavedGame flag that earlier ones leave, so menu
 * positions are chosen from it.
 */
package peltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the real MIDlet in MicroEmulator: one running game for the whole class, each test
 * starting and ending at the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FighterCommandoTest {
    private static PelteVio midlet;
    private static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        game = GameCanvas.instance;
    }

    @After
    public void leaveTheGame() throws Exception {
        // Only a level being played is paused. A test that ends at a menu or a message is left as
        // it is.
        if (Phone.current() == game && GameCanvas.gameState == 102 && game.levelReady)
            pause();
    }

    private static void waitFor(long millis, String what, Callable<Boolean> condition) throws Exception {
        // Fails with the description when Phone.waitFor reports false.
        assertTrue(what, Phone.waitFor(millis, condition));
    }

    private static void waitForMainMenu() throws Exception {
        waitFor(15000, "the main menu", new Callable<Boolean>() {
            public Boolean call() {
                // The main menu has 4 items when a saved game adds CONTINUE, and 3 otherwise.
                return Phone.current() == midlet.mainMenu && PelteVio.gameState == PelteVio.MENU
                        && midlet.mainMenu.itemCount() == (PelteVio.hasSavedGame ? 4 : 3);
            }
        });
    }

    /**
     * Selects by index and presses fire. A nextItemCount of 0 skips the wait, for choices that
     * leave the menu.
     */
    private static void choose(final int item, final int nextItemCount) throws Exception {
        midlet.mainMenu.setSelectedItem(item);
        Phone.tap(Phone.FIRE);
        if (nextItemCount > 0) {
            waitFor(3000, "a menu of " + nextItemCount, new Callable<Boolean>() {
                public Boolean call() {
                    return Phone.current() == midlet.mainMenu && midlet.mainMenu.itemCount() == nextItemCount;
                }
            });
        }
    }

    private static void newGame(final int level) throws Exception {
        waitForMainMenu();
        // With a saved game, the new-game item moves from 0 to 1. The level menu counts from 0, so
        // level 2 is item 1.
        choose(PelteVio.hasSavedGame ? 1 : 0, 3);
        choose(level - 1, 0);
        waitFor(10000, "level " + level, new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() == game && GameCanvas.level == level && GameCanvas.gameState == 102
                        && game.levelReady;
            }
        });
    }

    private static void pause() throws Exception {
        Phone.tap(Phone.RIGHT_SOFT);
        waitForMainMenu();
    }

    // Holds a key until the condition holds
    private static void hold(int key, String what, Callable<Boolean> until) throws Exception {
        Phone.press(key);
        try {
            waitFor(20000, what, until);
        } finally {
            // Releases the key even when the wait fails, so it is not left held for the next test.
            Phone.release(key);
        }
    }

    // Places the player on the level's ground at a world column, the view scrolled to it
    private static void placePlayer(final int col, final int row) throws Exception {
        // Runs the changes through callSerially, on the display's event thread, and sleeps 200 ms
        // to give them time to run.
        PelteVio.display.callSerially(new Runnable() {
            public void run() {
                // Puts the column's left edge 50 pixels into the view: column 39 gives scrollX
                // -(468 - 50) = -418.
                GameCanvas.scrollX = -(col * GameCanvas.tileWidth - 50);
                GameCanvas.scrollY = 0;
                PlayerSprite.xPos = 50;
                PlayerSprite.yPos = row * GameCanvas.tileHeight - PlayerSprite.playerHeight;
            }
        });
        Thread.sleep(200);
    }

    private static int worldCol() {
        // With scrollX -418 and xPos 50, the left edge is at world x 468, column 39. Half the
        // player's width is added first, so this is the column under the middle.
        return (PlayerSprite.xPos - GameCanvas.scrollX + PlayerSprite.playerWidth / 2) / GameCanvas.tileWidth;
    }

    private static int feetRow() {
        // After placePlayer(col, row) with no vertical scroll, this is exactly row, because the
        // feet end at row * 12.
        return (PlayerSprite.yPos - GameCanvas.scrollY + PlayerSprite.playerHeight) / GameCanvas.tileHeight;
    }

    @Test
    public void t1_splashGivesWayToMainMenu() throws Exception {
        waitFor(5000, "the splash screen", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof SplashCanvas && PelteVio.gameState == PelteVio.SPLASH;
            }
        });
        waitForMainMenu();
        // A fresh start has no saved game, so the menu has 3 items.
        assertEquals(3, midlet.mainMenu.itemCount());
    }

    @Test
    public void t2_levelMenuStartsChosenLevelWithItsObjects() throws Exception {
        newGame(2);
        int[][] table = game.levelLoader.objectTable;
        int built = 0;
        for (int i = 0; i < table.length; i++) {
            // Each non-zero table row has an object and each zero row has none. An object's width
            // field holds its world x.
            assertEquals(table[i][0] != 0, game.objects[i] != null);
            if (game.objects[i] != null) {
                assertEquals(table[i][0], game.objects[i].kind);
                assertEquals(table[i][1] * GameCanvas.tileWidth, game.objects[i].width);
                built++;
            }
        }
        assertEquals(49, built);
        // The player starts with its feet on floor.
        assertTrue(game.isFloor(worldCol(), feetRow()));
    }

    @Test
    public void t3_walkingScrollsAndShotsTakeHitPoints() throws Exception {
        newGame(1);
        hold(Phone.RIGHT, "the view scrolls", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.scrollX < -200;
            }
        });
        // the runner patrolling at column 27, five hit points
        final int[] runner = game.levelLoader.objectTable[12];
        assertEquals(4, runner[0]);
        hold(Phone.LEFT_SOFT, "a shot hits the runner", new Callable<Boolean>() {
            public Boolean call() {
                // The array is the table's own row, so column 5 changes as hits land.
                return runner[5] < 5;
            }
        });
        // the hit's spark is drawn
        boolean spark = false;
        for (int i = 0; i < game.particles.length; i++) {
            // Painting each spark into an off-screen image checks that it draws without throwing.
            if (game.particles[i].kind == 4) {
                game.particles[i].paint(Image.createImage(128, 160).getGraphics());
                spark = true;
            }
        }
        assertTrue(spark);
    }

    @Test
    public void t4_enemyShotsCostLifeAndAnEmptyBarEndsTheGame() throws Exception {
        newGame(1);
        hold(Phone.RIGHT, "the gate stops the player by the runner", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.scrollX < -250;
            }
        });
        // The player stands still until enemy shots or touches take life.
        waitFor(30000, "a hit", new Callable<Boolean>() {
            public Boolean call() {
                return game.life < 100;
            }
        });
        waitFor(60000, "game over", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameState == 107;
            }
        });
        waitForMainMenu();
        // Game over returns to the menu with no CONTINUE.
        assertFalse(PelteVio.hasSavedGame);
    }

    @Test
    public void t5_beatingTheBossCompletesTheLevelAndStartsTheNext() throws Exception {
        newGame(1);
        final Sprite2 boss = game.exitTrigger;
        // Setting the boss's hit points to 1 lets a single hit beat it.
        game.levelLoader.objectTable[boss.tableIndex][5] = 1;
        placePlayer(71, 9);
        Phone.press(Phone.UP);
        hold(Phone.LEFT_SOFT, "the boss is beaten", new Callable<Boolean>() {
            public Boolean call() {
                // GameObject.paused is used as the sign that the boss is beaten.
                return GameObject.paused;
            }
        });
        Phone.release(Phone.UP);
        waitFor(20000, "level complete", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameState == 106;
            }
        });
        // After the 60-frame message, tick loads level 2.
        waitFor(10000, "level 2", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.level == 2 && GameCanvas.gameState == 102 && game.levelReady;
            }
        });
    }

    @Test
    public void t6_pauseAndContinueReturnToTheSamePlace() throws Exception {
        newGame(3);
        hold(Phone.RIGHT, "a walk", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.scrollX < -60;
            }
        });
        // Lets the last step finish before the position is recorded.
        Thread.sleep(200);
        int scrollX = GameCanvas.scrollX;
        int xPos = PlayerSprite.xPos;
        pause();
        assertTrue(PelteVio.hasSavedGame);
        // CONTINUE is item 0 of the menu.
        choose(0, 0);
        waitFor(3000, "the game again", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() == game && PelteVio.gameState == PelteVio.GAME;
            }
        });
        assertEquals(3, GameCanvas.level);
        assertEquals(scrollX, GameCanvas.scrollX);
        assertEquals(xPos, PlayerSprite.xPos);
    }

    @Test
    public void t7_helpAndAboutScreensShowTheirText() throws Exception {
        waitForMainMenu();
        // Chooses the third-from-last item, then item 1 of the next 3-item menu, then item 0 of
        // that menu.
        choose(PelteVio.hasSavedGame ? 2 : 1, 3);
        choose(1, 3);
        choose(0, 0);
        waitFor(3000, "the objective", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof MessageScreen;
            }
        });
        MessageScreen screen = (MessageScreen) Phone.current();
        assertEquals("Objective", screen.header);
        // every wrapped line fits the screen, and no word is lost
        Field linesField = MessageScreen.class.getDeclaredField("messageLines");
        Field countField = MessageScreen.class.getDeclaredField("totalLineCount");
        linesField.setAccessible(true);
        countField.setAccessible(true);
        String[] lines = (String[]) linesField.get(screen);
        int count = countField.getInt(screen);
        assertTrue(count > 3);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // Each wrapped line fits within 128 pixels less the width of "M" and 20 more pixels.
            assertTrue(lines[i], Assets.stringWidth(lines[i].trim()) <= 128 - Assets.stringWidth("M") - 20);
            text.append(lines[i].trim()).append(' ');
        }
        assertTrue(text.toString().startsWith("The Commando has been put in the secret mission"));
        assertTrue(text.toString().trim().endsWith("in order to save his territory."));
        // The right soft key leaves the message for a 3-item menu, and a second press leaves that
        // menu.
        Phone.tap(Phone.RIGHT_SOFT);
        waitFor(3000, "the help menu", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() == midlet.mainMenu && midlet.mainMenu.itemCount() == 3;
            }
        });
        Phone.tap(Phone.RIGHT_SOFT);
        Thread.sleep(300);
        choose(2, 0);
        waitFor(3000, "the about screen", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() instanceof MessageScreen && "About Us".equals(((MessageScreen) Phone.current()).header);
            }
        });
        Phone.tap(Phone.RIGHT_SOFT);
        Thread.sleep(300);
        // Two backs return to the main menu.
        Phone.tap(Phone.RIGHT_SOFT);
        waitForMainMenu();
    }

    @Test
    public void t8_tileQueriesAreFalseOffTheMap() throws Exception {
        newGame(1);
        // Level 1 has ground at row 9 in column 0.
        assertTrue(game.isFloor(0, 9));
        assertTrue(game.isSolid(0, 9));
        assertFalse(game.isFloor(0, 8));
        assertFalse(game.isFloor(-1, 9) || game.isSolid(-1, 9) || game.isWall(-1, 9) || game.isHazard(-1, 9));
        // Column 86 lies off level 1's map.
        assertFalse(game.isFloor(86, 9) || game.isSolid(86, 9));
        // Row 18 lies below level 1's map.
        assertFalse(game.isSolid(0, -1) || game.isFloor(0, 18) || game.isSolid(0, 18));
        // a closed gate is solid, but no floor
        assertTrue(game.isSolid(31, 7) && game.isWall(31, 8));
        assertFalse(game.isFloor(31, 7));
    }

    @Test
    public void t9_ropeIsGrabbedFromTheAirAndClimbed() throws Exception {
        newGame(1);
        // the rope hangs at x 60 from the top
        hold(Phone.RIGHT, "under the rope", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.xPos - GameCanvas.scrollX >= 53;
            }
        });
        // The rope is taken only from an airborne action code, which the fire key starts here.
        Phone.tap(Phone.FIRE);
        waitFor(3000, "on the rope", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.actionCode == 12;
            }
        });
        final int y = PlayerSprite.yPos;
        hold(Phone.UP, "climbing up", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.yPos < y - 6;
            }
        });
        final int top = PlayerSprite.yPos;
        hold(Phone.DOWN, "climbing down", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.yPos > top + 6;
            }
        });
        // Climbing both ways keeps the player on the rope.
        assertEquals(12, PlayerSprite.actionCode);
    }

    @Test
    public void ta_leverOpensItsGate() throws Exception {
        newGame(1);
        final Sprite2 gate = game.objects[9];
        // Table row 9 is a gate, so its tiles were made walls when the level loaded.
        assertEquals(19, gate.kind);
        assertTrue(game.isSolid(41, 1) && game.isSolid(41, 2));
        placePlayer(39, 9);
        waitFor(3000, "the gate opens", new Callable<Boolean>() {
            public Boolean call() {
                return gate.isDead();
            }
        });
        // An opened gate's tiles are no longer solid.
        assertFalse(game.isSolid(41, 1) || game.isSolid(41, 2));
        // the other gate stays shut
        assertTrue(game.isSolid(31, 7) && !game.objects[7].isDead());
    }

    @Test
    public void tb_fallingOutOfTheMapRespawnsThePlayer() throws Exception {
        newGame(3);
        // Column 134, row 10 has no ground under it, so the player falls off the map.
        placePlayer(134, 10);
        waitFor(3000, "the death", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.actionCode == 10;
            }
        });
        waitFor(15000, "the respawn", new Callable<Boolean>() {
            public Boolean call() {
                return PlayerSprite.actionCode == 2;
            }
        });
        // The respawn column is behind the fall.
        assertTrue("column " + worldCol(), worldCol() < 134);
        assertTrue(game.isFloor(worldCol(), feetRow()));
        // The player is invincible right after respawning.
        assertTrue(PlayerSprite.invincible);
    }

    @Test
    public void tb2_chargeClearsOnlyItsOwnWall() throws Exception {
        newGame(2);
        assertTrue(game.isSolid(53, 5) && game.isSolid(33, 19));
        placePlayer(52, 5);
        waitFor(3000, "the upper wall is cleared", new Callable<Boolean>() {
            public Boolean call() {
                return !game.isSolid(53, 5);
            }
        });
        Thread.sleep(300);
        assertTrue(game.isSolid(33, 19));
        // The object that owns the lower wall stays alive.
        assertFalse(game.objects[game.tileOwner[19][33]].isDead());
    }

    @Test
    public void tb3_diagonalWalkStopsAtTheWallWhenScrolledDown() throws Exception {
        newGame(2);
        // in the pit at column 27, the view scrolled down four rows, the ground's edge at column 25
        placePlayer(27, 13);
        PelteVio.display.callSerially(new Runnable() {
            public void run() {
                GameCanvas.scrollY = -4 * GameCanvas.tileHeight;
                PlayerSprite.yPos -= 4 * GameCanvas.tileHeight;
            }
        });
        Thread.sleep(200);
        // KEY_NUM1 reaches handleKey unchanged as a diagonal.
        Phone.press(Canvas.KEY_NUM1);
        Thread.sleep(1500);
        Phone.release(Canvas.KEY_NUM1);
        // Column 26 or more means the wall at the ground's edge, column 25, stopped the walk.
        assertTrue("column " + worldCol(), worldCol() >= 26);
    }

    @Test
    public void tc_soundOffIsKeptAfterExitAndRestart() throws Exception {
        waitForMainMenu();
        // Music is on at the first start.
        assertTrue(midlet.gameMusic);
        choose(PelteVio.hasSavedGame ? 2 : 1, 3);
        // Item 0 of this menu turns the music off.
        choose(0, 3);
        assertFalse(midlet.gameMusic);
        Phone.tap(Phone.RIGHT_SOFT);
        waitForMainMenu();
        // Exit is the last item of the main menu.
        choose(PelteVio.hasSavedGame ? 3 : 2, 0);
        waitFor(3000, "the MIDlet ends", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.current() == null;
            }
        });
        // the last level played is kept too
        int level = GameCanvas.level;
        // Zeroing the static level makes the assertion prove that the restart reads it back.
        GameCanvas.level = 0;
        midlet = Phone.start();
        assertFalse(midlet.gameMusic);
        assertEquals(level, GameCanvas.level);
    }
}
