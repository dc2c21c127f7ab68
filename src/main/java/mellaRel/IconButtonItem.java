/*
 * A button item that draws an icon and a caption on a grey background, with a bevelled border that
 * flips while pressed. The fire key, or a pointer press inside the bounds, sets the pressed state.
 * A release inside records a pending press and calls notifyStateChanged, so a listener can take
 * each completed press once through consumePendingPress. A pointer released outside clears the
 * pressed state without counting.
 */
package mellaRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IconButtonItem extends CustomItem {
    private Image icon = null;

    private boolean pressed = false;
    /**
     * Goes up for each completed press and down for each consumePendingPress that returns true.
     */
    private int pendingPresses = 0;
private String key;
private String caption;
/**
 * A fixed width, used as both the minimum and the preferred content width.
 */
private int width;

    public IconButtonItem( Image theIcon, String key, String caption, int w ) {
        super( "" );
        this.key = key;
        icon = theIcon;
        this.caption = caption;
        width = w;
    }
    public final String getKey(){
    	return key;
    }
    public final void setCaption(String value){
        caption = value;
        repaint();
    }
    /**
     * Uses up one recorded press per call; after two presses, three calls return true, true,
     * false.
     */
    public final boolean consumePendingPress() {
        if ( this.pendingPresses > 0 ) {
            this.pendingPresses--;
            return true;
        }
        return false;
    }
    public final boolean isPressed() {
        return this.pressed;
    }
    private void setPressed( boolean pressed ) {
        // Counts whenever it is called while already pressed, so a release counts one press, and
        // so does a repeated press call while held.
        if ( this.pressed ) {
            // the user "collected" the current one, so we need to count it:
            this.pendingPresses++;
        }
        if ( pressed != this.pressed ) {
            this.pressed = pressed;
            repaint();
        }
    }
    protected final int getMinContentHeight() {
        // The height comes from the icon, so icon must not be null.
        return this.icon.getHeight();
    }
    protected final int getMinContentWidth() {
        return width;
    }
    protected final int getPrefContentHeight( int width ) {
        return this.icon.getHeight() + 2;
    }
    protected final int getPrefContentWidth( int height ) {
        return width;
    }
    protected final void paint( Graphics g, int w, int h ) {
        // paint the background:
        g.setColor( 192, 192, 192 );
        g.fillRect( 0, 0, getMinContentWidth(), h );
        // paint the Image:
        g.drawImage( this.icon, icon.getWidth() / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER );
        // paint the border:
        g.setColor( this.pressed ? 0 : 0xffffff );
        g.drawLine( 0, 0, w, 0 );
        g.drawLine( 0, 0, 0, h );
        g.setColor( this.pressed ? 0xffffff : 0 );
        g.drawLine( 0, h - 2, w, h - 2 );
        g.drawLine( w - 2, 0, w - 2, h );
        g.setColor(0);
        // The caption starts 10 pixels right of the icon and 14 pixels above the vertical middle.
        g.drawString(caption, icon.getWidth()+10, h/2-14, 0);
    }
    protected final void keyPressed( int keyCode ) {
        int key = this.getGameAction( keyCode );
        if ( key == Canvas.FIRE ) {
            this.setPressed( true );
        }
    }
    protected final void keyReleased( int keyCode ) {
        int key = this.getGameAction( keyCode );
        if ( key == Canvas.FIRE ) {
            this.setPressed( false );
        }
        // Fires on every key release, not only fire-key releases.
        notifyStateChanged();
    }
    protected final void pointerPressed( int x, int y ) {
        // The bounds test is strict, so pointer presses at x or y of 0 are ignored.
        if (x>0 && x < getMinContentWidth() && y < getMinContentHeight() && y > 0) {
            setPressed( true );
        }
    }
    protected final void pointerReleased( int x, int y ) {
        if (x>0 && x < getMinContentWidth() && y < getMinContentHeight() && y > 0) {
            setPressed( false );
            notifyStateChanged();
        } else if ( this.pressed ) {
            // released outside: the press is dropped, not counted
            this.pressed = false;
            repaint();
        }
    }
}
