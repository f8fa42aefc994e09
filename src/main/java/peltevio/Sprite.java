package peltevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moving sprite used for shots and effects. It travels in one of
 * eight directions and notifies its owner when it leaves the screen.
 */
public final class Sprite {

    // Notified when this sprite leaves the screen
    public Task owner;

    // Type code, selects image and speed
    public int kind;

    // True once the sprite is finished and may be reused
    public boolean dead = false;

    // Movement per tick
    private int velocityX;
    private int velocityY;

    // Position in world coordinates
    int posX = 0;
    int posY = 0;

    // Sprite dimensions
    int frameWidth;
    int frameHeight;

    // 0=up-right, 1=down-right, 2=down-left, 3=up-left, 4=up, 5=right, 6=down, 7=left
    private int direction = 0;

    // Never assigned
    private static Image sheetImage = null;
    private static Image spareImage = null;

    // Speed for horizontal and vertical directions
    private int dashX;
    private int dashY;

    // Speed for diagonal directions
    private int stepX;
    private int stepY;

    /**
     * Moves the sprite one tick
     */
    final void move() {
        if (dead) return;

        // Outside the visible area: notify the owner and finish
        if (posX - Math.abs(GameCanvas.scrollX) > 128 || posX - Math.abs(GameCanvas.scrollX + GameCanvas.instance.viewWidth) < 0
            || posY - Math.abs(GameCanvas.instance.viewHeight) > 240 || posY - Math.abs(GameCanvas.scrollY) < 0) {
            // Both out-of-view exits call owner.execute() before marking the sprite dead, so owner
            // must be non-null whenever a live sprite can leave the view.
            owner.execute();
            dead = true;
            return;
        }

        // Second bound on the horizontal position: posX 150 with scrollX -10 gives 140 > 128,
        // which finishes the sprite.
        if (Math.abs(posX + GameCanvas.scrollX) > 128) {
            owner.execute();
            dead = true;
            return;
        }

        // Movement depends on the player's weapon mode and pose
        if (PlayerSprite.shotMode == 1) {
            switch (PlayerSprite.animPhase) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                posX += velocityX;
                posY += velocityY;
                break;

            case 5:
                if (PlayerSprite.facingDirection == 4) {
                    posX += velocityX;
                    posY += velocityY;
                } else {
                    // Vertical movement only every third tick
                    if (GameCanvas.frameTick % 3 == 0) {
                        // With velocityY -6 this averages -2 per tick.
                        posY += velocityY;
                    }
                }
                // Runs after either branch, so with facingDirection 4 posX moves by twice
                // velocityX per tick: 12 for a speed 6 shot.
                posX += velocityX;
                break;

            case 7:
                // Vertical movement only every third tick
                if (GameCanvas.frameTick % 3 == 0) {
                    posY += velocityY;
                }
                posX += velocityX;
                break;
            }
        } else {
            posX += velocityX;
            posY += velocityY;
        }
    }

    /**
     * Creates a sprite of the given kind; position and direction are set later
     */
    Sprite(int typeCode, int posX, int posY, int direction, Task owner) {
        // The posX, posY and direction arguments are not used; the fields keep 0 until reset or
        // activate.
        this.owner = owner;
        this.kind = typeCode;
        this.direction = 0;

        try {
            switch (typeCode) {
            case 1:
                // Kind 1 starts dead, so move does nothing until reset or activate revives it.
                dead = true;
                dashX = 7;
                dashY = 7;
                stepX = 7;
                stepY = 7;
                break;

            default:
                // If fallbackImage is null this throws before the speeds are set, leaving all four
                // at 0 and the sprite motionless.
                frameWidth = GameCanvas.fallbackImage.getWidth();
                frameHeight = GameCanvas.fallbackImage.getHeight();
                dashX = 5;
                dashY = 5;
                stepX = 5;
                stepY = 5;
                break;
            }
        } catch (Exception ex) {
            // Image errors are ignored
        }

        // Initial direction 0 (up-right)
        this.velocityX = stepX;
        this.velocityY = -stepY;
    }

    /**
     * Draws the sprite at posX, posY according to its kind and direction.
     */
    public final void paint(Graphics g) {
        // Anchor 3 is Graphics.HCENTER | VCENTER, so posX, posY is the image centre. paint does
        // not check dead.
        switch (kind) {

        case 1:
            g.drawImage(GameCanvas.particleImage, posX, posY, 3);
            break;

        case 2:
            g.drawImage(GameCanvas.fallbackImage, posX, posY, 3);
            break;

        case 3:
            g.drawImage(GameCanvas.fallbackImage, posX, posY, 3);
            break;

        case 6:
            // frameWidth and frameHeight follow the image only after a paint of kind 5, 6 or 8.
            frameWidth = GameCanvas.images[ImageIds.ROUND_SHOT].getWidth();
            frameHeight = GameCanvas.images[ImageIds.ROUND_SHOT].getHeight();
            g.drawImage(GameCanvas.images[ImageIds.ROUND_SHOT], posX, posY, 3);
            break;

        case 4:
            g.drawImage(GameCanvas.fallbackImage, posX, posY, 3);
            break;

        case 5:
            // Strip of four frames, one per group of directions
            frameWidth = GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4;
            frameHeight = GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight();
            switch (direction) {

            case 1:
            case 3:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        3 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;
            case 2:
            case 0:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        2 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;
            case 4:
            case 6:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        1 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;
            case 5:
            case 7:
                if (GameCanvas.images[ImageIds.DIRECTIONAL_SHOT] != null) {
                    GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                            0 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                }
                break;
            }
            break;

        case 8:
            frameWidth = GameCanvas.images[ImageIds.VERTICAL_SHOT].getWidth();
            // Height is twice the vertical image's. Only directions 4 and 6 draw that image; the
            // rest use the kind 5 strip frames.
            frameHeight = GameCanvas.images[ImageIds.VERTICAL_SHOT].getHeight() << 1;
            switch (direction) {

            case 2:
            case 0:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        2 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;

            case 3:
            case 1:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        3 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;

            case 4:
            case 6:
                // Vertical directions use their own image
                if (GameCanvas.images[ImageIds.VERTICAL_SHOT] != null) {
                    g.drawImage(GameCanvas.images[ImageIds.VERTICAL_SHOT], posX, posY, 3);
                }
                break;
            case 5:
            case 7:
                GameCanvas.drawClipped(g, posX, posY, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT],
                        0 * GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, 0, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getWidth() / 4, GameCanvas.images[ImageIds.DIRECTIONAL_SHOT].getHeight());
                break;
            }
            break;
        }
        // Other kinds draw nothing
    }

    /**
     * Reset for reuse from pool
     */
    final void spawn(int typeCode, int posX, int posY, int direction, Task owner) {
        // owner is set before reset, which can throw for the default kind if fallbackImage is
        // null.
        this.owner = owner;
        this.reset(typeCode, posX, posY, direction);
    }

    /**
     * Sets kind, position and direction, and derives the velocity
     */
    final void reset(int typeCode, int posX, int posY, int direction) {
        this.direction = direction;
        this.posX = posX;
        this.posY = posY;

        this.kind = typeCode;
        dead = false;

        // Speed by kind
        switch (typeCode) {

        // dash and step are equal for every kind, so a diagonal moves the full speed on both axes:
        // speed 7 covers about 9.9 pixels per tick against 7 straight. Kinds 5, 6 and 8 use 6;
        // kind 1 and all others use 7.
        case 1:
            dashX = 7;
            dashY = 7;
            stepX = 7;
            stepY = 7;
            break;

        case 5:
            dashX = 6;
            dashY = 6;
            stepX = 6;
            stepY = 6;
            break;

        case 6:
            dashX = 6;
            dashY = 6;
            stepX = 6;
            stepY = 6;
            break;

        case 8:
            dashX = 6;
            dashY = 6;
            stepX = 6;
            stepY = 6;
            break;

        default:
            frameWidth = GameCanvas.fallbackImage.getWidth();
            frameHeight = GameCanvas.fallbackImage.getHeight();
            dashX = 7;
            dashY = 7;
            stepX = 7;
            stepY = 7;
            break;
        }

        // Velocity by direction
        switch (direction) {

        // A direction outside 0–7 keeps the previous velocity.
        case 0: // up-right
            velocityX = stepX;
            velocityY = -stepY;
            break;

        case 1: // down-right
            velocityX = stepX;
            velocityY = stepY;
            break;

        case 2: // down-left
            velocityX = -stepX;
            velocityY = stepY;
            break;

        case 3: // up-left
            velocityX = -stepX;
            velocityY = -stepY;
            break;

        case 4: // up
            velocityY = -dashY;

            velocityX = 0;
            break;

        case 5: // right
            velocityX = dashX;

            velocityY = 0;
            break;

        case 6: // down
            velocityY = dashY;

            velocityX = 0;
            break;

        case 7: // left
            velocityX = -dashX;

            velocityY = 0;
            break;
        }
    }

    /**
     * Reactivates the sprite as kind 1 with the given position,
     * direction and velocity.
     */
    final void activate(int typeCode, int posX, int posY, int direction, int speedX, int speedY) {
        // typeCode is ignored and kind always becomes 1. The given speeds replace the velocity
        // directly; the dash and step speeds and owner keep their old values.
        this.direction = direction;
        this.posX = posX;
        this.posY = posY;

        this.kind = 1;

        this.direction = direction;

        dead = false;

        this.velocityX = speedX;
        this.velocityY = speedY;
    }

    /**
     * Query whether this sprite is finished
     */
    final boolean isDead() {
        return dead;
    }
}
