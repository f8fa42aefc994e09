/*
 * Runs many kinds of level object from one class that switches on the numeric kind. configure or
 * the constructor sizes and places the object, update moves it and fires each frame, paint draws
 * it, canBeHit tests it against the player, and collidesWith tests it against one bullet point.
 * Hit points sit in column 5 of the object's row in levelLoader.objectTable, and a link value sits
 * in column 6. Objects affect each other through shared GameCanvas state: a kind 20 object writes
 * activeTarget, which removes the kind 19 object with the same link, a kind 3 object shot down
 * writes doorState, which removes matching kind 21 charges, and a charge clears map tiles. Shots
 * and particles come from ten-slot rings that advance after each use.
 */
package peltevio;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Inherited fields keep one meaning across kinds. width and height hold the anchor point the
 * object was placed at, currentX and currentY its moving position, and posX and posY mostly the
 * size of one animation frame. phase is a length counted in tiles, and tableIndex is the row in
 * levelLoader.objectTable, whose column 1 is the tile column, 2 the tile row, 5 the hit points and
 * 6 the link value. Most images are horizontal strips of equal frames.
 */
public final class Sprite2
  extends GameObject
  implements Task
{
  /**
   * The health bar is 30 by 5 pixels, centred over one frame width and drawn 20 pixels above the y
   * passed to drawHealthBar.
   */
  private int healthBarWidth = 30;
  private int healthBarHeight = 5;
  private int frame = 1;
  private int animIndex = 0;
  /**
   * Both the constructor and configure set this to -1, and nothing else in this class reassigns
   * it, so adding it moves one pixel left and subtracting it moves one pixel right.
   */
  private int direction;
  private int cooldown = 0;
  private int initialTimer;
  /**
   * Counts down while a kind 2 or 4 object rises in a jump. Starting from 18 it drops below -1 on
   * the twentieth rising frame, so the climb is 20 steps of 4 pixels, 80 pixels in all.
   */
  private int lifeTimer = 18;
  private int offset = 0;
  /**
   * Direction code. For kinds 2, 3 and 4, pose 5 moves right and pose 7 moves left. The turret aim
   * below gives 4 up, 6 down, 0 up-right, 1 down-right, 2 down-left and 3 up-left. The code is
   * also passed as the direction of spawned shots.
   */
  private int pose = 8;
  private boolean charging = false;
  private Random random = new Random();
  private int spawnCount = 0;
  /**
   * A turret volley needs spawnCount below maxSpawns. Each volley adds one and each execute call
   * takes one away.
   */
  private int maxSpawns = 1;
  private int subFrame = 0;
  private boolean active = true;
  /**
   * Height of the kind 103 hit band, the body and gun image heights added together, set in
   * configure.
   */
  private int heightLimit;
  /**
   * endTimer counts the paint calls of a boss's defeat sequence. waitTimer counts five-frameTick
   * steps before the cannon shell launches.
   */
  private int endTimer;
  private int waitTimer = 0;
  
  private int driftOffset = 0;
  /**
   * bobCounter runs between 0 and 10, and each step moves a kind 3 object 5 pixels, so a full bob
   * spans 50 pixels. bobOffset is the kind 103 gun's vertical swing of 0 to 40 pixels.
   */
  private int bobCounter = 0;
  private int bobOffset = 0;
  /**
   * pullOffset is the sideways swing of the kind 102 bomb and claw away from the anchor. stage is
   * how far they have dropped below it.
   */
  private int pullOffset = 0;
  private int stage = 0;
  private int clawFrame = 0;
  private int releaseTimer = 0;
  /**
   * Hit points of the kind 102 claw, counted apart from table column 5 and refilled to 20 on each
   * release.
   */
  private int clawHitPoints = 20;
  private int distance = 0;
  /**
   * Holds 5 or 7: whether the kind 102 pull swing is moving toward a smaller or a larger distance.
   */
  private int pulse = 5;
  private int wheelWidth;
  private int topY;
  private int spanX;
  private int topHeight;
  private int sideOffset;
  private int sideFrame;
  private int upperFlameY;
  private int lowerFlameY;
  private int flameX;
  private int flameFrame = frame % 4;
  /**
   * Cursor of the wall-clearing loop, in tiles relative to the base tile. A value of -1 means one
   * tile before the base.
   */
  private int col = 0;
  private int row = 0;

  /**
   * landed turns true once the cannon shell has passed its 10-pixel apex and stays true until the
   * shell is reset. armed marks a launched shell that is drawn, moved and can be hit.
   */
  private boolean landed = false;
  private boolean armed = false;
  /**
   * rising sets the kind 3 bob direction: false moves up, true moves down. triggered wakes kind
   * 102 on its first body hit, and released marks its claw as out.
   */
  private boolean rising = false;
  private boolean triggered = false;
  private boolean released = false;
  
  /**
   * Builds an object of the given kind at (x, y). phase and tableIndex start at zero whatever
   * length and index are passed; configure is the entry that takes both from its arguments.
   * collidesWith uses this constructor to drop a kind 5 object where a kind 15 object was
   * destroyed. Each case sets the frame size from the kind's image strip, and ground kinds
   * subtract the frame height so their bottom sits on y.
   */
  Sprite2(int type, int x, int y, int length, int index)
  {
    phase = 0;
    tableIndex = 0;
    width = x;
    height = y;
    currentX = x;
    currentY = y;
    currentX = width;
    currentY = height;
    animFrame = (GameCanvas.tileHeight * phase);
    dead = false;
    onScreen = false;
    kind = type;
    direction = -1;
    initialTimer = 150;
    timer = initialTimer;
    active = true;
    switch (type)
    {
    
    case 1: 
      currentX = x;
      currentY = y;
      width = x;
      height = y;
      // The shell strip holds five frames, so one frame is a fifth of the image width.
      posX = (GameCanvas.images[ImageIds.cannonShell].getWidth() / 5);
      posY = GameCanvas.images[ImageIds.cannonShell].getHeight();
      pose = 7;
      break;
    case 2: 
      posX = (GameCanvas.images[ImageIds.soldierLegs].getWidth() / 6);
      // Legs and body are stacked with a 2-pixel overlap, and currentY is raised by that total
      // height so the feet stand on y.
      posY = (GameCanvas.images[ImageIds.soldierLegs].getHeight() + GameCanvas.images[ImageIds.soldierBody].getHeight() - 2);
      pose = 5;
      currentY = (y - posY);
      break;
    case 5: 
      currentX = x;
      currentY = y;
      posX = (GameCanvas.images[ImageIds.flyer].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.flyer].getHeight();
      break;
    case 3: 
      currentX = x;
      currentY = y;
      posX = (GameCanvas.images[ImageIds.flyer].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.flyer].getHeight();
      pose = 7;
      break;
    case 4: 
      posX = (GameCanvas.images[ImageIds.runner].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.runner].getHeight();
      currentX = x;
      currentY = (y - posY);
      pose = 7;
      break;
    case 6: 
      currentX = x;
      currentY = y;
      posX = GameCanvas.images[ImageIds.towerBase].getWidth();
      posY = GameCanvas.images[ImageIds.towerBase].getHeight();
      pose = 7;
      break;
    case 16: 
      currentX = x;
      currentY = y;
      posX = GameCanvas.images[ImageIds.crate].getWidth();
      posY = GameCanvas.images[ImageIds.crate].getHeight();
      break;
    case 13: 
      currentX = x;
      currentY = y;
      width = x;
      posX = (GameCanvas.images[ImageIds.trap].getWidth() / 4);
      posY = GameCanvas.images[ImageIds.trap].getHeight();
      pose = 7;
      height = (currentY = y - posY);
      break;
    case 18: 
      posX = 4;
      posY = GameCanvas.images[ImageIds.ropeSegment].getHeight();
      currentY = (y - GameCanvas.images[ImageIds.ropeSegment].getHeight());
      break;
    case 103: 
      posX = (GameCanvas.images[ImageIds.boss3Body].getWidth() / 6);
      posY = GameCanvas.images[ImageIds.boss3Body].getHeight();
      break;
    case 102: 
      posX = (GameCanvas.images[ImageIds.boss2Legs].getWidth() / 6);
      posY = GameCanvas.images[ImageIds.boss2Legs].getHeight();
      break;
    case 101: 
      posX = GameCanvas.images[ImageIds.boss1].getWidth();
      posY = GameCanvas.images[ImageIds.boss1].getHeight();
      break;
    case 21: 
      currentX = x;
      currentY = y;
      posX = GameCanvas.images[ImageIds.charge].getWidth();
      posY = GameCanvas.images[ImageIds.charge].getHeight();
      pose = 7;
      break;
    case 14: 
      posX = (GameCanvas.images[ImageIds.turret].getWidth() / 7);
      posY = GameCanvas.images[ImageIds.turret].getHeight();
      if (GameCanvas.level != 3)
      {
        return;
      }
      break;
    }
  }
  
  /**
   * Advances the object by one frame. The link checks run first, so a gate or charge retired by
   * another object is marked dead in the same frame. Then the onScreen flag is set, one
   * kind-specific branch runs, and the final switch fires turret volleys for kinds 14, 15 and 17.
   * Kinds 5 and 16 have no movement branch. Most animation steps key off the shared
   * GameCanvas.frameTick, while kinds 2, 3, 4 and 21 and the turrets also count their own timer.
   */
  final void update()
  {
    // Touching a kind 20 object writes its link value into activeTarget[0][0]. A gate whose link
    // matches dies here and restores both its table cell and the cell below it from baseTiles.
    if ((GameCanvas.instance.activeTarget[0][0] == GameCanvas.instance.levelLoader.objectTable[tableIndex][6]) && (kind == 19))
    {
      dead = true;
      int tileRow = GameCanvas.instance.levelLoader.objectTable[tableIndex][2];
      int tileCol = GameCanvas.instance.levelLoader.objectTable[tableIndex][1];
      GameCanvas.instance.tiles[tileRow][tileCol] = GameCanvas.instance.baseTiles[tileRow][tileCol];
      GameCanvas.instance.tiles[(tileRow + 1)][tileCol] = GameCanvas.instance.baseTiles[(tileRow + 1)][tileCol];
    } 
    if (kind == 21)
    {
      // The link value selects a doorState slot as value mod 4 minus 1; for example, 6 gives slot
      // 1. A kind 3 object that is shot down writes its link into that slot, and a charge with the
      // same value dies here.
      int door = GameCanvas.instance.levelLoader.objectTable[tableIndex][6] % 4 - 1;
      if (GameCanvas.instance.doorState[door][0] == GameCanvas.instance.levelLoader.objectTable[tableIndex][6]) {
        dead = true;
      }
    } 
    // cameraCol is the scroll position in whole tiles. While moving right, the flag is set once
    // the object's tile column is more than 2 behind it. While moving left, it is set once the gap
    // is more than 10 columns either way. Nothing here clears it again; configure resets it to
    // false.
    int cameraCol = Math.abs(GameCanvas.scrollX + GameCanvas.instance.scrollX) / GameCanvas.tileWidth;
    if (GameCanvas.instance.moveRight)
    {
      if (cameraCol - 2 > currentX / GameCanvas.tileWidth) {
        onScreen = true;
      }
    }
    else if ((GameCanvas.instance.moveLeft) && 
      (Math.abs(cameraCol - currentX / GameCanvas.tileWidth) > 10)) {
      onScreen = true;
    }
    if ((kind == 2) || (kind == 4))
    {
      timer += 1;
      // Probing the ground first lets a ledge turn the walker, and lets a landing switch
      // actionCode to 4, before the movement below uses them.
      snapToGround();
      int shotOffsetX = 0;
      // actionCode 5 drops 4 pixels a frame while drifting left, 1 is a jump, and 4 is the ground
      // patrol. For any other code, only the timed shot below runs.
      switch (actionCode)
      {
      case 5: 
        frame = 1;
        currentY += 4;
        currentX += direction;
        break;
      case 1: 
        // While jumpPhase is 102 the object climbs 4 pixels a frame. Once lifeTimer passes -1,
        // jumpPhase becomes 103 and the object falls 4 pixels a frame instead, drifting one pixel
        // left throughout.
        if (jumpPhase == 102)
        {
          currentY -= 4;
          lifeTimer -= 1;
          if (lifeTimer < -1) {
            jumpPhase = 103;
          }
        }
        else
        {
          currentY += 4;
        }
        currentX += direction;
        break;
      case 4: 
        // The walk cycle has three frames, advanced every 7 timer ticks. paint folds it to two
        // frames for kind 4.
        if (timer % 7 == 0)
        {
          frame += 1;
          frame %= 3;
        }
        // offset is the distance walked from the start point and stays between 0 and phase tiles.
        // In level 3 the walker first heads left on pose 7 and turns back once offset reaches the
        // limit; with phase 3 and 16-pixel tiles it turns after 48 one-pixel steps. shotOffsetX
        // puts the muzzle on the right edge while the walker faces right.
        if (GameCanvas.level == 3) {
          switch (pose)
          {
          case 5: 
            shotOffsetX = posX;
            if (offset > 0)
            {
              offset += direction;
              currentX -= direction;
            }
            else
            {
              pose = 7;
            }
            break;
          case 7: 
            shotOffsetX = 0;
            if (offset < phase * GameCanvas.tileWidth)
            {
              offset -= direction;
              currentX += direction;
            }
            else
            {
              pose = 5;
            }
            break;
          }
        } else {
          // Outside level 3 the signs swap. Pose 5 walks right while offset grows to phase tiles,
          // and pose 7 walks back left until offset returns to 0. This is why configure starts
          // kind 2 on pose 5 in those levels.
          switch (pose)
          {
          case 5: 
            shotOffsetX = posX;
            if (offset < phase * GameCanvas.tileWidth)
            {
              offset -= direction;
              currentX -= direction;
            }
            else
            {
              pose = 7;
            }
            break;
          case 7: 
            shotOffsetX = 0;
            if (offset > 0)
            {
              offset += direction;
              currentX += direction;
            }
            else
            {
              pose = 5;
            }
            break;
          }
        }
        break;
      }
      // Fires on every 20th timer tick, from a third of the way down the body. The shot takes the
      // next slot of the ten-entry shots ring, and nextShot wraps from 9 back to 0, so later
      // spawns reuse slots whether or not the earlier shot has ended.
      if (timer % 20 == 0)
      {
        int shotY = currentY + GameCanvas.images[ImageIds.soldierBody].getHeight() / 3;
        GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, currentX + shotOffsetX, shotY, pose, this);
        GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
        GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
      }
    }
    else if (kind == 3)
    {
      // Kind 3 acts only on every second timer tick, so it moves at half the update rate.
      timer += 1;
      if (timer % 2 == 0)
      {
        if (GameCanvas.frameTick % 3 == 0)
        {
          frame += 1;
          frame %= 2;
        }
        // nextInt(20) % 10 is zero only for 0 and 10, so each step has a 1 in 10 chance of
        // reversing both the bob and the facing.
        if (random.nextInt(20) % 10 == 0)
        {
          rising = (!rising);
          if (pose == 7) {
            pose = 5;
          } else if (pose == 5) {
            pose = 7;
          }
        }
        // The same patrol as the level 3 walker, run on driftOffset: pose 7 flies left until phase
        // tiles away, and pose 5 flies back right to 0.
        switch (pose)
        {
        case 5: 
          if (driftOffset > 0)
          {
            driftOffset += direction;
            currentX -= direction;
          }
          else
          {
            pose = 7;
          }
          break;
        case 7: 
          if (driftOffset < phase * GameCanvas.tileWidth)
          {
            driftOffset -= direction;
            currentX += direction;
          }
          else
          {
            pose = 5;
          }
          break;
        }
        // The bob reverses at the ends of its 0 to 10 range, after any random flip above. With
        // rising false it climbs 5 pixels and counts up; with rising true it sinks 5 pixels and
        // counts down, for 50 pixels end to end.
        if (bobCounter == 10) {
          rising = true;
        } else if (bobCounter == 0) {
          rising = false;
        }
        if (!rising)
        {
          bobCounter += 1;
          currentY -= 5;
        }
        else
        {
          if (rising)
          {
            bobCounter -= 1;
            currentY += 5;
          } 
        }
      }
    }
    else if (kind == 21)
    {
      timer += 1;
      if ((timer % 2 == 0) && 
        (GameCanvas.frameTick % 3 == 0))
      {
        frame += 1;
        frame %= 2;
      }
      // charging is set by canBeHit when the player reaches the wall strip. The tile block to
      // clear depends on the link: values below 4 use the block at row 19, column 33, and other
      // values use row 5, column 54.
      if (charging)
      {
        int baseRow;
        int baseCol;
        if (GameCanvas.instance.levelLoader.objectTable[tableIndex][6] < 4)
        {
          baseRow = 19;
          baseCol = 33;
        }
        else
        {
          baseRow = 5;
          baseCol = 54;
        }
        // Each tile takes 50 passes, but every pass runs inside this single update call, so the
        // wall vanishes in one frame. Traced through, rows -1 to 1 of columns -1 to 7 around the
        // base are cleared, 27 tiles in all. A particle is placed at each of the 9 column steps,
        // and the object marks itself dead when col passes 7.
        col = -1;
        row = -1;
        int steps = 0;
        // Clears the wall one tile per 50 loop steps, column by column
        while (col <= 7)
        {
          steps += 1;
          if (steps % 50 == 0)
          {
            if (col <= 7)
            {
              if (row <= 1)
              {
                GameCanvas.instance.tiles[(baseRow + row)][(baseCol + col)] = 0;
                // Any other object recorded as owning a cleared tile is killed along with the
                // tile. The tableIndex check keeps the charge from killing itself before the loop
                // ends.
                if ((GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)] >= 0) && (GameCanvas.instance.objects[GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)]].tableIndex != tableIndex)) {
                  GameCanvas.instance.objects[GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)]].dead = true;
                }
                row += 1;
              }
              else
              {
                col += 1;
                row = -1;
                try
                {
                  GameCanvas.instance.particles[GameCanvas.particleIndex].reset(3, (baseCol + col + 1) * GameCanvas.tileWidth, currentY, 0);
                  GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
                  GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
                }
                catch (Exception ignored) {}
                if (col > 7) {
                  dead = true;
                }
              }
            }
            else
            {
              charging = false;
              dead = true;
              col += 1;
              for (int pass = 1; pass <= 3; pass++)
              {
                GameCanvas.instance.tiles[(baseRow + row)][(baseCol + col)] = 0;
                if ((GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)] >= 0) && (GameCanvas.instance.objects[GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)]].tableIndex != tableIndex)) {
                  GameCanvas.instance.objects[GameCanvas.instance.tileOwner[(baseRow + row)][(baseCol + col)]].dead = true;
                }
              }
              break;
            }
          }
        }
      }
    }
    else if ((kind != 5) && (kind != 16))
    {
      // Kind 6 patrols vertically: pose 7 rises one pixel a frame while offset grows to phase
      // tiles, and pose 5 sinks back to 0. It fires every 20 frameTicks from half its height, from
      // the right edge while on pose 5.
      if (kind == 6)
      {
        int shotOffsetX = 0;
        if (GameCanvas.frameTick % 2 == 0)
        {
          frame += 1;
          frame %= 2;
        }
        switch (pose)
        {
        case 5: 
          shotOffsetX = posX;
          if (offset > 0)
          {
            offset -= 1;
            currentY += 1;
          }
          else
          {
            pose = 7;
          }
          break;
        
        
        case 7: 
          if (offset < phase * GameCanvas.tileWidth)
          {
            offset += 1;
            currentY -= 1;
          }
          else
          {
            pose = 5;
          }
          break;
        }
        if (GameCanvas.frameTick % 20 == 0)
        {
          int shotY = currentY + posY / 2;
          GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, currentX + shotOffsetX, shotY, pose, this);
          GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
          GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
        }
      }
      else if (kind == 101)
      {
        // Kind 101 acts only until defeat sets paused; after that, paint plays its end sequence.
        if (!paused)
        {
          if (GameCanvas.frameTick % 2 == 0)
          {
            frame += 1;
            frame %= 2;
          }
          switch (pose)
          {
          case 5: 
            if (offset > 0)
            {
              offset -= 2;
              currentX -= 2;
            }
            else
            {
              pose = 7;
            }
            break;
          
          case 7: 
            // The boss walks 2 pixels a frame between offset 0 and 128, 64 frames each way.
            // configure starts offset at the distance from maxScrollX, so a start 128 or more away
            // flips to pose 5 on the first frame and walks left.
            if (offset < 128)
            {
              offset += 2;
              currentX += 2;
            }
            else
            {
              pose = 5;
            }
            break;
          }
          // Fires every 28 frameTicks. When subFrame is 0 it makes two spawnShot calls from the
          // bottom edge, at a third and two thirds of its width, four shots in all. Otherwise it
          // makes one call, two shots, from the top centre. subFrame cycles through 0, 1 and 2 on
          // each update.
          if (GameCanvas.frameTick % 28 == 0) {
            if (subFrame == 0)
            {
              spawnShot(currentX + posX / 3, currentY + posY);
              spawnShot(currentX + 2 * posX / 3, currentY + posY);
            }
            else
            {
              spawnShot(currentX + posX / 2, currentY);
            }
          }
          subFrame += 1;
          subFrame %= 3;
        }
      }
      else if (kind == 102)
      {
        // Kind 102 stays still until its first body hit sets triggered in collidesWith. The claw
        // animates over four frames every 2 frameTicks, and the body over eight frames every 5.
        if ((!paused) && (triggered))
        {
          if (GameCanvas.frameTick % 2 == 0)
          {
            clawFrame += 1;
            clawFrame %= 4;
          }
          if (GameCanvas.frameTick % 5 == 0)
          {
            frame += 1;
            frame %= 8;
          }
          if ((triggered) && (released))
          {
            // Once the claw is out, stage grows one pixel a frame up to 71. After that the body
            // walks one pixel a frame between offset 0 and 128.
            if (stage <= 70)
            {
              stage += 1;
            }
            else
            {
              switch (pose)
              {
              case 5: 
                if (offset > 0)
                {
                  offset -= 1;
                  currentX -= 1;
                }
                else
                {
                  pose = 7;
                }
                break;
              
              case 7: 
                if (offset < 128)
                {
                  offset += 1;
                  currentX += 1;
                }
                else
                {
                  pose = 5;
                }
                break;
              }
            }
          }
          // While the claw is in, releaseTimer counts updates. On the 101st it refills the claw to
          // 20 hit points, sends it out, and sets distance to the gap from maxScrollX, which seeds
          // the pull swing.
          if ((triggered) && (!released))
          {
            releaseTimer += 1;
            if (releaseTimer > 100)
            {
              clawHitPoints = 20;
              released = true;
              releaseTimer = 0;
              distance = Math.abs(GameCanvas.instance.player.maxScrollX - currentX);
            }
          }
          subFrame += 1;
          subFrame %= 3;
          // From stage 50 the dropped bomb swings sideways 2 pixels a frame while distance runs
          // between 0 and 128. One bomb shot leaves every 10 frameTicks from the swung position
          // below the anchor. stage only grows while the claw is released, and collidesWith zeroes
          // it when the claw is destroyed, so bombing stops until the next release.
          if (stage >= 50)
          {
            GameCanvas.images[ImageIds.boss2Body].getHeight();
            GameCanvas.images[ImageIds.boss2Body].getWidth();
            GameCanvas.images[ImageIds.boss2Legs].getWidth();
            int bombOffsetX = GameCanvas.images[ImageIds.boss2Body].getWidth() / 16 + GameCanvas.images[ImageIds.boss2Bomb].getWidth() / 2;
            int bombOffsetY = GameCanvas.images[ImageIds.boss2Body].getHeight() / 2 + GameCanvas.images[ImageIds.boss2Bomb].getHeight() / 2;
            if (pulse == 5)
            {
              if (distance > 0)
              {
                distance -= 2;
                pullOffset -= 2;
              }
              else
              {
                pulse = 7;
              }
            }
            else if (pulse == 7)
            {
              if (distance < 128)
              {
                distance += 2;
                pullOffset += 2;
              }
              else
              {
                pulse = 5;
              }
            }
            if (GameCanvas.frameTick % 10 == 0)
            {
              GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, width + bombOffsetX + pullOffset, height + stage + bombOffsetY, 6, this);
              GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
              GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
            }
          }
        }
      }
      else if (kind == 103)
      {
        // Kind 103 does not walk; only its gun bobs, 0 to 40 pixels at one per frame. Every 20
        // frameTicks it fires one shot from gunHeight plus 5 pixels above the anchor line and one
        // from 5 pixels below it, both shifted by the bob.
        if (!paused)
        {
          if (GameCanvas.frameTick % 2 == 0)
          {
            frame += 1;
            frame %= 8;
          }
          switch (pose)
          {
          case 5: 
            if (offset > 0)
            {
              offset -= 1;
              bobOffset -= 1;
            }
            else
            {
              pose = 7;
            }
            break;
          
          case 7: 
            if (offset < 40)
            {
              offset += 1;
              bobOffset += 1;
            }
            else
            {
              pose = 5;
            }
            break;
          }
          int gunHeight = GameCanvas.images[ImageIds.boss3Gun].getHeight();
          int gunOffsetX = GameCanvas.images[ImageIds.boss3Body].getWidth() - GameCanvas.images[ImageIds.boss3Gun].getWidth();
          int upperY = height - gunHeight - 5;
          int lowerY = height + 5;
          int gunX = width + gunOffsetX;
          if (GameCanvas.frameTick % 20 == 0)
          {
            GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, gunX, upperY + bobOffset, 7, this);
            GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
            GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
            GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, gunX, lowerY + bobOffset, 7, this);
            GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
            GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
          }
        }
      }
      else if ((kind == 1) && (active))
      {
        // Kind 1 is a cannon at the anchor that lobs a shell. The tile under the shell's bottom
        // centre decides when it lands. Below row 12 the shell is parked off the map at (-1, -1)
        // and disarmed.
        int tileRow = (currentY + posY) / GameCanvas.tileHeight;
        int tileCol = (currentX + posX / 2) / GameCanvas.tileWidth;
        if (tileRow > 12)
        {
          landed = false;
          currentX = -1;
          currentY = -1;
          waitTimer = 0;
          armed = false;
        }
        // waitTimer grows every 5 frameTicks, and the shell stays parked until the count reaches
        // 10, 50 frameTicks after a reset.
        if (GameCanvas.frameTick % 5 == 0)
        {
          waitTimer += 1;
          if (waitTimer < 10)
          {
            currentX = -1;
            currentY = -1;
          }
        }
        // While waitTimer stays at 10, the shell is put back on the anchor and re-aimed with
        // directionTo on every update, so it only flies after the next increment.
        if (waitTimer == 10)
        {
          armed = true;
          currentX = width;
          currentY = height;
          pose = directionTo(width, height);
        }
        if ((tileCol >= 0) && (tileRow >= 0) && (armed))
        {
          if (!GameCanvas.instance.isSolid(tileCol, tileRow))
          {
            // Poses 7, 3 and 2 fly left; poses 5, 0 and 1 fly right. The shell rises one pixel a
            // frame until it is 10 pixels above the anchor, then falls 2 pixels a frame, and
            // landed keeps it falling from then on.
            if ((pose == 7) || (pose == 3) || (pose == 2))
            {
              if ((height - currentY < 10) && (!landed))
              {
                currentY -= 1;
              }
              else
              {
                currentY += 2;
                landed = true;
              }
              currentX += direction;
            }
            if ((pose == 5) || (pose == 0) || (pose == 1))
            {
              if ((height - currentY < 10) && (!landed))
              {
                currentY -= 1;
              }
              else
              {
                currentY += 2;
                landed = true;
              }
              currentX -= direction;
            }
            else
            {
              if (pose == 6) {
                currentY += 2;
              }
            }
          }
          else
          {
            // Hitting a solid tile leaves a particle at that tile's corner, then re-aims and parks
            // the shell, which restarts the wait.
            GameCanvas.instance.particles[GameCanvas.particleIndex].reset(3, tileCol * GameCanvas.tileWidth, tileRow * GameCanvas.tileHeight, 0);
            GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
            GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
            pose = directionTo(width, height);
            landed = false;
            currentX = -1;
            currentY = -1;
            waitTimer = 0;
            armed = false;
          }
        }
        if (GameCanvas.frameTick % 2 == 0)
        {
          frame += 1;
          frame %= 5;
        }
      }
      else if (kind == 13)
      {
        // Update steps the kind 13 frame every 50 frameTicks, and paint also steps it every 5.
        // canBeHit reports a trap hit only on frames other than 0.
        if (GameCanvas.frameTick % 50 == 0)
        {
          frame += 1;
          frame %= 4;
        }
      }
    }
    // Kinds 14, 15 and 17 fire when their timer reaches a multiple of 80 and spawnCount is below
    // maxSpawns. execute resets timer to 0, so after a shot ends the next volley comes 80 ticks
    // later rather than on the fixed cycle.
    switch (kind)
    {
    case 14: 
    case 15: 
    case 17: 
      timer += 1;
      if ((timer % 80 == 0) && (spawnCount < maxSpawns))
      {
        spawnCount += 1;
        // Aim at the player in one of eight directions
        int dx = -(width + (GameCanvas.scrollX - PlayerSprite.xPos));
        int dy;
        // dx is the player's x minus the turret's anchor x after scrolling, positive when the
        // player is to the right; dy is the anchor y minus the player's y, positive when the
        // player is above. One axis must be at least twice the other to count as straight. For
        // example, dx 40 with dy 10 gives pose 5, dx 0 with dy 30 gives pose 4, dx -20 with dy -20
        // gives pose 2, and dx and dy both 0 give pose 7.
        if (((dy = height - PlayerSprite.yPos) >= 0) && (dx <= 0) && (Math.abs(dx) >= 2 * Math.abs(dy))) {
          pose = 7;
        } else if ((dy >= 0) && (dx <= 0) && (2 * Math.abs(dx) <= Math.abs(dy))) {
          pose = 4;
        } else if ((dy >= 0) && (dx <= 0)) {
          pose = 3;
        } else if ((dy >= 0) && (dx >= 0) && (2 * Math.abs(dx) <= Math.abs(dy))) {
          pose = 4;
        } else if ((dy >= 0) && (dx >= 0) && (Math.abs(dx) >= 2 * Math.abs(dy))) {
          pose = 5;
        } else if ((dy >= 0) && (dx >= 0)) {
          pose = 0;
        } else if ((dy <= 0) && (dx <= 0) && (2 * Math.abs(dx) <= Math.abs(dy))) {
          pose = 6;
        } else if ((dy <= 0) && (dx <= 0) && (Math.abs(dx) >= 2 * Math.abs(dy))) {
          pose = 7;
        } else if ((dy <= 0) && (dx <= 0)) {
          pose = 2;
        } else if ((dy <= 0) && (dx >= 0) && (2 * Math.abs(dx) <= Math.abs(dy))) {
          pose = 6;
        } else if ((dy <= 0) && (dx >= 0) && (Math.abs(dx) >= 2 * Math.abs(dy))) {
          pose = 5;
        } else if ((dy <= 0) && (dx >= 0)) {
          pose = 1;
        }
        // The muzzle offset puts the shot on the side or corner of the frame that faces the aim.
        // Pose 5 fires from the right middle, 7 from the left middle, 4 from the top middle, 6
        // from the bottom middle, 1 from the bottom-right corner, 2 from the bottom-left and 3
        // from the top-left. Pose 0 fires from the top, a third of the muzzle image width in.
        int offsetY = 0;
        int offsetX = 0;
        switch (pose)
        {
        case 0: 
          offsetY = 0;
          offsetX = GameCanvas.images[ImageIds.turretMuzzle].getWidth() / 3;
          break;
        case 1: 
          offsetY = posY;
          offsetX = posX;
          break;
        case 2: 
          offsetY = posY;
          offsetX = 0;
          break;
        case 3: 
          offsetY = 0;
          offsetX = 0;
          break;
        case 4: 
          offsetY = 0;
          offsetX = posX / 2;
          break;
        case 5: 
          offsetY = posY / 2;
          offsetX = posX;
          break;
        case 6: 
          offsetY = posY;
          offsetX = posX / 2;
          break;
        case 7: 
          offsetY = posY / 2;
          offsetX = 0;
          break;
        }
        // Two shots are spawned from the same point in the same direction, taking two consecutive
        // ring slots.
        GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, width + offsetX, height + offsetY, pose, this);
        GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
        GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
        GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, width + offsetX, height + offsetY, pose, this);
        GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
        GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
      }
      break;
    }
  }
  
  /**
   * Spawns a type 3 shot and a type 8 shot at one point, both with direction 6, in consecutive
   * slots of the shots ring. Kind 101 uses it for its volleys.
   */
  private void spawnShot(int x, int y)
  {
    GameCanvas.instance.shots[GameCanvas.nextShot].spawn(3, x, y, 6, this);
    GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
    GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
    GameCanvas.instance.shots[GameCanvas.nextShot].spawn(8, x, y, 6, this);
    GameCanvas.activeShots.addElement(GameCanvas.instance.shots[GameCanvas.nextShot]);
    GameCanvas.nextShot = (++GameCanvas.nextShot % 10);
  }
  
  /**
   * Draws the object for its kind. Animated kinds share one idiom: clip to one frame's rectangle,
   * then draw the whole strip shifted left by frame times the frame width so only that frame
   * shows. Anchor 20 is Graphics.TOP | Graphics.LEFT. Some kinds also step their animation here,
   * so their speed follows paint calls. A defeated boss plays an end sequence counted by endTimer
   * and then sets frozen.
   */
  final void paint(Graphics graphics)
  {
    switch (kind)
    {
    case 1: 
      graphics.setClip(width, height, GameCanvas.images[ImageIds.cannonBase].getWidth(), GameCanvas.images[ImageIds.cannonBase].getHeight());
      graphics.drawImage(GameCanvas.images[ImageIds.cannonBase], width, height, 0);
      // Shifting height draws the barrel 15 pixels below the anchor. The shift is undone before
      // the health bar, so update and the hit tests still see the anchor unchanged.
      height += 15;
      if (active)
      {
        graphics.setClip(width, height, GameCanvas.images[ImageIds.cannonBarrel].getWidth(), GameCanvas.images[ImageIds.cannonBase].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.cannonBarrel], width, height, 0);
        graphics.setClip(width, height, GameCanvas.images[ImageIds.cannonBarrel].getWidth(), GameCanvas.images[ImageIds.cannonBase].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.cannonBarrel], width, height, 0);
        if (armed)
        {
          graphics.setClip(currentX, currentY, posX, posY);
          graphics.drawImage(GameCanvas.images[ImageIds.cannonShell], currentX - frame * (GameCanvas.images[ImageIds.cannonShell].getWidth() / 5), currentY, 20);
        }
      }
      height -= 15;
      drawHealthBar(graphics, width, height);
      break;
    case 2: 
      // Pose 5 draws legs and body with transform 2, Sprite.TRANS_MIRROR, so the right-facing
      // soldier is the mirrored strip. Pose 7 draws the strip as stored.
      switch (pose)
      {
      case 5: 
        graphics.setClip(currentX, currentY + GameCanvas.images[ImageIds.soldierBody].getHeight(), posX, GameCanvas.images[ImageIds.soldierLegs].getHeight());
        graphics.drawRegion(GameCanvas.images[ImageIds.soldierLegs], 0, 0, GameCanvas.images[ImageIds.soldierLegs].getWidth(), GameCanvas.images[ImageIds.soldierLegs].getHeight(), 2, currentX - frame * posX, currentY + GameCanvas.images[ImageIds.soldierBody].getHeight(), 0);
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.soldierBody].getWidth(), GameCanvas.images[ImageIds.soldierBody].getHeight());
        graphics.drawRegion(GameCanvas.images[ImageIds.soldierBody], 0, 0, GameCanvas.images[ImageIds.soldierBody].getWidth(), GameCanvas.images[ImageIds.soldierBody].getHeight(), 2, currentX, currentY, 0);
        break;
      case 7: 
        GameCanvas.drawClippedImage(graphics, GameCanvas.images[ImageIds.soldierLegs], currentX, currentY + GameCanvas.images[ImageIds.soldierBody].getHeight(), posX, GameCanvas.images[ImageIds.soldierLegs].getWidth() / 5, currentX - frame * posX, currentY + GameCanvas.images[ImageIds.soldierBody].getHeight());
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.soldierBody].getWidth(), GameCanvas.images[ImageIds.soldierBody].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.soldierBody], currentX, currentY, 0);
        break;
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    case 5: 
      // The kind 5 animation index steps every 5 frameTicks here in paint, cycling over the three
      // frames of the pickup strip.
      if (GameCanvas.frameTick % 5 == 0)
      {
        animIndex += 1;
        animIndex %= 3;
      }
      GameCanvas.drawClipped(graphics, currentX, currentY, GameCanvas.images[ImageIds.pickup], animIndex * GameCanvas.images[ImageIds.pickup].getWidth() / 3, 0, GameCanvas.images[ImageIds.pickup].getWidth() / 3, GameCanvas.images[ImageIds.pickup].getHeight());
      break;
    case 3: 
      switch (pose)
      {
      case 5: 
        graphics.setClip(currentX, currentY, posX, posY);
        graphics.drawRegion(GameCanvas.images[ImageIds.flyer], 0, 0, GameCanvas.images[ImageIds.flyer].getWidth(), posY, 2, currentX - frame * (GameCanvas.images[ImageIds.flyer].getWidth() / 2), currentY, 0);
        break;
      case 7: 
        graphics.setClip(currentX, currentY, posX, posY);
        graphics.drawImage(GameCanvas.images[ImageIds.flyer], currentX - frame * (GameCanvas.images[ImageIds.flyer].getWidth() / 2), currentY, 20);
      }
      break;
    case 4: 
      // Update steps frame over three values for walkers, but this strip has only two frames, so
      // frame is folded to 0 or 1 here.
      frame %= 2;
      switch (pose)
      {
      case 5: 
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.runner].getWidth() / 2, GameCanvas.images[ImageIds.runner].getHeight());
        graphics.drawRegion(GameCanvas.images[ImageIds.runner], 0, 0, GameCanvas.images[ImageIds.runner].getWidth(), posY, 2, currentX - frame * GameCanvas.images[ImageIds.runner].getWidth() / 2, currentY, 0);
        break;
      case 7: 
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.runner].getWidth() / 2, GameCanvas.images[ImageIds.runner].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.runner], currentX - frame * GameCanvas.images[ImageIds.runner].getWidth() / 2, currentY, 0);
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    case 6: 
      switch (pose)
      {
      case 5: 
        // The gunner is drawn standing on top of the base, its full height above currentY.
        GameCanvas.drawClippedImage(graphics, GameCanvas.images[ImageIds.towerGunner], currentX, currentY - GameCanvas.images[ImageIds.towerGunner].getHeight(), GameCanvas.images[ImageIds.towerGunner].getWidth() / 2, GameCanvas.images[ImageIds.towerGunner].getHeight(), currentX - frame * (GameCanvas.images[ImageIds.towerGunner].getWidth() / 2), currentY - GameCanvas.images[ImageIds.towerGunner].getHeight());
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.towerBase].getWidth(), GameCanvas.images[ImageIds.towerBase].getHeight());
        
        graphics.drawRegion(GameCanvas.images[ImageIds.towerBase], 0, 0, posX, posY, 2, currentX, currentY, 0);
        break;
      case 7: 
        GameCanvas.drawClippedImage(graphics, GameCanvas.images[ImageIds.towerGunner], currentX, currentY - GameCanvas.images[ImageIds.towerGunner].getHeight(), GameCanvas.images[ImageIds.towerGunner].getWidth() / 2, GameCanvas.images[ImageIds.towerGunner].getHeight(), currentX - frame * (GameCanvas.images[ImageIds.towerGunner].getWidth() / 2), currentY - GameCanvas.images[ImageIds.towerGunner].getHeight());
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.towerBase].getWidth(), GameCanvas.images[ImageIds.towerBase].getHeight());
        
        graphics.drawImage(GameCanvas.images[ImageIds.towerBase], currentX, currentY, 0);
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    case 7: 
      if (GameCanvas.frameTick % 5 == 0)
      {
        frame += 1;
        frame %= 3;
      }
      graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.fire].getWidth() / 3, GameCanvas.images[ImageIds.fire].getHeight());
      graphics.drawImage(GameCanvas.images[ImageIds.fire], currentX - frame * (GameCanvas.images[ImageIds.fire].getWidth() / 3), currentY, 20);
      break;
    case 13: 
      if (GameCanvas.frameTick % 5 == 0)
      {
        frame += 1;
        frame %= 3;
      }
      graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.trap].getWidth() / 4, GameCanvas.images[ImageIds.trap].getHeight());
      graphics.drawImage(GameCanvas.images[ImageIds.trap], currentX - frame * (GameCanvas.images[ImageIds.trap].getWidth() / 4), currentY, 20);
      break;
    case 14: 
    case 15: 
    {
      // The turret strip has eight frames, and each pose picks a column: pose 4 (aiming up) uses
      // column 0 and pose 5 (aiming right) uses column 2, for example. Any other pose falls back
      // to column 1.
      int i = GameCanvas.images[ImageIds.turret].getWidth() / 8;
      int j = GameCanvas.images[ImageIds.turret].getHeight();
      switch (pose)
      {
      case 0: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 1, 0, i, j);
        break;
      
      case 1: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 3, 0, i, j);
        break;
      
      case 2: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 5, 0, i, j);
        break;
      
      case 3: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 7, 0, i, j);
        break;
      
      case 4: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 0, 0, i, j);
        break;
      
      case 5: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 2, 0, i, j);
        break;
      
      case 6: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 4, 0, i, j);
        break;
      
      case 7: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 6, 0, i, j);
        break;
      default: 
        GameCanvas.drawClipped(graphics, width, height, GameCanvas.images[ImageIds.turret], i * 1, 0, i, j);
        break;
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    }
    case 16: 
      GameCanvas.drawClippedImage(graphics, GameCanvas.images[ImageIds.crate], currentX, currentY, posX, posY, currentX, currentY);
      break;
    case 18: 
      // The rope top is drawn only when its image exists and the link value is positive. Then
      // phase segments are stacked downward, segmentHeight apart.
      if ((GameCanvas.images[ImageIds.ropeTop] != null) && (GameCanvas.instance.levelLoader.objectTable[tableIndex][6] > 0))
      {
        graphics.setClip(currentX, height, GameCanvas.images[ImageIds.ropeTop].getWidth(), GameCanvas.images[ImageIds.ropeTop].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.ropeTop], currentX, height, 0);
      }
      for (int i = 0; i < phase; i++) {
        if (GameCanvas.images[ImageIds.ropeSegment] != null) {
          GameCanvas.drawClippedImage(graphics, GameCanvas.images[ImageIds.ropeSegment], width, height + i * ImageIds.segmentHeight, ImageIds.segmentWidth, ImageIds.segmentHeight, width, height + i * ImageIds.segmentHeight);
        }
      }
      break;
    case 19: 
      graphics.setClip(currentX, currentY, posX, posY);
      graphics.drawImage(GameCanvas.images[ImageIds.gate], currentX, currentY, 0);
      break;
    case 20: 
      graphics.setClip(currentX, currentY, posX, posY);
      // The lever image holds two states side by side. Clipping to half its width shows the left
      // half while activeTarget holds this lever's link, and the right half otherwise.
      if (GameCanvas.instance.activeTarget[0][0] == GameCanvas.instance.levelLoader.objectTable[tableIndex][6])
      {
        graphics.setClip(currentX, currentY, posX / 2, posY);
        graphics.drawImage(GameCanvas.images[ImageIds.lever], currentX, currentY, 0);
      }
      else
      {
        graphics.setClip(currentX, currentY, posX / 2, posY);
        graphics.drawImage(GameCanvas.images[ImageIds.lever], currentX - posX / 2, currentY, 0);
      }
      break;
    case 21: 
      // The charge is hidden once charging starts; update removes it after clearing the wall.
      if (!charging)
      {
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.charge].getWidth() / 2, GameCanvas.images[ImageIds.charge].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.charge], currentX - frame * (GameCanvas.images[ImageIds.charge].getWidth() / 2), currentY, 20);
      }
      break;
    case 101: 
      // collidesWith sets paused on defeat. From then on, each paint draws an end frame inside a
      // 128 by 160 clip that follows scrollX, and after 30 such frames frozen is set.
      if (!paused)
      {
        graphics.setClip(currentX, currentY, posX, posY);
        graphics.drawImage(GameCanvas.images[ImageIds.boss1], currentX - frame * posX, currentY, 0);
      }
      else if (endTimer < 30)
      {
        graphics.setClip(-GameCanvas.scrollX, 0, 128, 160);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss1], currentX, currentY, 20, 5);
        endTimer += 1;
      }
      else if (endTimer >= 30)
      {
        frozen = true;
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    case 102: 
      if (!paused)
      {
        int bodyHeight = GameCanvas.images[ImageIds.boss2Body].getHeight();
        // legsOffsetX lines up the centres of one body frame (an eighth of the image width) and
        // one legs frame (a sixth). legsFrame folds the eight-step frame onto the legs' six
        // frames.
        int legsOffsetX = GameCanvas.images[ImageIds.boss2Body].getWidth() / 16 - GameCanvas.images[ImageIds.boss2Legs].getWidth() / 12;
        int bombOffsetX = GameCanvas.images[ImageIds.boss2Body].getWidth() / 16 - GameCanvas.images[ImageIds.boss2Bomb].getWidth() / 2;
        int legsFrame = frame % 6;
        // While stage is between 11 and 49, the bomb image is drawn at the dropped position.
        // Otherwise, once the claw is released, the claw is drawn there with its four-frame
        // animation.
        if ((stage < 50) && (stage > 10))
        {
          graphics.setClip(width + bombOffsetX + pullOffset, height + stage, GameCanvas.images[ImageIds.boss2Bomb].getWidth(), GameCanvas.images[ImageIds.boss2Bomb].getHeight());
          graphics.drawImage(GameCanvas.images[ImageIds.boss2Bomb], width + bombOffsetX + pullOffset, height + stage, 0);
        }
        else if (released)
        {
          graphics.setClip(width + bombOffsetX + pullOffset, height + stage, GameCanvas.images[ImageIds.boss2Claw].getWidth() / 4, GameCanvas.images[ImageIds.boss2Claw].getHeight());
          graphics.drawImage(GameCanvas.images[ImageIds.boss2Claw], width + bombOffsetX + pullOffset - clawFrame * GameCanvas.images[ImageIds.boss2Claw].getWidth() / 4, height + stage, 0);
        }
        graphics.setClip(currentX + legsOffsetX, currentY + bodyHeight, GameCanvas.images[ImageIds.boss2Legs].getWidth() / 6, GameCanvas.images[ImageIds.boss2Legs].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss2Legs], currentX + legsOffsetX - legsFrame * (GameCanvas.images[ImageIds.boss2Legs].getWidth() / 6), currentY + bodyHeight, 0);
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.boss2Body].getWidth() / 8, GameCanvas.images[ImageIds.boss2Body].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss2Body], currentX - frame * (GameCanvas.images[ImageIds.boss2Body].getWidth() / 8), currentY, 0);
        graphics.setClip(currentX, currentY, GameCanvas.images[ImageIds.boss2Bomb].getWidth(), GameCanvas.images[ImageIds.boss2Bomb].getHeight());
      }
      else if (endTimer < 30)
      {
        graphics.setClip(-GameCanvas.scrollX, -GameCanvas.instance.scrollY, 128, 160);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss2Legs], currentX, currentY, 20, 5);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss2Body], currentX, currentY, 20, 5);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss2Claw], currentX, currentY, 20, 5);
        endTimer += 1;
      }
      else if (endTimer >= 30)
      {
        frozen = true;
      }
      drawHealthBar(graphics, currentX, currentY);
      break;
    case 103: 
      if (!paused)
      {
        // These layout fields are recomputed on every paint. The wheels sit under both ends of the
        // body, and the gun rides above it shifted by bobOffset. Two flames sit on the gun's side,
        // one above and one below the anchor line, matching where update fires.
        wheelWidth = (GameCanvas.images[ImageIds.boss3Wheel].getWidth() / 4);
        topY = (wheelWidth / 2 + GameCanvas.images[ImageIds.boss3Body].getHeight() - GameCanvas.images[ImageIds.boss3Wheel].getHeight());
        spanX = (GameCanvas.images[ImageIds.boss3Body].getWidth() - wheelWidth);
        topHeight = GameCanvas.images[ImageIds.boss3Gun].getHeight();
        sideOffset = (GameCanvas.images[ImageIds.boss3Body].getWidth() - GameCanvas.images[ImageIds.boss3Gun].getWidth());
        sideFrame = (frame % 2);
        upperFlameY = (height - topHeight - GameCanvas.images[ImageIds.boss3Flame].getHeight() / 2 - 5 + bobOffset);
        lowerFlameY = (height - GameCanvas.images[ImageIds.boss3Flame].getHeight() / 2 + 5 + bobOffset);
        flameX = (width + sideOffset);
        flameFrame = (frame % 4);
        graphics.setClip(width - wheelWidth, height + topY, GameCanvas.images[ImageIds.boss3Wheel].getWidth() / 2, GameCanvas.images[ImageIds.boss3Wheel].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Wheel], width - wheelWidth - sideFrame * (GameCanvas.images[ImageIds.boss3Wheel].getWidth() / 2), height + topY, 0);
        graphics.setClip(width + spanX - wheelWidth, height + topY, GameCanvas.images[ImageIds.boss3Wheel].getWidth() / 2, GameCanvas.images[ImageIds.boss3Wheel].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Wheel], spanX - wheelWidth + width - sideFrame * (GameCanvas.images[ImageIds.boss3Wheel].getWidth() / 2), height + topY, 0);
        graphics.setClip(width, height, GameCanvas.images[ImageIds.boss3Body].getWidth(), GameCanvas.images[ImageIds.boss3Body].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Body], width, height, 0);
        graphics.setClip(width + sideOffset, height - topHeight + bobOffset, GameCanvas.images[ImageIds.boss3Gun].getWidth(), GameCanvas.images[ImageIds.boss3Gun].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Gun], width + sideOffset, height - topHeight + bobOffset, 0);
        graphics.setClip(flameX, upperFlameY, GameCanvas.images[ImageIds.boss3Flame].getWidth() / 4, GameCanvas.images[ImageIds.boss3Flame].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Flame], flameX - flameFrame * (GameCanvas.images[ImageIds.boss3Flame].getWidth() / 4), upperFlameY, 0);
        graphics.setClip(flameX, lowerFlameY, GameCanvas.images[ImageIds.boss3Flame].getWidth() / 4, GameCanvas.images[ImageIds.boss3Flame].getHeight());
        graphics.drawImage(GameCanvas.images[ImageIds.boss3Flame], flameX - flameFrame * (GameCanvas.images[ImageIds.boss3Flame].getWidth() / 4), lowerFlameY, 0);
      }
      else if (endTimer < 150)
      {
        graphics.setClip(-GameCanvas.scrollX, 0, 128, 160);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss3Body], currentX, currentY, 20, 5);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss3Gun], currentX, currentY, 20, 5);
        GameCanvas.instance.drawFrame(graphics, GameCanvas.images[ImageIds.boss3Flame], currentX, currentY, 20, 5);
        endTimer += 1;
      }
      else if (endTimer >= 150)
      {
        frozen = true;
      }
      // upperFlameY is only updated while the boss is active, so after defeat the bar stays where
      // it last was.
      drawHealthBar(graphics, currentX, upperFlameY - 20);
    }
  }
  
  /**
   * Draws only while column 5 is positive: a 30-pixel green bar with a red part 30 divided by the
   * hit points wide. With integer division, 3 hit points give 10 red pixels, 1 gives all 30, and
   * more than 30 give none. barX centres the bar over one frame width.
   */
  private void drawHealthBar(Graphics graphics, int x, int y)
  {
    int barX = x - healthBarWidth / 2 + posX / 2;
    if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] > 0)
    {
      int filled = healthBarWidth / GameCanvas.instance.levelLoader.objectTable[tableIndex][5];
      graphics.setClip(barX, y - 20, healthBarWidth, healthBarHeight);
      graphics.setColor(0, 255, 0);
      graphics.fillRect(barX, y - 20, healthBarWidth, healthBarHeight);
      graphics.setColor(255, 0, 0);
      graphics.fillRect(barX, y - 20, filled, healthBarHeight);
    }
  }
  
  /**
   * Task callback. collidesWith calls execute on the owner of each bullet it consumes, so when
   * this object owns the shot, spawnCount drops and a turret may fire again. Resetting timer to 0
   * also restarts the 20-tick fire cycle of kinds 2 and 4 and the 80-tick turret cycle.
   */
  public final void execute()
  {
    cooldown -= 1;
    spawnCount -= 1;
    timer = 0;
  }
  
  /**
   * Probes the tile under the frame's bottom centre and a second tile 5 pixels to its left. With
   * no ground under the centre, a walker that is not jumping (actionCode 1) reverses its pose, so
   * it turns at a ledge. With both tiles solid it becomes a walker (actionCode 4) and its bottom
   * is snapped to the tile top; for example, frame height 30, 16-pixel tiles and currentY 100 give
   * row 8 and currentY 98. Any Throwable from the probe is printed and the step is skipped.
   */
  private void snapToGround()
  {
    try
    {
      int tileRow = (currentY + posY) / GameCanvas.tileHeight;
      int leftCol = (currentX + posX / 2 - 5) / GameCanvas.tileWidth;
      int centerCol;
      if ((centerCol = (currentX + posX / 2) / GameCanvas.tileWidth) < 0) {
        return;
      }
      if ((tileRow < 0) || (centerCol < 0)) {
        return;
      }
      if (!GameCanvas.instance.isSolid(centerCol, tileRow))
      {
        if (actionCode != 1) {
          if (pose == 7)
          {
            pose = 5;
          }
          else if (pose == 5)
          {
            pose = 7;
          }
        }
      }
      else if ((leftCol >= 0) && (tileRow >= 0) && (GameCanvas.instance.isSolid(leftCol, tileRow)))
      {
        actionCode = 4;
        
        currentY = (tileRow * GameCanvas.tileHeight - posY);
      }
    }
    catch (Throwable ex)
    {
      System.out.println("e" + ex);
    }
  }
  
  /**
   * Tests the player against this object, using the player's position minus scroll. Only kinds 1,
   * 2, 4, 5, 6, 7, 13, 16, 18 and 101 can return true. Kinds 20 and 21 act on contact but return
   * false, and every other kind returns false. Several cases first overwrite posX and posY with
   * their hit size.
   */
  public final boolean canBeHit()
  {
    switch (kind)
    {
    case 1: 
      // An armed shell that touches the player is parked at (-10, -10) and its wait restarts, so
      // each shell reports one hit.
      if ((armed) && (currentX + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (currentX <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > currentY) && (PlayerSprite.yPos < currentY + posY))
      {
        currentX = -10;
        currentY = -10;
        timer = 0;
        waitTimer = 0;
        armed = false;
        return true;
      }
      break;
    
    case 2: 
    case 4: 
    case 5: 
    case 6: 
    case 16: 
    {
      // Kinds 2, 4, 5, 6 and 16 use a box inset a few pixels from the frame, and a player box
      // whose size depends on PlayerSprite.actionCode.
      int playerW = 0;
      int playerH = 0;
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;
      switch (kind)
      {
      case 2: 
      case 4: 
      case 6: 
        left = currentX + 4;
        top = currentY + 1;
        right = currentX + posX - 4;
        bottom = currentY + posY - 1;
        break;
      
      case 5: 
        left = currentX + 3;
        top = currentY + 1;
        right = currentX + posX - 2;
        bottom = currentY + posY - 1;
        break;
      
      case 7: 
        posX = (GameCanvas.images[ImageIds.fire].getWidth() / 3);
        posY = GameCanvas.images[ImageIds.fire].getHeight();
      case 20: 
        posX = GameCanvas.images[ImageIds.lever].getWidth();
        posY = GameCanvas.images[ImageIds.lever].getHeight();
        break;
      
      case 16: 
        left = currentX + 3;
        top = currentY + 1;
        right = currentX + posX - 2;
        bottom = currentY + posY - 1;
      }
      // Jumping codes 1, 6 and 9 use the jump frame size, code 7 uses the lying size, and the
      // walking codes use the standing size. Any other code leaves the player box at zero size.
      switch (PlayerSprite.actionCode)
      {
      case 1: 
      case 6: 
      case 9: 
        playerW = PlayerSprite.jumpFrameW;
        playerH = PlayerSprite.jumpFrameH;
        break;
      
      case 7: 
        playerW = PlayerSprite.lyingW;
        playerH = PlayerSprite.lyingH;
        break;
      
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 8: 
      case 11: 
        playerW = PlayerSprite.playerWidth;
        playerH = PlayerSprite.playerHeight;
      }
      // The boxes overlap when, on each axis, an edge of one lies strictly inside the other. With
      // a zero-size player box the test reduces to the player's corner lying strictly inside the
      // object's box.
      if ((((left > PlayerSprite.xPos - GameCanvas.scrollX) && (left < PlayerSprite.xPos - GameCanvas.scrollX + playerW)) || ((PlayerSprite.xPos - GameCanvas.scrollX + playerW > left) && (PlayerSprite.xPos - GameCanvas.scrollX + playerW < right)) || ((right > PlayerSprite.xPos - GameCanvas.scrollX) && (right < PlayerSprite.xPos - GameCanvas.scrollX + playerW))) && (((top > PlayerSprite.yPos - GameCanvas.scrollY) && (top < PlayerSprite.yPos - GameCanvas.scrollY + playerH)) || ((PlayerSprite.yPos - GameCanvas.scrollY + playerH > top) && (PlayerSprite.yPos - GameCanvas.scrollY + playerH < bottom)) || ((bottom > PlayerSprite.yPos - GameCanvas.scrollY) && (bottom < PlayerSprite.yPos - GameCanvas.scrollY + playerH)))) {
        return true;
      }
      break;
    }
    case 7: 
      posX = (GameCanvas.images[ImageIds.fire].getWidth() / 3);
      posY = GameCanvas.images[ImageIds.fire].getHeight();
      // Fire hits when it overlaps the player horizontally and the upper half of the player
      // reaches into its height.
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > height) && (PlayerSprite.yPos < height + posY)) {
        return true;
      }
      break;
    case 13: 
      posX = (GameCanvas.images[ImageIds.trap].getWidth() / 4);
      posY = GameCanvas.images[ImageIds.trap].getHeight();
      // The trap reports a hit only when the player's horizontal centre is over it, their boxes
      // meet vertically, its frame is not 0, and the player's actionCode is 2, 4 or 7.
      if ((width <= PlayerSprite.xPos - GameCanvas.scrollX + PlayerSprite.playerWidth / 2) && (width + posX >= PlayerSprite.xPos - GameCanvas.scrollX + PlayerSprite.playerWidth / 2) && (PlayerSprite.yPos + PlayerSprite.playerHeight > height) && (PlayerSprite.yPos < height + posY) && (frame != 0) && ((PlayerSprite.actionCode == 2) || (PlayerSprite.actionCode == 4) || (PlayerSprite.actionCode == 7))) {
        return true;
      }
      break;
    case 18: 
      // To catch the rope, the player's x must be between 2 pixels left and 4 pixels right of it
      // when ropeIsVisible; otherwise the player's left half must span the rope's x. In both cases
      // the player's y must lie inside the rope's phase tiles, 64 pixels for 4 tiles of 16.
      if (PlayerSprite.ropeIsVisible)
      {
        if ((width + 4 >= PlayerSprite.xPos - GameCanvas.scrollX) && (width - 2 <= PlayerSprite.xPos - GameCanvas.scrollX) && (PlayerSprite.yPos > height) && (PlayerSprite.yPos < height + phase * GameCanvas.tileHeight)) {
          return true;
        }
      }
      else if ((PlayerSprite.xPos - GameCanvas.scrollX <= width) && (PlayerSprite.xPos - GameCanvas.scrollX + PlayerSprite.playerWidth / 2 >= width) && (PlayerSprite.yPos > height) && (PlayerSprite.yPos < height + phase * GameCanvas.tileHeight)) {
        return true;
      }
      break;
    case 19: 
      posX = GameCanvas.images[ImageIds.gate].getWidth();
      posY = GameCanvas.images[ImageIds.gate].getHeight();
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > height) && (PlayerSprite.yPos < height + posY)) {
        return false;
      }
      break;
    case 20: 
      posX = GameCanvas.images[ImageIds.lever].getWidth();
      posY = GameCanvas.images[ImageIds.lever].getHeight();
      // Touching a lever publishes its link value in activeTarget[0][0]. The next update of a gate
      // with that link removes the gate, and paint shows the lever's other half.
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + 2 * PlayerSprite.playerHeight / 3 > height) && (PlayerSprite.yPos < height + 2 * posY))
      {
        GameCanvas.instance.activeTarget[0][0] = GameCanvas.instance.levelLoader.objectTable[tableIndex][6];
        return false;
      }
      break;
    case 21: 
    {
      // The trigger strip starts 31 or 52 segment heights in, chosen by link value as in update,
      // and is 9 segment heights wide. The player's vertical span must cross the line posY above
      // the anchor. On first contact the charge dies if its door slot already holds its link;
      // otherwise charging starts and the next update clears the wall.
      int wallX;
      if (GameCanvas.instance.levelLoader.objectTable[tableIndex][6] < 4)
      {
        wallX = 31 * ImageIds.segmentHeight;
      }
      else
      {
        wallX = 52 * ImageIds.segmentHeight;
      }
      posX = (9 * ImageIds.segmentHeight);
      if ((wallX <= PlayerSprite.xPos - GameCanvas.scrollX) && (wallX + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight > height - posY) && (PlayerSprite.yPos < height - posY))
      {
        if (!charging)
        {
          col = -1;
          row = -1;
          int door = GameCanvas.instance.levelLoader.objectTable[tableIndex][6] % 4 - 1;
          if (GameCanvas.instance.doorState[door][0] == GameCanvas.instance.levelLoader.objectTable[tableIndex][6]) {
            dead = true;
          } else {
            charging = true;
          }
          return false;
        }
      }
      break;
    }
    case 101: 
      posX = (GameCanvas.images[ImageIds.boss1].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.boss1].getHeight();
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > height) && (PlayerSprite.yPos < height + posY)) {
        return true;
      }
      break;
    case 102: 
      posX = (GameCanvas.images[ImageIds.boss2Legs].getWidth() / 8);
      posY = GameCanvas.images[ImageIds.boss2Legs].getHeight();
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > height) && (PlayerSprite.yPos < height + posY)) {
        return false;
      }
      break;
    case 103: 
      posX = GameCanvas.images[ImageIds.boss3Body].getWidth();
      posY = GameCanvas.images[ImageIds.boss3Body].getHeight();
      if ((width + posX >= PlayerSprite.xPos - GameCanvas.scrollX) && (width <= PlayerSprite.xPos + posX - GameCanvas.scrollX) && (PlayerSprite.yPos + PlayerSprite.playerHeight / 2 > height) && (PlayerSprite.yPos < height + posY)) {
        return false;
      }
      break;
    }
    return false;
  }
  
  /**
   * Tests one bullet point, (bullet.posX, bullet.posY), against this object. A hit that counts
   * marks the bullet dead, calls execute on its owner, and takes damage from column 5 of the table
   * row. It returns true only when a shell, cannon, walker, tower, kind 3 object, turret or gate
   * is destroyed, or when kind 102 is defeated. Kinds 101 and 103 return false even on defeat and
   * signal it through paused.
   */
  public final boolean collidesWith(Sprite bullet)
  {
    switch (kind)
    {
    case 1: 
      if (active)
      {
        int baseWidth = GameCanvas.images[ImageIds.cannonBase].getWidth();
        // The shell is checked first. A hit anywhere in its box, which is as wide as the cannon
        // base, destroys the shell and restarts the wait without damaging the cannon.
        if ((armed) && (bullet.posX - currentX > 0) && (bullet.posX - currentX < baseWidth) && (bullet.posY - currentY > 0) && (bullet.posY - currentY < posY))
        {
          currentX = -10;
          currentY = -10;
          timer = 0;
          bullet.dead = true;
          bullet.owner.execute();
          waitTimer = 0;
          armed = false;
          return true;
        }
        // Bullets in the base box cost one hit point. At zero the cannon goes inactive, which
        // stops both update and the barrel drawing.
        if ((bullet.posX - width > 0) && (bullet.posX - width < baseWidth) && (bullet.posY - height > 0) && (bullet.posY - height < posY))
        {
          GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
          if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
          {
            active = false;
            currentX = -1;
            currentY = -1;
            timer = 0;
            bullet.dead = true;
            bullet.owner.execute();
            return true;
          }
        }
      }
      break;
    case 2: 
    case 4: 
    case 6: 
      // Walkers and towers lose one point per hit, with a particle effect of variant 1 for kind 2
      // and 2 otherwise. At zero they are parked, set to actionCode 10, and marked dead.
      if ((bullet.posX - currentX > 0) && (bullet.posX - currentX < posX) && (bullet.posY - currentY > 0) && (bullet.posY - currentY < posY))
      {
        GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
        if (kind == 2)
        {
          GameCanvas.instance.particles[GameCanvas.particleIndex].reset(4, currentX + posX / 2, currentY + posY / 2, 1);
          GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
          GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
        }
        else
        {
          try
          {
            GameCanvas.instance.particles[GameCanvas.particleIndex].reset(4, currentX + posX / 2, currentY + posY / 2, 2);
            GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
            GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
          }
          catch (Exception ignored) {}
        }
        bullet.dead = true;
        bullet.owner.execute();
        if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
        {
          currentX = -1;
          currentY = -1;
          timer = 0;
          actionCode = 10;
          dead = true;
          return true;
        }
      }
      break;
    case 3: 
      // Kind 3 dies in one hit and writes its link value into doorState slot value mod 4 minus 1,
      // which removes kind 21 charges with the same link.
      if ((bullet.posX - currentX > 0) && (bullet.posX - currentX < posX) && (bullet.posY - currentY > 0) && (bullet.posY - currentY < posY))
      {
        dead = true;
        currentX = -1;
        currentY = -1;
        timer = 0;
        bullet.dead = true;
        bullet.owner.execute();
        
        int door = GameCanvas.instance.levelLoader.objectTable[tableIndex][6] % 4 - 1;
        GameCanvas.instance.doorState[door][0] = GameCanvas.instance.levelLoader.objectTable[tableIndex][6];
        return true;
      }
      break;
    case 7: 
      if ((bullet.posX - width > 0) && (bullet.posX - width < posX) && (bullet.posY - height > 0) && (bullet.posY - height < posY)) {
        return false;
      }
      break;
    
    case 14: 
    case 15: 
    case 17: 
    case 19: 
      // Turrets and gates lose one point per hit. At zero a turret dies but a gate stays, since in
      // this class gates are removed only through their lever. A destroyed kind 15 leaves a kind 5
      // object at its anchor in extraObjects.
      if ((bullet.posX - width > 0) && (bullet.posX - width < posX) && (bullet.posY - height > 0) && (bullet.posY - height < posY))
      {
        bullet.dead = true;
        bullet.owner.execute();
        GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
        
        try
        {
          if (kind != 19)
          {
            GameCanvas.instance.particles[GameCanvas.particleIndex].reset(4, currentX, currentY, 2);
            GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
            GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
          }
        }
        catch (Exception ignored) {}
        if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
        {
          if (kind != 19) {
            dead = true;
          }
          if (kind == 15)
          {
            GameCanvas.instance.extraObjects.addElement(new Sprite2(5, width, height, 0, 0));
          }
          return true;
        }
      }
      break;
    case 101: 
      // Defeat pauses the boss and restarts the shared frameTick, so every object's
      // frameTick-based steps count from 0 again, and paint begins the end sequence.
      if ((!paused) && (bullet.posX - currentX > 0) && (bullet.posX - currentX < posX) && (bullet.posY - currentY > 0) && (bullet.posY - currentY < posY))
      {
        bullet.dead = true;
        bullet.owner.execute();
        GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
        
        GameCanvas.instance.particles[GameCanvas.particleIndex].reset(0, bullet.posX + 1, bullet.posY, 0);
        GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
        GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
        if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
        {
          paused = true;
          GameCanvas.frameTick = 0;
        }
      }
      break;
    case 102: 
      // The body hit box is one frame of the body strip, an eighth of its width. The first hit
      // sets triggered, which wakes the boss in update.
      posX = (GameCanvas.images[ImageIds.boss2Body].getWidth() / 8);
      posY = GameCanvas.images[ImageIds.boss2Body].getHeight();
      if ((!paused) && (bullet.posX - currentX > 0) && (bullet.posX - currentX < posX) && (bullet.posY - currentY > 0) && (bullet.posY - currentY < posY))
      {
        if (!triggered) {
          triggered = true;
        }
        bullet.dead = true;
        bullet.owner.execute();
        GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
        try
        {
          GameCanvas.instance.particles[GameCanvas.particleIndex].reset(4, currentX + posX / 2, currentY + posY / 2, 1);
          GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
          GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
        }
        catch (Exception ignored) {}
        if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
        {
          paused = true;
          GameCanvas.frameTick = 0;
          return true;
        }
      }
      // While the claw is out, it has its own box below and beside the anchor and its own 20 hit
      // points. Destroying it pulls it back, moves the anchor to the body's current position, and
      // zeroes stage and pullOffset, so releaseTimer counts toward the next release.
      if ((triggered) && (released))
      {
        posX = (GameCanvas.images[ImageIds.boss2Claw].getWidth() / 4);
        posY = GameCanvas.images[ImageIds.boss2Claw].getHeight();
        GameCanvas.images[ImageIds.boss2Claw].getHeight();
        GameCanvas.images[ImageIds.boss2Body].getWidth();
        GameCanvas.images[ImageIds.boss2Legs].getWidth();
        int clawOffsetX = GameCanvas.images[ImageIds.boss2Body].getWidth() / 16 - GameCanvas.images[ImageIds.boss2Bomb].getWidth() / 2;
        int clawX = width + clawOffsetX + pullOffset;
        int clawY = height + stage;
        if ((bullet.posX - clawX > 0) && (bullet.posX - clawX < posX) && (bullet.posY - clawY > 0) && (bullet.posY - clawY < posY))
        {
          GameCanvas.instance.particles[GameCanvas.particleIndex].reset(0, bullet.posX + 1, bullet.posY, 0);
          GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
          GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
          bullet.dead = true;
          bullet.owner.execute();
          clawHitPoints -= 1;
          if (clawHitPoints <= 0)
          {
            released = false;
            width = currentX;
            height = currentY;
            pullOffset = 0;
            stage = 0;
            return false;
          }
        }
      }
      break;
    case 103: 
      // The hit band runs from the top of the gun, which bobs with bobOffset, down heightLimit
      // pixels. Only the top gunHeight pixels, the gun, take damage; bullets lower in the band, on
      // the body, are absorbed without damage. gunHeight falls back to 20 when the gun image is
      // missing.
      posX = (GameCanvas.images[ImageIds.boss3Body].getWidth() / 8);
      posY = GameCanvas.images[ImageIds.boss3Body].getHeight();
      int gunHeight = 20;
      if (GameCanvas.images[ImageIds.boss3Gun] != null) {
        gunHeight = GameCanvas.images[ImageIds.boss3Gun].getHeight();
      }
      int gunTop = currentY - gunHeight + bobOffset;
      if ((!paused) && (bullet.posX - currentX > 0) && (bullet.posX - currentX < posX) && (bullet.posY - gunTop > 0) && (bullet.posY - gunTop < heightLimit)) {
        if ((bullet.posY - gunTop > 0) && (bullet.posY - gunTop < gunHeight))
        {
          GameCanvas.instance.particles[GameCanvas.particleIndex].reset(4, bullet.posX + 1, bullet.posY, 2);
          GameCanvas.instance.effectList.addElement(GameCanvas.instance.particles[GameCanvas.particleIndex]);
          GameCanvas.particleIndex = (++GameCanvas.particleIndex % 10);
          if (!triggered) {
            triggered = true;
          }
          bullet.dead = true;
          bullet.owner.execute();
          GameCanvas.instance.levelLoader.objectTable[tableIndex][5] -= 1;
          if (GameCanvas.instance.levelLoader.objectTable[tableIndex][5] <= 0)
          {
            paused = true;
            GameCanvas.frameTick = 0;
          }
        }
        else
        {
          bullet.dead = true;
          bullet.owner.execute();
        }
      }
      break;
    }
    return false;
  }
  
  /**
   * Re-initialises a pooled object for a new placement. phase and tableIndex come from length and
   * index, and the defeat, charging and wall-cursor state is reset. Fields such as armed, stage,
   * released, waitTimer, spawnCount and lifeTimer are not touched here and keep their values from
   * earlier use.
   */
  public final void configure(int type, int x, int y, int length, int index)
  {
    endTimer = 0;
    col = -1;
    frozen = false;
    row = -1;
    charging = false;
    phase = length;
    tableIndex = index;
    width = x;
    height = y;
    currentX = x;
    currentY = y;
    currentX = width;
    currentY = height;
    animFrame = (GameCanvas.tileHeight * phase);
    dead = false;
    onScreen = false;
    kind = type;
    direction = -1;
    initialTimer = 150;
    timer = initialTimer;
    switch (type)
    {
    
    case 7: 
      posX = GameCanvas.images[ImageIds.fire].getWidth();
      posY = GameCanvas.images[ImageIds.fire].getHeight();
      currentX = x;
      currentY = y;
      width = x;
      // Fire and other ground kinds are bottom-anchored: height and currentY are lifted by the
      // frame height so the frame ends at y.
      height = (currentY = y - posY);
      break;
    case 1: 
      currentX = x;
      // The cannon base stands on y, and update launches the shell from this anchor.
      height = (currentY = y - GameCanvas.images[ImageIds.cannonBase].getHeight());
      width = x;
      posX = (GameCanvas.images[ImageIds.cannonShell].getWidth() / 5);
      posY = GameCanvas.images[ImageIds.cannonShell].getHeight();
      pose = 7;
      break;
    case 2: 
      posX = (GameCanvas.images[ImageIds.soldierLegs].getWidth() / 6);
      posY = (GameCanvas.images[ImageIds.soldierLegs].getHeight() + GameCanvas.images[ImageIds.soldierBody].getHeight() - 2);
      currentY = (y - posY);
      // Level 3 walkers start on pose 7 and others on pose 5. In each case that is the direction
      // that moves them away from offset 0 in update's patrol.
      if (GameCanvas.level == 3)
      {
        pose = 7;
        break;
      }
      pose = 5;
      break;
    case 3: 
      currentX = x;
      currentY = y;
      posX = (GameCanvas.images[ImageIds.flyer].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.flyer].getHeight();
      pose = 7;
      break;
    case 4: 
      posX = (GameCanvas.images[ImageIds.runner].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.runner].getHeight();
      currentX = x;
      currentY = (y - posY);
      pose = 7;
      break;
    case 5: 
      currentX = x;
      currentY = y;
      posX = (GameCanvas.images[ImageIds.flyer].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.flyer].getHeight();
      break;
    case 6: 
      currentX = x;
      currentY = y;
      posX = GameCanvas.images[ImageIds.towerBase].getWidth();
      posY = GameCanvas.images[ImageIds.towerBase].getHeight();
      pose = 7;
      break;
    case 16: 
      currentX = x;
      currentY = y;
      posX = GameCanvas.images[ImageIds.crate].getWidth();
      posY = GameCanvas.images[ImageIds.crate].getHeight();
      break;
    case 13: 
      currentX = x;
      currentY = y;
      width = x;
      posX = (GameCanvas.images[ImageIds.trap].getWidth() / 4);
      posY = GameCanvas.images[ImageIds.trap].getHeight();
      pose = 7;
      height = (currentY = y - posY);
      break;
    case 18: 
      posX = 4;
      posY = GameCanvas.images[ImageIds.ropeSegment].getHeight();
      currentY = (height = y - GameCanvas.images[ImageIds.ropeSegment].getHeight());
      break;
    
    case 20: 
      currentX = x;
      currentY = (y - posY);
      width = x;
      posX = GameCanvas.images[ImageIds.lever].getWidth();
      posY = GameCanvas.images[ImageIds.lever].getHeight();
      height = (y - posY);
      currentY = (y - posY);
      break;
    case 21: 
      currentX = x;
      currentY = y;
      height = y;
      width = x;
      posX = (GameCanvas.images[ImageIds.charge].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.charge].getHeight();
      pose = 7;
      break;
    case 14: 
      posX = (GameCanvas.images[ImageIds.turret].getWidth() / 7);
      posY = GameCanvas.images[ImageIds.turret].getHeight();
      if (GameCanvas.level != 3)
      {
        return;
      }
      break;
    case 19: 
      currentX = x;
      currentY = y;
      width = x;
      height = y;
      posX = GameCanvas.images[ImageIds.gate].getWidth();
      posY = GameCanvas.images[ImageIds.gate].getHeight();
      break;
    case 103: 
      frozen = false;
      posX = (GameCanvas.images[ImageIds.boss3Body].getWidth() / 6);
      posY = GameCanvas.images[ImageIds.boss3Body].getHeight();
      // heightLimit covers both body and gun, the band that collidesWith tests for this kind.
      heightLimit = (GameCanvas.images[ImageIds.boss3Body].getHeight() + GameCanvas.images[ImageIds.boss3Gun].getHeight());
      pose = 7;
      break;
    case 102: 
      frozen = false;
      posX = (GameCanvas.images[ImageIds.boss2Legs].getWidth() / 6);
      posY = GameCanvas.images[ImageIds.boss2Legs].getHeight();
      pose = 7;
      // offset starts as the distance from the anchor x to maxScrollX and feeds the 0 to 128
      // patrol in update. For kind 102, distance starts at the same value.
      offset = Math.abs(width - GameCanvas.instance.player.maxScrollX);
      distance = offset;
      break;
    case 101: 
      frozen = false;
      posX = (GameCanvas.images[ImageIds.boss1].getWidth() / 2);
      posY = GameCanvas.images[ImageIds.boss1].getHeight();
      pose = 7;
      offset = Math.abs(width - GameCanvas.instance.player.maxScrollX);
    }
  }
}
