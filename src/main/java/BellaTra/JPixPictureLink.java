/*
 * Draws a box labelled with its picture link. A left double click switches the shown document to
 * the one given by GetPictureLinkSeqNo. An empty link shows "Broken Link" even when HideText is
 * set; any other link is printed only while HideText is false.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixPictureLink extends JPixelEntry {

	public JPixPictureLink(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		super(comp, jev, Type,ElementID);
		setMaxPoints(2);
		setMinPoints(2);
	}
	@Override
	public boolean draw(glExt g) {
		if (!AddPointsDone()) return false;
		
		preDraw(g);
		
		int x=Points.get(0).x;
	    int y=Points.get(0).y;
	    int w=Points.get(1).x-x;
	    int h=Points.get(1).y-y;

		int fh;
		Rectangle rect = new Rectangle(x,y,w,h);
		// With auto font size the text takes the box height less 4 pixels.
		if (FontNotAuto)
		    fh=FontHeight;
		else
		    fh=h-4;

		g.setColor( Colors.Color0);
		if (PictureLink.length()==0)
		    DrawFont(g,fh,rect,filled,false,Alignment,0,FontName,"Broken Link");
		else
		{
		    if (!HideText)
		    	DrawFont(g,fh,rect,filled,false,Alignment,0,FontName,PictureLink);
		}

		g.setColor( Colors.Color0);
		
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(g,Border,rect);

		postDraw(g);
		
		return true;
	}
	public Rectangle getHighLightRectangle(glExt g) {
		if (!AddPointsDone()) return null;

		int x=Points.get(0).x;
        int y=Points.get(0).y;
        int w=Points.get(1).x-x;
        int h=Points.get(1).y-y;

		return new Rectangle(x,y,w,h);
	}
	@Override
	public boolean mouseClickedLeftDouble(glExt g) {
		// The base handler runs first. The document change follows, and true is returned whatever
		// happens.
		super.mouseClickedLeftDouble(g);
		BellaTraGlobalStatics.changeDocument(GetPictureLinkSeqNo());
		return true;
	}
}
