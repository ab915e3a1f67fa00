package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * JPixelEntry
 *
 *This abstract class's objects contain "pixel" information as well
 *as functions for handling these objects. Therefore, simple objects like
 *lines, circles, rectangles but also menu objects like buttons and
 *change boxes show up as JPixelEntry objects in an EnSys picture.
 *
 *Since there's a plethora of pixel types, their use differs widely.
 *Therefore, this abstract class will be inherited into objects specialized 
 *for handling a specific pixel type. See the JPixelxxxx classes for more details.   
 *
 *Although only a pixel type and a reference to a canvas
 *need to be supplied in the constructor, many additional methods of this 
 *class need to be called before a JPixelEntry element can actually be drawn.
 *
 *In short, the pixel class holds all information necessary for viewing
 *and editing the object.
 */
public abstract class 
	JPixelEntry
	implements PIXELCONSTANTS{
	static final float TEXT_SCALE=71.0F;
	protected static int HighLightColor=Color.GREEN;
	protected static int TouchColor=Color.BLACK;
	protected BellaTraCanvas comp; // canvas for drawing offscreen
 	protected int preColor;
 	protected int preSpecialColor;
 	
 	protected boolean hidden=false; //should we hide this pixel element?
 	
	protected int maxPoints;
	protected int minPoints;
	protected int PixelType;
	protected boolean selected; // pixel selected inside display?
	protected boolean entered; // pixel entered with mouse?
	protected boolean filled; // show figures in filled form?
	protected String FontName; // font name
	protected int LineWidth; // line width
	protected int Alignment; // text alignment
	protected int Border; // border type for text
	protected boolean CommonText; // language index (common)
	protected int TextAngle; // text angle
	protected boolean pcdGradient; // use gradient for pcdraw?
	protected double Limit_1; // low limit for scaling
	protected double Limit_2; // high limit for scaling
	protected boolean HideText; // hide text on picture?
	protected boolean UseScript; // call OnDblClk event?
	protected int Subfigure; // subfigure number
	protected boolean Stretch; // stretch figure to PCD rectangle size?
	protected String PictureLink; // link filename
	protected int PictureLinkSeqNo; // link sequence number
	protected int ConnectorLocation; // connector location
	protected double RotationAngle; // rotation angle
	protected int FontHeight; // font height
	protected boolean FontNotAuto; // auto font size disabled?
	protected BellaTraVariable jev; // calc data object
	protected ArrayList<Point> Points;
	protected JPixelColorList Colors;
	BellaTraScript jes;
	protected int DocumentID; //ID of the document it's associated with
	/**
	 * Public constructor for objects of this type.
	 * 
	 * @param component The canvas associated with this pixel
	 * @param jev The BellaTraVariable associated with this pixel
	 * @param PixelType The PXT_xxx type of the pixel
	 * @param PictureElementID The UUID of the picEntryUD UDT corresponding to this 'pixel'
	 *  
	 * 
	 */
	public JPixelEntry(BellaTraCanvas component, BellaTraVariable jev,int PixelType,UUID PictureElementID ){
		// All defaults are set here, so a subclass constructor only needs to override what differs
		// from a two-point, filled, centered element.
		hidden=false;
		maxPoints=2;
		minPoints=1;
		this.PixelType=1;
		this.selected=false;
		this.entered=false;
		filled=true;
		FontName=null;
		LineWidth=1;
		Alignment=5;
		Border=0;
		CommonText=true;
		TextAngle=0;
		pcdGradient=false;
		Limit_1=0;
		Limit_2=100;
		HideText=false;
		UseScript=false;
		Subfigure=0;
		Stretch=true;
		PictureLink="";
		PictureLinkSeqNo=-1;
		ConnectorLocation=0;
		RotationAngle=0;
		FontHeight=8;
		FontNotAuto=false;
		comp=component;
		this.jev=jev;
		this.PixelType=PixelType;
		CommonText=true;
		Points=new ArrayList<Point>();
		Colors=new JPixelColorList();
		jes=null;
		DocumentID=-1;
		ElementID=PictureElementID;
	}
	
	/*
	 * Checks if this pixel adds valid variable data to the picture
	 */
	public boolean isUpdated(){
		// A pixel counts as updated when its variable asks for a repaint or its state is 2 or
		// higher. It is never updated without a variable.
		return (jev!=null) && ((jev.shouldRepaint())||(jev.getVarState()>=2));
	}

	public UUID ElementID;
	
	public void SetID(int ID){
		DocumentID=ID;
	}
	
	public int GetID(){
		return DocumentID;
	}
	
	public int GetPixelType(){
		return PixelType;
	}
	
	public BellaTraVariable GetVar(){
		return jev;
	}
	/**
	 * Set the font for this pixel
	 * 
	 * @param fName A fontname from a supported font
	 * 
	 */

	public void SetFontName(String fName ){
		FontName=fName;
	}
	
	/**
	 * Should text be hidden?
	 * 
	 * @param HideText True to hide 
	 * 
	 */

	public void SetHideText(boolean HideText ){
		this.HideText=HideText;
	}
	
	/**
	 * Set the line width
	 * 
	 * @param Width Line width
	 * 
	 */

	public void SetLineWidth(int Width ){
		LineWidth=Width;
	}
	
	/**
	 * Set the alignment of the text
	 * 
	 * @param Align Bitmap (0=left, 1=center, 2=right, 0=top, 4=vcenter, 8=bottom)
	 * 
	 */

	public void SetTextAlignment(int Align ){
		// Only bit 8 keeps its vertical setting. Both top (0) and center therefore store 4, so top
		// alignment never reaches Alignment through this setter.
		if (!((Align & DT_BOTTOM)!=0))Align|=DT_VCENTER; //Center vertically unless bottom-aligned
		Alignment=Align;
	}
	
	/**
	 * Set the subfigure number to use for rendering (default=0),
	 * 
	 * @param SubSelect Subfigure number
	 * 
	 */

	public void SetSubFigure(int SubSelect ){
		Subfigure=SubSelect;
	}
	
	/**
	 * Set the lower limit for the math data
	 * 
	 * @param Limit Value
	 * 
	 */

	public void SetLowLimit(double Limit ){
		Limit_1=Limit;
	}
	
	/**
	 * Set the upper limit for the math data
	 * 
	 * @param Limit Value
	 * 
	 */

	public void SetHighLimit(double Limit ){
		Limit_2=Limit;
	}
	
	/**
	 * Set the border type for text rendering (default=0)
	 * 
	 * @param Border see constants
	 * 
	 */

	public void SetBorderType(int Border ){
		this.Border=Border;
	}
	
	/**
	 * Set the height of this text (default=8)
	 * 
	 * @param Height Height in pixels
	 * 
	 */

	public void SetFontHeight(int Height ){
		FontHeight=Height;
	}
	
	/**
	 * Set the picture link for a linked figure pixel
	 * 
	 * @param LinkName filename of linked picture
	 * 
	 */
	
	public void SetPictureLink(String LinkName ){
		PictureLink=LinkName;
	}
	
	/**
	 * Set the picture link sequence number for a linked figure pixel
	 * 
	 * @param SequenceNo sequence number of linked picture
	 * 
	 */
	
	public void SetPictureLinkSeqNo(int SequenceNo){
		PictureLinkSeqNo=SequenceNo;
	}
	
	/**
	 * Return the picture link sequence number for a linked figure pixel
	 * 
	 * @return the picture link sequence number
	 * 
	 */
	
	public int GetPictureLinkSeqNo(){
		return PictureLinkSeqNo;
	}
	
	/**
	 * Should I fill this pixel?
	 * 
	 * @param Fill Fill the pixel
	 * 
	 */

	public void SetFilled(boolean Fill ){
		filled=Fill;
	}
	
	/**
	 * Should we stretch the figure on top of its rect?
	 * 
	 * @param enableStretch True to enable stretching
	 * 
	 */
	
	public void SetStretch(boolean enableStretch ){
		Stretch=enableStretch;
	}

	public void SetGradient(boolean Gradient){
		pcdGradient=Gradient;
	}
	
	/**
	 * Should we use a script for this element
	 * 
	 * @param ScriptEnabled  true=use script, false=don't
	 * 
	 */
	
	public void SetUseScript(boolean ScriptEnabled){
		UseScript=ScriptEnabled ;
	}
	
	/**
	 * Set the angle of this text
	 * 
	 * @param Angle angle of the text
	 * 
	 */
	
	public void SetTextAngle(int Angle ){
		TextAngle=Angle;
	}
	
	/**
	 * Set the location of this connector
	 * 
	 * @param Location connector location
	 * 
	 */
	
	public void SetConnectorType(int Location){
		ConnectorLocation=Location;
	}
	
	/**
	 * Set the text auto height option for this text
	 * 
	 * @param AutoOn true=auto, false = not auto
	 * 
	 */
	
	public void SetFontAutoHeight(boolean AutoOn){
		// The field keeps the inverse flag, so the default false means auto height is on.
		FontNotAuto=!AutoOn;
	}
	
	/**
	 * Set the rotational angle of this figure
	 * 
	 * @param RotationAngle at which angle to rotate
	 * 
	 */
	
	public void SetRotationAngle(int RotationAngle){
		this.RotationAngle=RotationAngle;
		
	}
	
	/**
	 * Add a color entry to this figure
	 * 
	 * @param c1,c2,c3,c4 Red, green, blue, transparency
	 * @param ValueLevel at which value does this set become valid?
	 * @param Text Text associated with this color entry
	 * 
	 */

	public void AddColorEntry(int c1,int c2,int c3, int c4,String Text,double ValueLevel){
		Colors.AddColor(c1,c2,c3,c4,Text,ValueLevel);
	}
	
	/**
	 * 
	 * Sets a script for this element.
	 * This script will be executed when this portion of the graphics is
	 * double-clicked upon.
	 * 
	 */
	public void SetScript(BellaTraScript jes){
		if (jes!=null){
			this.jes=jes;
		}else{
			this.jes=null;
		}
	}
	
	/**
	 * Get the rectangle used for highlighting this pixel when it's selected
	 * <ul>
	 * <li>  Create a rectangle from the pixels selected points
	 * </ul>
	 * 
	 * @return The rectangle which is to be highlighted when this pixel is selected
	 * 
	 */
	
	public Rectangle getHighLightRectangle(){
		// Stays null until AddPointsDone, so callers such as HitTest must handle null.
		Rectangle rc=null;
		if (AddPointsDone()){
			int xmin,xmax,ymin,ymax; 
			int i; 
			int x,y; 
			int w,h; 
			xmin=Points.get(0).x; xmax=xmin;
			ymin=Points.get(0).y; ymax=ymin; 
			for (i=1;i<Points.size();i++){ 
				x=Points.get(i).x; 
				y=Points.get(i).y; 
				xmin=Math.min(x,xmin); 
				ymin=Math.min(y,ymin); 
				xmax=Math.max(x,xmax); 
				ymax=Math.max(y,ymax); 
			} 
			// Width and height are the span of the points. For example, (10,20) and (40,5) give
			// Rectangle(10,5,30,15). Equal points give a zero-size rectangle.
			w=xmax-xmin; 
			h=ymax-ymin; 
			rc=new Rectangle(xmin,ymin,w,h);
			
		}
		return rc;
	}
	
	/**
	 * Draw this pixel element
	 * 
	 * @param gl glExt object for drawing offscreen
	 * @return boolean indicating success
	 * 
	 */
	abstract public boolean draw(glExt gl);

	
	public  boolean Show(){
		// Returns the previous hidden state, so a caller can restore it afterwards.
		boolean rc=hidden;
		hidden=false;
		return rc;
	}
	
	/**
	 * Hide the pixel in this class 
	 * 
	 * @return the hidden value
	 * 
	 */
	
	public boolean Hide(){
		boolean rc=hidden;
		hidden=true;
		return rc;
	}
	
	/**
	 * Check whether all points of this pixel have been added
	 * 
	 * @return A Boolean indicating if no more points are needed
	 * 
	 */
	public boolean AddPointsDone(){
		// Done once the point count reaches maxPoints, or reaches minPoints when maxPoints is
		// negative. AddPoint refuses points and move refuses to shift until this is true.
		return ((maxPoints <0)&&(Points.size()>=minPoints))||(Points.size()>=maxPoints);
	}
	
	/**
	 * Move all points of this pixel by the given offset
	 * 
	 * @return A Boolean indicating if the pixel could be moved
	 * 
	 */
	
	public boolean move(int dx,int dy){
		boolean z;
		if (!AddPointsDone()){
			z=false;
		} else{
			for (int i=0;i<Points.size();i++){
				Point p=Points.get(i);
				// The stored Point objects are changed in place, so anything sharing them moves
				// too.
				p.x+=dx; p.y+=dy;
			}
			z=true;
		}
		return z;
		
	}
	
	/**
	 * Do the actual drawing of a poly line
	 * 
	 * @param gl glExt object to draw on
	 * @param p The points of the poly line
	 * @param PointCount The number of points to draw
	 * 
	 */
	
	protected void drawPoly(glExt gl,Point[] p,int PointCount){
		// PointCount must not exceed p.length. Only the first PointCount entries are copied.
		int[] x=new int[PointCount];
		int[] y=new int[PointCount];
		for (int i=0;i<PointCount;i++){
			x[i]=p[i].x;
			y[i]=p[i].y;
		}
		gl.drawPoly(x,y,PointCount);
	}
	/**
	 * Do the actual drawing of a filled poly line
	 * 
	 * @param gl glExt object to draw on
	 * @param p The points of the polygon
	 * @param PointCount The number of points to draw
	 * 
	 */
	
	protected void fillPoly(glExt gl,Point[] p,int PointCount){

		{

			int[] x=new int[PointCount];
			int[] y=new int[PointCount];
			for (int i=0;i<PointCount;i++){
				x[i]=p[i].x;
				y[i]=p[i].y;
			}
			gl.fillPoly(x,y,PointCount);
		}	
	}
	
	protected void setMaxPoints(int n){
		maxPoints=n;
	}
	

	protected void setMinPoints(int n){
		minPoints=n;
	}
	
	/**
	 *Set colors based on the variable data
	 *<ul>
	 *<li> Save the current color for restoration later
	 *</ul> 
	 */
	
	protected void preDraw(glExt gl){
		// Must be paired with postDraw, which restores this color. Colors.PreDraw picks the set
		// for the current variable value before Color0 is applied.
		preColor=gl.getColor();
		Colors.PreDraw(jev);
		gl.setColor(Colors.Color0);
		gl.setLineWidth(LineWidth);
	}
	/**
	 *Restore original color
	 */
	
	protected void postDraw(glExt gl){
		gl.setColor(preColor);
		Colors.PostDraw();
	}
	
	/**
	 * Add a point to this pixel if room is available
	 * <ul>
	 * <li>  Returns early if done
	 * </ul>
	 * 
	 * @return A Boolean indicating if the point could be added
	 * 
	 */
	
	public boolean AddPoint(Point p){
		boolean z;
		if (!AddPointsDone()){
			Points.add(p);
			z=true;
		} else{
			z=false;
		}
		return z;
	}
	
	/**
	 * Add a point to this pixel if room is available
	 * <ul>
	 * <li>  Returns early if done
	 * </ul>
	 * 
	 * @return A Boolean indicating if the point could be added
	 * 
	 */
	
	public boolean AddPoint(int x,int y){
		boolean z;
		if (!AddPointsDone()){
			Points.add(new Point(x,y));
			z=true;
		} else{
			z=false;
		}
		return z;
	}
	
	/**
	 *Draw a font in the rectangle passed with a number of optional parameters 
	 *<ul>
	 *<li> Use locking to ensure not 2 threads draw a font at once.
	 *<li> Draw a font using the passed parameters
	 *</ul>
	 * 
	 * @param	TextHeight 100=100%
	 * @param	prect	The rectangle to display within
	 * @param Opaque draw background first
	 * @param Border draw a border first
	 * @param Angle Angle in degrees
	 * @param FontName Name of the font to draw over this rectangle
	 * @param szText Text to draw, lines separated by '^'
	 * @return The width of the last line drawn
	 * 
	 */
	
	public float DrawFont(glExt gl,int TextHeight,Rectangle prect,boolean Opaque,boolean Border,int Alignment  ,int Angle,String FontName,String szText){
		// Locks on this pixel because the scale, clip and font color of the shared gl are changed
		// and restored inside the block.
		synchronized(this){
			ArrayList<String> sa=new ArrayList<String>();
			// StringTokenizer drops empty tokens, so "a^^b" gives two lines. An empty text or one
			// made only of '^' gives no tokens and is drawn as the raw string.
			StringTokenizer	lineTok=new StringTokenizer(szText,"^");
			int LineCount=lineTok.countTokens();
			float wD=0;
			
			if (LineCount>0){
				for (int i=0;i<LineCount;i++){
					sa.add(lineTok.nextToken());
				}				
			}else{
				sa.add(szText);
			}
			// The fill and border use Color1. The text is then drawn in the color that was current
			// before them.
			int OldColor=gl.getColor();
			if (Opaque){
				gl.setColor(Colors.Color1);
				gl.fillRect(prect.x,prect.y,prect.width,prect.height);
			}
			
			if (Border){
				gl.setColor(Colors.Color1);
				gl.drawRect(prect.x,prect.y,prect.width,prect.height);
			}	
	
			gl.setColor(OldColor);
			float OldScale=gl.GetScale();
			int OldFontColor=gl.getFontColor();
			gl.setFontColor(gl.getColor());
			Rectangle OldClip=gl.getClip();
			gl.clipRect(prect);
	
			// Guards the divisions below. With TextHeight 100 and two lines, the scale is
			// 100*71/100/2 = 35.5, tH is 71 and each line gets half of prect.height.
			LineCount=Math.max(1, LineCount);
			gl.SetScale(TextHeight*TEXT_SCALE/100F/LineCount);
			int tH=(int) ((TextHeight)*TEXT_SCALE/100.0F);
			int lineH=(int) (prect.height/(float)LineCount);
			int hD=(int)gl.GetTextDescent();
			for (int i=0;i<LineCount;i++){
				float PosX;
				float PosY;
				
				// wD is overwritten for every line, so the return value is the width of the last
				// line, even when that line measures zero.
				wD= gl.GetTextLength(sa.get(i));
				// A line with no measured width is not printed, but it still takes its slot, so
				// the following lines keep their positions.
				if (wD>0){
					// Bits 2 and 3 select the vertical position. The value 12 is not listed and
					// falls back to center.
					switch (Alignment & 0xc){
					case DT_TOP: //top
						PosY=prect.y+i*lineH-hD;
						break;
					case DT_BOTTOM: //bottom
						PosY=prect.y+i*lineH+lineH-tH;						
						break;
					default:
					case DT_VCENTER: //center
						PosY=prect.y+i*lineH+hD+lineH/2-tH;
						break;
					}
					// Bits 0 and 1 select the horizontal position. The value 3 falls back to
					// center.
					switch(Alignment & 3){
					case DT_LEFT: //left
						PosX=prect.x;
						break;
					case DT_RIGHT: //right
						PosX=prect.x+(prect.width-wD);
						break;
					default:
					case DT_CENTER: //center
						PosX=prect.x+(prect.width-wD)/2f;
						break;
					}
					if (i>1) PosX=PosX+1F;
					gl.PrintAt(sa.get(i),(int)PosX,(int)PosY);
				}
			}
			// Restored in the reverse order of saving, so gl leaves this method as it entered.
			gl.clipRect(OldClip);
			gl.SetScale(OldScale);
			gl.setFontColor(OldFontColor);
			return wD;
		}
	}
	
	public int MeasureFontWidth(glExt gl,int TextHeight,String FontName,String szText){
		ArrayList<String> sa=new ArrayList<String>();
		synchronized(this){
			float wD=0;
			StringTokenizer	lineTok=new StringTokenizer(szText,"^");	
			int LineCount=lineTok.countTokens();
			if (LineCount>0){
				for (int i=0;i<LineCount;i++){
					sa.add(lineTok.nextToken());
				}				
			}else{
				sa.add(szText);
			}
			float OldScale=gl.GetScale();
			// Integer arithmetic: TextHeight 10 gives 750/100 = 7.
			gl.SetScale(TextHeight*75/100);
			for (int i=0;i<sa.size();i++){
				// The result is the widest line, truncated to int.
				wD=Math.max(gl.GetTextLength(sa.get(i)), wD);					
			}
			gl.SetScale(OldScale);
			return (int)wD;
		}
	}
	
	public Rectangle getTouchRectangle(glExt gl){
		return getHighLightRectangle();
	}
	
	public boolean HitTest(glExt gl,Point p){
		Rectangle r=this.getTouchRectangle(gl);
		// With incomplete points there is no rectangle, so nothing is hit.
		return r!=null && r.contains(p);
	}
	
	public void setSelected(boolean sel){
		selected=sel;
		// Every change orders a canvas repaint, even when the value is unchanged.
		comp.orderRepaint();
	}
	
	public boolean isSelected(){
		return selected;
	}

	public boolean mouseClickedLeftSingle(glExt g){
		return false;
	}

	public boolean mouseClickedLeftDouble(glExt g){
		boolean rc=false;
		// The script runs only with a variable, UseScript set, a script present and a valid SID
		// for the variable. True means it actually ran.
		if ((jev!=null)){
			if ((UseScript && jes!=null)){
				if (BellaTraGlobalStatics.isSIDvalid(jev)){
					jes.Run();
					rc=true;
				}
			}
		}
		return rc;
		
	}
	
	@Override
	public String toString(){
		String desc="";
		switch (PixelType){
			case FIG_LINE:desc="Line";break;
			case FIG_CIRCLE_EMPTY: desc="Empty Circle";break;
			case FIG_CIRCLE_FILLED: desc="Filled Circle";break;
			case FIG_RECTANGLE_EMPTY: desc="Empty Rectangle";break;
			case FIG_RECTANGLE_FILLED:desc="Filled Rectangle";break;
			case FIG_TEXT: desc="Text";break;
			case FIG_NUMBER: desc="Number";break;
			case FIG_METER: desc="Meter";break;
			case FIG_POLYGON_EMPTY: desc="Empty Polygon";break;
			case FIG_POLYGON_FILLED: desc="Filled Polygon";break;
			case FIG_PICTURE_LINK: desc="Link";break;
			case FIG_GRAPH: desc="Graph";break;
			case FIG_RECTANGLE_METER: desc="Rectangle Meter";break;
			case FIG_ONOFF_BUTTON: desc="On/Off Button";break;
			case FIG_POT_METER: desc="Potentiometer";break;
			case FIG_BITMAP: desc="Bitmap";break;
			case FIG_PART: desc="Subfigure";break;
			case FIG_CLOCK: desc="Clock";break;
			case FIG_CALENDAR: desc="Calendar";break;
			case FIG_CHECKBOX: desc="Checkbox";break;
			case FIG_PUSHBUTTON: desc="Pushbutton";break;
			case FIG_WINDROSE: desc="Windrose";break;
			default	: desc="Unknown";break;
		}
		
		if (!Points.isEmpty()) desc+=" x,y: ("+Points.get(0).x+", " +Points.get(0).y+")";
		if (jev!=null){
			desc+="\r\n Variable: "+jev.getVarname()+"[" + jev.get() + "] "+ jev.translateCALCCONSTANT();
		}
		return desc;
	}
	
	
	/* Overridable methods */
		
		public boolean isActive(){
			// Each test below can only set rc to true. None of them resets it, so one match is
			// enough.
			boolean rc=false;
			if (jev==null){
				rc=false;
			}
			else{
				switch (jev.getCalcType()){
				case CALCCONSTANTS.CALC_OUTPUT:
					rc=true;
					break;
				default:
					break;
				}
				switch (PixelType){
				case FIG_PICTURE_LINK:
				case FIG_ONOFF_BUTTON:
				case FIG_CHECKBOX:
					rc=true;
					break;
				default:
					break;			
				}
				if (jev.isLogged()){
					rc=true;	
				}
				if (jes!=null){
					rc=true;
				}
			}
			return rc;
		} 

}
