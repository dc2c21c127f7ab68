/*
 * Custom form item that paints a message as a rounded bubble with character-by-character wrapping,
 * an optional image beside it, and inline smiley pictures for the codes s01 to s06. Height is
 * estimated from text length and mellaRel.screenWidth. paint both lays out the text and watches
 * for screen-size changes, asking the form for a fresh layout when one occurs.
 * A ScreenSizeProbe is made before sizes are read so that mellaRel holds current
 * values.
 */
package mellaRel;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class NotificationItem extends CustomItem {
   private String text = "";
   private Image image = null;
   private boolean hasLabel = false;
   private int lastScreenWidth;
   private int lastScreenHeight;

   public NotificationItem(String text, Image image, String label) {
      super("");
      this.text = text;
      this.image = image;
      this.hasLabel = true;
      this.setLabel(label);
      new ScreenSizeProbe();
      // These two fields keep the screen values seen at the last layout; paint compares them with
      // fresh values to detect a resize.
      this.lastScreenWidth = mellaRel.screenWidth;
      this.lastScreenHeight = mellaRel.screenHeight;
   }

   public final int getMinContentWidth() {
      return mellaRel.screenWidth - 15;
   }

   public final int getMinContentHeight() {
      // Estimates the number of wrapped lines at 15 px per character across screenWidth minus 15,
      // rounding down, then adds 25 px per extra line to a 90 px base: 40 characters on a 255
      // screen give 600 / 240 = 2, so 140 px.
      return 80 + 25 * (this.text.length() * 15 / (mellaRel.screenWidth - 15)) + 10;
   }

   public final int getPrefContentWidth(int height) {
      return mellaRel.screenWidth - 15;
   }

   public final int getPrefContentHeight(int width) {
      return 80 + 25 * (this.text.length() * 15 / (mellaRel.screenWidth - 15)) + 10;
   }

   public final void paint(Graphics graphics, int contentWidth, int contentHeight) {
      new ScreenSizeProbe();
      // Text starts at x 20, or at 85 when labelled, which leaves the left side for the image.
      int x = 20;
      int y = 20;
      int index = 0;
      if(this.hasLabel) {
         x = 85;
      }

      String line = "";
      String platform = System.getProperty("microedition.platform");
      // A small font is used when screenWidth is below 310 or the platform name contains N95.
      if(mellaRel.screenWidth < 310 || platform.indexOf("N95") > 0) {
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      } else {
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      }

      graphics.setColor(3355443);
      if(this.hasLabel) {
         graphics.fillRoundRect(x - 20, 5, this.getMinContentWidth() - 1 - 65, this.getMinContentHeight() - 1 - 5, 30, 30);
      } else {
         graphics.fillRoundRect(0, 5, this.getMinContentWidth() - 1 - 65, this.getMinContentHeight() - 1 - 5, 30, 30);
      }

      graphics.setColor(16777215);

      // Codes "s01".."s06" in the text are drawn as smiley images
      while(index < this.text.length()) {
         // Ordinary characters are buffered in line and drawn only when it wraps, while a smiley
         // is drawn immediately at the running x, so both placements assume every glyph takes 13
         // px. A code is recognised only when all three of its characters are present. A failed
         // image load leaves a gap but still advances x.
         if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '6') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm06.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '5') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm05.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '4') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm04.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '3') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm03.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '2') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm02.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else if(index + 2 < this.text.length() && this.text.charAt(index) == 's' && this.text.charAt(index + 1) == '0' && this.text.charAt(index + 2) == '1') {
            try {
               graphics.drawImage(NetUtil.loadImage("http://app-server.example:80/smiles/sm01.png"), x + 5, y, 0);
            } catch (IOException e) {
               ;
            }

            x += 13;
            index += 3;
         } else {
            // Newline characters are dropped instead of breaking the line, yet they still advance
            // x by 13.
            if(this.text.charAt(index) != 10 && this.text.charAt(index) != '\n') {
               line = line.concat(String.valueOf(this.text.charAt(index)));
            }

            ++index;
            x += 13;
         }

         // Wrap the line once it reaches the right edge
         if(this.hasLabel) {
            if(mellaRel.screenWidth <= 300) {
               if(x >= this.getMinContentWidth() + 40) {
                  x = 85;
                  graphics.drawString(line, 85, y, 0);
                  line = "";
                  y += 25;
               }
            } else if(x >= this.getMinContentWidth() - 20) {
               x = 85;
               graphics.drawString(line, 85, y, 0);
               line = "";
               y += 25;
            }
         } else if(mellaRel.screenWidth <= 300) {
            if(x >= this.getMinContentWidth() - 20) {
               x = 20;
               graphics.drawString(line, 20, y, 0);
               line = "";
               y += 25;
            }
         } else if(x >= this.getMinContentWidth() - 80) {
            x = 20;
            graphics.drawString(line, 20, y, 0);
            line = "";
            y += 25;
         }
      }

      // Whatever remains after the last wrap, even an empty string, is drawn as the final line.
      if(!this.hasLabel) {
         graphics.drawString(line, 20, y, 0);
      } else {
         graphics.drawString(line, 85, y, 0);
      }

      if(this.image != null) {
         if(!this.hasLabel) {
            // Without a label the image sits at the right, 65 px in from the minimum width, just
            // past the right edge of the bubble.
            graphics.drawImage(this.image, this.getMinContentWidth() - 65, 0, 0);
         } else {
            graphics.drawImage(this.image, 0, 0, 0);
         }
      }

      new ScreenSizeProbe();
      // Re-layout when the screen size has changed
      if(this.lastScreenWidth != mellaRel.screenWidth || this.lastScreenHeight != mellaRel.screenHeight) {
         // Clearing the preferred size and invalidating makes the form query the size methods
         // again; storing the new values means this happens only once per change.
         this.setPreferredSize(-1, -1);
         this.invalidate();
         this.lastScreenWidth = mellaRel.screenWidth;
         this.lastScreenHeight = mellaRel.screenHeight;
      }

   }
}
