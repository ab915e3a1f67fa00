/*
 * A bar meter. The box is split so that the Color2 part matches the value's place between Limit_1
 * and Limit_2, and the rest is Color1. A box taller than wide fills upward from the bottom;
 * otherwise it fills rightward from the left. The value comes from jev, or is 75 with no variable.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixRectMeter extends JPixelEntry {

	public JPixRectMeter(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		super(comp, jev, Type, ElementID);
		setMaxPoints(2);
	}

	@Override
	public boolean draw(glExt g) {
		if (!AddPointsDone())
			return false;
		
		preDraw(g);

		double CurrentValue;
		double Range;
		int xSplit;
		int ySplit;
		
		int x = Points.get(0).x;
		int y = Points.get(0).y;
		int w = Points.get(1).x - x;
		int h = Points.get(1).y - y;

		if (jev != null)
			CurrentValue = jev.getVarValue();
		else
			CurrentValue = 75;
		Range = Limit_2 - Limit_1;
		// A range of zero or less draws no split, and the whole box is Color1.
		if (Range > 0) {
			if (w < h) {
				// Example: with limits 0..100, value 75 and h 200, ySplit is 150. That gives
				// Color1 on the top 50 pixels and Color2 on the bottom 150. Values outside the
				// limits clamp to 0 or h.
				ySplit = (int) (h * (CurrentValue - Limit_1) / Range);
				if (CurrentValue < Limit_1)
					ySplit = 0;
				if (CurrentValue > Limit_2)
					ySplit = h;
				g.setColor(Colors.Color1);
				g.fillRect(x, y, w, h - ySplit);
				g.setColor(Colors.Color2);
				g.fillRect(x, y + h - ySplit, w, ySplit);
			} else {
				xSplit = (int) (w * (CurrentValue - Limit_1) / Range);
				if (CurrentValue < Limit_1)
					xSplit = 0;
				if (CurrentValue > Limit_2)
					xSplit = w;
				g.setColor(Colors.Color1);
				g.fillRect(x + xSplit, y, w - xSplit, h);
				g.setColor(Colors.Color2);
				// The Color2 part is xSplit + 1 wide, so it overlaps the Color1 part by one pixel.
				g.fillRect(x, y, xSplit + 1, h);
			}
		} else {
			g.setColor(Colors.Color1);
			g.fillRect(x, y, w, h);
		}

		g.setColor(Colors.Color0);
		Rectangle prect = new Rectangle(x, y, w, h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(g, Border, prect);

		postDraw(g);

		return true;
	}

	public Rectangle getHighLightRectangle(glExt g) {
		if (!AddPointsDone()) return null;

		int x = Points.get(0).x;
		int y = Points.get(0).y;
		int w = Points.get(1).x - x;
		int h = Points.get(1).y - y;

		return new Rectangle(x, y, w, h);
	}
}
