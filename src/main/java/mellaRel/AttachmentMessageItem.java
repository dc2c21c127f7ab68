/*
 * Draws one chat message as a rounded bubble, laying its text out character by character on a
 * fixed 13-pixel grid. Three-character markers are swapped for small images, and after the text
 * come an optional attached image and an optional badge. Outgoing messages are shifted 65 pixels
 * to the right. Sizes come from the static screen size in mellaRel, which is refreshed each time a
 * ScreenSizeProbe is constructed. paint compares that size with a cached copy and asks the
 * container for a new layout when it changes.
 */
package mellaRel;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AttachmentMessageItem extends CustomItem {
	private String text = "";

	private Image image = null;
	private Image badge = null;
	private int extraHeight = 0;

	private boolean outgoing = false;

	/**
	 * The screen size seen at construction or at the last paint; paint compares these against the
	 * current values to spot a resize.
	 */
	private int cachedWidth, cachedHeight;

	/**
	 * Only handed back by getKey; nothing in this class reads it.
	 */
	private String key;

	public AttachmentMessageItem(String messageText, Image messageImage,
			int extraHeight, Image badge, boolean outgoing, String dateLabel,
			String key) {
		// Starts with an empty label, which is replaced by dateLabel just below.
		super("");

		text = messageText;
		image = messageImage;
		this.badge = badge;
		this.extraHeight = extraHeight;
		this.outgoing = outgoing;

		setLabel(dateLabel);

		// refreshes the screen size stored in mellaRel
		new ScreenSizeProbe();
		cachedWidth = mellaRel.screenWidth;
		cachedHeight = mellaRel.screenHeight;

		this.key = key;
	}

	public final String getKey() {
		return key;
	}

	public final int getMinContentWidth() {
		// The width is the screen width less a 15-pixel margin, the same value the preferred width
		// returns.
		return (mellaRel.screenWidth - 15);
	}

	public final int getMinContentHeight() {
		// Estimates height as an 80-pixel base plus 25 per extra line, assuming 15 pixels per
		// character (integer division). On a 240-wide screen the width is 225, so 100 characters
		// give 100*15/225 = 6, and the height is 80+150+extraHeight+10.
		return 80 + 25
				* ((text.length() * 15 / getMinContentWidth()))
				+ extraHeight + 10;// lastLine heigth
	}

	public final int getPrefContentWidth(int width) {
		return (mellaRel.screenWidth - 15);
	}

	public final int getPrefContentHeight(int width) {
		// The same formula as the minimum height, with the offered width ignored; it must stay
		// equal because paint sizes the bubble from getMinContentHeight.
		return 80 + 25
				* ((text.length() * 15 / getMinContentWidth()))
				+ extraHeight + 10;
	}

	public final void paint(Graphics g, int w, int h) {
		String line = "";
		new ScreenSizeProbe();
		String phoneInfo = System.getProperty("microedition.platform");
		Font f;
		// Uses the medium font on screens at least 310 wide, depending on the platform property
		// check, and the small font otherwise.
		if (mellaRel.screenWidth >= 310 && phoneInfo.indexOf("N95") <= 0) {
			f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
		} else {
			f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
		}
		g.setFont(f);

		// x tracks a pen position that advances 13 per character and is used only to decide
		// wrapping. Text is drawn a whole line at a time at x 20 or 85. y starts at 20 and moves
		// down 25 per line.
		int x = 20;
		int y = 20;
		int i = 0;

		if (outgoing == true) {
			x += 65;
		} else {
			x = 20;
		}

		g.setColor(0x333333);
		// обрисовываем пузырек с текстом сообщения
		if (outgoing == true) {
			// The outgoing bubble starts at x-20 = 65 and the incoming one at 0; both are min
			// width minus 66 wide and start 5 pixels down.
			g.fillRoundRect(x - 20, 5, getMinContentWidth() - 1 - 65,
					getMinContentHeight() - 1 - 5, 30, 30);
		} else {
			g.fillRoundRect(0, 5, getMinContentWidth() - 1 - 65,
					getMinContentHeight() - 1 - 5, 30, 30);
		}
		g.setColor(0xFFFFFF);

		while (i < text.length()) {

			// The markers s01 to s06 each draw an image loaded through NetUtil.loadImage on every
			// paint. If loading fails, only the stack trace is printed and the marker is still
			// skipped.
			if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '6') {
				try {
					g.drawImage(NetUtil
							.loadImage("http://messenger.example:80/smiles/sm06.png"),
							x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}

				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '5') {
				try {
					g.drawImage(NetUtil
							.loadImage("http://messenger.example:80/smiles/sm05.png"),
							x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}

				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '4') {
				try {
					g
							.drawImage(NetUtil
									.loadImage("http://messenger.example:80/smiles/sm04.png"),
									x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '3') {
				try {
					g
							.drawImage(NetUtil
									.loadImage("http://messenger.example:80/smiles/sm03.png"),
									x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '2') {
				try {
					g
							.drawImage(NetUtil
									.loadImage("http://messenger.example:80/smiles/sm02.png"),
									x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == 's' && text.charAt(i + 1) == '0'
					&& text.charAt(i + 2) == '1') {
				try {
					g
							.drawImage(NetUtil
									.loadImage("http://messenger.example:80/smiles/sm01.png"),
									x + 5, y, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				x += 13;
				i += 3;
			} else if (i + 2 < text.length() && text.charAt(i) == ':' && text.charAt(i + 1) == '-'
					&& text.charAt(i + 2) == ')') {
				// The three characters ":-)" draw the shared emoji image held in mellaRel.
				g.drawImage(mellaRel.emojiIcon, x + 5, y, 0);
				x += 13;
				i += 3;
			} else if (i + 1 < text.length() && text.charAt(i)=='\\' && text.charAt(i+1)=='n' ) {
				// escaped line break: flush the current line
				if (outgoing == false) {
					x = 20;
					g.drawString(line, 20, y, 0);
					line = "";
					y += 25;
				} else {
					x = 85;
					g.drawString(line, 85, y, 0);
					line = "";
					y += 25;
				}
				// Skips past both the backslash and the 'n'.
				i = i + 2;
			} else {
				// Actual newline characters are dropped, not used as breaks; only the
				// two-character escape starts a new line.
				if (text.charAt(i) != 0x0A && text.charAt(i) != '\n') {
					line += text.charAt(i);
				}


				i++;
				x += 13;
			}

			// The wrap threshold depends on direction and screen width. On a 240-wide screen an
			// incoming line wraps once x reaches 225-20 = 205, which happens after 15 characters
			// (20+13*15 = 215).
			if (outgoing == false) {
				if (mellaRel.screenWidth <= 300) {
					if (x >= getMinContentWidth() - 20) {
						x = 20;
						g.drawString(line, 20, y, 0);
						line = "";
						y += 25;
					}
				} else {
					if (x >= getMinContentWidth() - 80) {
						x = 20;
						g.drawString(line, 20, y, 0);
						line = "";
						y += 25;
					}
				}
			} else {
				if (mellaRel.screenWidth <= 300) {
					if (x >= getMinContentWidth() + 40) {
						x = 85;
						g.drawString(line, 85, y, 0);
						line = "";
						y += 25;
					}
				} else {

					if (x >= getMinContentWidth() - 20) {
						x = 85;
						g.drawString(line, 85, y, 0);
						line = "";
						y += 25;
					}
				}

			}

		}

		// Flushes whatever is left in the line, even if it is empty, and advances y past it.
		if (outgoing == false) {
			g.drawString(line, 20, y, 0);
			y += 25;
		} else {
			g.drawString(line, 85, y, 0);
			y += 25;
		}

		if (image != null) {
			int imageOffset;
			// For texts shorter than five characters, the image is moved up 25 pixels.
			if (text.length() >= 5 && text != "" && text != null) {
				imageOffset = 0;
			} else {
				imageOffset = 25;
			}
			if (!outgoing) {
				// The image sits 30 pixels below the last text line, at x 10 for incoming and 75
				// for outgoing messages.
				g.drawImage(image, 10, y + 30 - imageOffset, 0);
			} else {
				g.drawImage(image, 75, y + 30 - imageOffset, 0);
			}
		}

		if (badge != null) {
			if (!outgoing) {
				// The badge goes in the top right of an incoming bubble and the top left of an
				// outgoing one.
				g.drawImage(badge, getMinContentWidth() - 65, 0, 0);
			} else {
				g.drawImage(badge, 0, 0, 0);

			}
		}
		new ScreenSizeProbe();
		// When the screen size has changed, resets the preferred size and calls invalidate so the
		// container asks for sizes again, then stores the new size.
		if ((cachedWidth != mellaRel.screenWidth)
				|| (cachedHeight != mellaRel.screenHeight)) {
			setPreferredSize(-1, -1);
			invalidate();
			cachedWidth = mellaRel.screenWidth;
			cachedHeight = mellaRel.screenHeight;
		}
	}
}
