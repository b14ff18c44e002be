/*
 * Lays out and draws multi-line text in a paged box, with an optional scroll bar beside it. init
 * splits the text at newlines, wraps each line to the box width with getStrs, and initPageData
 * counts the pages. Key presses and vertical drags then move currentPage, and draw renders that
 * page's rows and the scroll bar. Inline "\c" codes of 14 characters set the border and text color
 * mid-string; they take no width when wrapping or measuring, and the color in effect carries from
 * row to row and across pages. The static helpers offer the same wrapping and color-coded drawing
 * to other windows.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.BitmapRef;
import cn.zaldelor.engine.Font;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.lua.ResourceManager;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.util.Vector;

public class GameText extends AbstractWindow implements IWindow {
	/**
	 * Colors are 0xRRGGBB; in the packed long colors used here, the border color sits in bits
	 * 24-47 and the text color in bits 0-23.
	 */
	public static final int COLOR_TXT = 0xa2f3f5;
	public static final int COLOR_TXT_BRIGHT = 0x87f064;
	public static final int COLOR_RED = 0xff0000;
	public static final int COLOR_GREEN = 0x33ff33;
	public static final int COLOR_BLUE = 0x4cd3f5;
	public static final int COLOR_TXT_DARK = 0x333333;
	public static final int COLOR_GREEN1 = 0x99ff33;
	public static final int COLOR_BLACK = 0x000000;
	public static final int COLOR_SILVER = 0xc0c0c0;

	public static final int COLOR_GREEN2 = 0x7087b0;
	public static final int COLOR_GREEN3 = 0x003366;
	
	public static final int COLOR_GRAY = 0xcccccc;
	public static final int COLOR_GRAY2 = 0x726958;
	public static final int COLOR_GRAY3 = 0x999999;

	
	public static final int COLOR_YELLOW1 = 0xf29400;
	public static final int COLOR_YELLOW2 = 0xffcc33;
	
	public static final byte SCROLL_PAGE = 0;
	public static final byte SCROLL_LINE = 1;
	public static final Font SMALL_FONT = Font.getFont(0,0,24,480);

	/**
	 * Width in SMALL_FONT of the string from GameMainLogic.getString(1); getStrs starts each
	 * line's measured width at this value, so lines break that much short of the draw width.
	 */
	public static final int TXT_W = SMALL_FONT.stringWidth(GameMainLogic.getString(1));
	public static final int TXT_H = SMALL_FONT.getHeight();
	public static final int TXT_H_H = SMALL_FONT.getHeight() * 2;

	private int rowsPerPage;
	private int pages;
	private int currentPage;
	private String[] txtStrs;
	/**
	 * Starts as white text with border 0, which draws no outline, until setTxtMode runs.
	 */
	private long txtColor;
	/**
	 * 1 centers on the box, 8 aligns to its right edge, and any other value aligns left.
	 */
	private byte align;
	private int txtDrawX;
	private int txtDrawY;
	private int txtW;
	private int rowHeight;
	private int txtH;
	/**
	 * Y of the last touch point, the anchor for drag paging.
	 */
	private int dragY;

	private int cursorType;
	private int scroll;
	private int scrollbarType;
	private int scrollFrame;
	private int cursorId;
	private int cursorFrame;
	/**
	 * Type 0 keeps a raw Long color; types 1-3 hold a resource that initScrollBar loaded from a
	 * name.
	 */
	private Object scrollbar;
	private Object cursor;
	
	
	public GameText(){
		this.txtColor = 0xffffffL;
	}

	public void init(String[] str,int x,int y,int width,int height){
		this.txtDrawX = x; 
		this.txtDrawY = y;
		this.txtW = width;
		this.txtH = height;
		this.rowHeight = TXT_H;

		// height must be at least TXT_H, because initPageData divides by rowsPerPage.
		this.rowsPerPage = height / TXT_H;
		Vector vS = new Vector();
		for(int i = 0;i < str.length;i++){
			// Empty entries are kept as blank rows, since getStrs returns no lines for an empty
			// string.
			if(str[i].length() == 0)
				vS.addElement(str[i]);
			else{
				String[] tstra = getStrs(str[i],width);
				for(int j = 0;j < tstra.length;j++)
					vS.addElement(tstra[j]);
			}
		}
		this.txtStrs = new String[vS.size()];
		vS.copyInto(this.txtStrs);
		this.initPageData();
	}

	public void init(String str,int x,int y,int width,int height){
		this.txtDrawX = x; 
		this.txtDrawY = y;
		this.txtW = width;
		this.txtH = height;
		this.rowHeight = TXT_H;

		this.rowsPerPage = height / TXT_H;
		int l = str.length();
		int index = 0;
		int lineStart = 0;
		Vector v = new Vector();
		// "a\nb" gives ["a","b"], a trailing newline adds an empty last line ("ab\n" gives
		// ["ab",""]), and an empty string gives no lines at all.
		while(index < l)
			if(str.substring(index, index + 1).equals("\n")){
				v.addElement(str.substring(lineStart, index));
				if(index == l - 1)
					v.addElement("");
				lineStart = index + 1;
				index++;
			}else if(++index >= l)
				v.addElement(str.substring(lineStart, index));
		Vector vS = new Vector();
		String stra[] = new String[v.size()];
		v.copyInto(stra);
		for(int i = 0;i < stra.length;i++){
			if(stra[i].length() == 0)
				vS.addElement(stra[i]);
			else{
				String[] tstra = getStrs(stra[i],width);
				for(int j = 0;j < tstra.length;j++)
					vS.addElement(tstra[j]);
			}
        }
		this.txtStrs = new String[vS.size()];
		vS.copyInto(this.txtStrs);
		this.initPageData();
	}

	private void initPageData(){
	    // The page count is rounded up: 7 rows at 3 per page give 2 + 1 = 3 pages, and no rows
	    // give 0 pages.
	    this.pages = this.txtStrs.length / this.rowsPerPage;
	    if((this.txtStrs.length % this.rowsPerPage) != 0) this.pages++;
		this.currentPage = 0;
	}

	public void setTxtMode(int align,int backColor,int color){
		this.align = (byte)align;
		// backColor fills bits 24-47 and color is ORed into the low bits; a backColor of 0 means
		// no outline is drawn.
		this.txtColor = ((long)backColor << 24 & 0xffffff000000L) | color;
	}

	public boolean isEnd(){
		// True on the last page; with zero pages it is never true.
		return this.pages == this.currentPage + 1;
	}

	public void keyEventHandler(int key,int evt) {
		if(evt == 1 || evt == 3) return;
		if(evt == 2)
			this.dragY = key & 0xffff;
		else if(evt == 4){
			int py = key & 0xffff;
			if(py >= 0 && py <= 800){
				// A drag of more than 50 pixels down maps to key 50 (previous page) and one up
				// maps to key 56 (next page); the anchor moves to the current point, so each
				// further 50 pixels turns another page.
				if(py - this.dragY > 50){
					key = 50;
					this.dragY = py;
				}else if(this.dragY - py > 50){
					key = 56;
					this.dragY = py;
				}
			}
		}
        switch(key){
        case 6:
        case 3:
        case 52:
        case 56:
               // Paging stops at the first and last pages, so extra presses do nothing.
               if(this.currentPage < this.pages - 1) this.currentPage++;
               break;
        case 5:
        case 4:
        case 50:
        case 54:
               if(this.currentPage > 0) this.currentPage--;
               break;
        }
	}
	
	public void initScrollBar(int scrollbarType,Object scrollbar,int scroll,int cursorType,Object cursor,int cursorId){
		// If either object is null, nothing is stored.
		if(scrollbar == null || cursor == null) return;
		this.scrollbarType = scrollbarType;
		this.scroll = scroll;
		this.scrollbar = scrollbar;
		this.cursorType = cursorType;
		this.cursor = cursor;
		this.cursorId = cursorId;
		// Type 0 keeps the value as given, read later as a Long color; types 1-3 load a bitmap, an
		// image module or an animation by name, and an animation's frame is set for action scroll
		// (or cursorId for the cursor below).
		switch(this.scrollbarType){
		case 0:
			break;
		case 1:
			this.scrollbar = ResourceManager.getBitmapRef((String)scrollbar);
			break;
		case 2:
			this.scrollbar = ImageModule.load((String)scrollbar);
			break;
		case 3:
			this.scrollbar = Animation.load((String)scrollbar);
			this.scrollFrame = ((Animation)this.scrollbar).setActCurrentFrame(scroll,0);
			break;
		}
		switch(this.cursorType){
		case 0:
			break;
		case 1:
			this.cursor = ResourceManager.getBitmapRef((String)cursor);
			break;
		case 2:
			this.cursor = ImageModule.load((String)cursor);
			break;
		case 3:
			this.cursor = Animation.load((String)cursor);
			this.cursorFrame = ((Animation)this.cursor).setActCurrentFrame(cursorId,0);
			break;
		}
	}

	public void draw(ICanvas g) {
		this.drawText(g);
		this.drawScrollBar(g);
	}
	
	public void drawText(ICanvas g){
		if(this.txtStrs == null) return;
		// Each frame starts from the set color and the codes in the rows of the pages before this
		// one.
		long color = this.txtColor;
		for (int lid = 0; lid < this.rowsPerPage * this.currentPage; lid++) {
			// Only the last code in each earlier row counts, since it is the one still in effect
			// at that row's end.
			int index = this.txtStrs[lid].lastIndexOf("\\c");
			if (index != -1)
				color = (Long.parseLong(this.txtStrs[lid].substring(index + 2,index + 8),16) << 24 & 0xffffff000000L) | (Integer.parseInt(this.txtStrs[lid].substring(index + 8,index + 14),16) & 0xffffff);
		}
		for (int i = 0; i < this.rowsPerPage; i++) {
			int lid = this.rowsPerPage * this.currentPage + i;
			
			if (lid < this.txtStrs.length) {
				int tdx;
				switch (this.align) {
				case 1:
					tdx = this.txtDrawX + (this.txtW >> 1);
					break;
				case 8:
					tdx = this.txtDrawX + this.txtW;
					break;
				default:
					tdx = this.txtDrawX;
					break;
				}
				String s = this.txtStrs[lid];
				int y = this.txtDrawY;
				// drawString returns the color in effect after this row, and that color carries
				// into the next row.
				color = drawText(g,s, tdx, y + this.rowHeight * i, color, this.align);
			}
		}
	}
	
	private void drawScrollBar(ICanvas g) {
		// Nothing is drawn for a single page or when no scroll bar is set.
		if (this.pages <= 1 || this.scrollbar == null) return;
		int thumbH;
		int trackH = this.txtH;
		int pageCount = this.pages;
		switch (this.cursorType) {
		case 0:
			// 右侧显示滚动
			if (trackH % pageCount == 0) {
				thumbH = trackH / pageCount;
			} else {
				thumbH = trackH / pageCount + 1;
			}
			if (trackH % thumbH != 0) {
				trackH = (trackH / thumbH + 1) * thumbH;
			}
			if ((trackH / thumbH) < pageCount) {
				// If the track still holds fewer thumbs than there are pages, it is sized from the
				// screen height instead: 800 less twice the top offset, plus one thumb.
				trackH = 800-(this.txtDrawY << 1) + thumbH;
			}
			g.setColor((int) ((Long)this.cursor).longValue());
			g.fillRect(this.txtDrawX + this.txtW + 3, this.txtDrawY + currentPage * thumbH, this.scroll, thumbH);
			break;
		case 1:
			if (pageCount == 1) {
				thumbH = trackH;
			} else {
				// Types 1-3 step the thumb by the track over pages minus one, so the last page
				// sits at the bottom edge: a track of 300 with 4 pages gives tops at 0, 100, 200
				// and 300.
				thumbH = trackH / (pageCount - 1);
			}

			g.drawImage(((BitmapRef)this.cursor).getBitmap(), this.txtDrawX + this.txtW + 3, this.txtDrawY + currentPage * thumbH,	1);
			break;
		case 2:
			if (pageCount == 1) {
				thumbH = trackH;
			} else {
				thumbH = trackH / (pageCount - 1);
			}
			
			((ImageModule)this.cursor).draw(g,this.txtDrawX + this.txtW + 3, this.txtDrawY + currentPage * thumbH,this.cursorId,1);
			break;
		case 3:
			if (pageCount == 1) {
				thumbH = trackH;
			} else {
				thumbH = trackH / (pageCount - 1);
			}
			
			((Animation)this.cursor).draw(g,this.txtDrawX + this.txtW + 3, this.txtDrawY + currentPage * thumbH,this.cursorId,this.cursorFrame,0,false);
			break;
		}
		// The track is drawn after the thumb, so it lies on top; the type 0 rectangle uses trackH,
		// which only cursor type 0 changes.
		switch(this.scrollbarType){
		case 0:
			g.setColor((int)((Long)this.scrollbar).longValue());
			g.drawRect(this.txtDrawX + this.txtW + 3, this.txtDrawY, this.scroll, trackH);
			break;
		case 1:
			g.drawImage(((BitmapRef)this.scrollbar).getBitmap(),this.txtDrawX + this.txtW + 3, this.txtDrawY, 20);
			break;
		case 2:
			((ImageModule)this.scrollbar).draw(g,this.txtDrawX + this.txtW + 3, this.txtDrawY, this.scroll, 20);
			break;
		case 3:
			((Animation)this.scrollbar).draw(g,this.txtDrawX + this.txtW + 3, this.txtDrawY, this.scroll, this.scrollFrame, 0, false);
			break;
		}

		
	}	
	
	public int getTxtWidth(){
		return this.txtW;
	}
	
	public int getTxtHeight(){
		// Height of the visible rows: all rows when there is less than a page, otherwise a full
		// page; 0 before init.
		return this.txtStrs == null ? 0 : (this.txtStrs.length < this.rowsPerPage ? this.rowHeight * this.txtStrs.length : this.rowHeight * this.rowsPerPage);
	}
	
	public void setHCenter(){
		// Centers the box on a 480-pixel-wide screen.
		this.txtDrawX = (480 - this.txtW) >> 1;
	}
	
	public void setVCenter(){
		// Centers on an 800-pixel-high screen using getTxtHeight, so it must come after init.
		this.txtDrawY = (800 - this.getTxtHeight()) >> 1;
	}
	
	public static String[] getStrings(String str,int drawWidth){
		int l = str.length();
		int index = 0;
		int lineStart = 0;
		Vector v = new Vector();
		// Uses the same newline split and wrapping as init(String,...), but returns the rows
		// instead of storing them.
		while(index < l)
			if(str.substring(index, index + 1).equals("\n")){
				v.addElement(str.substring(lineStart, index));
				if(index == l - 1)
					v.addElement("");
				lineStart = index + 1;
				index++;
			}else if(++index >= l)
				v.addElement(str.substring(lineStart, index));
		Vector vS = new Vector();
		String stra[] = new String[v.size()];
		v.copyInto(stra);
		for(int i = 0;i < stra.length;i++){
			if(stra[i].length() == 0)
				vS.addElement(stra[i]);
			else{
				String[] tstra = getStrs(stra[i],drawWidth);
				for(int j = 0;j < tstra.length;j++)
					vS.addElement(tstra[j]);
			}
        }
		String[] strs = new String[vS.size()];
		vS.copyInto(strs);
		return strs;
	}
	
	private static String[] getStrs(String s,int drawWidth){
		int sl = s.length();
		int beginID = 0;
		int endID = 0;
		// Example: drawWidth 100, TXT_W 24 and 20-pixel characters give 24 + 4*20 = 104 >= 100, so
		// the line ends after its fourth character.
		int lineWidth = TXT_W;
		String tstr;
	    int skip = 0;
	    Vector vS = new Vector();
		for(int i = 0;i < sl;i++){
			boolean bLineEnd = false;
			char ch = s.charAt(i);
			// The last character always closes the line, before any width or code check, so a
			// short tail still becomes its own row.
			if(i == sl - 1){
				endID = i + 1;
				bLineEnd = true;
			}else{
	            // a "\c" color code takes 14 characters and has no width
	            if(ch == '\\' && s.charAt(i + 1) == 'c')
	                skip = 14;
	            // skip counts the backslash itself, so the backslash and the 13 characters after
	            // it add no width.
	            if(skip > 0){
	                skip--;
	                continue;
	            }

				lineWidth += SMALL_FONT.stringWidth(String.valueOf(ch));
				// The character that reaches drawWidth stays on the line it ends.
				if(lineWidth >= drawWidth){
					endID = i + 1;
					bLineEnd = true;
				}
			}
			
			if(bLineEnd){
				tstr = s.substring(beginID,endID);
				vS.addElement(tstr);
				beginID = endID;
				lineWidth = TXT_W;
			}
		}
		String[] strs = new String[vS.size()];
		vS.copyInto(strs);
		return strs;
	}
	
	public static void drawBrinkString(ICanvas g,String s,int x,int y,int frontColor,int bgColor,int anchor){
		// Only a positive bgColor draws the outline, made by stamping the string at its eight
		// one-pixel neighbours; black (0) gives no outline.
		if(bgColor > 0){
			g.setColor(bgColor);
			g.drawString(s,x - 1,y - 1,anchor);
			g.drawString(s,x,y - 1,anchor);
			g.drawString(s,x + 1,y - 1,anchor);
			g.drawString(s,x - 1,y,anchor);
			g.drawString(s,x + 1,y,anchor);
			g.drawString(s,x - 1,y + 1,anchor);
			g.drawString(s,x,y + 1,anchor);
			g.drawString(s,x + 1,y + 1,anchor);
		}
		g.setColor(frontColor);
		g.drawString(s,x,y,anchor);
	}
	
	private static long drawText(ICanvas g,String s,int x,int y,long fntColor,int align){
		return drawString(g,s,x,y,fntColor,align);
	}
	
	/**
	 * Example: "ab\c000000ff0000cd" draws "ab" in the incoming color, then "cd" in 0xff0000 with
	 * border 0 and so no outline, and returns that red color.
	 */
	public static long drawString(ICanvas g,String s,int x,int y,long fntColor,int align){
		long color = fntColor;
		int tx = x;
		if(align == 1){
			// Alignment uses the width without color codes: 1 shifts left by half of it, 8 by all
			// of it.
			tx -= getStringWidth(s) >> 1;
		}else if(align == 8){
			tx -= getStringWidth(s);
		}
		while(true)
			for(int index = s.indexOf("\\c");;index = s.indexOf("\\c")){
				if(index == -1){
					GameText.drawBrinkString(g,s,tx,y,(int)(color & 0x00ffffffL),(int)(color >> 24) & 0x00ffffff,0);
					return color;
				}
		        if(index != 0){
		        	GameText.drawBrinkString(g,s.substring(0,index),tx,y,(int)(color & 0x00ffffffL),(int)(color >> 24) & 0x00ffffff,0);
		        	// tx moves past the drawn part, so the next segment continues after it.
		        	tx += SMALL_FONT.substringWidth(s,0,index);
					s = s.substring(index);
			    }else{
					// "\c" is followed by 6 hex digits of border color and 6 of text color
					color = (Long.parseLong(s.substring(2,8),16) << 24 & 0xffffff000000L) | (Integer.parseInt(s.substring(8,14),16) & 0xffffff);
					s = s.substring(14);
		        }
		    }
	}
	
	public static String getString(String s){
		StringBuffer sb = new StringBuffer();
		String str = s;
		while(true)
			for(int index = str.indexOf("\\c");;index = str.indexOf("\\c")){
				if(index == -1){
			        sb.append(str);
			        return sb.toString();
				}
		        if(index != 0){
		        	sb.append(str.substring(0,index));
					str = str.substring(index);
			    }else{
					str = str.substring(14);
		        }
		    }
	}
	
	public static int getStringWidth(String s){
		return SMALL_FONT.stringWidth(getString(s));
	}

}
