package peltevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of level objects. Subclasses supply update and paint. The static flags and the image slots
 * in GameCanvas.images are shared by every instance.
 */
public abstract class GameObject {

    // Global state flags shared by all objects
    public static boolean paused = false;
    public static boolean frozen = false;

    // Size in pixels
    public int posX;
    public int posY;

    // Position in world coordinates
    protected int currentX = -1;
    protected int currentY = -1;
    protected int animFrame = 0;

    public static int[] columnCache = new int[100];

    protected boolean dead;
    protected boolean onScreen;
    protected boolean removable;

    // Type code from the level's object table
    int kind;

    // Position where the object was placed
    protected int width;
    protected int height;

    // State timers
    int timer = 0;
    int phase;

    // Row of this object in the level's object table
    int tableIndex;

    // Action, coded as PlayerSprite.actionCode is (1 jumping, 4 walking, 5 falling)
    public int actionCode = 8;

    public int jumpPhase = 0;

    /**
     * Load sprite images for objects
     */
    static void loadImages() {
        try {
            // Each slot is filled only while it is null, so calling this again keeps images
            // already loaded. All loads share one try, so the first failing load leaves every
            // later slot in this list unfilled.
            if (GameCanvas.images[ImageIds.KILLER_TANK] == null) {
                GameCanvas.images[ImageIds.KILLER_TANK] = Image.createImage("/killertank.png");
            }
            if (GameCanvas.images[ImageIds.GATE] == null) {
                GameCanvas.images[ImageIds.GATE] = Image.createImage("/gate.png");
            }
            if (GameCanvas.images[ImageIds.BOMB] == null) {
                GameCanvas.images[ImageIds.BOMB] = Image.createImage("/bomb.png");
            }
            if (GameCanvas.images[ImageIds.SPIKE] == null) {
                GameCanvas.images[ImageIds.SPIKE] = Image.createImage("/spike.png");
            }
            if (GameCanvas.images[ImageIds.LEVER] == null) {
                GameCanvas.images[ImageIds.LEVER] = Image.createImage("/leaver.png");
            }
            if (GameCanvas.images[ImageIds.TREE2] == null) {
                GameCanvas.images[ImageIds.TREE2] = Image.createImage("/tree2.png");
            }
            if (GameCanvas.images[ImageIds.DRUM] == null) {
                GameCanvas.images[ImageIds.DRUM] = Image.createImage("/drum.png");
            }
            if (GameCanvas.images[ImageIds.TANK] == null) {
                GameCanvas.images[ImageIds.TANK] = Image.createImage("/tank.png");
            }
            if (GameCanvas.images[ImageIds.TREE_BOMB] == null) {
                GameCanvas.images[ImageIds.TREE_BOMB] = Image.createImage("/treebomb.png");
            }
            if (GameCanvas.images[ImageIds.TREE] == null) {
                GameCanvas.images[ImageIds.TREE] = Image.createImage("/tree.png");
            }
            if (GameCanvas.images[ImageIds.TREEMAN0] == null) {
                GameCanvas.images[ImageIds.TREEMAN0] = Image.createImage("/treeman0.png");
            }
            if (GameCanvas.images[ImageIds.TREEMAN1] == null) {
                GameCanvas.images[ImageIds.TREEMAN1] = Image.createImage("/treeman1.png");
            }
            if (GameCanvas.images[ImageIds.DRUM2] == null) {
                // DRUM2 gets its own Image, built from the same file as DRUM.
                GameCanvas.images[ImageIds.DRUM2] = Image.createImage("/drum.png");
            }
            if (GameCanvas.images[ImageIds.PASHA] == null) {
                GameCanvas.images[ImageIds.PASHA] = Image.createImage("/pasha.png");
            }
            if (GameCanvas.images[ImageIds.PASHA_LEG] == null) {
                GameCanvas.images[ImageIds.PASHA_LEG] = Image.createImage("/pasha_leg.png");
            }
            if (GameCanvas.images[ImageIds.FLY_MACHINE] == null) {
                GameCanvas.images[ImageIds.FLY_MACHINE] = Image.createImage("/flymachin0.png");
            }
            if (GameCanvas.images[ImageIds.FLY_WING] == null) {
                GameCanvas.images[ImageIds.FLY_WING] = Image.createImage("/flywing.png");
            }
            if (GameCanvas.images[ImageIds.BEE] == null) {
                GameCanvas.images[ImageIds.BEE] = Image.createImage("/bee.png");
            }

            // Results unused; throws if the image is not loaded
            int gw = GameCanvas.images[ImageIds.ENEMY_SHEET].getWidth();
            int gh = GameCanvas.images[ImageIds.ENEMY_SHEET].getHeight();
        } catch (Exception ex) {
            // Loading errors are ignored
        }
    }

    /**
     * Abstract object update - implemented by subclasses
     */
    abstract void update();

    /**
     * Abstract object render - implemented by subclasses
     */
    abstract void paint(Graphics g);

    /**
     * Query whether this object is dead
     */
    public final boolean isDead() {
        return dead;
    }

    /**
     * Query whether this object is on screen.
     */
    public final boolean isOnScreen() {
        return onScreen;
    }

    /**
     * Returns the direction code (as used by Sprite) that points
     * from the given position towards the player.
     */
    protected static int directionTo(int enemyX, int enemyY) {
        // Horizontal offset to the player, and vertical offset from the player
        int dx = -(enemyX + (GameCanvas.scrollX - PlayerSprite.xPos));
        int dy = enemyY - PlayerSprite.yPos;

        // Worked example: enemyX 50, scrollX -20 and player xPos 40 give dx = -(50 - 60) = 10,
        // meaning the player is to the right. dy > 0 means the enemy has the larger y. Every (dx,
        // dy) pair matches one branch below, so -1 is never returned.
        int direction = -1;

        // An axis wins when its offset is at least twice the other. dx -10, dy 4 gives 7 (left),
        // while dx -6, dy 4 gives 3 (up-left). Zero offsets hit this first branch and give 7. The
        // codes match Sprite's direction list.
        if (dy >= 0 && dx <= 0
                && Math.abs(dx) >= 2 * Math.abs(dy)) {
            // Mostly horizontal: left
            direction = 7;
        } else if (dy >= 0 && dx <= 0
                && 2 * Math.abs(dx) <= Math.abs(dy)) {
            // Mostly vertical: up
            direction = 4;
        } else if (dy >= 0 && dx <= 0) {
            // Up-left
            direction = 3;
        } else if (dy >= 0 && dx >= 0
                && 2 * Math.abs(dx) <= Math.abs(dy)) {
            // Mostly vertical: up
            direction = 4;
        } else if (dy >= 0 && dx >= 0
                && Math.abs(dx) >= 2 * Math.abs(dy)) {
            // Mostly horizontal: right
            direction = 5;
        } else if (dy >= 0 && dx >= 0) {
            // Up-right
            direction = 0;
        } else if (dy <= 0 && dx <= 0
                && 2 * Math.abs(dx) <= Math.abs(dy)) {
            // Mostly vertical: down
            direction = 6;
        } else if (dy <= 0 && dx <= 0
                && Math.abs(dx) >= 2 * Math.abs(dy)) {
            // Mostly horizontal: left
            direction = 7;
        } else if (dy <= 0 && dx <= 0) {
            // Down-left
            direction = 2;
        } else if (dy <= 0 && dx >= 0
                && 2 * Math.abs(dx) <= Math.abs(dy)) {
            // Mostly vertical: down
            direction = 6;
        } else if (dy <= 0 && dx >= 0
                && Math.abs(dx) >= 2 * Math.abs(dy)) {
            // Mostly horizontal: right
            direction = 5;
        } else if (dy <= 0 && dx >= 0) {
            // Down-right
            direction = 1;
        }

        return direction;
    }

    /**
     * Check if this object can be shot by the player.
     */
    public boolean canBeHit() {
        // Default for objects that shots pass through; subclasses that can be shot override it.
        return false;
    }

    /**
     * Check if a sprite is colliding with this object.
     * Returns true if there is an intersection.
     */
    public boolean collidesWith(Sprite projectile) {
        // Default: never collides. Subclasses that can be hit override it.
        return false;
    }

    /**
     * Clears only the listed slots; gate, bomb, spike and the other images stay loaded. Of these,
     * loadImages refills only TANK, PASHA and BEE. The ENEMY_ slots are not among those it loads.
     */
    static void releaseImages() {
        try {
            GameCanvas.images[ImageIds.TANK] = null;
            GameCanvas.images[ImageIds.PASHA] = null;
            GameCanvas.images[ImageIds.ENEMY_BODY] = null;
            GameCanvas.images[ImageIds.ENEMY_SHEET] = null;
            GameCanvas.images[ImageIds.BEE] = null;
            GameCanvas.images[ImageIds.ENEMY_SHOT] = null;
            GameCanvas.images[ImageIds.ENEMY_PART] = null;
            GameCanvas.images[ImageIds.ENEMY_EFFECT] = null;
        } catch (Exception ex) {
            // Errors are ignored
        }
    }
}
