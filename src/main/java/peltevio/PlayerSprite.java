/*
 * Drives the player character of a tile-based side-scroller drawn with MIDP Graphics. Key codes
 * reach handleKey, which rewrites the static action code, sub-state and direction along with input
 * flags kept on the GameCanvas. update then advances that state once per tick: it moves the sprite
 * or shifts the shared GameCanvas.scrollX and scrollY, probes tiles through isFloor, isSolid,
 * isWall and isHazard, and fires particles into the canvas pool. render draws the pose that
 * matches the same state and also plays the death sequence that calls restartLevel. loadImages
 * must run before resetLevel, update or render, because the sprite sizes those methods use are
 * cached from the loaded images.
 */
package peltevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Controls the player-controlled character (Rambo).
 * Handles movement, jumping, shooting with three weapon modes,
 * death sequence, lying down, rope climbing,
 * blinking invincibility frames, and collision detection.
 */
public final class PlayerSprite
{
    // ── Static state ──────────────────────────────────────────────

    /** Last tile row the player can reach before falling out of the level. */
    private int maxRow = 22;

    /** Current weapon mode (0 single shot, 1 spread, 2 special). */
    public static int shotMode = 0;

    /** Step of the spread pattern (0-2). */
    private int recoilStep = 0;

    /** Ticks spent in a weapon mode; the mode falls back to 0 after 150. */
    private int weaponTimer = 0;

    /** Vertical offset of the muzzle from the sprite origin. */
    private int muzzleOffsetY = 0;

    /** Horizontal offset of the muzzle from the sprite origin. */
    private int muzzleOffsetX = 0;

    /** Current action state (2 standing, 4/11 walking, 5 falling, 1/6/9 jumping, 7 lying, 10 respawning, 12 on a rope). */
    public static int actionCode = 2;

    /** Sub-state of the current action (e.g. 102 rising and 103 descending during a jump). */
    public static int nextCommand = 0;

    /** Action to return to after the current one completes. */
    private static int returnCommand = 2;

    /** Current facing/aiming direction code. */
    public static int animPhase = 5;

    /** Direction to restore after landing. */
    public static int facingDirection = 5;

    /** Tick counter for the current animation. */
    private int frameCounter = 0;

    /** Whether the player should blink (invincibility flash). */
    public static boolean invincible = true;

    /** Whether the blink is currently visible. */
    private static boolean blinkState = false;

    /** Y-position saved before jumping or while walking. */
    private int preJumpY;

    /** X-position saved while walking. */
    private int preJumpX;

    /** Current frame of the jump animation (0-3). */
    private int jumpFrame;

    /** Width of the player sprite. */
    public static int playerWidth;

    /** Height of the player sprite. */
    public static int playerHeight;

    /** Number of frames in the leg animation. */
    private static int walkCycleCount = 6;

    /** Width of a jump frame. */
    public static int jumpFrameW;

    /** Height of a jump frame. */
    public static int jumpFrameH;

    /** Combined height of the aiming-up body and the legs. */
    private static int crouchSpriteH;

    /** Combined height when standing. */
    private static int standSpriteH;

    /** Width of the lying-down sprite. */
    public static int lyingW;

    /** Height of the lying-down sprite. */
    public static int lyingH;

    /** Number of shots fired since the level was reset. */
    public int shotCount;

    // ── Position and state ────────────────────────────────────────

    static int xPos = 100;
    /**
     * Screen-space y of the sprite's top edge. World rows are found by adding |scrollY|, as in row
     * = (yPos + |scrollY| + standSpriteH) / tileHeight, and landing code snaps this value so the
     * feet sit on a tile top.
     */
    static int yPos;
    /**
     * Frame index into the six-frame leg strip while walking or falling, or into the four-frame
     * rope strip while climbing. 2 is the rest frame, restored on landing, on standing still and
     * when the walk times out.
     */
    private int legFrame = 2;
    /**
     * The jumpFrame or legFrame seen on the previous tick; the end of update restarts frameCounter
     * whenever the current frame differs from it.
     */
    private int lastAnimFrame;
    /**
     * Source of tile queries, held input flags, level dimensions, the particle pool and effect
     * list, and restartLevel.
     */
    private GameCanvas gameCanvas;
    /** Top of the current rope. */
    int ropeTop;
    /** Length of the current rope. */
    int ropeLength;
    /** Set to 5 when the player fell out of the level, so the respawn searches for floor. */
    int respawnMode;
    /** Rightmost column the camera may scroll to. */
    private int maxScrollColumn = 100;
    /** Horizontal scroll limit for the level. */
    int maxScrollX;
    /**
     * Set true by every rope draw in render and false after every standing or walking draw, so it
     * tells which of those two poses was drawn last.
     */
    public static boolean ropeIsVisible;
    /**
     * Set when a fall or jump lands on a hazard tile. While it is set, render plays the death
     * frames, handleKey ignores every key and jump steering is skipped.
     */
    private boolean deathAnimRunning;
    /**
     * Counts render calls during the death sequence: the die frame switches after 8, and the level
     * restarts on the call after the count reaches 50.
     */
    private int deathAnimFrame;
    /**
     * Cycles 0 to 2 in render, stepping when frameTick is a multiple of 10.
     */
    private int idleFrame = 0;
    /**
     * Pixels the sprite itself has moved down since the last landing or reset; view scrolling
     * during a fall does not add to it. The fall and jump landing checks turn it into a row count.
     */
    private int fallBy = 0;

    /**
     * Constructs the player sprite and binds it to the game canvas.
     */
    PlayerSprite(GameCanvas canvas)
    {
        // Only stores the canvas; sizes come from loadImages and the starting position from
        // resetLevel.
        gameCanvas = canvas;
    }

    /**
     * Resets the player sprite for a new level.
     * Positions the player on the ground at the start, resets the input flags,
     * and recomputes the scroll limits from the level width.
     */
    public final void resetLevel()
    {
        // Fallback start, kept only when the floor scan below finds no floor in the first four
        // columns.
        xPos = 50;
        yPos = 0;
        shotCount = 0;
        weaponTimer = 0;
        // update fires shots only while debugOverlay is true, so clearing it stops any fire
        // carried over into the new level.
        gameCanvas.debugOverlay = false;
        // These flags persist between ticks, and update keeps walking, aiming or climbing while
        // any of them is set, so all are cleared before play resumes.
        gameCanvas.upHeld = false;
        gameCanvas.crouchHeld = false;
        gameCanvas.downHeld = false;
        gameCanvas.rollHeld = false;
        gameCanvas.stopHeld = false;
        gameCanvas.jumpHeld = false;
        animPhase = 5;       // Face right
        facingDirection = 5;
        nextCommand = 101;   // Idle
        actionCode = 2;      // Standing

        // Columns the view may scroll past: a 640 px level with 16 px tiles gives 40 - 10 - 1 =
        // 29. update recomputes it at the start of every tick without the final - 1, giving 30 for
        // the same level.
        maxScrollColumn = (gameCanvas.levelWidth / GameCanvas.tileWidth - 10) - 1;

        // Set the horizontal scroll limit for the level
        switch (GameCanvas.level)
        {
            case 1:
                maxScrollX = ((gameCanvas.levelWidth - 128) / GameCanvas.tileWidth - 2) * GameCanvas.tileWidth;
                break;
            case 2:
                maxScrollX = ((gameCanvas.levelWidth - 128) / GameCanvas.tileWidth - 3) * GameCanvas.tileWidth;
                break;
            case 3:
                maxScrollX = ((gameCanvas.levelWidth - 128) / GameCanvas.tileWidth - 3) * GameCanvas.tileWidth;
                break;
        }

        // Find the first ground row and place the player there
        for (int col = 0; col < 4; col++)
        {
            for (int row = 2; row < maxRow; ++row)
            {
                if (gameCanvas.isFloor(col, row))
                {
                    xPos = 20;
                    yPos = row * GameCanvas.tileHeight - playerHeight;
                    actionCode = 2;
                    System.out.println("y1 at return" + row);
                    return;
                }
                System.out.println("y1 " + row);
            }
        }
    }

    // ── Static Image Management ───────────────────────────────────

    /**
     * Loads all player-related images from resources.
     */
    public static void loadImages()
    {
        // Each slot is loaded only while it is null, so repeated calls reuse images already held
        // and reload just the ones unloadImages cleared.
        try
        {
            if (GameCanvas.images[ImageIds.RAMBO] == null)
                GameCanvas.images[ImageIds.RAMBO] = Image.createImage("/rambo_f.png");
            if (GameCanvas.images[ImageIds.DIE] == null)
                GameCanvas.images[ImageIds.DIE] = Image.createImage("/die.png");
            if (GameCanvas.images[ImageIds.ROPING] == null)
                GameCanvas.images[ImageIds.ROPING] = Image.createImage("/roping.png");
            if (GameCanvas.images[ImageIds.ROPING_FIRE] == null)
                GameCanvas.images[ImageIds.ROPING_FIRE] = Image.createImage("/roping_fire.png");
            if (GameCanvas.images[ImageIds.LEG] == null)
                GameCanvas.images[ImageIds.LEG] = Image.createImage("/ramboLeg.png");
            if (GameCanvas.images[ImageIds.STAND_LEG] == null)
                GameCanvas.images[ImageIds.STAND_LEG] = Image.createImage("/rambo_stand_leg.png");
            if (GameCanvas.images[ImageIds.FUP] == null)
                GameCanvas.images[ImageIds.FUP] = Image.createImage("/rambo_fup.png");
            if (GameCanvas.images[ImageIds.FDOWN] == null)
                GameCanvas.images[ImageIds.FDOWN] = Image.createImage("/rambo_fdown.png");
            if (GameCanvas.images[ImageIds.UP] == null)
                GameCanvas.images[ImageIds.UP] = Image.createImage("/rambo_up.png");
            if (GameCanvas.images[ImageIds.JUMP] == null)
                GameCanvas.images[ImageIds.JUMP] = Image.createImage("/rambo_jump.png");
            if (GameCanvas.images[ImageIds.LYING] == null)
                GameCanvas.images[ImageIds.LYING] = Image.createImage("/lying.png");

            // Cache frame dimensions
            playerWidth = GameCanvas.images[ImageIds.RAMBO].getWidth();
            // Body plus legs less 5 px of overlap: a 24 px body and 20 px legs give 39.
            // resetLevel, landing, respawn and the stand/lie height swap all use this value.
            playerHeight = GameCanvas.images[ImageIds.RAMBO].getHeight() + GameCanvas.images[ImageIds.LEG].getHeight() - 5;
            walkCycleCount = 6;
            // The jump image holds four frames side by side, so one frame is a quarter of its
            // width. render clips to this width, and update uses the height to find the foot row
            // while airborne.
            jumpFrameW = GameCanvas.images[ImageIds.JUMP].getWidth() / 4;
            jumpFrameH = GameCanvas.images[ImageIds.JUMP].getHeight();
            GameCanvas.images[ImageIds.FUP].getWidth();
            // Stack height for the diagonal aiming poses; update uses it instead of standSpriteH
            // for the foot row when shotHigh, shotLow, crouchHeld or rollHeld is set.
            crouchSpriteH = GameCanvas.images[ImageIds.FUP].getHeight() + GameCanvas.images[ImageIds.LEG].getHeight();
            GameCanvas.images[ImageIds.FDOWN].getWidth();
            GameCanvas.images[ImageIds.FDOWN].getHeight();
            GameCanvas.images[ImageIds.LEG].getHeight();
            GameCanvas.images[ImageIds.RAMBO].getWidth();
            // Full body plus leg height with no overlap, used for the foot row while standing or
            // walking.
            standSpriteH = GameCanvas.images[ImageIds.RAMBO].getHeight() + GameCanvas.images[ImageIds.LEG].getHeight();
            // The lying sprite's size sets the render clip and the playerHeight - lyingH shift
            // that keeps the feet in place when lying down or standing up.
            lyingW = GameCanvas.images[ImageIds.LYING].getWidth();
            lyingH = GameCanvas.images[ImageIds.LYING].getHeight();
        }
        catch (Exception e)
        {
            System.out.println("Error in constructor of GameThread while loading Image=" + e);
        }
    }

    /**
     * Unloads player images from memory.
     */
    public static void unloadImages()
    {
        // Clears six slots; the die, rope, rope-firing, leg and standing-leg images stay loaded.
        try
        {
            GameCanvas.images[ImageIds.RAMBO] = null;
            GameCanvas.images[ImageIds.FUP] = null;
            GameCanvas.images[ImageIds.FDOWN] = null;
            GameCanvas.images[ImageIds.UP] = null;
            GameCanvas.images[ImageIds.JUMP] = null;
            GameCanvas.images[ImageIds.LYING] = null;
        }
        catch (Exception e)
        {
        }
    }

    // ── Rendering ───────────────────────────────────────────────

    /**
     * Renders the player sprite based on current state.
     */
    public final void render(Graphics graphics)
    {
        // Exceptions anywhere in drawing are swallowed, so a missing image ends only the current
        // frame's drawing.
        try
        {
            // The death branch runs while fewer than 50 frames have been shown, adding one per
            // call: calls 1 to 8 show die frame 0 and calls 9 to 50 show frame 1. On the next call
            // the count is 50, this test fails, and the restart branch below runs instead.
            if (deathAnimFrame < 50 && deathAnimRunning)
            {
                int dieFrame = 0;
                // Keeps firing off for the whole death sequence.
                gameCanvas.debugOverlay = false;
                ++deathAnimFrame;
                if (deathAnimFrame > 8)
                {
                    dieFrame = 1;
                }

                // Directions 2, 3 and 7 face left and use the mirrored strip, where the two frames
                // swap places, hence 1 - dieFrame. The drawing also moves left by a quarter of the
                // strip width, 10 px for a 40 px strip.
                switch (animPhase)
                {
                    case 2:
                    case 3:
                    case 7:
                        if (GameCanvas.images[ImageIds.DIE] != null)
                        {
                            drawRegionClipped(graphics, xPos - GameCanvas.images[ImageIds.DIE].getWidth() / 4, yPos + 5, GameCanvas.images[ImageIds.DIE], (1 - dieFrame) * GameCanvas.images[ImageIds.DIE].getWidth() / 2, 0, GameCanvas.images[ImageIds.DIE].getWidth() / 2, GameCanvas.images[ImageIds.DIE].getHeight());
                        }
                        break;
                    default:
                        drawClipped(graphics, xPos, yPos + 5, GameCanvas.images[ImageIds.DIE], dieFrame * GameCanvas.images[ImageIds.DIE].getWidth() / 2, 0, GameCanvas.images[ImageIds.DIE].getWidth() / 2, GameCanvas.images[ImageIds.DIE].getHeight());
                }
            }
            else if (deathAnimFrame >= 20 && deathAnimRunning)
            {
                // Restarts the level and sets respawnMode 5 so the respawn in update searches for
                // floor. frameTick returns to 0 because the respawn wait and the invincibility
                // window both count from it.
                gameCanvas.restartLevel();
                respawnMode = 5;
                GameCanvas.frameTick = 0;
                deathAnimRunning = false;
                deathAnimFrame = 0;
                GameCanvas.shotDelay = 0;
                fallBy = 0;
            }
            else if (invincible && blinkState || !invincible)
            {
                // Jump poses clip to one frame and draw the whole strip shifted left: frame 2 of
                // 24 px frames places the strip at xPos - 48. Anchor 20 is TOP | LEFT.
                switch (actionCode)
                {
                    case 1:
                    case 6:
                    case 9:
                        graphics.setClip(xPos, yPos, jumpFrameW, jumpFrameH);
                        graphics.drawImage(GameCanvas.images[ImageIds.JUMP], xPos - jumpFrame * jumpFrameW, yPos, 20);
                        break;
                    case 5:
                    {
                        // Falling: upper body plus the current leg frame
                        switch (animPhase)
                        {
                            case 2:
                            case 3:
                            case 7:
                                if (GameCanvas.images[ImageIds.RAMBO] != null)
                                {
                                    graphics.drawRegion(GameCanvas.images[ImageIds.RAMBO], 0, 0, GameCanvas.images[ImageIds.RAMBO].getWidth(), GameCanvas.images[ImageIds.RAMBO].getHeight(), 2, xPos, yPos, 20);
                                }
                                // The mirrored leg strip reverses frame order, so frame 5 -
                                // legFrame is drawn, 5 px right of xPos.
                                drawRegionClipped(graphics, 5 + xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], (5 - legFrame) * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                break;
                            default:
                                graphics.drawImage(GameCanvas.images[ImageIds.RAMBO], xPos, yPos, 20);
                                drawClipped(graphics, xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], legFrame * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                        }
                        break;
                    }
                    case 7:
                        // Directions 0, 1 and 5 draw the lying image as it is; every other
                        // direction draws it mirrored (transform 2 is Sprite.TRANS_MIRROR).
                        graphics.setClip(xPos, yPos, lyingW, lyingH);
                        switch (animPhase)
                        {
                            case 0:
                            case 1:
                            case 5:
                                graphics.drawImage(GameCanvas.images[ImageIds.LYING], xPos, yPos, 20);
                                break;
                            default:
                                graphics.drawRegion(GameCanvas.images[ImageIds.LYING], 0, 0, GameCanvas.images[ImageIds.LYING].getWidth(), GameCanvas.images[ImageIds.LYING].getHeight(), 2, xPos, yPos, 0);
                        }
                        break;
                    case 12:
                    {
                        // Rope climbing
                        int ropeOffsetX = GameCanvas.level != 1 ? 4 : 0;
                        // The rope strip holds four frames, matching the legFrame % 4 cycle that
                        // update applies while climbing.
                        int ropeFrameW = GameCanvas.images[ImageIds.ROPING].getWidth() / 4;
                        // Right-facing directions draw the firing pose. Left-facing ones draw it
                        // mirrored and anchored by its top right corner (24 is TOP | RIGHT), and 4
                        // and 6 draw a climbing frame. Any other direction draws nothing but still
                        // marks the rope as visible.
                        switch (animPhase)
                        {
                            case 0:
                            case 1:
                            case 5:
                                graphics.drawImage(GameCanvas.images[ImageIds.ROPING_FIRE], xPos + ropeOffsetX + 4, yPos, 0);
                                break;
                            case 2:
                            case 3:
                            case 7:
                                graphics.drawRegion(GameCanvas.images[ImageIds.ROPING_FIRE], 0, 0, GameCanvas.images[ImageIds.ROPING_FIRE].getWidth(), GameCanvas.images[ImageIds.ROPING_FIRE].getHeight(), 2, xPos + ropeOffsetX + 10, yPos, 24);
                                break;
                            case 4:
                                drawClipped(graphics, xPos + ropeOffsetX, yPos, GameCanvas.images[ImageIds.ROPING], legFrame * ropeFrameW, 0, ropeFrameW, GameCanvas.images[ImageIds.ROPING].getHeight());
                                break;
                            case 6:
                                drawClipped(graphics, xPos + ropeOffsetX, yPos, GameCanvas.images[ImageIds.ROPING], legFrame * ropeFrameW, 0, ropeFrameW, GameCanvas.images[ImageIds.ROPING].getHeight());
                        }
                        ropeIsVisible = true;
                        break;
                    }
                    default:
                    {
                        // Default: standing or walking
                        if (GameCanvas.frameTick % 10 == 0)
                            idleFrame++;
                        idleFrame %= 3;
                        // Only codes 2, 4 and 11 draw here; any other code that reaches this
                        // default, such as 10, draws nothing.
                        switch (actionCode)
                        {
                            case 2:
                                switch (animPhase)
                                {
                                    // Direction 4 draws with anchor 36, BOTTOM | LEFT: the aim-up
                                    // body's bottom lands at yPos plus the body height, with the
                                    // standing legs below it. A 24 px body and 18 px legs put
                                    // those bottoms at yPos + 24 and yPos + 42.
                                    case 4:
                                        int bodyHeight = GameCanvas.images[ImageIds.RAMBO].getHeight() + GameCanvas.images[ImageIds.STAND_LEG].getHeight();
                                        graphics.drawImage(GameCanvas.images[ImageIds.UP], xPos, yPos + bodyHeight - GameCanvas.images[ImageIds.STAND_LEG].getHeight(), 36);
                                        graphics.drawImage(GameCanvas.images[ImageIds.STAND_LEG], xPos, yPos + bodyHeight, 36);
                                        break;
                                    case 7:
                                        // Left facing mirrors both the standing legs and the body,
                                        // with the legs 3 px left and 2 px up.
                                        graphics.drawRegion(GameCanvas.images[ImageIds.STAND_LEG], 0, 0, GameCanvas.images[ImageIds.STAND_LEG].getWidth(), GameCanvas.images[ImageIds.STAND_LEG].getHeight(), 2, xPos - 3, yPos - 2 + GameCanvas.images[ImageIds.RAMBO].getHeight(), 20);
                                        graphics.drawRegion(GameCanvas.images[ImageIds.RAMBO], 0, 0, GameCanvas.images[ImageIds.RAMBO].getWidth(), GameCanvas.images[ImageIds.RAMBO].getHeight(), 2, xPos, yPos, 20);
                                        break;
                                    default:
                                        // Right facing draws the standing legs 9 px left of the
                                        // body and 2 px up into it.
                                        graphics.drawImage(GameCanvas.images[ImageIds.STAND_LEG], xPos - 9, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight() - 2, 20);
                                        if (GameCanvas.images[ImageIds.RAMBO] != null)
                                            graphics.drawImage(GameCanvas.images[ImageIds.RAMBO], xPos, yPos, 20);
                                }
                                // render itself resets the sub-state to 101 on every standing
                                // draw.
                                nextCommand = 101;
                                break;
                            case 4:
                            case 11:
                                // Directions 0 and 1 draw the up and down aiming bodies
                                // unmirrored. 2 draws the down body mirrored and 3 the up body
                                // mirrored; these are the directions keys 55 and 49 set.
                                // Directions 4 and 6 draw nothing while walking.
                                switch (animPhase)
                                {
                                    case 0:
                                        if (GameCanvas.images[ImageIds.FUP] != null)
                                            graphics.drawImage(GameCanvas.images[ImageIds.FUP], xPos - 3, yPos - 4, 20);
                                        drawClipped(graphics, xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], legFrame * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                        break;
                                    case 1:
                                        if (GameCanvas.images[ImageIds.FDOWN] != null)
                                            graphics.drawImage(GameCanvas.images[ImageIds.FDOWN], xPos - 3, yPos, 20);
                                        drawClipped(graphics, xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], legFrame * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                        break;
                                    case 2:
                                        if (GameCanvas.images[ImageIds.FDOWN] != null)
                                            graphics.drawRegion(GameCanvas.images[ImageIds.FDOWN], 0, 0, GameCanvas.images[ImageIds.FDOWN].getWidth(), GameCanvas.images[ImageIds.FDOWN].getHeight(), 2, xPos, yPos - 4, 20);
                                        drawRegionClipped(graphics, 5 + xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], (5 - legFrame) * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                        break;
                                    case 3:
                                        if (GameCanvas.images[ImageIds.FUP] != null)
                                            graphics.drawRegion(GameCanvas.images[ImageIds.FUP], 0, 0, GameCanvas.images[ImageIds.FUP].getWidth(), GameCanvas.images[ImageIds.FUP].getHeight(), 2, xPos, yPos - 3, 20);
                                        drawRegionClipped(graphics, 5 + xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], (5 - legFrame) * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                        break;
                                    case 5:
                                        if (GameCanvas.images[ImageIds.RAMBO] != null)
                                            graphics.drawImage(GameCanvas.images[ImageIds.RAMBO], xPos, yPos, 20);
                                        drawClipped(graphics, xPos - 5, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], legFrame * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                        break;
                                    case 7:
                                        if (GameCanvas.images[ImageIds.RAMBO] != null)
                                            graphics.drawRegion(GameCanvas.images[ImageIds.RAMBO], 0, 0, GameCanvas.images[ImageIds.RAMBO].getWidth(), GameCanvas.images[ImageIds.RAMBO].getHeight(), 2, xPos, yPos, 20);
                                        drawRegionClipped(graphics, 5 + xPos, yPos + GameCanvas.images[ImageIds.RAMBO].getHeight(), GameCanvas.images[ImageIds.LEG], (5 - legFrame) * GameCanvas.images[ImageIds.LEG].getWidth() / 6, 0, GameCanvas.images[ImageIds.LEG].getWidth() / 6, GameCanvas.images[ImageIds.LEG].getHeight());
                                }
                        }
                        ropeIsVisible = false;
                    }
                }
            }
            System.gc();
        }
        catch (Exception e)
        {
        }
    }

    // ── Update Logic ────────────────────────────────────────────

    /**
     * Updates the player sprite state based on current action.
     */
    public final void update()
    {
        // While GameObject.paused and frozen are both set, the player is driven as if key -4
        // arrived every tick. On each tick that is a multiple of 70, resetFlags ends that mode.
        if (GameObject.paused && GameObject.frozen)
        {
            gameCanvas.clearEffects();
            handleKey(-4);
            if (GameCanvas.frameTick % 70 == 0)
            {
                resetFlags();
            }
        }

        // Recomputed every tick; with 40 columns it is 30, one above the value resetLevel set.
        maxScrollColumn = gameCanvas.levelWidth / GameCanvas.tileWidth - 10;
        // The lowest usable row per level. Reaching it while walking with an exit trigger, falling
        // or landing restarts the level. Other level numbers keep the previous value.
        switch (GameCanvas.level)
        {
            case 1:
                maxRow = 18;
                break;
            case 2:
                maxRow = 22;
                break;
            case 3:
                maxRow = 13;
        }

        ++frameCounter;
        // stage is only a marker that the catch handlers print, showing how far the tick got
        // before an exception.
        int stage = 1;
        // Non-airborne states set the move flags from the facing group (5, 0, 1 right; 7, 3, 2
        // left). Airborne codes 1, 5, 6 and 9 keep the previous flags, so a jump keeps the
        // direction it started with. Directions 4 and 6 leave both flags alone.
        if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9)
        {
            stage = 2;
            if (animPhase == 5 || animPhase == 0 || animPhase == 1)
            {
                stage = 3;
                gameCanvas.moveRight = true;
                gameCanvas.moveLeft = false;
            }
            else if (animPhase == 7 || animPhase == 3 || animPhase == 2)
            {
                gameCanvas.moveLeft = true;
                gameCanvas.moveRight = false;
            }
        }

        // atLeftEdge and atRightEdge are set from the pose first. The vertical test below then
        // overrides them whenever the sprite is above the top bound or its feet pass y 160.
        if (actionCode == 105 || animPhase == 4)
        {
            gameCanvas.atLeftEdge = true;
            gameCanvas.atRightEdge = false;
        }
        else if (actionCode == 7)
        {
            gameCanvas.atRightEdge = true;
            gameCanvas.atLeftEdge = false;
        }

        if (yPos + gameCanvas.topBound < 0)
        {
            gameCanvas.atRightEdge = false;
            gameCanvas.atLeftEdge = true;
        }
        else if (yPos + playerHeight > 160)
        {
            gameCanvas.atRightEdge = true;
            gameCanvas.atLeftEdge = false;
        }

        try
        {
            try
            {
                stage = 4;
                // The test holds whenever frameTick has reached 120, so invincibility ends 120
                // ticks after frameTick was last reset.
                if (invincible && GameCanvas.frameTick >= 480 || GameCanvas.frameTick >= 120)
                {
                    invincible = false;
                }

                // Flipping on every fourth tick shows and hides the sprite in four-tick spans
                // while invincible.
                if (invincible && GameCanvas.frameTick % 4 == 0)
                {
                    blinkState = !blinkState;
                }

                stage = 5;
                // On a rope, stopHeld (keys 22 and 116) climbs 3 px per tick until yPos reaches
                // ropeTop. jumpHeld (keys -2 and 98) descends 3 px until ropeTop + ropeLength,
                // past which the player starts falling. The climbing frame cycles 0 to 3 every
                // third tick whether or not the player moves.
                if (actionCode == 12)
                {
                    if (gameCanvas.stopHeld)
                    {
                        if (ropeTop < yPos)
                        {
                            yPos -= 3;
                        }
                    }
                    else if (gameCanvas.jumpHeld)
                    {
                        if (ropeTop + ropeLength > yPos)
                        {
                            yPos += 3;
                        }
                        else
                        {
                            actionCode = 5;
                        }
                    }
                    else
                    {
                        fallBy = 0;
                    }

                    if (GameCanvas.frameTick % 3 == 0)
                    {
                        legFrame += 1;
                        legFrame %= 4;
                    }
                }

                stage = 6;
                // Jump codes 1, 6 and 9 go to the else branch. Here ground codes 2, 4 and 11 walk
                // and code 5 falls; codes 7, 10 and 12 do nothing in this block.
                if (actionCode != 1 && actionCode != 6 && actionCode != 9)
                {
                    if (actionCode == 4 || actionCode == 2 || actionCode == 11)
                    {
                        stage = 8;
                        // A standing player with any movement or aim flag still set becomes
                        // walking, so flags left by earlier keys resume motion on their own.
                        if (actionCode == 2 && (gameCanvas.upHeld || gameCanvas.crouchHeld || gameCanvas.rollHeld || gameCanvas.downHeld || gameCanvas.shotHigh || gameCanvas.shotLow))
                        {
                            actionCode = 4;
                        }

                        // The last grounded position is recorded on every walking tick; the
                        // respawn at the end of update returns the player here.
                        preJumpY = yPos;
                        preJumpX = xPos;
                        // Foot row and centre column in world tiles. With yPos 88, scrollY 0,
                        // standSpriteH 44 and 16 px tiles the row is 132 / 16 = 8. With xPos 50,
                        // scrollX -96 and a 20 px wide sprite the column is (50 + 96 + 10) / 16 =
                        // 9, since scrollX goes negative as the view moves right.
                        int row = (yPos + Math.abs(GameCanvas.scrollY) + standSpriteH) / GameCanvas.tileHeight;
                        int col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                        // Leftmost visible column, capped so that it plus 10 never exceeds the
                        // level's column count.
                        int scrollCol = Math.abs(GameCanvas.scrollX) / GameCanvas.tileWidth;
                        if (scrollCol + 10 > gameCanvas.levelWidth / GameCanvas.tileWidth)
                        {
                            scrollCol = gameCanvas.levelWidth / GameCanvas.tileWidth - 10;
                        }

                        // upHeld, crouchHeld and rollHeld mean moving right; downHeld, shotHigh
                        // and shotLow mean moving left. Right wins when both groups are set, and
                        // with none set the legs return to the rest frame.
                        if (!gameCanvas.upHeld && !gameCanvas.crouchHeld && !gameCanvas.rollHeld)
                        {
                            if (!gameCanvas.downHeld && !gameCanvas.shotHigh && !gameCanvas.shotLow)
                            {
                                legFrame = 2;
                            }
                            else
                            {
                                row = (yPos + standSpriteH + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight;
                                col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                                if (gameCanvas.shotHigh || gameCanvas.shotLow)
                                {
                                    row = (yPos + crouchSpriteH + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight;
                                    col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                                }

                                int centerCol = (GameCanvas.scrollX + gameCanvas.viewCenter) / GameCanvas.tileWidth;
                                // Leftward motion needs the tile up and to the left free, scrollX
                                // at or below 0, and |scrollX| + 131 under the level width. Below
                                // maxScrollX, the view pans back 3 px when the centre column is
                                // negative and the sprite is left of x 40. Otherwise the sprite
                                // steps 3 px left when |scrollX - viewCenter| exceeds |xPos -
                                // viewCenter|. At or beyond maxScrollX the sprite steps left while
                                // xPos is above 0.
                                if (GameCanvas.scrollX <= 0 && !gameCanvas.isSolid(col - 1, row - 1) && Math.abs(GameCanvas.scrollX) + 128 + 3 < gameCanvas.levelWidth)
                                {
                                    if (maxScrollX > Math.abs(GameCanvas.scrollX))
                                    {
                                        if (centerCol < 0 && xPos < 40)
                                        {
                                            GameCanvas.scrollX += 3;
                                        }
                                        else if (Math.abs(GameCanvas.scrollX - gameCanvas.viewCenter) - Math.abs(xPos - gameCanvas.viewCenter) > 0)
                                        {
                                            xPos -= 3;
                                        }
                                    }
                                    else if (xPos > 0)
                                    {
                                        xPos -= 3;
                                    }
                                    advanceLegFrame();
                                }
                                else if (xPos > 10 && !gameCanvas.isSolid(col - 1, row - 1))
                                {
                                    xPos -= 3;
                                }
                                // Restarting frameCounter on each left move keeps the
                                // walk-to-stand timeout at the end of update from firing this
                                // tick.
                                frameCounter = 0;
                            }
                        }
                        else
                        {
                            row = (yPos + standSpriteH + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight;
                            col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                            if (gameCanvas.crouchHeld || gameCanvas.rollHeld)
                            {
                                row = (yPos + crouchSpriteH + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight;
                                col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                            }

                            // Moving right, the sprite steps until x 50. From there the view
                            // scrolls 3 px while the tile ahead is free and scrollCol is under
                            // maxScrollColumn, except that at exactly 50 the sprite steps once
                            // more first (50 to 53). At the scroll limit the sprite walks on to x
                            // 78, or x 64 on level 3, unless GameObject.paused is set. While
                            // paused it walks to x 128 with no tile test.
                            if (xPos < 50 && !gameCanvas.isSolid(col + 1, row - 1))
                            {
                                xPos += 3;
                                advanceLegFrame();
                            }
                            else if (!gameCanvas.isSolid(col + 1, row - 1) && scrollCol < maxScrollColumn)
                            {
                                if (xPos > 50)
                                {
                                    GameCanvas.scrollX -= 3;
                                }
                                else
                                {
                                    xPos += 3;
                                }
                                advanceLegFrame();
                            }
                            else if (xPos < 78 && !gameCanvas.isSolid(col + 1, row - 1) && !GameObject.paused)
                            {
                                if (GameCanvas.level != 3)
                                {
                                    xPos += 3;
                                    advanceLegFrame();
                                    gameCanvas.moveRight = true;
                                    gameCanvas.moveLeft = false;
                                }
                                else if (GameCanvas.level == 3)
                                {
                                    if (xPos < 64)
                                    {
                                        xPos += 3;
                                        advanceLegFrame();
                                    }
                                    gameCanvas.moveRight = true;
                                    gameCanvas.moveLeft = false;
                                }
                            }
                            else if (GameObject.paused && xPos <= 128)
                            {
                                xPos += 3;
                                advanceLegFrame();
                            }
                        }

                        // Uses the row and column just computed: past maxRow with an exit trigger
                        // set the level restarts; otherwise a missing floor under the centre
                        // column starts a fall.
                        if (gameCanvas.exitTrigger != null && row >= maxRow)
                        {
                            GameCanvas.frameTick = 0;
                            gameCanvas.restartLevel();
                            respawnMode = 5;
                        }
                        else if (!gameCanvas.isFloor(col, row))
                        {
                            actionCode = 5;
                        }
                        stage = 10;
                    }
                    else if (actionCode == 5)
                    {
                        // Once the sprite is below y 100 and the level still extends past
                        // |scrollY| + 160, the view scrolls 3 px instead of the sprite moving.
                        // Below y 140, view and sprite also shift 15 px together, lifting the
                        // sprite back up the screen. Otherwise the sprite drops 8 px per tick and
                        // fallBy grows.
                        stage = 9;
                        Math.abs(GameCanvas.scrollY);
                        if (yPos > 100)
                        {
                            if (Math.abs(GameCanvas.scrollY) + 160 < gameCanvas.scrollLimitY)
                            {
                                GameCanvas.scrollY -= 3;
                                if (yPos > 140)
                                {
                                    GameCanvas.scrollY -= 15;
                                    yPos -= 15;
                                }
                            }
                            else
                            {
                                yPos += 8;
                                fallBy += 8;
                            }
                        }
                        else
                        {
                            yPos += 8;
                            fallBy += 8;
                        }

                        // The probe row is one below the body's middle, and fallRows is the
                        // distance fallen in tiles. With a 40 px player and 16 px tiles, fallBy 48
                        // gives (48 + 20) / 16 = 4, so a floor can still stop the fall. fallBy 80
                        // gives 6, after which only a hazard tile ends it.
                        int row = (yPos + playerHeight / 2 + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight + 1;
                        int fallRows = (fallBy + playerHeight / 2) / GameCanvas.tileHeight;
                        int col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                        int step = 0;

                        try
                        {
                            // Falling past maxRow restarts the level with respawnMode 5.
                            if (row >= maxRow)
                            {
                                step = 1;
                                gameCanvas.restartLevel();
                                respawnMode = 5;
                                fallBy = 0;
                            }
                            else if (gameCanvas.isWall(col, row))
                            {
                                // A wall tile does not stop the fall: it zeroes fallBy, restarting
                                // the distance count, and turns sub-state 104 into 2.
                                step = 2;
                                if (nextCommand == 104)
                                {
                                    nextCommand = 2;
                                }
                                fallBy = 0;
                            }
                            else
                            {
                                step = 3;
                                if (fallRows < 6)
                                {
                                    step = 5;
                                    if (gameCanvas.isFloor(col, row))
                                    {
                                        step = 6;
                                        // Landing restores the action saved before the jump or
                                        // walk, the facing direction and the rest leg frame, and
                                        // puts the feet on the tile top. Row 9, 16 px tiles, a 40
                                        // px player and scrollY -32 give 144 - 40 - 32 = 72.
                                        actionCode = returnCommand;
                                        nextCommand = 2;
                                        legFrame = 2;
                                        animPhase = facingDirection;
                                        yPos = row * GameCanvas.tileHeight - playerHeight - Math.abs(GameCanvas.scrollY);
                                        fallBy = 0;
                                    }
                                }
                                else if (gameCanvas.isHazard(col, row))
                                {
                                    // On a hazard the die image's bottom is placed on the tile
                                    // top. The death sequence starts only once, however many ticks
                                    // land here.
                                    yPos = row * GameCanvas.tileHeight - GameCanvas.images[ImageIds.DIE].getHeight() - Math.abs(GameCanvas.scrollY);
                                    if (!deathAnimRunning)
                                    {
                                        deathAnimRunning = true;
                                        deathAnimFrame = 0;
                                    }
                                    GameCanvas.shotDelay = 0;
                                    GameCanvas.shotDelay = 0;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            System.out.println("Error at fall throw==" + step + "==error type" + e);
                        }
                        stage = 11;
                    }
                }
                else
                {
                    // Same cap as for walking, one column lower.
                    int scrollCol = Math.abs(GameCanvas.scrollX) / GameCanvas.tileWidth;
                    if (scrollCol + 10 > gameCanvas.levelWidth / GameCanvas.tileWidth)
                    {
                        scrollCol = gameCanvas.levelWidth / GameCanvas.tileWidth - 10 - 1;
                    }

                    // Rising moves 4 px per tick; while the view is scrolled down more than 4 px
                    // it scrolls back up instead of moving the sprite. Descending moves the sprite
                    // down 4 px and adds to fallBy.
                    if (nextCommand == 102)
                    {
                        if (yPos < 50)
                        {
                            if (Math.abs(GameCanvas.scrollY) > 4)
                            {
                                GameCanvas.scrollY += 4;
                            }
                            else
                            {
                                yPos -= 4;
                            }
                        }
                        else if (Math.abs(GameCanvas.scrollY) > 4)
                        {
                            GameCanvas.scrollY += 4;
                        }
                        else
                        {
                            yPos -= 4;
                        }
                    }
                    else
                    {
                        int previousY = yPos;
                        yPos += 4;
                        fallBy += 4;
                    }

                    // Foot row from the jump frame height, plus the centre column and a leading
                    // column two thirds across. Moving left, both shift left of xPos, by a third
                    // and a fifth of the width.
                    int row = (yPos + jumpFrameH + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight;
                    int col = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                    int frontCol = (xPos - GameCanvas.scrollX + 2 * playerWidth / 3) / GameCanvas.tileWidth;
                    if (gameCanvas.moveRight)
                    {
                        frontCol = (xPos - GameCanvas.scrollX + 2 * playerWidth / 3) / GameCanvas.tileWidth;
                    }
                    else if (gameCanvas.moveLeft)
                    {
                        frontCol = (xPos - GameCanvas.scrollX - playerWidth / 3) / GameCanvas.tileWidth;
                        col = (xPos - GameCanvas.scrollX - playerWidth / 5) / GameCanvas.tileWidth;
                    }

                    // A forward jump (6) travels right when both columns are free at the foot row.
                    // It uses the same pan-or-step rule as walking, panning from x 50 inclusive,
                    // and the same x 78 (or level-3 x 64) limit at the level end.
                    if (!deathAnimRunning && actionCode == 6 && !gameCanvas.isSolid(col, row) && !gameCanvas.isSolid(frontCol, row))
                    {
                        if (Math.abs(GameCanvas.scrollX) + 128 + 3 < gameCanvas.levelWidth && scrollCol < maxScrollColumn)
                        {
                            if (xPos >= 50)
                            {
                                GameCanvas.scrollX -= 3;
                            }
                            else
                            {
                                xPos += 3;
                            }
                        }
                        else if (xPos < 78 && !GameObject.paused)
                        {
                            if (GameCanvas.level != 3)
                            {
                                xPos += 3;
                            }
                            else if (GameCanvas.level == 3 && xPos < 64)
                            {
                                xPos += 3;
                                advanceLegFrame();
                            }
                        }
                    }
                    else if (!deathAnimRunning && actionCode == 9 && !gameCanvas.isSolid(col, row) && !gameCanvas.isSolid(frontCol, row))
                    {
                        int centerCol = (GameCanvas.scrollX + gameCanvas.viewCenter) / GameCanvas.tileWidth;
                        if (maxScrollX > Math.abs(GameCanvas.scrollX))
                        {
                            if (centerCol < 0 && GameCanvas.scrollX - gameCanvas.viewCenter < 0)
                            {
                                GameCanvas.scrollX += 3;
                            }
                            else if (Math.abs(GameCanvas.scrollX - gameCanvas.viewCenter) - Math.abs(xPos - gameCanvas.viewCenter) > 0)
                            {
                                xPos -= 3;
                            }
                            else
                            {
                                resetFlags();
                            }
                        }
                        else if (xPos > 0)
                        {
                            xPos -= 3;
                        }
                    }

                    // The jump strip advances a frame each time frameCounter is 4 and wraps after
                    // frame 3; the end of update restarts the counter on every new frame.
                    if (frameCounter == 4)
                    {
                        jumpFrame += 1;
                        jumpFrame %= 4;
                    }

                    if (nextCommand == 103)
                    {
                        // Landing uses fallRows measured 40 px short: a 40 px player with fallBy
                        // 40 and 16 px tiles gives (40 + 20 - 40) / 16 = 1, so a floor below ends
                        // the jump. From 4 rows on, only a hazard stops it.
                        int fallRows = (fallBy + playerHeight / 2 - 40) / GameCanvas.tileHeight;
                        int landRow = (yPos + jumpFrameH / 2 + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight + 1;
                        int landCol = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                        if (landRow >= maxRow)
                        {
                            gameCanvas.restartLevel();
                            respawnMode = 5;
                            GameCanvas.frameTick = 0;
                            fallBy = 0;
                        }
                        else if (fallRows < 4)
                        {
                            if (gameCanvas.isFloor(landCol, landRow))
                            {
                                // Landing restores the saved action and the rest leg frame. A
                                // saved direction of 4 becomes 5 and any other is restored, and
                                // the feet go on the tile top as in a fall.
                                actionCode = returnCommand;
                                legFrame = 2;
                                if (facingDirection == 4)
                                {
                                    animPhase = 5;
                                }
                                else
                                {
                                    animPhase = facingDirection;
                                }
                                yPos = landRow * GameCanvas.tileHeight - playerHeight - Math.abs(GameCanvas.scrollY);
                                fallBy = 0;
                            }
                        }
                        else if (gameCanvas.isHazard(landCol, landRow))
                        {
                            yPos = landRow * GameCanvas.tileHeight - GameCanvas.images[ImageIds.DIE].getHeight() - Math.abs(GameCanvas.scrollY);
                            if (!deathAnimRunning)
                            {
                                deathAnimRunning = true;
                                deathAnimFrame = 0;
                            }
                            GameCanvas.shotDelay = 0;
                            GameCanvas.shotDelay = 0;
                        }
                    }
                    else
                    {
                        // The head probe is half a jump frame above yPos, one row down: yPos 60,
                        // 32 px frames, scrollY 0 and 16 px tiles give (60 - 16) / 16 + 1 = 3.
                        // preJumpY is in world pixels, so a jump from 100 turns at 60, ten rising
                        // ticks later if the view does not move.
                        int headRow = (yPos - jumpFrameH / 2 + Math.abs(GameCanvas.scrollY)) / GameCanvas.tileHeight + 1;
                        int headCol = (xPos - GameCanvas.scrollX + playerWidth / 2) / GameCanvas.tileWidth;
                        // Start descending at the jump apex, on a ceiling, or at the top of the screen
                        if (Math.abs(GameCanvas.scrollY) + yPos <= preJumpY - 40 || gameCanvas.isSolid(headCol, headRow) || yPos < 0)
                        {
                            nextCommand = 103;
                        }
                    }
                    stage = 7;
                }

                // Shots are emitted only while debugOverlay is on, which keys 53 and 109 toggle.
                // Every tick fires while shotCount is under 3; after that only ticks that are
                // multiples of 6 fire.
                if (gameCanvas.debugOverlay)
                {
                    stage = 12;
                    if (shotCount < 3 || GameCanvas.frameTick % 6 == 0)
                    {
                        muzzleOffsetX = 0;
                        muzzleOffsetY = 0;
                        // While lying, only directions 5 and 7 get a muzzle, at half the image
                        // height on the right or left edge; other directions fire from the sprite
                        // origin.
                        if (actionCode == 7)
                        {
                            switch (animPhase)
                            {
                                case 5:
                                    if (GameCanvas.images[ImageIds.LYING] != null)
                                    {
                                        muzzleOffsetY = GameCanvas.images[ImageIds.LYING].getHeight() / 2;
                                        muzzleOffsetX = GameCanvas.images[ImageIds.LYING].getWidth();
                                    }
                                    break;
                                case 7:
                                    if (GameCanvas.images[ImageIds.LYING] != null)
                                    {
                                        muzzleOffsetY = GameCanvas.images[ImageIds.LYING].getHeight() / 2;
                                        muzzleOffsetX = 0;
                                    }
                            }
                        }
                        else
                        {
                            // Upright and jumping poses take the muzzle from the body image per
                            // direction; for example, 5 sits at the body's right edge, half its
                            // height plus 3 down.
                            switch (animPhase)
                            {
                                case 0:
                                    muzzleOffsetY = 5;
                                    muzzleOffsetX = 2 * GameCanvas.images[ImageIds.RAMBO].getWidth() / 3;
                                    break;
                                case 1:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.RAMBO].getHeight();
                                    muzzleOffsetX = 2 * GameCanvas.images[ImageIds.RAMBO].getWidth() / 3 + 3;
                                    break;
                                case 2:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.RAMBO].getHeight();
                                    muzzleOffsetX = GameCanvas.images[ImageIds.RAMBO].getWidth() / 3;
                                    break;
                                case 3:
                                    muzzleOffsetY = 1;
                                    muzzleOffsetX = GameCanvas.images[ImageIds.UP].getWidth() / 5;
                                    break;
                                case 4:
                                    muzzleOffsetY = 0;
                                    muzzleOffsetX = GameCanvas.images[ImageIds.RAMBO].getWidth() / 2 + 6;
                                    break;
                                case 5:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.RAMBO].getHeight() / 2 + 3;
                                    muzzleOffsetX = GameCanvas.images[ImageIds.RAMBO].getWidth();
                                    break;
                                case 6:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.JUMP].getHeight() / 2;
                                    muzzleOffsetX = GameCanvas.images[ImageIds.JUMP].getWidth() / 8;
                                    break;
                                case 7:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.RAMBO].getHeight() / 2 + 3;
                                    muzzleOffsetX = 0;
                            }
                        }

                        // On a rope, right-facing directions fire from the right edge and
                        // left-facing ones from the left. The direction is snapped to 5 or 7
                        // before the shot takes it, and directions 4 and 6 emit nothing.
                        if (actionCode == 12)
                        {
                            switch (animPhase)
                            {
                                case 0:
                                case 1:
                                case 5:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.ROPING_FIRE].getHeight() / 2;
                                    muzzleOffsetX = GameCanvas.images[ImageIds.RAMBO].getWidth();
                                    animPhase = 5;
                                    emitEffects();
                                    break;
                                case 2:
                                case 3:
                                case 7:
                                    muzzleOffsetY = GameCanvas.images[ImageIds.ROPING_FIRE].getHeight() / 2;
                                    muzzleOffsetX = 0;
                                    animPhase = 7;
                                    emitEffects();
                            }
                        }
                        else
                        {
                            emitEffects();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println("***********Exception ffffffffffffbo=" + stage + "\n************" + e);
            }

            // After the main step, each action gets its own upkeep. Jump codes keep frameCounter
            // below 9 and restart it on each new jump frame, respawn code 10 runs its camera pan
            // and timer, and walking codes 4 and 11 run the walk timeout.
            if (actionCode != 4 && actionCode != 11)
            {
                if (actionCode != 10)
                {
                    if (actionCode == 1 || actionCode == 6 || actionCode == 9)
                    {
                        if (lastAnimFrame != jumpFrame)
                        {
                            frameCounter = 0;
                        }

                        lastAnimFrame = jumpFrame;
                        frameCounter %= 9;
                    }
                }
                else
                {
                    // While respawning, the view pans 5 px per tick toward cameraTargetX; it pans
                    // back only while viewCenter + scrollX is negative.
                    if (Math.abs(gameCanvas.cameraTargetX) - Math.abs(GameCanvas.scrollX) > 0)
                    {
                        GameCanvas.scrollX -= 5;
                    }
                    else if (Math.abs(gameCanvas.cameraTargetX) - Math.abs(GameCanvas.scrollX) < -5 && gameCanvas.viewCenter + GameCanvas.scrollX < 0)
                    {
                        GameCanvas.scrollX += 5;
                    }

                    try
                    {
                        // After 120 ticks the respawn ends: the weapon mode returns to 0,
                        // invincibility restarts along with frameTick, the player stands, and the
                        // last grounded position is restored.
                        if (GameCanvas.frameTick >= 120 || GameCanvas.frameTick >= 120)
                        {
                            shotMode = 0;
                            GameCanvas.frameTick = 0;
                            invincible = true;
                            Math.abs(preJumpY - playerHeight);
                            actionCode = 2;
                            Math.abs(GameCanvas.scrollX);
                            int column = gameCanvas.columnCount - 1;
                            xPos = preJumpX;
                            yPos = preJumpY;
                            // respawnMode 5 faces by savedDirection (5, 0, 1 give 5; 7, 3, 2 give
                            // 7; others keep the current direction). It then scans from column
                            // columnCount - 1 upward for floor at groundRow and converts the found
                            // column to screen x: column 12, 16 px tiles and scrollX -96 give 96.
                            if (respawnMode == 5)
                            {
                                if (gameCanvas.savedDirection != 5 && gameCanvas.savedDirection != 0 && gameCanvas.savedDirection != 1)
                                {
                                    if (gameCanvas.savedDirection == 7 || gameCanvas.savedDirection == 3 || gameCanvas.savedDirection == 2)
                                    {
                                        animPhase = 7;
                                    }
                                }
                                else
                                {
                                    animPhase = 5;
                                }

                                for (int tries = 0; tries < column; ++tries)
                                {
                                    if (gameCanvas.isFloor(column, gameCanvas.groundRow))
                                    {
                                        xPos = column * GameCanvas.tileWidth - Math.abs(GameCanvas.scrollX);
                                        yPos = gameCanvas.groundRow * GameCanvas.tileHeight - playerHeight;
                                        break;
                                    }
                                    ++column;
                                }
                            }
                            else
                            {
                                // Any other mode restores the saved spot and starts a jump.
                                // actionCode is already 2 here, so handleKey's guard on code 10
                                // does not block it.
                                xPos = preJumpX;
                                yPos = preJumpY;
                                handleKey(-1);
                            }
                        }

                        // fallBy is zeroed on every respawn tick.
                        fallBy = 0;
                    }
                    catch (Exception e)
                    {
                        System.out.println("***********ExdddddddddddddddRambo=" + stage + "\n************==" + e);
                    }
                }
            }
            else
            {
                // Walking returns to standing once this counter, restarted on every leg-frame
                // change, reaches 39. The direction collapses to 5 or 7, so diagonal aims end.
                if (lastAnimFrame != legFrame)
                {
                    frameCounter = 0;
                }

                lastAnimFrame = legFrame;
                ++frameCounter;
                frameCounter %= 40;
                if (frameCounter == 39)
                {
                    legFrame = 2;
                    actionCode = 2;
                    if (animPhase == 5 || animPhase == 0 || animPhase == 1)
                    {
                        animPhase = 5;
                    }
                    else if (animPhase == 7 || animPhase == 3 || animPhase == 2)
                    {
                        animPhase = 7;
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("***********ExceptiddddgfggggggggggggateRambo=" + e + "\n************");
        }
    }

    // ── Key Input Handling ──────────────────────────────────────

    /**
     * Handles key input for movement and actions.
     */
    final void handleKey(int key)
    {
        // Keys are ignored during respawn (10), outside game state 102 and during the death
        // sequence. Most actions answer to a pair of codes handled alike.
        if (actionCode != 10)
        {
            if (GameCanvas.gameState == 102 && !deathAnimRunning)
            {
                switch (key)
                {
                    // Turns right and walks unless controlsLocked. The player faces 5 unless on a
                    // rope; airborne codes only turn, and on a rope without stopHeld it sets
                    // upHeld. Lying stands up. Otherwise it sets upHeld, which update reads as
                    // walk right, and saves the previous action; a repeat while already walking
                    // sets sub-state 104.
                    case -4:
                    case 104:
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            // Turning away from 7 on the ground flips the move flags at once
                            // instead of waiting for update.
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 7)
                            {
                                gameCanvas.moveLeft = false;
                                gameCanvas.moveRight = true;
                            }

                            if (actionCode != 12)
                            {
                                animPhase = 5;
                                facingDirection = 5;
                            }

                            if (actionCode == 1 || actionCode == 5 || actionCode == 6 || actionCode == 9 || actionCode == 12)
                            {
                                if (actionCode == 12 && !gameCanvas.stopHeld)
                                {
                                    gameCanvas.upHeld = true;
                                    gameCanvas.downHeld = false;
                                    animPhase = 5;
                                    facingDirection = 5;
                                }
                                return;
                            }

                            if (actionCode == 7)
                            {
                                // Standing up moves the top edge up by the height difference so
                                // the feet stay put: a 40 px player and a 16 px lying sprite move
                                // it 24 px.
                                yPos -= playerHeight - lyingH;
                                returnCommand = actionCode;
                                actionCode = 2;
                                return;
                            }

                            gameCanvas.upHeld = true;
                            gameCanvas.downHeld = false;
                            frameCounter = 0;
                            returnCommand = actionCode;
                            actionCode = 4;
                            if (returnCommand == 4)
                            {
                                nextCommand = 104;
                            }
                        }
                        break;
                    // Left counterpart of the previous case: faces 7 and walks with code 11 and
                    // downHeld, which update reads as walk left.
                    case -3:
                    case 102:
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 5)
                            {
                                gameCanvas.moveLeft = true;
                                gameCanvas.moveRight = false;
                            }

                            if (actionCode != 12)
                            {
                                animPhase = 7;
                                facingDirection = 7;
                            }

                            if (actionCode == 7)
                            {
                                yPos -= playerHeight - lyingH;
                                returnCommand = actionCode;
                                actionCode = 2;
                                return;
                            }

                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && actionCode != 12)
                            {
                                gameCanvas.upHeld = false;
                                gameCanvas.downHeld = true;
                                frameCounter = 0;
                                returnCommand = actionCode;
                                actionCode = 11;
                                if (returnCommand == 11)
                                {
                                    nextCommand = 104;
                                }
                            }

                            if (actionCode == 12 && !gameCanvas.stopHeld)
                            {
                                gameCanvas.upHeld = false;
                                gameCanvas.downHeld = true;
                                animPhase = 7;
                                facingDirection = 7;
                            }
                        }
                        break;
                    // From standing or walking it lies down keeping its side: 3 and 2 become 7, 0
                    // and 1 become 5, 4 and 6 take facingDirection, and 5 and 7 stay. Airborne or
                    // on a rope it aims down with 6. jumpHeld is always set, which makes a rope
                    // player descend.
                    case -2:
                    case 98:
                        if (actionCode == 7)
                        {
                            yPos -= playerHeight - lyingH;
                            returnCommand = actionCode;
                            actionCode = 2;
                        }
                        else if (actionCode == 2 || actionCode == 4)
                        {
                            frameCounter = 0;
                            returnCommand = actionCode;
                            if (animPhase != 3 && animPhase != 2)
                            {
                                if (animPhase == 0 || animPhase == 1)
                                {
                                    animPhase = 5;
                                }
                                else if (animPhase == 4 || animPhase == 6)
                                {
                                    animPhase = facingDirection;
                                }
                            }
                            else
                            {
                                animPhase = 7;
                            }

                            actionCode = 7;
                            yPos += playerHeight - lyingH;
                        }
                        else if (actionCode == 1 || actionCode == 6 || actionCode == 9 || actionCode == 12)
                        {
                            animPhase = 6;
                        }
                        gameCanvas.jumpHeld = true;
                        break;
                    // Jump: from lying it only stands. On the ground a right-moving flag gives
                    // forward jump 6, a left-moving flag gives jump 9, and no flag gives straight
                    // jump 1. Each starts in sub-state 102 with preJumpY stored in world pixels
                    // for the apex test.
                    case -1:
                    case 103:
                        if (actionCode == 7)
                        {
                            yPos -= playerHeight - lyingH;
                            returnCommand = actionCode;
                            actionCode = 2;
                            break;
                        }

                        if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && actionCode != 12)
                        {
                            if (!gameCanvas.upHeld && !gameCanvas.crouchHeld && !gameCanvas.rollHeld)
                            {
                                if (gameCanvas.downHeld || gameCanvas.shotHigh || gameCanvas.shotLow)
                                {
                                    facingDirection = 7;
                                    preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                    returnCommand = actionCode;
                                    actionCode = 9;
                                    nextCommand = 102;
                                    break;
                                }

                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                returnCommand = actionCode;
                                actionCode = 1;
                                nextCommand = 102;
                                break;
                            }

                            preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                            returnCommand = actionCode;
                            actionCode = 6;
                            nextCommand = 102;
                            facingDirection = 5;
                            break;
                        }

                        // From a rope the same choice applies, but the saved action is left as it
                        // was and the forward jump first steps 10 px off the rope. Falling or
                        // already jumping does nothing.
                        if (actionCode == 12)
                        {
                            if (!gameCanvas.upHeld && !gameCanvas.crouchHeld && !gameCanvas.rollHeld)
                            {
                                if (gameCanvas.downHeld || gameCanvas.shotHigh || gameCanvas.shotLow)
                                {
                                    animPhase = 7;
                                    facingDirection = 7;
                                    preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                    actionCode = 9;
                                    nextCommand = 102;
                                    break;
                                }

                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                actionCode = 1;
                                nextCommand = 102;
                                break;
                            }

                            animPhase = 5;
                            preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                            xPos += 10;
                            actionCode = 6;
                            nextCommand = 102;
                            facingDirection = 5;
                        }
                        break;
                    // Clears both move flags and aims up with direction 4 when standing, airborne
                    // or on a rope. Lying stands; walking becomes standing with aim up and saves 2
                    // as the action to return to. stopHeld is always set, which climbs a rope.
                    case 22:
                    case 116:
                        gameCanvas.moveLeft = false;
                        gameCanvas.moveRight = false;
                        if (actionCode == 2 || actionCode == 1 || actionCode == 5 || actionCode == 6 || actionCode == 9 || actionCode == 12)
                        {
                            gameCanvas.clearEffects();
                            animPhase = 4;
                        }
                        else if (actionCode == 7)
                        {
                            yPos -= playerHeight - lyingH;
                            returnCommand = actionCode;
                            actionCode = 2;
                        }
                        else if (actionCode == 4 || actionCode == 11)
                        {
                            returnCommand = 2;
                            gameCanvas.clearEffects();
                            actionCode = 2;
                            animPhase = 4;
                        }
                        gameCanvas.stopHeld = true;
                        break;
                    case 35:
                    case 106:
                        // Right jump: leaves a rope with a forward jump and stands a lying player
                        // facing right. A player not facing 5, 0 or 1 only turns right and stands;
                        // otherwise forward jump 6 starts. Other airborne states change nothing.
                        try
                        {
                            gameCanvas.clearEffects();
                            if (actionCode == 12)
                            {
                                animPhase = 5;
                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                xPos += 10;
                                actionCode = 6;
                                nextCommand = 102;
                                facingDirection = 5;
                            }
                            else if (actionCode == 1 || actionCode == 5 || actionCode == 6 || actionCode == 9 || actionCode == 7)
                            {
                                if (actionCode == 7)
                                {
                                    animPhase = 5;
                                    returnCommand = actionCode;
                                    actionCode = 2;
                                    yPos -= playerHeight - lyingH;
                                    facingDirection = 5;
                                }
                            }
                            else if (animPhase != 5 && animPhase != 1 && animPhase != 0)
                            {
                                animPhase = 5;
                                returnCommand = actionCode;
                                actionCode = 2;
                                facingDirection = 5;
                            }
                            else
                            {
                                animPhase = 5;
                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                returnCommand = actionCode;
                                actionCode = 6;
                                nextCommand = 102;
                                facingDirection = 5;
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    case 40:
                        // Steps the weapon mode 0, 1, 2, then back to 0.
                        shotMode = ++shotMode % 3;
                        break;
                    case 42:
                    case 117:
                        // Left-jump mirror of the previous case, using jump 9. It does nothing
                        // while a right-moving flag is set, other than standing a lying player.
                        try
                        {
                            gameCanvas.clearEffects();
                            if (actionCode == 12)
                            {
                                animPhase = 7;
                                facingDirection = 7;
                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                actionCode = 9;
                                nextCommand = 102;
                            }
                            else if (actionCode == 1 || actionCode == 5 || actionCode == 6 || actionCode == 9 || gameCanvas.upHeld || gameCanvas.crouchHeld || gameCanvas.rollHeld || actionCode == 7)
                            {
                                if (actionCode == 7)
                                {
                                    animPhase = 7;
                                    facingDirection = 7;
                                    returnCommand = actionCode;
                                    actionCode = 2;
                                    yPos -= playerHeight - lyingH;
                                }
                            }
                            else if (animPhase != 7 && animPhase != 2 && animPhase != 3)
                            {
                                animPhase = 7;
                                facingDirection = 7;
                                returnCommand = actionCode;
                                actionCode = 2;
                            }
                            else
                            {
                                animPhase = 7;
                                facingDirection = 7;
                                preJumpY = yPos + Math.abs(GameCanvas.scrollY);
                                returnCommand = actionCode;
                                actionCode = 9;
                                nextCommand = 102;
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    case 49:
                    case 114:
                        // Aims direction 3. On the ground it also steps 4 px left while xPos is at
                        // least 6, sets shotLow and walks left with code 11 and sub-state 105.
                        // Airborne or on a rope only the direction changes, and lying changes
                        // nothing.
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 5)
                            {
                                gameCanvas.moveLeft = true;
                                gameCanvas.moveRight = false;
                            }

                            if (actionCode != 7)
                            {
                                animPhase = 3;
                                facingDirection = 7;
                                if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && actionCode != 10 && actionCode != 12)
                                {
                                    gameCanvas.shotLow = true;
                                    if (xPos >= 6)
                                    {
                                        xPos -= 4;
                                    }
                                    returnCommand = actionCode;
                                    actionCode = 11;
                                    nextCommand = 105;
                                    animPhase = 3;
                                }
                            }
                        }
                        break;
                    case 51:
                    case 121:
                        // Aims direction 0 facing right. From standing or walking it also sets
                        // crouchHeld and walks right with sub-state 105; lying stands instead.
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 7)
                            {
                                gameCanvas.moveLeft = false;
                                gameCanvas.moveRight = true;
                            }

                            if (actionCode == 7)
                            {
                                yPos -= playerHeight - lyingH;
                                returnCommand = actionCode;
                                actionCode = 2;
                            }
                            else
                            {
                                animPhase = 0;
                                facingDirection = 5;
                                if (actionCode == 4 || actionCode == 2)
                                {
                                    gameCanvas.crouchHeld = true;
                                    returnCommand = actionCode;
                                    actionCode = 4;
                                    nextCommand = 105;
                                }
                            }
                        }
                        break;
                    case 53:
                    case 109:
                        // Toggles the flag that update treats as fire on, so shooting continues
                        // until the key is pressed again.
                        gameCanvas.debugOverlay = !gameCanvas.debugOverlay;
                        break;
                    case 55:
                    case 118:
                        // Aims direction 2. On the ground it also sets shotHigh and walks left
                        // with code 11 and sub-state 106; lying changes nothing.
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 5)
                            {
                                gameCanvas.moveLeft = true;
                                gameCanvas.moveRight = false;
                            }

                            if (actionCode != 7)
                            {
                                animPhase = 2;
                                facingDirection = 7;
                                if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && actionCode != 10 && actionCode != 12)
                                {
                                    gameCanvas.shotHigh = true;
                                    returnCommand = actionCode;
                                    actionCode = 11;
                                    nextCommand = 106;
                                    animPhase = 2;
                                }
                            }
                        }
                        break;
                    case 57:
                    case 110:
                        // Aims direction 1 facing right and sets rollHeld in any non-lying state,
                        // but walks right with sub-state 106 only from standing or walking.
                        if (!GameCanvas.controlsLocked)
                        {
                            gameCanvas.clearEffects();
                            if (actionCode != 1 && actionCode != 5 && actionCode != 6 && actionCode != 9 && animPhase == 7)
                            {
                                gameCanvas.moveLeft = false;
                                gameCanvas.moveRight = true;
                            }

                            if (actionCode == 7)
                            {
                                yPos -= playerHeight - lyingH;
                                returnCommand = actionCode;
                                actionCode = 2;
                            }
                            else
                            {
                                gameCanvas.rollHeld = true;
                                animPhase = 1;
                                facingDirection = 5;
                                if (actionCode == 4 || actionCode == 2)
                                {
                                    returnCommand = actionCode;
                                    actionCode = 4;
                                    nextCommand = 106;
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Clears both game flags, stops the music, reloads the sounds
     * and resets the session state.
     */
    private void resetFlags()
    {
        // Acts only in the paused and frozen mode: it switches gameState to 106, stops sound,
        // clears both flags and the canvas counter, and ignores exceptions.
        if (GameObject.paused && GameObject.frozen)
        {
            try
            {
                GameCanvas.gameState = 106;
                gameCanvas.midlet.stopSound();
                gameCanvas.midlet.soundBusy = 0;
                GameObject.paused = false;
                GameObject.frozen = false;
                GameCanvas.gameState = 106;
                gameCanvas.counter = 0;
            }
            catch (Exception e)
            {
            }
        }
    }

    // ── Shooting / Effects ──────────────────────────────────────

    /**
     * Fires shots according to the current weapon mode.
     */
    private void emitEffects()
    {
        // Mode 0 fires one type 1 particle per call at the muzzle in world coordinates: scrollX
        // -96, xPos 50 and muzzleOffsetX 20 give 96 + 50 + 20 = 166. The pool index then moves
        // round its 10 slots.
        switch (shotMode)
        {
            case 0:
                gameCanvas.particles[GameCanvas.particleIndex].reset(1, -GameCanvas.scrollX + xPos + muzzleOffsetX, -GameCanvas.scrollY + yPos + muzzleOffsetY, animPhase);
                gameCanvas.effectList.addElement(gameCanvas.particles[GameCanvas.particleIndex]);
                GameCanvas.particleIndex = ++GameCanvas.particleIndex % 10;
                ++shotCount;
                break;
            case 1:
                // Mode 1 fires at most every fifth tick, one to three particles by recoilStep,
                // each with an offset and velocity set per direction. Direction 5 at step 2 sends
                // particles from (20, 20), (20, -20) and (0, 0) with velocities (5, 1), (5, -1)
                // and (5, 0); direction 3 at step 2 fires only two.
                if (GameCanvas.frameTick % 5 == 0)
                {
                    switch (animPhase)
                    {
                        case 0:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, 5, -4);
                                    break;
                                case 1:
                                    spawnParticle(10, -20, 5, -4);
                                    spawnParticle(20, 5, 5, -4);
                                    break;
                                case 2:
                                    spawnParticle(35, 10, 5, -4);
                                    spawnParticle(15, -30, 5, -4);
                                    spawnParticle(10, 0, 5, -4);
                                    break;
                            }
                            break;
                        case 1:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, 5, 4);
                                    break;
                                case 1:
                                    spawnParticle(10, 20, 5, 4);
                                    spawnParticle(20, 5, 5, 4);
                                    break;
                                case 2:
                                    spawnParticle(35, 10, 5, 4);
                                    spawnParticle(15, 30, 5, 4);
                                    spawnParticle(10, 0, 5, 4);
                                    break;
                            }
                            break;
                        case 2:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, -12, 9);
                                    break;
                                case 1:
                                    spawnParticle(-10, 5, -12, 9);
                                    spawnParticle(5, 10, -12, 9);
                                    break;
                                case 2:
                                    spawnParticle(-20, 3, -12, 9);
                                    spawnParticle(-15, 20, -12, 9);
                                    spawnParticle(0, 0, -12, 9);
                                    break;
                            }
                            break;
                        case 3:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, -5, 9);
                                    break;
                                case 1:
                                    spawnParticle(-10, -20, -5, 9);
                                    spawnParticle(-25, 3, -5, 9);
                                    break;
                                case 2:
                                    spawnParticle(-40, 5, -5, 9);
                                    spawnParticle(-10, -10, -5, 9);
                                    break;
                            }
                            break;
                        case 4:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, 0, -5);
                                    break;
                                case 1:
                                    spawnParticle(10, -10, 1, -5);
                                    spawnParticle(-10, -10, -1, -5);
                                    break;
                                case 2:
                                    spawnParticle(20, -20, 1, -5);
                                    spawnParticle(-20, -20, 0, -5);
                                    spawnParticle(0, 0, -1, -5);
                            }
                            break;
                        case 5:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, 5, 0);
                                    break;
                                case 1:
                                    spawnParticle(10, 10, 5, 1);
                                    spawnParticle(10, -10, 5, -1);
                                    break;
                                case 2:
                                    spawnParticle(20, 20, 5, 1);
                                    spawnParticle(20, -20, 5, -1);
                                    spawnParticle(0, 0, 5, 0);
                            }
                            break;
                        case 6:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, 0, 5);
                                    break;
                                case 1:
                                    spawnParticle(10, 10, 1, 5);
                                    spawnParticle(-10, 10, -1, 5);
                                    break;
                                case 2:
                                    spawnParticle(20, 20, 1, 5);
                                    spawnParticle(-20, 20, -1, 5);
                                    spawnParticle(0, 0, 0, 5);
                            }
                            break;
                        case 7:
                            switch (recoilStep)
                            {
                                case 0:
                                    spawnParticle(0, 0, -5, 0);
                                    break;
                                case 1:
                                    spawnParticle(-10, 10, -5, 1);
                                    spawnParticle(-10, -10, -5, -1);
                                    break;
                                case 2:
                                    spawnParticle(-20, 20, -5, 1);
                                    spawnParticle(-20, -20, -5, -1);
                                    spawnParticle(0, 0, -5, 0);
                            }
                    }
                    // recoilStep advances only on ticks that fire, so the pattern grows through 1,
                    // 2 and 3 shots and repeats.
                    recoilStep = ++recoilStep % 3;
                }
                break;
            case 2:
                // Mode 2 places a type 5 particle in the current slot only when isDead reports it;
                // the index is not advanced and shotCount is unchanged.
                if (gameCanvas.particles[GameCanvas.particleIndex].isDead())
                {
                    gameCanvas.particles[GameCanvas.particleIndex].reset(5, -GameCanvas.scrollX + xPos + muzzleOffsetX, -GameCanvas.scrollY + yPos + muzzleOffsetY, animPhase);
                    gameCanvas.effectList.addElement(gameCanvas.particles[GameCanvas.particleIndex]);
                }
        }

        // weaponTimer counts calls made on even ticks. On the call where it passes 150, both it
        // and the mode return to 0, whatever mode was active.
        if (GameCanvas.frameTick % 2 == 0)
        {
            ++weaponTimer;
        }
        shotMode = weaponTimer > 150 ? 0 : shotMode;
        weaponTimer = weaponTimer > 150 ? 0 : weaponTimer;
    }

    /**
     * Spawns a particle at a relative offset with the given velocity.
     */
    private void spawnParticle(int offsetX, int offsetY, int velX, int velY)
    {
        // Takes the next pool slot round-robin over 10 entries, so a three-shot spread uses three
        // consecutive slots and the index then wraps to reuse slots in order.
        gameCanvas.particles[GameCanvas.particleIndex].activate(1, -GameCanvas.scrollX + xPos + muzzleOffsetX + offsetX, -GameCanvas.scrollY + yPos + muzzleOffsetY + offsetY, animPhase, velX, velY);
        gameCanvas.effectList.addElement(gameCanvas.particles[GameCanvas.particleIndex]);
        GameCanvas.particleIndex = ++GameCanvas.particleIndex % 10;
        ++shotCount;
    }

    // ── Drawing Helpers ─────────────────────────────────────────

    /**
     * Draws one frame of an image strip, clipped to the frame, 3 pixels above y.
     */
    private static boolean drawClipped(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int w, int h)
    {
        // Clips a w by h window at (x, y - 3) and draws the whole strip shifted left by srcX so
        // only that frame shows: frame 3 of 20 px frames draws the strip at x - 60. Returns false
        // if drawing throws.
        boolean flag = true;
        try
        {
            int clipY = y - 3;
            graphics.setClip(x, clipY, w, h);
            graphics.drawImage(image, x - srcX, clipY, 0);
        }
        catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Draws one frame of a mirrored image strip, clipped to the frame, 3 pixels above y.
     */
    private static boolean drawRegionClipped(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int w, int h)
    {
        // Same window, but the whole strip is mirrored with transform 2 (Sprite.TRANS_MIRROR)
        // before the shift, which reverses frame order; callers pass 5 - legFrame or 1 - dieFrame
        // to compensate.
        boolean flag = true;
        try
        {
            int clipY = y - 3;
            graphics.setClip(x, clipY, w, h);
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x - srcX, clipY, 0);
        }
        catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Advances the leg animation every third tick.
     */
    private void advanceLegFrame()
    {
        // Steps only on ticks that are multiples of 3 and wraps at walkCycleCount, so frame 5
        // becomes 0 with six frames. Rope climbing uses its own four-frame wrap in update.
        if (GameCanvas.frameTick % 3 == 0)
        {
            legFrame++;
            legFrame %= walkCycleCount;
        }
    }
}
