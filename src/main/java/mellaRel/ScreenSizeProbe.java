package mellaRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ScreenSizeProbe extends Canvas {
    private static int width = 0;
    private static int height = 0;

public ScreenSizeProbe() {
    width = getWidth();
    height = getHeight();

    mellaRel.screenWidth = width;
    mellaRel.screenHeight = height;
}

protected final void paint(Graphics g) {
}
}
