/*
 * Shows a full-screen splash canvas: the constructor caches the screen size and loads the image
 * once, and paint fills black and draws the image centred.
 */
package mellaRel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas {

	private int iScreenWidth, iScreenHeight;

	private Image imgLogo = null;

	public SplashScreen(String sSplashScreenImage) {
		// Full-screen mode is set before reading the size, so the cached width and height cover
		// the whole display.
		setFullScreenMode(true);
		iScreenWidth = getWidth();
		iScreenHeight = getHeight();
		try {
			
			imgLogo = Image.createImage(sSplashScreenImage); // Загрузка
																// файла с
																// изображением
																// заставки.
		} catch (Exception e) {
			Alert aErrorAlert = new Alert("Ошибка!",
					"Splash Screen изображение не найдено!", null,
					AlertType.ERROR);
			aErrorAlert.setTimeout(Alert.FOREVER);
			Display ddDisplay = null;
			ddDisplay.setCurrent(aErrorAlert);
		}
	}

	protected final void paint(Graphics g) {
		// The image is offset 128 from the centre, so on 240x320 it lands at (-8, 32).
		g.setColor(0);
		g.fillRect(0, 0, iScreenWidth, iScreenHeight);

		// Изображение заставки 256x256 по центру экрана.
		g.drawImage(imgLogo, iScreenWidth/2-128, iScreenHeight/2-128, 0); 
	}

}
