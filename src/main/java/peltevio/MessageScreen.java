/*
 * Holds a block of text, word-wraps it into lines that fit the screen width, and shows it in three
 * ways. paint draws it as a full-screen scrollable page, drawScrollingText draws an auto-scrolling
 * window, and drawIntro draws a titled page for a fixed number of frames. setText fills
 * messageLines and the line counts that every draw method and keyPressed read, so it must run
 * before any text can appear. Key presses and pointer gestures move scrollStartLine or send one of
 * two commands to the registered listener. Back-style commands go in the right-hand slot and all
 * others in the left.
 */
package peltevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends Canvas {
    private PelteVio game;
    /**
     * Incremented once per drawScrollingText call; on every scrollInterval-th call the auto-scroll
     * offset moves.
     */
    private int frameCount = 0;
    private String placeholderText = "No Data ";
    private String title;
    String header = "";
    /**
     * Wrapped lines; starts with five slots, and ensureCapacity adds five more whenever the next
     * line index reaches the array length.
     */
    private String[] messageLines = { null, null, null, null, null };
    /**
     * Number of lines produced by setText; reset() clears it, while totalLines keeps the value
     * from the last setText.
     */
    private int totalLineCount;
    /**
     * Index of the first line paint draws; each key or drag step moves it by one line.
     */
    private int scrollStartLine;
    private int totalLines;
    /**
     * One past the index of the last line drawn in the most recent pass, used to tell whether more
     * lines remain below.
     */
    private int lastVisibleLine;
    private int screenWidth;
    private int screenHeight;
    private int textPadding = 6;
    private Font textFont = Font.getFont(0, 0, 8);
    private int canvasHeight = getHeight();
    private Command primaryCommand;
    private Command secondaryCommand;
    private CommandListener commandListener;
    private Image topImage;
    private Image bottomImage;
    private int lastTextY;
    private int rightMargin;
    private int commandBarMargin;
    private int bodyMaxHeight;
    private int softKeyBarOffset;
    private int scrollBarWidth;
    private int leftMargin;
    private int lineHeight;
    private int textTop;
    private int fireZoneWidth;
    private int fireZoneHeight;
    private int textBottom;
    private int scrollLimit;
    private int scrollStep;
    private int scrollInterval;
    private int pointerX;
    private int pointerY;
    /**
     * Counts drawIntro calls; the intro draws only while this is below 300.
     */
    private int introFrames;
    private int drawY;
    /**
     * Vertical shift used by the auto-scrolling and intro views; negative values move the text up.
     */
    private int scrollOffset;
    boolean scrollingUp;
    boolean scrollingDown;

    /**
     * A tap in the bottom-right corner, fireZoneWidth by fireZoneHeight (90 by 20), is passed on
     * as key code -7, which keyPressed treats as a secondary-command key; the tap position is also
     * the start point for pointerDragged.
     */
    public final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        if (this.pointerX >= screenWidth - fireZoneWidth && this.pointerY >= screenHeight - fireZoneHeight)
            keyPressed(-7);
    }

    public final void pointerDragged(int x, int y) {
        // Gives one scroll step per lineHeight of drag; pointerY moves only when a step fires, so
        // a slow drag builds up distance until it passes lineHeight. An upward drag feeds -2 and a
        // downward drag feeds -1, both going through keyPressed's game-action lookup.
        if (this.pointerY - y > lineHeight) {
            this.pointerY = y;
            keyPressed(-2);
        } else if (y - this.pointerY > lineHeight) {
            this.pointerY = y;
            keyPressed(-1);
        }
    }

    public MessageScreen(String title, PelteVio game) {
        getWidth();
        textFont.getHeight();
        commandBarMargin = 10;
        bodyMaxHeight = 64;
        softKeyBarOffset = 148;
        scrollBarWidth = 4;
        leftMargin = 3;
        lineHeight = 15;
        textTop = 35;
        fireZoneWidth = 90;
        fireZoneHeight = 20;
        scrollLimit = 110;
        scrollStep = 3;
        scrollInterval = 15;
        drawY = 0;
        scrollOffset = 0;
        scrollingUp = true;
        scrollingDown = false;
        setFullScreenMode(true);
        this.title = title;
        this.game = game;
        // Registers this canvas with the game before copying the game's screen size, which setText
        // later uses for its wrap width.
        this.game.setScreen(this);
        screenWidth = this.game.screenWidth;
        screenHeight = this.game.screenHeight;
        // Replaces the textTop and lineHeight set above (35 becomes 25, 15 becomes 14) and sets
        // rightMargin, which setText needs for its width limit.
        resetLayout();
    }

    public final void setTitle(String newTitle) {
        title = newTitle;
    }

    private void resetLayout() {
        textTop = 25;
        textBottom = 145;
        rightMargin = 20;
        lineHeight = 14;
    }

    public final void paint(Graphics graphics) {
        PelteVio.backLightOn();
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setFont(textFont);
            int currentTextY = textTop;
            // With no lines the placeholder is centred; a single line is centred; two or more
            // lines are drawn from scrollStartLine downward.
            if (totalLineCount == 0) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(placeholderText, (screenWidth - textFont.stringWidth(placeholderText)) / 2,
                        currentTextY + textPadding / 2, 20);
            } else if (totalLineCount == 1) {
                Assets.drawText(graphics, messageLines[0], screenWidth / 2, currentTextY, 17, 1);
            } else {
                graphics.setColor(0, 0, 0);
                Assets.drawText(graphics, header, getWidth() / 2, lineHeight - Assets.fontHeight(), 17, 1);
                int lineNumber = scrollStartLine;
                // Stops before a line would reach textBottom. With textTop 25 and lineHeight 14,
                // line tops run 25, 39, ..., 123, and the ninth stops because 137 + 14 = 151, so
                // eight lines fit.
                while (lineNumber < totalLineCount && currentTextY + lineHeight < textBottom) {
                    // In app state 30 the lines are centred; otherwise they are left-aligned at
                    // leftMargin.
                    if (game.APPSTATE == 30)
                        Assets.drawText(graphics, messageLines[lineNumber], getWidth() / 2, currentTextY, 17, 1);
                    else
                        Assets.drawText(graphics, messageLines[lineNumber], leftMargin, currentTextY, 20, 1);
                    currentTextY += lineHeight;
                    lineNumber++;
                }
                lastVisibleLine = lineNumber;
            }
            lastTextY = currentTextY;
            // Scroll bar along the right edge, shown only when not all lines fit
            int scrollBarX = getWidth() - 2 * scrollBarWidth;
            // The bar appears only when more lines exist than were drawn this frame.
            if (totalLines > lastVisibleLine - scrollStartLine) {
                int scrollSteps = totalLines - (lastVisibleLine - scrollStartLine) + 1;
                int visibleHeight = (lastVisibleLine - scrollStartLine - 1) * lineHeight + Assets.fontHeight();
                int scrollBarHeight = visibleHeight / scrollSteps * scrollSteps;
                int startY = textTop;
                graphics.setColor(242, 213, 143);
                graphics.fillRect(scrollBarX, startY, scrollBarWidth, scrollBarHeight);
                graphics.setColor(46, 19, 2);
                graphics.drawRect(scrollBarX, startY, scrollBarWidth, scrollBarHeight);
                // The thumb sits scrollStartLine steps down the track.
                graphics.fillRect(scrollBarX, startY + scrollBarHeight / scrollSteps * scrollStartLine,
                        scrollBarWidth, scrollBarHeight / scrollSteps);
                graphics.drawRect(scrollBarX, startY, scrollBarWidth, scrollBarHeight);
            }
            graphics.setColor(0, 0, 0);
            if (primaryCommand != null)
                Assets.drawText(graphics, primaryCommand.getLabel(), 2, getHeight() - commandBarMargin, 36, 0);
            if (secondaryCommand != null)
                Assets.drawText(graphics, secondaryCommand.getLabel(),
                        game.screenWidth - Assets.labelWidth(secondaryCommand.getLabel()),
                        getHeight() - commandBarMargin, 36, 0);
        } catch (Exception exception) {
        }
    }

    /**
     * Draws the text in a window from y 50 to scrollLimit (110) and moves it up by scrollStep
     * pixels on every scrollInterval-th call; it returns false on every path.
     */
    final boolean drawScrollingText(Graphics graphics, int i, int j, int k) {
        frameCount += 1;
        PelteVio.backLightOn();
        try {
            graphics.setFont(textFont);
            drawY = 50;
            if (totalLineCount == 0) {
                graphics.setColor(0, 0, 0);
                graphics.drawString(placeholderText, (screenWidth - textFont.stringWidth(placeholderText)) / 2,
                        drawY + textPadding / 2, 20);
            } else if (totalLineCount == 1) {
                graphics.drawString(messageLines[0], screenWidth / 2, drawY + scrollOffset, 17);
            } else {
                graphics.setColor(0, 0, 0);
                int lineNumber = scrollStartLine;
                while (lineNumber < totalLineCount) {
                    // drawY advances only for lines whose top is still within the limit, so once
                    // one line falls below the window, no later line is counted or drawn. Lines at
                    // or above y 50 are counted but not drawn.
                    if (drawY + scrollOffset <= scrollLimit) {
                        if (drawY + scrollOffset > 50)
                            Assets.drawText(graphics, messageLines[lineNumber], 14, drawY + scrollOffset, 20, 1);
                        drawY += lineHeight;
                    }
                    lineNumber++;
                }
                lastVisibleLine = lineNumber;
            }
            lastTextY = drawY;
            if (frameCount % scrollInterval == 0) {
                if (scrollOffset > 0)
                    scrollingDown = false;
                // lastTextY - 50 equals lineHeight times the number of lines counted this frame,
                // so upward scrolling stops once every line has entered the window. For 10 lines
                // of 14 pixels, this happens when scrollOffset reaches -66, which puts the tenth
                // line's top at 50 + 126 - 66 = 110.
                if (lastTextY - 50 >= totalLineCount * lineHeight + scrollOffset)
                    scrollingUp = false;
                if (scrollingUp)
                    scrollOffset -= scrollStep;
                else if (scrollingDown)
                    scrollOffset += scrollStep;
            }
            // Here the command labels sit softKeyBarOffset (148) pixels above the bottom edge
            // rather than on it.
            if (primaryCommand != null)
                Assets.drawText(graphics, primaryCommand.getLabel(), 1, getHeight() - softKeyBarOffset, 36, 0);
            if (secondaryCommand != null)
                Assets.drawText(graphics, secondaryCommand.getLabel(),
                        game.screenWidth - Assets.labelWidth(secondaryCommand.getLabel()),
                        getHeight() - softKeyBarOffset, 36, 0);
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Matches by reference; a command held in neither slot is ignored.
     */
    public final void removeCommand(Command command) {
        if (command == primaryCommand) {
            primaryCommand = null;
            return;
        }
        if (command == secondaryCommand)
            secondaryCommand = null;
    }

    public final void addCommand(Command command) {
        int i;
        // Back, cancel and exit commands take the right-hand slot; any other type takes the left.
        // Each slot holds one command, so adding another of the same kind replaces the first.
        if ((i = command.getCommandType()) == Command.BACK || i == Command.CANCEL || i == Command.EXIT) {
            PelteVio.gameState = PelteVio.MENU;
            secondaryCommand = command;
            return;
        }
        PelteVio.gameState = PelteVio.MENU;
        primaryCommand = command;
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    // Splits the text into lines that fit the screen width, breaking at spaces where possible
    public final void setText(String string) {
        introFrames = 0;
        scrollStartLine = 0;
        totalLineCount = 0;
        messageLines[totalLineCount] = "";
        // The added space makes the loop flush the final word through the space branch; an empty
        // input therefore yields one line holding a single space.
        String concatenatedString = string + " ";
        char[] chars = concatenatedString.toCharArray();
        int lineWidth = 0;
        // This is the start index in chars of the text not yet copied into a line, not a width.
        int currentLineWidth = 0;
        int wordWidth = 0;
        // With rightMargin 20, the wrap limit is the screen width minus one "M" minus 20 pixels.
        int maxLineWidth = game.screenWidth - Assets.stringWidth("M") - rightMargin;
        // True once the current line holds at least one whole word, so an overlong word can move
        // down to a new line instead of being split.
        boolean fitsOnLine = false;
        for (int k = 0; k < chars.length; k++) {
            wordWidth += Assets.charWidth(chars[k]);
            // A line break closes the current line with the pending text; two breaks in a row
            // produce an empty line.
            if (chars[k] == '\r' || chars[k] == '\n') {
                messageLines[totalLineCount] = messageLines[totalLineCount]
                        + new String(chars, currentLineWidth, k - currentLineWidth);
                currentLineWidth = k + 1;
                wordWidth = 0;
                lineWidth = 0;
                fitsOnLine = false;
                totalLineCount++;
                ensureCapacity(totalLineCount);
                messageLines[totalLineCount] = "";
                continue;
            }
            // A space commits the pending word and the space to the line, then re-measures the
            // line.
            if (chars[k] == ' ') {
                messageLines[totalLineCount] = messageLines[totalLineCount]
                        + new String(chars, currentLineWidth, k - currentLineWidth) + " ";
                currentLineWidth = k + 1;
                lineWidth = Assets.stringWidth(messageLines[totalLineCount]);
                wordWidth = 0;
                fitsOnLine = true;
                continue;
            }
            // If the pending word would overflow and the line already holds a word, the partial
            // word starts a new line. Otherwise the word is split before this character. Either
            // way, character k begins the next pending segment.
            if (wordWidth + lineWidth > maxLineWidth) {
                if (fitsOnLine) {
                    totalLineCount++;
                    ensureCapacity(totalLineCount);
                    messageLines[totalLineCount] = new String(chars, currentLineWidth, k - currentLineWidth);
                    fitsOnLine = false;
                } else {
                    messageLines[totalLineCount] = messageLines[totalLineCount]
                            + new String(chars, currentLineWidth, k - currentLineWidth);
                    totalLineCount++;
                    ensureCapacity(totalLineCount);
                    messageLines[totalLineCount] = "";
                }
                currentLineWidth = k;
                wordWidth = Assets.charWidth(chars[k]);
                lineWidth = Assets.stringWidth(messageLines[totalLineCount]);
            }
        }

        // Counts the last line, which is always still open when the loop ends.
        totalLineCount++;
        ensureCapacity(totalLineCount);
        totalLines = totalLineCount;
    }

    /**
     * Clears the line count, intro counter and scroll offset so the next setText and drawIntro
     * start fresh.
     */
    final void reset() {
        introFrames = 0;
        totalLineCount = 0;
        scrollOffset = 0;
        lastTextY = 0;
    }

    /**
     * Draws the title and text for the first 300 calls and returns true; after that it returns
     * false without drawing, until reset or setText clears introFrames.
     */
    public final boolean drawIntro(Graphics graphics, int i, int j, int k) {
        if (introFrames < 300) {
            graphics.setColor(0, 0, 0);
            graphics.fillRoundRect(0, 0, screenWidth, getHeight(), 5, 5);
            Assets.drawText(graphics, title, screenWidth / 2 - Assets.labelWidth(title) / 2, 10, 0, 0);
            drawY = 60 + textPadding + Assets.fontHeight();
            if (totalLineCount == 0) {
                graphics.setColor(0, 0, 0);
                graphics.drawString(placeholderText, (screenWidth - textFont.stringWidth(placeholderText)) / 2,
                        drawY + textPadding / 2 - (Assets.fontHeight() + textPadding) * totalLineCount / 2, 20);
            } else if (totalLineCount == 1) {
                graphics.drawString(messageLines[0], screenWidth / 2, drawY + scrollOffset, 17);
            } else {
                graphics.setColor(0, 0, 0);
                int lineNumber = scrollStartLine;
                while (lineNumber < totalLineCount) {
                    // Each line is shifted up by half the block height (fontHeight + textPadding
                    // per line) so the text centres around drawY. Lines whose unshifted top passes
                    // 160 are skipped, while drawY keeps advancing.
                    if (drawY + scrollOffset <= 160)
                        Assets.drawText(graphics, messageLines[lineNumber], 4,
                                (drawY + scrollOffset) + 2 * textPadding
                                        - (Assets.fontHeight() + textPadding) * totalLineCount / 2,
                                20, 1);
                    drawY += lineHeight;
                    lineNumber++;
                }

                lastVisibleLine = lineNumber;
            }
            lastTextY = drawY;
            introFrames++;
            return true;
        }
        return false;
    }

    /**
     * Callers raise the line index by one and call this straight away, so the equality test is
     * enough to keep the index inside the array.
     */
    private void ensureCapacity(int requiredSize) {
        if (requiredSize == messageLines.length) {
            String[] newArray = new String[messageLines.length + 5];
            System.arraycopy(messageLines, 0, newArray, 0, messageLines.length);
            messageLines = null;
            messageLines = newArray;
            System.gc();
        }
    }

    public final void keyPressed(int keyCode) {
        KeyRemapper remapper = KeyRemapper.forCanvas(this);
        if (remapper != null) {
            remapper.remap(keyCode);
            keyCode = remapper.remap(keyCode);
        }

        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (totalLines > lastVisibleLine)
                scrollStartLine++;
        } else if (getGameAction(keyCode) == Canvas.UP && scrollStartLine > 0)
            scrollStartLine--;
        // Game action 8 is Canvas.FIRE. The primary command fires on game.offsetX, -6 or FIRE, and
        // the secondary on game.offsetY, -7 or -5. Each needs both its command and a listener, and
        // the main menu is notified first.
        if ((keyCode == game.offsetX || keyCode == -6 || getGameAction(keyCode) == 8) && primaryCommand != null
                && commandListener != null) {
            game.mainMenu.notifyAction(PelteVio.MENU);
            commandListener.commandAction(primaryCommand, this);
        }
        if ((keyCode == game.offsetY || keyCode == -7 || keyCode == -5) && secondaryCommand != null
                && commandListener != null) {
            game.mainMenu.notifyAction(PelteVio.MENU);
            commandListener.commandAction(secondaryCommand, this);
        }
        // Repaints after every key, so scroll changes show at once.
        repaint();
    }

    public final void showNotify() {
        // Restarts sound only when game music is on; the layout is then reset to the values
        // setText and paint rely on.
        if (game.gameMusic) {
            game.stopSound();
            game.playSound(0, 4);
        }
        resetLayout();
        try {
            Image.createImage("/aboutus.png");
            Image.createImage("/button.png");
            Image.createImage("/down.png");
        } catch (Exception exception) {
        }
    }

    public final void hideNotify() {
        // Stops sound player 4 and releases the image references when the canvas leaves the
        // screen.
        game.stopPlayer(4);
        topImage = null;
        bottomImage = null;
        topImage = null;
        System.gc();
        System.gc();
    }
}
