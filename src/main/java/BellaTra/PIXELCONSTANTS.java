/*
 * Integer codes shared by the picture element classes: border styles and colors, text alignment
 * flags, figure types, color element slots, connector sides, sub part symbols, alarm states and
 * size limits. A class that implements the interface can use the names without qualification.
 * Several groups end in a MAX entry that bounds the codes before it, so a new code must stay below
 * that bound or the bound must grow with it.
 */
package BellaTra;

/**
 * Constant definitions for picture elements, sub parts, borders, colors and alarm states.
 */
public interface PIXELCONSTANTS
   {
   /**
    * Border style codes run without gaps from 0 to 7, with BORDER_NONE at 0.
    */
   public static final int BORDER_NONE = 0;
   public static final int BORDER_STANDARD = 1;
   public static final int BORDER_FULL_3D_RAISED = 2;
   public static final int BORDER_FULL_3D_SUNKEN = 3;
   public static final int BORDER_SIMPLE_3D_RAISED = 4;
   public static final int BORDER_SIMPLE_3D_SUNKEN = 5;
   public static final int BORDER_3D_RIM = 6;
   public static final int BORDER_3D_BUTTON = 7;
   /**
    * The four border color codes run from 0 to 3, from white through the grays to black.
    */
   public static final int BC_WHITE = 0;
   public static final int BC_LIGHT_GRAY = 1;
   public static final int BC_DARK_GRAY = 2;
   public static final int BC_BLACK = 3;
   public static final int MAXSUBPICT = 255;
   public static final int MAXSUBPART = 10;
   /**
    * The alignment values are bit flags. DT_LEFT and DT_TOP are both 0, so they are the default
    * when no flag is set. A horizontal and a vertical flag combine with OR: DT_CENTER | DT_VCENTER
    * gives 1 | 4 = 5, and DT_RIGHT | DT_BOTTOM gives 2 | 8 = 10. Each result stays unique because
    * every nonzero flag is a separate bit.
    */
   public static final int DT_LEFT = 0;
   public static final int DT_TOP = 0;
   public static final int DT_CENTER = 1;
   public static final int DT_RIGHT = 2;
   public static final int DT_VCENTER = 4;
   public static final int DT_BOTTOM = 8;
    // -- specials objects --
   public static final int FIG_LINE = 1;
   public static final int FIG_CIRCLE_EMPTY = 2;
   public static final int FIG_CIRCLE_FILLED = 3;
   public static final int FIG_RECTANGLE_EMPTY = 4;
   public static final int FIG_RECTANGLE_FILLED = 5;
   public static final int FIG_TEXT = 6;
   public static final int FIG_NUMBER = 7;
   public static final int FIG_METER = 8;
   public static final int FIG_POLYGON_EMPTY = 9;
   public static final int FIG_POLYGON_FILLED = 10;
   public static final int FIG_PICTURE_LINK = 11;
   public static final int FIG_GRAPH = 12;
   public static final int FIG_RECTANGLE_METER = 13;
   public static final int FIG_ONOFF_BUTTON = 14;
   public static final int FIG_POT_METER = 15;
   public static final int FIG_BITMAP = 16;
   public static final int FIG_PART = 17;
   public static final int FIG_CLOCK = 18;
   public static final int FIG_CALENDAR = 19;
   public static final int FIG_CHECKBOX = 20;
   public static final int FIG_PUSHBUTTON = 21;
   public static final int FIG_WINDROSE = 22;
   public static final int FIG_COMMENT = 23;
   
   /**
    * One more than the highest figure code, FIG_COMMENT at 23. It can size a table indexed
    * directly by figure code, where slot 0 stays unused because the codes start at 1.
    */
   public static final int FIG_MAXENTRY = 24;
   public static final int PCE_FOREGROUND = 0;
   public static final int PCE_BACKGROUND = 1;
   public static final int PCE_MISC_1 = 2;
   public static final int PCE_MISC_2 = 3;
   /**
    * Connector sides are numbered left, top, right, bottom. This differs from the sub part groups,
    * which run top, right, bottom, left.
    */
   public static final int CONNECTOR_NONE = 0;
   public static final int CONNECTOR_LEFT = 1;
   public static final int CONNECTOR_TOP = 2;
   public static final int CONNECTOR_RIGHT = 3;
   public static final int CONNECTOR_BOTTOM = 4;
   // -- sub parts --
   public static final int SUB_EMPTY = 0;
   /**
    * Each sub part code is an offset from this base of 1, so SUB_VALVE_FILLED_TOP + k has the
    * value k + 1. For example, SUB_PUMP_FILLED_UP = 1 + 8 = 9. Directional symbols come in blocks
    * of four in the order top, right, bottom, left.
    */
   public static final int SUB_VALVE_FILLED_TOP = 1;
   public static final int SUB_VALVE_FILLED_RIGHT = SUB_VALVE_FILLED_TOP + 1;
   public static final int SUB_VALVE_FILLED_LOWER = SUB_VALVE_FILLED_TOP + 2;
   public static final int SUB_VALVE_FILLED_LEFT = SUB_VALVE_FILLED_TOP + 3;
   public static final int SUB_LINE_VERT_UPPER = SUB_VALVE_FILLED_TOP + 4;
   public static final int SUB_LINE_HORZ_RIGHT = SUB_VALVE_FILLED_TOP + 5;
   public static final int SUB_LINE_VERT_LOWER = SUB_VALVE_FILLED_TOP + 6;
   public static final int SUB_LINE_HORZ_LEFT = SUB_VALVE_FILLED_TOP + 7;
   public static final int SUB_PUMP_FILLED_UP = SUB_VALVE_FILLED_TOP + 8;
   public static final int SUB_PUMP_FILLED_RIGHT = SUB_VALVE_FILLED_TOP + 9;
   public static final int SUB_PUMP_FILLED_LOWER = SUB_VALVE_FILLED_TOP + 10;
   public static final int SUB_PUMP_FILLED_LEFT = SUB_VALVE_FILLED_TOP + 11;
   public static final int SUB_PDRIVE_UP = SUB_VALVE_FILLED_TOP + 12;
   public static final int SUB_PDRIVE_RIGHT = SUB_VALVE_FILLED_TOP + 13;
   public static final int SUB_PDRIVE_DOWN = SUB_VALVE_FILLED_TOP + 14;
   public static final int SUB_PDRIVE_LEFT = SUB_VALVE_FILLED_TOP + 15;
   public static final int SUB_BLOWER_UP = SUB_VALVE_FILLED_TOP + 16;
   public static final int SUB_BLOWER_RIGHT = SUB_VALVE_FILLED_TOP + 17;
   public static final int SUB_BLOWER_DOWN = SUB_VALVE_FILLED_TOP + 18;
   public static final int SUB_BLOWER_LEFT = SUB_VALVE_FILLED_TOP + 19;
   public static final int SUB_EDRIVE_UP = SUB_VALVE_FILLED_TOP + 20;
   public static final int SUB_EDRIVE_RIGHT = SUB_VALVE_FILLED_TOP + 21;
   public static final int SUB_EDRIVE_DOWN = SUB_VALVE_FILLED_TOP + 22;
   public static final int SUB_EDRIVE_LEFT = SUB_VALVE_FILLED_TOP + 23;
   public static final int SUB_HANDLE_UP = SUB_VALVE_FILLED_TOP + 24;
   public static final int SUB_HANDLE_RIGHT = SUB_VALVE_FILLED_TOP + 25;
   public static final int SUB_HANDLE_DOWN = SUB_VALVE_FILLED_TOP + 26;
   public static final int SUB_HANDLE_LEFT = SUB_VALVE_FILLED_TOP + 27;
   public static final int SUB_VALVE_EMPTY_TOP = SUB_VALVE_FILLED_TOP + 28;
   public static final int SUB_VALVE_EMPTY_RIGHT = SUB_VALVE_FILLED_TOP + 29;
   public static final int SUB_VALVE_EMPTY_BOTTOM = SUB_VALVE_FILLED_TOP + 30;
   public static final int SUB_VALVE_EMPTY_LEFT = SUB_VALVE_FILLED_TOP + 31;
   public static final int SUB_VENT = SUB_VALVE_FILLED_TOP + 32;
   public static final int SUB_HEATSINK = SUB_VALVE_FILLED_TOP + 33;
   public static final int SUB_HEATER = SUB_VALVE_FILLED_TOP + 34;
   public static final int SUB_TRIANGLE_LARGE_EMPTY_UP = SUB_VALVE_FILLED_TOP + 35;
   public static final int SUB_TRIANGLE_LARGE_EMPTY_RIGHT = SUB_VALVE_FILLED_TOP + 36;
   public static final int SUB_TRIANGLE_LARGE_EMPTY_DOWN = SUB_VALVE_FILLED_TOP + 37;
   public static final int SUB_TRIANGLE_LARGE_EMPTY_LEFT = SUB_VALVE_FILLED_TOP + 38;
   public static final int SUB_TRIANGLE_LARGE_FILLED_UP = SUB_VALVE_FILLED_TOP + 39;
   public static final int SUB_TRIANGLE_LARGE_FILLED_RIGHT = SUB_VALVE_FILLED_TOP + 40;
   public static final int SUB_TRIANGLE_LARGE_FILLED_DOWN = SUB_VALVE_FILLED_TOP + 41;
   public static final int SUB_TRIANGLE_LARGE_FILLED_LEFT = SUB_VALVE_FILLED_TOP + 42;
   public static final int SUB_CIRCLE_SMALL_FILLED = SUB_VALVE_FILLED_TOP + 43;
   public static final int SUB_CIRCLE_SMALL_EMPTY = SUB_VALVE_FILLED_TOP + 44;
   public static final int SUB_CIRCLE_LARGE_FILLED = SUB_VALVE_FILLED_TOP + 45;
   public static final int SUB_CIRCLE_LARGE_EMPTY = SUB_VALVE_FILLED_TOP + 46;
   public static final int SUB_SQUARE_LARGE_FILLED = SUB_VALVE_FILLED_TOP + 47;
   public static final int SUB_SQUARE_LARGE_EMPTY = SUB_VALVE_FILLED_TOP + 48;
   public static final int SUB_CIRCLE_SMALL_FILLED_HORZ_BAR_TOP = SUB_VALVE_FILLED_TOP + 49;
   public static final int SUB_CIRCLE_SMALL_FILLED_VERT_BAR_RIGHT = SUB_VALVE_FILLED_TOP + 50;
   public static final int SUB_CIRCLE_SMALL_FILLED_HORZ_BAR_BOTTOM = SUB_VALVE_FILLED_TOP + 51;
   public static final int SUB_CIRCLE_SMALL_FILLED_VERT_BAR_LEFT = SUB_VALVE_FILLED_TOP + 52;
   public static final int SUB_LINE_VERT = SUB_VALVE_FILLED_TOP + 53;
   public static final int SUB_LINE_HORZ = SUB_VALVE_FILLED_TOP + 54;
   /**
    * The circle and square groups are declared out of order, but their values keep the top, right,
    * bottom, left order. SUB_CIRCLE_UP is 56, RIGHT 57, DOWN 58 and LEFT 59. SUB_SQUARE_UP is 60,
    * through SUB_SQUARE_LEFT at 63.
    */
   public static final int SUB_CIRCLE_RIGHT = SUB_VALVE_FILLED_TOP + 56;
   public static final int SUB_CIRCLE_UP = SUB_VALVE_FILLED_TOP + 55;
   public static final int SUB_CIRCLE_DOWN = SUB_VALVE_FILLED_TOP + 57;
   public static final int SUB_CIRCLE_LEFT = SUB_VALVE_FILLED_TOP + 58;
   public static final int SUB_SQUARE_RIGHT = SUB_VALVE_FILLED_TOP + 60;
   public static final int SUB_SQUARE_UP = SUB_VALVE_FILLED_TOP + 59;
   public static final int SUB_SQUARE_DOWN = SUB_VALVE_FILLED_TOP + 61;
   public static final int SUB_SQUARE_LEFT = SUB_VALVE_FILLED_TOP + 62;
    
   /**
    * One more than the highest sub part code, SUB_SQUARE_LEFT at 1 + 62 = 63. A new sub part with
    * offset 63 or more needs this bound raised.
    */
   public static final int SUB_MAXENTRY = 64;
    // Alarm state definitions
   public static final int ALARMSTATE_OK=0;
   public static final int ALARMSTATE_ACK=1;
   public static final int ALARMSTATE_HIGH=2;
   public static final int ALARMSTATE_TRANSERROR=3;
   public static final int ALARMSTATE_PASSIVE=4;
   /**
    * The five alarm states take codes 0 to 4, so this value is the count of states and the
    * exclusive upper bound.
    */
   public static final int ALARMSTATE_MAX = 5; // Maximum number of alarm states
    
   public static final int PIXMAXPOINTS = 20;
   public static final int PIXMAXCOLORS = 4;
   /**
    * The special color slots come first: PIXCOLORALARM at index 0 and PIXCOLORPASSIVE at 1. The
    * ordinary colors then start at index 2, and all indices stay below PIXMAXCOLORS at 4.
    */
   public static final int PIXCOLORFIRST = 2;
   public static final int PIXCOLORPASSIVE = 1;
   public static final int PIXCOLORALARM = 0;
   public static final int PIXMAXCOLORCHANGES = 12;
   }// public interface PIXELCONSTANTS
