/*
 * Draws one chat message as a dark rounded bubble with white text laid out by hand, shifted right
 * when outgoing. paint walks the text character by character at a fixed 13 pixels each, swaps the
 * tokens s01 to s06 for images fetched with NetUtil.loadImage, and wraps at an edge that depends
 * on direction and screen size. The size methods estimate rows from the text length, and paint
 * asks for a new layout once the mellaRel screen fields differ from those last seen.
 */
package mellaRel;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MessageItem extends CustomItem
{
    private String text = "";
    private Image avatar = null;
    private Image badge = null;
    private int headerHeight = 0;
    private boolean outgoing = false;
	/**
	 * lastWidth and lastHeight hold the mellaRel screen fields from the constructor or last
	 * relayout, compared at the end of paint.
	 */
	private int lastWidth;
	private int lastHeight;
	private String author;


    public MessageItem(final String text,
        		final Image avatar, int headerHeight, final Image badge, boolean outgoing, final String label,
        		final String author)
    {
        super("");
        this.text = text;
        this.avatar = avatar;
        this.badge = badge;
        this.headerHeight = headerHeight;
        this.outgoing = outgoing;
        this.setLabel(label);
        new ScreenSizeProbe();
        lastWidth = mellaRel.screenWidth;
        lastHeight = mellaRel.screenHeight;
        this.author = author;
    }

    public final String getAuthor()
    {
    	return author;
    }
  
    public final int getMinContentWidth()
    {
        return mellaRel.screenWidth-15;
    }

    public final int getMinContentHeight()
    {
        // Rows are estimated at 15 pixels per character over the usable width and 25 pixels per
        // row, plus padding and the header: with screenWidth 240 and 60 characters, 900 / 225 = 4
        // rows, so 80 + 100 + headerHeight + 10.
        return 80+25*(text.length()*15/(mellaRel.screenWidth-15))+headerHeight+10;
    }

    public final int getPrefContentWidth(final int height)
    {
        return mellaRel.screenWidth-15;
    }

    public final int getPrefContentHeight(final int width)
    {
        return 80+25*(text.length()*15/(mellaRel.screenWidth-15)) + headerHeight+10;
    }

    public final void paint(final Graphics g, final int width, final int height)
    { 	
    	new ScreenSizeProbe();
       	int x_pos = 20;
       	int y_pos = 20;
       	if (outgoing)
       		x_pos = 85;
       	int i = 0;
      	String line = "";
       	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
       	g.setColor(0x333333);
       	// The bubble is 66 pixels narrower than the content; outgoing bubbles start at x 65,
       	// incoming ones at 0.
       	if (outgoing)
       		g.fillRoundRect(x_pos-20, 5, getMinContentWidth()-1-65, getMinContentHeight()-1-5,30,30);
       	else
       		g.fillRoundRect(0, 5, getMinContentWidth()-1-65, getMinContentHeight()-1-5,30,30);
       	g.setColor(0xFFFFFF);
    	while (i < text.length()){
    		// smiley tokens s01..s06 are drawn as images
        	if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='6')){
     			try
	        	{
	        		// The image is fetched on every paint; a failed load is ignored and leaves
	        		// only a 13 pixel gap.
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm06.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}
    			x_pos +=13;
    			i+=3;
    		}else if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='5')){
     			try
	        	{
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm05.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}	
    			x_pos +=13;
    			i+=3;
    		}else if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='4')){
     			try
	        	{
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm04.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}	
    			x_pos +=13;
    			i+=3;
    		}else if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='3')){
     			try
	        	{
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm03.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}	
    			x_pos +=13;
    			i+=3;
    		}else if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='2')){
     			try
	        	{
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm02.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}	
    			x_pos +=13;
    			i+=3;
    		}else if ((i+2<text.length())&&(text.charAt(i)=='s')&&(text.charAt(i+1)=='0')&&(text.charAt(i+2)=='1')){
     			try
	        	{
	        		g.drawImage(NetUtil.loadImage("http://messenger.example:80/smiles/sm01.png"), x_pos+5, y_pos, 0);
	        	} 
	        	catch (IOException e) {}	
	 			x_pos +=13;
    			i+=3;
       		}else if (text.charAt(i)==55357) {
       			// emoji surrogate pair replaced by a text smiley
       			if (text.charAt(i+1)==56842)
       				line = ":)";
       			if (text.charAt(i+1)==56850)
       				line = ":(";
    			x_pos +=13;
    			i+=2;
    		}else if ((i+1<text.length())&&(text.charAt(i)=='\\')&&(text.charAt(i+1)=='n')) {
    			// escaped line break
     			if (!outgoing){
     				x_pos = 20;
     				g.drawString(line, 20, y_pos, 0);
        			line = "";
    				y_pos+=25;       				
     			}else {
     				x_pos = 85;
     				g.drawString(line, 85, y_pos, 0);
        			line = "";
    				y_pos+=25; 
     			}
       			i+=2;
    		}else{
	        	// Raw CR and LF are dropped from the line but still advance x_pos.
	        	if ((text.charAt(i)!='\r')&&(text.charAt(i)!='\n'))
	        		line +=text.charAt(i);
	        	i++;
	        	x_pos +=13;
	        }
        	// wrap the line when it reaches the bubble's right edge
        	if (!(outgoing)){
        		if (mellaRel.screenWidth <= 300) {
		        	if (x_pos>=getMinContentWidth()-20){
		        		x_pos = 20;
		        		g.drawString(line, 20, y_pos, 0);
		        		line = "";
		        		y_pos+=25;
		        	}
        		} else {
        			if (x_pos>=getMinContentWidth()-80){
		        		x_pos = 20;
		        		g.drawString(line, 20, y_pos, 0);
		        		line = "";
		        		y_pos+=25;
		        	}
        		}
	        } else {
	        	if (mellaRel.screenWidth <= 300) {
		        	if (x_pos>=getMinContentWidth()+40){
		        		x_pos = 85;
		        		g.drawString(line, 85, y_pos, 0);
		        		line = "";
		        		y_pos+=25;
		        	}
        		} else {
        			if (x_pos>=getMinContentWidth()-20){
		        		x_pos = 85;
		        		g.drawString(line, 85, y_pos, 0);
		        		line = "";
		        		y_pos+=25;
		        	}      			
        		}
     		}
    	}
   		// Flushes whatever is left after the last wrap, then moves y_pos below it for the avatar.
   		if (!(outgoing)){
   			g.drawString(line, 20, y_pos, 0);
    		y_pos+=25;
    	}else {
    		g.drawString(line, 85, y_pos, 0);
    		y_pos+=25;
    	}
       	if (avatar != null){
       		int minus = 25;
        	// Texts shorter than five characters pull the avatar up 25 pixels.
        	if ((text.length()>=5)&&(text!="")&&(text!=null)) 
        		minus = 0;
           	if (!(outgoing))
           		g.drawImage(avatar, 10, y_pos-minus+30, 0);
           	else g.drawImage(avatar, 75, y_pos-minus+30, 0);   
        }
    	// The badge sits near the bubble's right end for incoming messages and at the top-left
    	// corner for outgoing ones.
    	if (badge != null)
    		if (!(outgoing))
    			g.drawImage(badge, getMinContentWidth()-65, 0, 0);
    		else g.drawImage(badge, 0, 0, 0);
    	new ScreenSizeProbe();
		// When the screen fields change, setPreferredSize(-1, -1) drops any locked size and
		// invalidate makes the form re-read the size methods, which depend on screenWidth.
		if ((lastWidth!=mellaRel.screenWidth)||(lastHeight!=mellaRel.screenHeight)) {
			setPreferredSize(-1, -1);
			invalidate();
			lastWidth = mellaRel.screenWidth;
			lastHeight = mellaRel.screenHeight;
		}
    }
}
