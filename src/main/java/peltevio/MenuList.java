/*
 * Draws a menu on a full-screen canvas and handles its keys itself. Up and down move the selection
 * and wrap at both ends. Fire, or the key equal to game.offsetX, sends the primary command to the
 * listener, and the key equal to game.offsetY sends the secondary one. At most one command of each
 * kind is kept, with BACK, CANCEL and EXIT taken as secondary. Showing the menu restarts sound 0
 * when music is on, and hiding it stops player 1.
 */
package peltevio;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen menu: a title, a list of items with the selected one marked,
 * and the soft-key labels of its commands.
 */
public final class MenuList extends Canvas {
    private PelteVio game;
    private String title;
    private Vector items = new Vector();
    private int selectedIndex = 0;
    private Command primaryCommand;
    private Command secondaryCommand;
    private CommandListener commandListener;
    private int screenWidth;
    private int titleTop = 12;
    /**
     * Item i's text top is at 45 + 18 i, so item 2 is at 81.
     */
    private int itemsTop = 45;
    private int itemHeight = 18;
    private int commandBarMargin = 2;
    private int markColor = 0x00884400;

    public MenuList(String title, PelteVio game) {
        setFullScreenMode(true);
        this.title = title;
        this.game = game;
        this.game.setScreen(this);
        screenWidth = this.game.screenWidth;
    }

    public final void setTitle(String newTitle) {
        title = newTitle;
        repaint();
    }

    public final void addItem(String item) {
        items.addElement(item);
        repaint();
    }

    public final void removeItem(int index) {
        items.removeElementAt(index);
        repaint();
    }

    public final void clearItems() {
        items.removeAllElements();
        repaint();
    }

    public final int itemCount() {
        return items.size();
    }

    // The index is kept even while the menu has fewer items
    public final void setSelectedItem(int index) {
        selectedIndex = index;
        repaint();
    }

    /**
     * Clamps the stored index into range and keeps the clamped value. With no items it returns 0.
     */
    public final int selectedItem() {
        if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    public final void removeCommand(Command command) {
        // Removing a command that is not set does nothing.
        if (command == primaryCommand) {
            primaryCommand = null;
            return;
        }
        if (command == secondaryCommand)
            secondaryCommand = null;
    }

    /**
     * A later command of the same kind replaces the earlier one.
     */
    public final void addCommand(Command command) {
        int i;
        if ((i = command.getCommandType()) == Command.BACK || i == Command.CANCEL || i == Command.EXIT) {
            secondaryCommand = command;
            return;
        }
        primaryCommand = command;
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Only sets PelteVio's global state; the menu itself does not change.
     */
    public final void notifyAction(int state) {
        PelteVio.gameState = state;
    }

    public final void run() {
        repaint();
    }

    public final void paint(Graphics graphics) {
        PelteVio.backLightOn();
        // Any exception skips the rest of the drawing.
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            Assets.drawText(graphics, title, screenWidth / 2, titleTop, 17, 0);
            int selected = selectedItem();
            for (int i = 0; i < items.size(); i++) {
                int itemY = itemsTop + i * itemHeight;
                if (i == selected) {
                    graphics.setColor(markColor);
                    // The mark starts 2 pixels above the text and is 16 pixels high, leaving a
                    // 2-pixel gap between neighbouring marks.
                    graphics.fillRect(4, itemY - 2, screenWidth - 8, itemHeight - 2);
                }
                Assets.drawText(graphics, (String) items.elementAt(i), screenWidth / 2, itemY, 17, 1);
            }
            if (primaryCommand != null)
                Assets.drawText(graphics, primaryCommand.getLabel(), 2, getHeight() - commandBarMargin, 36, 0);
            if (secondaryCommand != null)
                Assets.drawText(graphics, secondaryCommand.getLabel(),
                        screenWidth - Assets.labelWidth(secondaryCommand.getLabel()) - 2,
                        getHeight() - commandBarMargin, 36, 0);
        } catch (Exception exception) {
        }
    }

    public final void keyPressed(int keyCode) {
        keyCode = KeyRemapper.forCanvas(this).remap(keyCode);
        int count = items.size();
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (count > 0 && action == Canvas.UP) {
            // Adding count - 1 rather than subtracting 1 keeps the sum non-negative: from item 0
            // of 3 it goes to (0 + 2) % 3 = 2.
            selectedIndex = (selectedItem() + count - 1) % count;
        } else if (count > 0 && action == Canvas.DOWN) {
            selectedIndex = (selectedItem() + 1) % count;
        } else if ((keyCode == game.offsetX || action == Canvas.FIRE) && primaryCommand != null
                && commandListener != null) {
            commandListener.commandAction(primaryCommand, this);
        } else if (keyCode == game.offsetY && secondaryCommand != null && commandListener != null) {
            commandListener.commandAction(secondaryCommand, this);
        }
        repaint();
    }

    public final void showNotify() {
        if (game.gameMusic) {
            game.stopSound();
            game.playSound(0, 1);
        }
    }

    public final void hideNotify() {
        game.stopPlayer(1);
    }
}
