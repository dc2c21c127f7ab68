/*
 * Custom form item that draws a profile header: an optional banner image with a title, subtitle,
 * text line and optional icon laid over it. Its size comes from a new ScreenSizeProbe's width and a height
 * chosen from the screen and platform. paint picks a compact or a full layout to match.
 */
package mellaRel;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ProfileCard extends CustomItem {
   private Image icon = null;
   private Image banner = null;
   private int width = 0;
   private int bannerWidth;
   private String title = "";
   private String subtitle = "";
   private String text = "";

   public ProfileCard(String title, String subtitle, Image icon, String text, Image banner, int width, int bannerWidth) {
      super("");
      this.banner = banner;
      this.width = width;
      this.title = title;
      this.subtitle = subtitle;
      this.text = NetUtil.replace(text, "\\\"", "\"");
      this.icon = icon;
      this.bannerWidth = bannerWidth;
   }

   public final int getMinContentWidth() {
      return (new ScreenSizeProbe()).getWidth();
   }

   public final int getMinContentHeight() {
      String platform = System.getProperty("microedition.platform");
      // Small screens (ScreenSizeProbe height under 370), and platforms whose name contains E6 after the
      // first character, get a fixed 80 px height; otherwise the height is width minus 80, so a
      // width of 360 gives 280.
      if((new ScreenSizeProbe()).getHeight() < 370 || platform.indexOf("E6") > 0) {
         return 80;
      }
      return this.width - 80;
   }

   public final int getPrefContentWidth(int height) {
      return this.getMinContentWidth();
   }

   public final int getPrefContentHeight(int width) {
      return this.getMinContentHeight();
   }

   public final void paint(Graphics graphics, int contentWidth, int contentHeight) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, contentWidth, contentHeight);
      String platform = System.getProperty("microedition.platform");
      // Compact layout for small screens and E6x devices
      if(this.width == 50 || platform.indexOf("E6") > 0) {
         if(this.banner != null) {
            graphics.drawImage(this.banner, 0, 15, 0);
         }

         graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
         graphics.setColor(0);
         graphics.drawString(this.title, 60, 5, 0);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         graphics.drawString(this.subtitle, 60, 25, 0);
         graphics.drawString(this.text, 60, 45, 0);
         if(this.icon != null) {
            graphics.drawImage(this.icon, 130, 30, 0);
         }
      } else {
         if(this.banner != null) {
            // A banner with a known width is centred: width 360 and bannerWidth 240 give x = 180 -
            // 120 = 60. Otherwise a fixed offset of 200 or 120 from the centre is used, depending
            // on whether width exceeds 325.
            if(this.bannerWidth > 0) {
					graphics.drawImage(this.banner, this.width / 2 - this.bannerWidth / 2, 0, 0);
            } else if(this.width > 325) {
					graphics.drawImage(this.banner, this.width / 2 - 200, 0, 0);
            } else {
					graphics.drawImage(this.banner, this.width / 2 - 120, 0, 0);
            }
         }

         graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
         graphics.setColor(14540253);
         // Text lines are anchored 90, 60 and 30 px above the content height so they sit over the
         // lower part of the banner; with a height of 280 the title lands at y 190.
         graphics.drawString(this.title, 10, this.getMinContentHeight() - 90, 0);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         graphics.drawString(this.subtitle, 10, this.getMinContentHeight() - 60, 0);
         graphics.drawString(this.text, 10, this.getMinContentHeight() - 30, 0);
         if(this.icon != null) {
            graphics.drawImage(this.icon, 80, this.getMinContentHeight() - 55, 0);
         }
      }

      graphics.setColor(0);
   }
}
