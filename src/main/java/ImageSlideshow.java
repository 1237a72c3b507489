/*
 * Shows a paged set of images, each paired with a URL read from the application properties.
 * loadImages must run before draw, because it fills count and the parallel images and urls arrays
 * that draw reads on every frame. draw moves index on key bits in owner.gameVars[32] and paints
 * the current image with side markers. On confirm it opens the matching URL; on back it empties
 * both arrays and writes -16 into owner.gameVars[4].
 */
import javax.microedition.lcdui.Image;

final class ImageSlideshow 
{
    int index;
	int count;
	Image[] images;
    String[] urls;
    private final GameCanvas owner;
	Salamander midlet;
	
	public ImageSlideshow(GameCanvas canvas, Salamander midlet)
    {
		owner = canvas;
		this.midlet = midlet;
		index = 0;
	}

	public final void loadImages() 
    {
		int i;
		String[] found = new String[5];
		
		// Read up to five TjNUrl application properties, stopping at the first missing one
		for(i = 0; i < found.length; i++) 
        {
			if(midlet.getAppProperty("Tj" + (i + 1) + "Url") == null) 
            {
				break;
			}
			
			found[i] = midlet.getAppProperty("Tj" + (i + 1) + "Url");
		} 
		
		// After the loop, i counts only the consecutive properties from Tj1Url, so a missing
		// Tj2Url gives a count of 1 even if Tj3Url exists.
		count = i;
		images = new Image[i];
		urls = new String[i];
		
		// The first image that fails to load ends the loop silently and leaves that slot and every
		// later slot null.
		try 
        {
			for(i = 0; i < count; i++) 
            {
				urls[i] = found[i];
				
				if(images[i] == null) 
                {
					images[i] = Image.createImage("/imggc" + (i + 1) + ".png");
				}
			}
		} 
        catch (Exception ignored) 
        {}

	}

	private void clearImages() 
    {
		for(int i = 0; i < images.length; i++) 
        {
			images[i] = null;
			urls[i] = null;
		}

		images = null;
		urls = null;
		index = 0;
	}

	public final void draw() 
    {
		// Bits 8208 step back and bits 16448 step forward, clamped to 0..count-1; with count 3 and
		// index 2, a forward press leaves index at 2.
		if((owner.gameVars[32] & 8208) != 0 && --index < 0) 
        {
			index = 0;
		}

		if((owner.gameVars[32] & 16448) != 0 && ++index > count - 1) 
        {
			index = count - 1;
		}

		owner.graphics.drawImage(images[index], owner.gameVars[26], owner.gameVars[27], 20);
		// Index 3 gets only the left marker, index 0 only the right marker, and every other index
		// gets both.
		if(index == 3) 
        {
			GameCanvas.drawClip(owner, owner.graphics, owner.uiImages[1], 150, 0, 15, 14, owner.gameVars[26], owner.gameVars[27] + 100);
		} 
		else if(index == 0) 
        {
			GameCanvas.drawClip(owner, owner.graphics, owner.uiImages[1], 165, 0, 15, 14, owner.gameVars[26] + 220, owner.gameVars[27] + 84);
		} 
		else 
        {
			GameCanvas.drawClip(owner, owner.graphics, owner.uiImages[1], 150, 0, 15, 14, owner.gameVars[26], owner.gameVars[27] + 100);
			GameCanvas.drawClip(owner, owner.graphics, owner.uiImages[1], 165, 0, 15, 14, owner.gameVars[26] + 220, owner.gameVars[27] + 100);
		}

		if((owner.gameVars[32] & (131072 | (owner.touchIndex[0] >= 0 && owner.touchKeys[owner.touchIndex[0]] == 131072?65569:0))) != 0) 
            this.openUrl(urls[index]);
		if((owner.gameVars[32] & (262144 | (owner.touchIndex[0] >= 0 && owner.touchKeys[owner.touchIndex[0]] == 262144?65569:0))) != 0) 
        {
			this.clearImages();
			index = 0;
			owner.gameVars[4] = -16;
		}

	}

	private void openUrl(String url) 
    {
		try 
        {
			midlet.platformRequest(url);
		} 
        catch (Exception e) 
        {
			System.out.println("tjURL: " + url + e.toString());
		}

		owner.urlOpened = true;
	}
}
