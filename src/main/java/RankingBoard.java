/**
 * Parses a ranking string into at most ten score and name pairs and draws them as a paged
 * three-column table. The constructor fixes a layout 240 pixels wide and calls setup. setup stores
 * that layout, parses the data unless it is the literal text "null", and derives the rows per page
 * and the page count. draw pages on key bits in owner.gameVars[32], prints the headers and the
 * current page's rows, and adds arrows for the other pages. When nothing was parsed it prints a
 * notice instead. Every drawn position is offset by owner.gameVars[26] and owner.gameVars[27].
 */
final class RankingBoard 
{
    String rankData;
    String[] scores;
    String[] names;
    int rowsVisible;
    int pageIndex;
    int pageTotal;
    int originX;
    int originY;
    int panelWidth;
    int panelHeight;
    int rankColX;
    int scoreColX;
    int nameColX;
    int rankColWidth;
    int scoreColWidth;
    int nameColWidth;
    int rowSpacing;
    private final GameCanvas owner;
	
    public RankingBoard(GameCanvas canvas, String data)
    {
        owner = canvas;
        this.setup(data, 0, owner.fontHeight, 240, 240 - (owner.fontHeight << 1), 10, 30, 60, 45, 118, 108, 1);
	}
	
    private void setup(String rankData, int originX, int originY, int panelWidth, int panelHeight, int rankColX, int rankColWidth, int scoreColX, int scoreColWidth, int nameColX, int nameColWidth, int rowSpacing) 
    {
		this.rankData = rankData;
		this.originX = originX;
		this.originY = originY;
		this.panelWidth = panelWidth;
		this.panelHeight = panelHeight;
		this.rankColX = rankColX;
		this.rankColWidth = rankColWidth;
		this.scoreColX = scoreColX;
		this.scoreColWidth = scoreColWidth;
		this.nameColX = nameColX;
		this.nameColWidth = nameColWidth;
		this.rowSpacing = rowSpacing;
		System.out.println("===QQTopScore==" +  this.rankData);
		if(!this.rankData.equals("null")) 
        {
			this.parseEntries();
			pageIndex = 0;
			// Rows per page is the panel height, less a header line and 18 pixels, divided by one
			// row's pitch; with fontHeight 16 the panel is 208 high and (208-16-18)/17 gives 10
			// rows.
			rowsVisible = (this.panelHeight - owner.fontHeight - 18) / (owner.fontHeight + this.rowSpacing);
			// One page is added to the quotient, so 10 entries at 10 rows per page give 2 pages
			// and no entries give 1.
			pageTotal = (scores == null ? 0 : scores.length) / rowsVisible + 1;
		} 
        else 
        {
			pageIndex = 0;
			pageTotal = 1;
		}

	}

	// Entries have the form "score|name|#|", at most ten are read
	private void parseEntries() 
    {
		int entry = 0;
		String[] entryScores = new String[10];
		String[] entryNames = new String[10];
		int marker = 0;

		// Each pass takes the text from marker up to the next "|" as the score and up to the next
		// "|#|" as the name, then moves marker past that "|#|"; "12|ann|#|7|bo|#|" yields (12,
		// ann) and then (7, bo).
		while(rankData.indexOf("|#|", marker) != -1) 
        {
			int separator = rankData.indexOf("|", marker);
			int end = rankData.indexOf("|#|", marker);
			entryScores[entry] = rankData.substring(marker, separator);
 			entryNames[entry] = rankData.substring(separator + 1, end);
			// A name wider than its column is cut at the first i where i+1 characters plus "..."
			// overflow, keeping i characters followed by "...".
			if(owner.font.stringWidth(entryNames[entry]) > nameColWidth) 
            {
				for(int i = 0; i < entryNames[entry].length(); ++i) 
                {
					if(owner.font.stringWidth(entryNames[entry].substring(0, i + 1) + "...") > nameColWidth) 
                    {
						entryNames[entry] = entryNames[entry].substring(0, i) + "...";
						break;
					}
				}
			}

			++entry;
			marker = end + "|#|".length();
			// Parsing stops after ten entries so the ten-slot buffers are never overrun.
			if(entry >= entryScores.length) 
            {
				break;
			}
        }
        
		// If no entry was parsed, scores stays null, and draw treats that as the empty board.
		if(entry > 0) 
        {
			scores = new String[entry];
			names = new String[entry];
			System.arraycopy(entryScores, 0, scores, 0, entry);
			System.arraycopy(entryNames, 0, names, 0, entry);
		}

	}
	
	public final void draw() 
    {
		// Bits 4100 step one page back and bits 33024 one page forward, clamped to 0..pageTotal-1.
		if((owner.gameVars[32] & 4100) != 0) 
        {
			pageIndex = --pageIndex < 0?0:pageIndex;
        }

        if((owner.gameVars[32] & 33024) != 0) 
        {
			pageIndex = ++pageIndex > pageTotal - 1?pageTotal - 1:pageIndex;
        }

        owner.graphics.setColor(255, 255, 255);
		// Each header is centred in its column and drawn with anchor 36, the MIDP BOTTOM|LEFT, so
		// y gives the text's bottom edge.
		owner.graphics.drawString("排行", owner.gameVars[26] + originX + rankColX + (rankColWidth - owner.font.stringWidth("排行")) / 2, owner.gameVars[27] + originY + owner.fontHeight, 36);
		owner.graphics.drawString("得分", owner.gameVars[26] + originX + scoreColX + (scoreColWidth - owner.font.stringWidth("得分")) / 2, owner.gameVars[27] + originY + owner.fontHeight, 36);
		owner.graphics.drawString("QQ昵称", owner.gameVars[26] + originX + nameColX + (nameColWidth - owner.font.stringWidth("QQ昵称")) / 2, owner.gameVars[27] + originY + owner.fontHeight, 36);
		if(scores != null) 
        {
			for(int i = 0; i < rowsVisible; ++i) 
            {
				// The entry number is i + pageIndex*rowsVisible; this check lets the last page
				// hold fewer rows than rowsVisible.
				if(i + pageIndex * rowsVisible < scores.length) 
                {
					// Rank numbers are right-aligned to half the width of "1" past the column
					// centre. Scores align the same way on half the header's width. Names start at
					// the column's left edge.
					owner.graphics.drawString(i + pageIndex * rowsVisible + 1 + "", owner.gameVars[26] + originX + rankColX + (rankColWidth + owner.font.stringWidth("1")) / 2 - owner.font.stringWidth(i + pageIndex * rowsVisible + 1 + ""), owner.gameVars[27] + originY + (owner.fontHeight << 1) + 9 + (owner.fontHeight + rowSpacing) * i, 36);
					owner.graphics.drawString(scores[i + pageIndex * rowsVisible], owner.gameVars[26] + originX + scoreColX + (scoreColWidth + owner.font.stringWidth("得分")) / 2 - owner.font.stringWidth(scores[i + pageIndex * rowsVisible]), owner.gameVars[27] + originY + (owner.fontHeight << 1) + 9 + (owner.fontHeight + rowSpacing) * i, 36);
					owner.graphics.drawString(names[i + pageIndex * rowsVisible], owner.gameVars[26] + originX + nameColX, owner.gameVars[27] + originY + (owner.fontHeight << 1) + 9 + (owner.fontHeight + rowSpacing) * i, 36);
				}
			}

			// The arrows sit at the panel's horizontal centre, one font height down and 9 pixels
			// above the panel bottom; 9 is the arrow's width and height.
			drawScrollArrows(pageIndex, pageTotal, (panelWidth - 9) / 2, owner.fontHeight, panelHeight - 9);
		} 
        else 
        {
			owner.graphics.drawString("排行榜还未产生", owner.gameVars[26] + originX + (panelWidth - owner.font.stringWidth("排行榜还未产生")) / 2, owner.gameVars[27] + originY + (panelHeight + owner.fontHeight) / 2, 36);
		}
	}
	
	private void drawScrollArrows(int page, int pages, int offsetX, int topY, int bottomY) 
    {
		// Each arrow is four 2-pixel bands, 3, 5, 7 and 9 wide in shades of blue, plus a one-pixel
		// tip; with the narrow bands on top it points up, and reversed it points down.
		int arrowX;
		int arrowY;
		if(page > 0) 
        {
			arrowX = originX + offsetX;
			arrowY = originY + topY;
			owner.graphics.setColor(25, 56, 230);
			owner.graphics.drawLine(arrowX + 4, arrowY, arrowX + 4, arrowY);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 3, owner.gameVars[27] + arrowY + 1, 3, 2);
			owner.graphics.setColor(32, 73, 241);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 2, owner.gameVars[27] + arrowY + 3, 5, 2);
			owner.graphics.setColor(50, 105, 242);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 1, owner.gameVars[27] + arrowY + 5, 7, 2);
			owner.graphics.setColor(76, 144, 241);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX, owner.gameVars[27] + arrowY + 7, 9, 2);
		}

		if(page < pages - 1) 
        {
			arrowX = originX + offsetX;
			arrowY = originY + bottomY;
			owner.graphics.setColor(76, 144, 241);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX, owner.gameVars[27] + arrowY, 9, 2);
			owner.graphics.setColor(50, 105, 242);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 1, owner.gameVars[27] + arrowY + 2, 7, 2);
			owner.graphics.setColor(32, 73, 241);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 2, owner.gameVars[27] + arrowY + 4, 5, 2);
			owner.graphics.setColor(25, 56, 230);
			owner.graphics.fillRect(owner.gameVars[26] + arrowX + 3, owner.gameVars[27] + arrowY + 6, 3, 2);
			owner.graphics.drawLine(arrowX + 4, arrowY + 8, arrowX + 4, arrowY + 8);
		}

	}	
}
