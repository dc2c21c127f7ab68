/*
 * Shows a selectable menu row: a picture at the left edge and a text line on a grey field, framed
 * by a bevel that inverts while pressed. FIRE or a pointer touch inside the content presses it,
 * and a release repaints and calls notifyStateChanged. Each finished press is counted so the
 * listener can take it with consumePending.
 */
package mellaRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuItem extends CustomItem
{
    private Image picture = null;
    private int width;
    private String caption;
    private String text;
    private boolean pressed = false;
    /**
     * Counts presses finished while pressed; only consumePending lowers it, one at a time.
     */
    private int pendingCount = 0;

    public MenuItem(final Image image, final String caption,
                                 final String text, int width)
    {
        super("");

        this.caption = caption;
        picture = image;
        this.text = text;
        this.width = width;
    }
    
    public final String getCaption()
    {
    	return caption;
    }
    
    public final void setText(String text)
    {
    	this.text = text;
    	repaint();
    }

    /**
     * Takes one recorded press off the pending counter
     *
     * @return true if a recorded press was pending
     */
    public final boolean consumePending()
    {
        if (pendingCount > 0)
        {
            --pendingCount;
            return true;
        }
        return false;
    }

    /**
     * @return whether the item is currently pressed (keyboard or pointer)
     */
    public final boolean isPressed()
    {
        return pressed;
    }

    private void setPressed(final boolean pressed)
    {
        // The count rises whenever this runs while already pressed, whatever the new value, so a
        // press then a release adds one, and a repeated FIRE press while held adds one too.
        if (this.pressed)
            ++pendingCount;
        if (pressed != this.pressed)
        {
            this.pressed = pressed;
            repaint();
        }
    }


    /**
     * Minimal height
     */
    protected final int getMinContentHeight()
    {
        // The height comes from the picture alone, so the picture must be set for layout.
        return picture.getHeight();
    }

    /**
     * Minimal width
     */
    protected final int getMinContentWidth()
    {
        return width;
    }

    /**
     * Preferred height
     */
    protected final int getPrefContentHeight(final int width)
    {
        // The two extra pixels keep the picture clear of the bottom bevel at height - 2; a 32
        // pixel picture gives 34.
        return picture.getHeight() + 2;
    }

    /**
     * Preferred width
     */
    protected final int getPrefContentWidth(final int height)
    {
        return width;
    }

    protected final void paint(final Graphics g,
                               final int width, final int height)
    {
        g.setColor(192, 192, 192);
        // The grey fill spans the constructor width, while the frame below uses the width the form
        // passes in.
        g.fillRect(0, 0, getMinContentWidth(), height);
        if (picture != null)
            g.drawImage(picture, picture.getWidth() / 2, height / 2, Graphics.VCENTER|Graphics.HCENTER);

        // frame
        g.setColor(pressed ? 0x0000 : 0xFFFFFF);
        g.drawLine(0, 0, width, 0);
        g.drawLine(0, 0, 0, height);
        g.setColor(pressed ? 0xFFFFFF : 0x0000);
        g.drawLine(0, height - 2, width, height - 2);
        g.drawLine(width - 2, 0, width - 2, height);

        // text
        g.setColor(0x0000);
        // Anchor 0 places the text by its top-left corner, 10 pixels right of the picture and 14
        // above the middle.
        g.drawString(text, picture.getWidth() + 10, height/2 - 14, 0);
    }

    protected final void keyPressed(final int keyCode)
    {
        if (getGameAction(keyCode) == Canvas.FIRE)
            setPressed(true);
    }

    protected final void keyReleased(final int keyCode)
    {
        if (getGameAction(keyCode) == Canvas.FIRE)
            setPressed(false);

        // Every released key notifies the listener, not only FIRE.
        notifyStateChanged();
    }

    protected final void pointerPressed(final int x, final int y)
    {
        // The strict bounds leave out row and column zero, and the height test uses the picture
        // height, not the preferred one.
        if (x > 0 && x < getMinContentWidth()
            && y < getMinContentHeight() && y > 0)
            setPressed(true);
    }
    
    protected final void pointerReleased(final int x, final int y)
    {
        if (x > 0 && x < getMinContentWidth()
            && y < getMinContentHeight() && y > 0)
        {
            setPressed(false);
            notifyStateChanged();
        }
    }
}
