/*
 * A canvas built only so its constructor copies its width and height into mellaRel's static
 * fields.
 */
package mellaRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ScreenSizeProbe extends Canvas {

public ScreenSizeProbe() {
    mellaRel.screenWidth = getWidth();
    mellaRel.screenHeight = getHeight();
}

protected final void paint(Graphics g) {
}
}
