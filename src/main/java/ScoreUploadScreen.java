/*
 * Runs a two-state score upload screen drawn over the canvas. In state 0, update shows the score
 * from owner.gameVars[7] as paged text. Confirm sends that score through uploadScoreGate, keeps
 * the returned strings and moves to state 1; back leaves the screen as owner.returnMode directs.
 * State 1 shows the second returned string, or a failure text, until back resets state to 0 and
 * leaves the same way. drawPagedText cuts the text into fixed-width chunks and sets pageCount,
 * which the paging keys read on the next frame.
 */
import QQForum.QQForum_2;

import javax.microedition.lcdui.Graphics;

final class ScoreUploadScreen
{
	/**
	 * 0 shows the upload prompt and 1 shows the upload result; update dispatches on this every
	 * frame.
	 */
	int state;
	int pageCount;
	int pageIndex;
	/**
	 * Strings returned by the upload call; only index 1 is read, as the result message.
	 */
	String[] texts;

    private final GameCanvas owner;
	
	public ScoreUploadScreen(GameCanvas canvas)
    {
		owner = canvas;
		state = 0;
	}

	public final void update() 
    {
		switch(state) 
        {
			case 0:
				uploadScore();
				break;
			case 1:
				showUploadResult();
		}

	}

	private void uploadScore() 
    {
		// The clamps use the pageCount that drawPagedText set on the previous frame, because the
		// text is laid out only after the keys are read.
		if((owner.gameVars[32] & 4100) != 0) 
        {
			pageIndex = --pageIndex < 0?0:pageIndex;
        }

        if((owner.gameVars[32] & 33024) != 0) 
        {
			pageIndex = ++pageIndex > pageCount - 1?pageCount - 1:pageIndex;
        }

        // When the first touch slot holds key 131072, the mask also includes 65569, so that touch
        // counts as confirm.
        if((owner.gameVars[32] & (131072 | (owner.touchIndex[0] >= 0 && owner.touchKeys[owner.touchIndex[0]] == 131072?65569:0))) != 0) 
        {
			// scoreUploaded is set before the call, whatever the call returns.
			owner.scoreUploaded = true;
			texts = QQForum_2.uploadScoreGate(owner.gameVars[7] + "", "", "", "1", 7, 133, Salamander.canvas);
			state = 1;
			pageIndex = 0;
			owner.switchState(4, 2);
		}

        if((owner.gameVars[32] & (262144 | (owner.touchIndex[0] >= 0 && owner.touchKeys[owner.touchIndex[0]] == 262144?65569:0))) != 0) 
        {
			// returnMode chooses where back leads, and each branch resets it to 0 and writes a
			// target into owner.gameVars[4]. Mode 2 writes -20, mode 1 writes 10, and mode 3
			// writes 2 and also rebuilds resources. Any other mode leaves both unchanged.
			if(owner.returnMode == 2) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = -20;
			} 
            else if(owner.returnMode == 1) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = 10;
			} 
            else if(owner.returnMode == 3) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = 2;
				GameCanvas.releaseResources(owner);
				owner.gameVars[4] = 2;
				owner.resources[5] = null;
				owner.gameVars[17] = 0;
				GameCanvas.setBufferImage(owner, null);
				GameCanvas.setBufferGraphics(owner, null);
				GameCanvas.setDirectGraphics(owner, null);

				// After the release, every resource slot is reloaded except 2 and 5; slot 5 was
				// nulled just above.
				for(int i = 0; i < owner.resources.length; i++) 
                {
					if(i != 2 && i != 5) 
                    {
						owner.resources[i] = GameCanvas.loadResource(owner, i);
					}
				}
			}
		}

		// The prompt is drawn after the key handling every frame, so the frame that switches to
		// state 1 still draws the prompt once.
		String message = "恭喜您获得" + owner.gameVars[7] + "点QQ游戏积分！免费上传（不含通信费）QQ游戏积分，挑战QQ手游PK台， PK英雄榜，赢取大奖！";
		owner.graphics.setColor(0, 0, 0);
		owner.graphics.fillRect(0, 0, owner.getWidth(), owner.getHeight());
		drawPagedText(owner.graphics, message, 20, owner.fontHeight * 2, 200, 170, 1);
		owner.graphics.setColor(255, 255, 255);
		// The title centres five characters in 240 pixels; with charWidth 12, (240-60)>>1 gives
		// 90, because subtraction binds before the shift.
		owner.drawTitle("QQ游戏积分", 240 - owner.charWidth * 5 >> 1, owner.fontHeight); 
    }

	private void showUploadResult() 
    {
		if((owner.gameVars[32] & (262144 | (owner.touchIndex[0] >= 0 && owner.touchKeys[owner.touchIndex[0]] == 262144?65569:0))) != 0) 
        {
			state = 0;
			if(owner.returnMode == 2) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = -20;
			} 
            else if(owner.returnMode == 1) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = 10;
			} 
            else if(owner.returnMode == 3) 
            {
				owner.returnMode = 0;
				owner.gameVars[4] = 2;
				GameCanvas.releaseResources(owner);
				owner.gameVars[4] = 2;
				owner.resources[5] = null;
				owner.gameVars[17] = 0;
				GameCanvas.setBufferImage(owner, null);
				GameCanvas.setBufferGraphics(owner, null);
				GameCanvas.setDirectGraphics(owner, null);

				for(int i = 0; i < owner.resources.length; i++) 
                {
					if(i != 2 && i != 5) 
                    {
						owner.resources[i] = GameCanvas.loadResource(owner, i);
					}
				}
			}
		}

		String message = "积分上传失败";
		// The fixed failure text stays when the call returned null or nothing at index 1.
		if(texts != null && texts[1] != null) 
        {
			message = texts[1];
		}

		owner.graphics.setColor(0, 0, 0);
		owner.graphics.fillRect(0, 0, owner.getWidth(), owner.getHeight());
		drawPagedText(owner.graphics, message, 20, owner.fontHeight * 2, 200, 170, 1);
		owner.graphics.setColor(255, 255, 255);
		owner.drawTitle("QQ游戏积分", 240 - owner.charWidth * 5 >> 1, owner.fontHeight);
	}

	private void drawPagedText(Graphics g, String content, int x, int y, int width, int height, int lineSpacing) 
    {
		int totalLines = 0;
		int contentLength = content.length();
        // Text is split into equal chunks of charsPerLine characters with no word wrap; width 200
        // with charWidth 12 gives 16 per line, and height 170 with fontHeight 16 and spacing 1
        // gives 10 lines per page.
        int charsPerLine = width / owner.charWidth;
        int visibleLines = height / (lineSpacing + owner.fontHeight);
		// Line and page counts round up, so 40 characters at 16 per line make 3 lines and 1 page.
		if(contentLength / charsPerLine > 0) 
        {
			totalLines = contentLength / charsPerLine;
		}

		if(contentLength % charsPerLine > 0) 
        {
			++totalLines;
		}
        pageCount = totalLines / visibleLines;

		if(totalLines % visibleLines > 0) 
        {
			++pageCount;
        }

		int localLine;
		for(localLine = 0; localLine < visibleLines; ++localLine) 
        {
			// Lines before the last use full chunks, and the last runs to the end of the text and
			// ends the loop; the 40-character case draws 0-16, 16-32 and then 32-40.
			if(visibleLines * pageIndex + localLine < totalLines - 1) 
            {
				// Each line is drawn in blue one pixel down and right, then in white over it,
				// which gives a shadow.
				g.setColor(0, 0, 255);
				g.drawString(content.substring((visibleLines * pageIndex + localLine) * charsPerLine, (visibleLines * pageIndex + localLine + 1) * charsPerLine), owner.gameVars[26] + x + 1, owner.gameVars[27] + y + (localLine + 1) * (owner.fontHeight + lineSpacing) + 1, 36);
				g.setColor(255, 255, 255);
				g.drawString(content.substring((visibleLines * pageIndex + localLine) * charsPerLine, (visibleLines * pageIndex + localLine + 1) * charsPerLine), owner.gameVars[26] + x, owner.gameVars[27] + y + (localLine + 1) * (owner.fontHeight + lineSpacing), 36);
			} 
            else 
            {
				g.setColor(0, 0, 255);
				g.drawString(content.substring((visibleLines * pageIndex + localLine) * charsPerLine, contentLength), owner.gameVars[26] + x + 1, owner.gameVars[27] + y + (localLine + 1) * (owner.fontHeight + lineSpacing) + 1, 36);
				g.setColor(255, 255, 255);
				g.drawString(content.substring((visibleLines * pageIndex + localLine) * charsPerLine, contentLength), owner.gameVars[26] + x, owner.gameVars[27] + y + (localLine + 1) * (owner.fontHeight + lineSpacing), 36);
				break;
			}
		}

		int drawX;
		int drawY;
		int drawWidth;
		int drawHeight;
		// Up arrow when earlier pages exist
		if(pageIndex > 0) 
        {
			drawX = x + (width - 9) / 2;
			drawY = y - 9 - 7;
			g.setColor(25, 56, 230);
			g.drawLine(drawX + 4, drawY, drawX + 4, drawY);
			g.fillRect(owner.gameVars[26] + drawX + 3, owner.gameVars[27] + drawY + 1, 3, 2);
			g.setColor(32, 73, 241);
			g.fillRect(owner.gameVars[26] + drawX + 2, owner.gameVars[27] + drawY + 3, 5, 2);
			g.setColor(50, 105, 242);
			g.fillRect(owner.gameVars[26] + drawX + 1, owner.gameVars[27] + drawY + 5, 7, 2);
			g.setColor(76, 144, 241);
			g.fillRect(owner.gameVars[26] + drawX, owner.gameVars[27] + drawY + 7, 9, 2);
		}

		// Down arrow when later pages exist
		if(pageIndex < pageCount - 1) 
        {
			drawX = x + (width - 9) / 2;
			drawY = y + height + 4;
			g.setColor(76, 144, 241);
			g.fillRect(owner.gameVars[26] + drawX, owner.gameVars[27] + drawY, 9, 2);
			g.setColor(50, 105, 242);
			g.fillRect(owner.gameVars[26] + drawX + 1, owner.gameVars[27] + drawY + 2, 7, 2);
			g.setColor(32, 73, 241);
			g.fillRect(owner.gameVars[26] + drawX + 2, owner.gameVars[27] + drawY + 4, 5, 2);
			g.setColor(25, 56, 230);
			g.fillRect(owner.gameVars[26] + drawX + 3, owner.gameVars[27] + drawY + 6, 3, 2);
			g.drawLine(drawX + 4, drawY + 8, drawX + 4, drawY + 8);
		}

		// Three nested one-pixel rectangles frame a box that runs from 4 pixels left of and above
		// the text area to its right and bottom edges.
		drawX = x - 4;
		drawY = y - 4;
		drawWidth = width + 4;
		drawHeight = height + 4;
		g.setColor(50, 105, 242);
		g.drawRect(owner.gameVars[26] + drawX - 1, owner.gameVars[27] + drawY - 1, drawWidth + 2, drawHeight + 2);
		g.setColor(25, 56, 230);
		g.drawRect(owner.gameVars[26] + drawX, owner.gameVars[27] + drawY, drawWidth, drawHeight);
		g.setColor(50, 105, 242);
		g.drawRect(owner.gameVars[26] + drawX + 1, owner.gameVars[27] + drawY + 1, drawWidth - 2, drawHeight - 2);
	}    
}
