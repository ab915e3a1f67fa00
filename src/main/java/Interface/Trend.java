/*
 * An Android view that plots one or more time-series curves, each tied to a variable, and loads
 * their data in the background. setTrendVariables builds one TrendCurve per variable and starts a
 * thread running run(), which waits out a countdown and then calls actualRun. actualRun fetches a
 * text block per curve through Connector, parses it into that curve's stamp-sorted map, widens the
 * shared time span and value limits, and posts PlotInit plus a repaint to the UI thread through
 * ReScale. onDraw then draws the grid, the labels, every curve with the active one in red, and a
 * crosshair readout at the last touch point. Each curve's map is locked whenever it is read or
 * written, because the fetch thread and the UI thread share it.
 */
package Interface;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;
import BellaTra.BellaTraVariable;

import Miscellaneous.Rectangle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.quarevan.scadaclient.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.DataFormatException;

public class Trend
		extends View
		implements Runnable
{
	/**
	 * Values for m_YSelection. They choose whether the y axis uses the configuration, automatic or
	 * user set of min, max, increment and bar count.
	 */
	public interface YSELCONSTANTS
	{
		static final int YSEL_SCALE_CONFIG = 0;
		static final int YSEL_SCALE_AUTO = 1;
		static final int YSEL_SCALE_USER = 2;
	}

	static final int PLOT_FONTSIZE = 16;
	/**
	 * Candidate spacings in milliseconds for the vertical time grid, in ascending order, with -1
	 * ending the list. GetReasonableBarSpacing scans it.
	 */
	static final long[] BarSpacing_ms = { 2000, 5000, 10000, 20000, 30000, 60000,
			90000, 120000, 180000, 240000, 300000, 420000, 600000, 720000,
			900000, 1200000, 1800000, 2700000, 3600000, 7200000, 21600000,
			43200000, 86400000, 172800000, 432000000, 604800000, 1209600000,
			2419200000L, 5184000000L, 10368000000L, 20736000000L, 31104000000L,
			62208000000L, -1 };

	static final int AXISCOLOR_DASH = Color.rgb(160, 160, 160);
	static final int AXISCOLOR_SOLID = Color.rgb(128, 128, 128);

	/**
	 * Stays false until the first curve returns data. Until then onDraw shows only a placeholder
	 * text.
	 */
	private boolean m_RepaintReady = false;
	private boolean m_LooseBackground = false;

	private int m_MaxRecords;
	private int m_yBars;
	private long m_yBarSpacing_ms;
	private long m_LastPlotUpdateTime;
	private int m_YSelection = 0;
	/**
	 * Seconds left before the next fetch. run() counts it down once per second, actualRun resets
	 * it, and forceUpdate sets it to zero.
	 */
	private int m_UpdateDelayCount = 60;
	private long m_BeginTimeStamp;
	private long m_EndTimeStamp;
	private long m_BeginVisibleTimeStamp;
	private long m_EndVisibleTimeStamp;
	private boolean m_first = true;
	private boolean m_killed = false;
	private int m_ActiveTrend = 0;
	/**
	 * Last touch point in view pixels. The start value (-1,-1) lies outside the plot, so
	 * PlotHandleCursor draws no crosshair until the first touch.
	 */
	private Point m_pOldCursor = new Point(-1, -1);
	private String m_Text;
	private String m_Caption;
	private String m_CursorString;

	/**
	 * m_xOffset and m_yOffset are the left and top margins of the plot area in pixels, and
	 * m_xRange and m_yRange are its width and height. PlotRecalcScale sets them on every repaint.
	 */
	private int m_xOffset;
	private int m_xTrailingOffset;
	private int m_xRange;
	private int m_xTrailingRange;
	private double m_xScale;
	private int m_yOffset;
	private int m_yTrailingOffset;
	private int m_yRange;
	private int m_yTrailingRange;
	private double m_yScale;
	private double m_MinY;
	private double m_MaxY;
	private WebServicesReader m_wsr;
	private int m_SaveParameterNumber;
	private int m_FixedLimits;
	private Context m_context;
	private ProgressDialog m_ProgressDialog;
	/**
	 * Volatile because the fetch thread sets it and the UI task clears it. It keeps ReScale from
	 * queuing a second UI task while one is still pending.
	 */
	private volatile boolean isReScaling = false;

//
// definition of variables whith different scaling methods
//

	// minimum value (autoscaling)
	private double m_MinAutoValue;

	// maximum value (autoscaling)
	private double m_MaxAutoValue;

	// difference between two scale lines (autoscaling)
	private double m_IncAutoValue;

	// maximum number of scalelines (autoscaling)
	private int m_BarAutoValue;

	// minimum value (user-defined scaling)
	private double m_MinUserValue;

	// maximum value (user-defined scaling)
	private double m_MaxUserValue;

	// difference between two scale lines (user-defined scaling)
	private double m_IncUserValue;

	// maximum number of scalelines (user-defined scaling)
	private int m_BarUserValue;

	// minimum value (configuration scaling)
	private double m_MinConfigValue;

	// maximum value (configuration scaling)
	private double m_MaxConfigValue;

	// difference between two scale lines (configuration scaling)
	private double m_IncConfigValue;

	// maximum number of scalelines (configuration scaling)
	private int m_BarConfigValue;

	/**
	 * One sample: a time stamp in milliseconds and its value.
	 */
	private class TrendDataEntry
	{
		private long stamp;
		private double value;

		public TrendDataEntry(long stamp, double value)
		{
			this.stamp = stamp;
			this.value = value;
		}

		public long getStamp()
		{
			return stamp;
		}

		public double getValue()
		{
			return value;
		}

	}

	/**
	 * Samples of one variable, kept in a map keyed by time stamp, so iteration runs in ascending
	 * time order. It also keeps running min and max values and the earliest and latest stamps.
	 */
	private class TrendCurve
	{
		private double m_value_max;
		private double m_value_min;
		private BellaTraVariable m_jev;
		private String m_VarName;
		private int m_MaxLogSize;
		private double m_Hysteresis;
		private long m_timestamp_end;
		private long m_timestamp_begin;

		/**
		 * Holds the samples and also serves as the lock for every read and write of them, from
		 * both the fetch thread and the UI thread.
		 */
		private TreeMap<Long, TrendDataEntry> m_tmtrend;
		private double m_plot_max;
		private double m_plot_min;
		/**
		 * True until the first sample after construction or emptyTrendData. The next added sample
		 * then overwrites the min, max and stamp bounds instead of being merged into them.
		 */
		boolean m_minmax_first;

		/**
		 * The plot limits are copied from the variable. The fallback 0..100 applies only when the
		 * variable is null.
		 */
		public TrendCurve(BellaTraVariable jev)
		{
			m_jev = null;
			m_VarName = "";
			m_MaxLogSize = 0;
			m_Hysteresis = 0.0d;
			m_timestamp_end = 0;
			m_timestamp_begin = 0;

			m_VarName = jev.getDisplayName();
			m_jev = jev;
			m_tmtrend = new TreeMap<Long, TrendDataEntry>();
			m_plot_max = 100.0d;
			m_plot_min = 0.0d;
			m_minmax_first = true;
			if (m_jev != null)
			{
				m_plot_max = m_jev.getPlotLimitHigh();
				m_plot_min = m_jev.getPlotLimitLow();
			}
		}

		/**
		 * Clears the samples and resets the plot limits. The value and stamp bounds are not
		 * zeroed, but the first later addTrendData replaces them because m_minmax_first is set
		 * again.
		 */
		public void emptyTrendData()
		{
			m_plot_max = 100.0d;
			m_plot_min = 0.0d;
			m_minmax_first = true;

			synchronized (m_tmtrend)
			{
				m_tmtrend.clear();
			}
		}

		/**
		 * Adds one sample and updates the bounds in the same locked step. A stamp that is already
		 * stored is ignored, so the first value received for a stamp is kept.
		 */
		public void addTrendData(long stamp, double value)
		{
			synchronized (m_tmtrend)
			{
				if (!m_tmtrend.containsKey(stamp))
				{
					if (m_minmax_first)
					{
						m_value_min = value;
						m_value_max = value;
						m_timestamp_begin = stamp;
						m_timestamp_end = stamp;
						m_minmax_first = false;
					}
					else
					{
						m_value_max = Math.max(m_value_max, value);
						m_value_min = Math.min(m_value_min, value);
						m_timestamp_end = Math.max(m_timestamp_end, stamp);
						m_timestamp_begin = Math.min(m_timestamp_begin, stamp);
					}
					TrendDataEntry tde = new TrendDataEntry(stamp, value);
					m_tmtrend.put(stamp, tde);
				}
			}
		}

		public String getVarName()
		{
			return m_VarName;
		}

		public BellaTraVariable getVar()
		{
			return m_jev;
		}

		public void setMaxSize(int MaxLogSize)
		{
			m_MaxLogSize = MaxLogSize;
		}

		public void setHysteresis(double Hysteresis)
		{
			m_Hysteresis = Hysteresis;
		}

		public double getMinConfigValue()
		{
			return m_jev.getPlotLimitLow();
		}

		public double getMaxConfigValue()
		{
			return m_jev.getPlotLimitHigh();
		}

		public double getMinAutoValue()
		{
			return m_value_min;
		}

		public double getMaxAutoValue()
		{
			return m_value_max;
		}

		public long getBeginStamp()
		{
			return m_timestamp_begin;
		}

		public long getEndStamp()
		{
			return m_timestamp_end;
		}

		/**
		 * The larger of the buffer size from the data header and the number of samples actually
		 * held. Trend uses it to size the point array.
		 */
		public int getMaxSize()
		{
			return Math.max(m_MaxLogSize, getActualSize());
		}

		public int getActualSize()
		{
			synchronized (m_tmtrend)
			{
				return m_tmtrend.size();
			}
		}
	}

	/**
	 * The curves in the order the variables were given. m_ActiveTrend is an index into this list.
	 */
	private ArrayList<TrendCurve> m_TrendCurves;

	public Trend(Context context)
	{
		super(context);
		m_context = context;
		m_TrendCurves = new ArrayList<TrendCurve>();
		m_MaxRecords = 0;
	}

	public Trend(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context = context;
		m_TrendCurves = new ArrayList<TrendCurve>();
		m_MaxRecords = 0;
	}

	public Trend(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_context = context;
		m_TrendCurves = new ArrayList<TrendCurve>();
		m_MaxRecords = 0;
	}

	public void kill()
	{
		m_killed = true;
	}

	/**
	 * Curves are appended, so calling this again adds to any existing curves. The fetch thread
	 * starts only when at least one variable is given.
	 */
	public void setTrendVariables(ArrayList<BellaTraVariable> Vars)
	{
		for (int i = 0; i < Vars.size(); i++)
		{
			m_TrendCurves.add(new TrendCurve(Vars.get(i)));
		}
		if (Vars.size() > 0)
			updateStart();
	}

	/**
	 * Joins the display names with "/". For example, curves A and B give "A/B", and no curves give
	 * an empty string.
	 */
	public String getHeader()
	{
		String Header = "";
		TrendCurve tc;

		for (int i = 0; i < m_TrendCurves.size(); i++)
		{
			tc = m_TrendCurves.get(i);

			if (Header.length() > 0)
				Header += "/";
			Header += tc.m_VarName;
		}
		return Header;
	}

	public long getVisibleBeginTimeStamp_ms()
	{
		return m_BeginVisibleTimeStamp;
	}

	public long getVisibleEndTimeStamp_ms()
	{
		return m_EndVisibleTimeStamp;
	}

	/**
	 * Never below 1, so callers can divide by it safely. For example, a begin equal to the end
	 * gives 1.
	 */
	public long getVisibleTimeRange_ms()
	{
		long t = getVisibleEndTimeStamp_ms();
		long diff = t - getVisibleBeginTimeStamp_ms();
		if (diff < 1)
			diff = 1;
		return diff;

	}

	/**
	 * Clamps the new begin to at least the full begin and at most the visible end. For example,
	 * with full begin 1000 and visible end 5000, a value of 500 gives 1000 and a value of 6000
	 * gives 5000.
	 */
	public void setVisibleBeginTimeStamp_ms(long newVal)
	{
		if (newVal >= getBeginTimeStamp_ms())
		{
			if (m_EndVisibleTimeStamp > newVal)
				m_BeginVisibleTimeStamp = newVal;
			else
				m_BeginVisibleTimeStamp = m_EndVisibleTimeStamp;
		}
		else
		{
			m_BeginVisibleTimeStamp = getBeginTimeStamp_ms();
		}
	}

	/**
	 * Mirror of setVisibleBeginTimeStamp_ms: the end is kept at or below the full end and at or
	 * above the visible begin.
	 */
	public void setVisibleEndTimeStamp_ms(long newVal)
	{
		if (newVal <= getEndTimeStamp_ms())
		{
			if (m_BeginVisibleTimeStamp < newVal)
				m_EndVisibleTimeStamp = newVal;
			else
				m_EndVisibleTimeStamp = m_BeginVisibleTimeStamp;
		}
		else
		{
			m_EndVisibleTimeStamp = getEndTimeStamp_ms();
		}
	}

	public long getBeginTimeStamp_ms()
	{
		return m_BeginTimeStamp;
	}

	public long getEndTimeStamp_ms()
	{
		return m_EndTimeStamp;
	}

	public long GetPossibleTimeRange_ms()
	{
		long t = getEndTimeStamp_ms();
		long diff = t - getBeginTimeStamp_ms();
		return diff;
	}

	/**
	 * Milliseconds covered by one record. For example, a 86,400,000 ms window over 1440 records
	 * gives 60000. It is 1000 when no record count is known yet.
	 */
	public long getVisibleTimeResolution_ms()
	{
		return (m_MaxRecords > 0) ? Math.max(1,
				getVisibleTimeRange_ms() / m_MaxRecords) : 1000;
	}

	/**
	 * A positive factor narrows the window around its centre, and a negative factor widens it by
	 * its absolute value. For example, a 3,600,000 ms window with factor 2 becomes 1,800,000 ms by
	 * moving each edge inward by 900,000; with factor -2 each edge moves outward by 1,800,000.
	 */
	public void ZoomX(int ZoomFactor)
	{
		if (ZoomFactor != 0)
		{
			long VisibleTimeRange = m_EndVisibleTimeStamp
					- m_BeginVisibleTimeStamp;
			long NewTimeRange;

			if (ZoomFactor > 0)
			{
				// Zooming in stops once the window is one minute or shorter.
				if (VisibleTimeRange <= 60000)
				{
					return;
				}
				NewTimeRange = VisibleTimeRange / ZoomFactor;
			}
			else
			{
				// Zooming out stops once the window already covers the whole loaded span.
				if (VisibleTimeRange >= (m_EndTimeStamp - m_BeginTimeStamp))
				{
					return;
				}
				NewTimeRange = VisibleTimeRange * Math.abs(ZoomFactor);
			}

			m_BeginVisibleTimeStamp = m_BeginVisibleTimeStamp
					+ ((VisibleTimeRange - NewTimeRange) / 2);
			m_EndVisibleTimeStamp = m_EndVisibleTimeStamp
					- ((VisibleTimeRange - NewTimeRange) / 2);
		}
	}

	public int GetYSelection()
	{
		return m_YSelection;
	}

	public void SetYSelection(int Sel)
	{
		m_YSelection = Sel;
	}

	public double GetMinAutoValue()
	{
		return m_MinAutoValue;
	}

	public double GetMaxAutoValue()
	{
		return m_MaxAutoValue;
	}

	/**
	 * The limits go through AxisCalc and come back replaced by its min, max, increment and bar
	 * count. CalculateUserAxis and CalculateConfigAxis do the same for their own sets.
	 */
	public void CalculateAutoAxis()
	{
		double Min = GetMinAutoValue();
		double Max = GetMaxAutoValue();

//
// Limits of 0/0 or 0/1 are treated as unset
//
		if (((Min == 0.0d) && (Max == 0.0d))
				|| ((Min == 0.0d) && (Max == 1.0d)))
		{
			Max = 1.0d;
			Min = 1.0d;
		}

		AxisCalc ac = new AxisCalc(Min, Max, 0.0d, 0);

		m_MinAutoValue = ac.getMin();
		m_MaxAutoValue = ac.getMax();
		m_IncAutoValue = ac.getInc();
		m_BarAutoValue = ac.getBarCount();
	}

	public double GetMinUserValue()
	{
		return m_MinUserValue;
	}

	public double GetMaxUserValue()
	{
		return m_MaxUserValue;
	}

	public void SetMinUserValue(double Val)
	{
		m_MinUserValue = Val;
	}

	public void SetMaxUserValue(double Val)
	{
		m_MaxUserValue = Val;
	}

	public void CalculateUserAxis()
	{
		double Min = GetMinUserValue();
		double Max = GetMaxUserValue();

//
// Limits of 0/0 or 0/1 are treated as unset
//
		if (((Min == 0.0d) && (Max == 0.0d))
				|| ((Min == 0.0d) && (Max == 1.0d)))
		{
			Max = 1.0d;
			Min = 1.0d;
		}

		AxisCalc ac = new AxisCalc(Min, Max, 0.0d, 0);

		m_MinUserValue = ac.getMin();
		m_MaxUserValue = ac.getMax();
		m_IncUserValue = ac.getInc();
		m_BarUserValue = ac.getBarCount();
	}

	public double GetMinConfigValue()
	{
		return m_MinConfigValue;
	}

	public double GetMaxConfigValue()
	{
		return m_MaxConfigValue;
	}

	public void CalculateConfigAxis()
	{
		double Min = GetMinConfigValue();
		double Max = GetMaxConfigValue();

//
// Limits of 0/0 or 0/1 are treated as unset
//
		if (((Min == 0.0d) && (Max == 0.0d))
				|| ((Min == 0.0d) && (Max == 1.0d)))
		{
			Max = 1.0d;
			Min = 1.0d;
		}

		AxisCalc ac = new AxisCalc(Min, Max, 0.0d, 0);

		m_MinConfigValue = ac.getMin();
		m_MaxConfigValue = ac.getMax();
		m_IncConfigValue = ac.getInc();
		m_BarConfigValue = ac.getBarCount();
	}

	/**
	 * GetMinValue, GetMaxValue, GetIncValue and GetBarCount read the scale set chosen by
	 * m_YSelection. An unknown selection falls back to the configuration set.
	 */
	public double GetMinValue()
	{
		double MinValue = 0.0d;

		switch (m_YSelection)
		{
		case YSELCONSTANTS.YSEL_SCALE_CONFIG:
			MinValue = GetMinConfigValue();
			break;

		case YSELCONSTANTS.YSEL_SCALE_AUTO:
			MinValue = GetMinAutoValue();
			break;

		case YSELCONSTANTS.YSEL_SCALE_USER:
			MinValue = GetMinUserValue();
			break;

		default:
			MinValue = GetMinConfigValue();
		}
		return MinValue;
	}

	public double GetMaxValue()
	{
		double MaxValue = 0.0d;

		switch (m_YSelection)
		{
		case YSELCONSTANTS.YSEL_SCALE_CONFIG:
			MaxValue = GetMaxConfigValue();
			break;

		case YSELCONSTANTS.YSEL_SCALE_AUTO:
			MaxValue = GetMaxAutoValue();
			break;

		case YSELCONSTANTS.YSEL_SCALE_USER:
			MaxValue = GetMaxUserValue();
			break;

		default:
			MaxValue = GetMaxConfigValue();
		}
		return MaxValue;
	}

	public double GetIncValue()
	{
		double IncValue = 0.0d;

		switch (m_YSelection)
		{
		case YSELCONSTANTS.YSEL_SCALE_CONFIG:
			IncValue = m_IncConfigValue;
			break;

		case YSELCONSTANTS.YSEL_SCALE_AUTO:
			IncValue = m_IncAutoValue;
			break;

		case YSELCONSTANTS.YSEL_SCALE_USER:
			IncValue = m_IncUserValue;
			break;

		default:
			IncValue = m_IncConfigValue;
		}
		return IncValue;
	}

	public int GetBarCount()
	{
		int BarCount = 0;

		switch (m_YSelection)
		{
		case YSELCONSTANTS.YSEL_SCALE_CONFIG:
			BarCount = m_BarConfigValue;
			break;

		case YSELCONSTANTS.YSEL_SCALE_AUTO:
			BarCount = m_BarAutoValue;
			break;

		case YSELCONSTANTS.YSEL_SCALE_USER:
			BarCount = m_BarUserValue;
			break;

		default:
			BarCount = m_BarConfigValue;
		}
		return BarCount;
	}

	/**
	 * The largest getMaxSize over all curves, or 0 when there are none.
	 */
	private int getMaxSize()
	{
		int MaxSize = 0;

		for (int i = 0; i < m_TrendCurves.size(); i++)
		{
			TrendCurve tc = m_TrendCurves.get(i);
			MaxSize = Math.max(MaxSize, tc.getMaxSize());
		}

		return MaxSize;
	}

	/**
	 * The crosshair is redrawn at the stored point with Repaint true, so DrawCrossRubberband draws
	 * it only at m_pOldCursor and does not move it.
	 */
	public void onDraw(Canvas c)
	{
		super.onDraw(c);
		if (m_RepaintReady)
		{
			PlotRepaint(c);
			if (!m_LooseBackground)
			{
				PlotHandleCursor(c, m_pOldCursor, true);
			}
		}
		else
		{
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			p.setTextSize(2 * PLOT_FONTSIZE);
			c.drawText("Retrieving data ... ", PLOT_FONTSIZE, 2 * PLOT_FONTSIZE, p);
		}
	}

	/**
	 * Steps to the next curve and wraps to 0 after the last one. With a single curve the index
	 * does not change, so no repaint is requested.
	 */
	public void mouseDoubleClicked()
	{
		int PrevTrend = m_ActiveTrend;

		m_ActiveTrend++;
		if (m_ActiveTrend >= m_TrendCurves.size())
			m_ActiveTrend = 0;

		if (PrevTrend != m_ActiveTrend)
			invalidate();
	}

	/**
	 * Stores the touch point with the top of the view's global visible rectangle subtracted from
	 * y. The repaint then draws the crosshair there.
	 */
	public void mouseSingleClicked(MotionEvent e)
	{
		Rect r = new Rect();
		getGlobalVisibleRect(r);
		Point pt = new Point((int) e.getX(), ((int) e.getY()) - r.top);
		m_pOldCursor = pt;
		invalidate();
	}

	private void showError(final Exception e)
	{
		System.out.println(e.getMessage());
	}

	/**
	 * Returns the number of rows read, including the header row, or -1 when the header has fewer
	 * than six fields or its GUID differs from the curve's variable. For example, a block with
	 * "{guid};100;0.5;0;0;60", then a backslash, then "12;3.5;" returns 2 and adds a sample at
	 * stamp 12000 with value 3.5. Malformed numbers surface as runtime exceptions from the parse
	 * calls.
	 */
	private int parseTrendData(TrendCurve tc, String rawString)
			throws DataFormatException
	{
		long Stamp = 0;
		double Value;

		UUID guid = null;
		int MaxLogSize = 0;
		double Hysteresis = 0;
		long TimeOffset = 0;
		long StartTime = 0;
		long LoggingInterval = 0;

		int startpos = 0;
		int endpos = 0;
		int rowCounter = 0;
		int fieldCounter = 0;
		int p;
		char c;

		if (tc == null)
			return 0;

		// Only the text between the [datastart] and [/datastart] tags is parsed. A missing tag
		// raises DataFormatException.
		String startToken = "[datastart]";
		if ((startpos = rawString.indexOf(startToken)) < 0)
		{
			throw new DataFormatException(
					"Missing [datastart] tag in raw string");
		}
		startpos += startToken.length();

		String dataString = rawString.substring(startpos);

		String endToken = "[/datastart]";
		if ((endpos = dataString.indexOf(endToken)) < 0)
		{
			throw new DataFormatException(
					"Missing [/datastart] tag in raw string");
		}
		dataString = dataString.substring(0, endpos);

		// Rows are separated by a single backslash character.
		StringTokenizer lineTok = new StringTokenizer(dataString, "\\");
		String line, field;

		while (lineTok.hasMoreTokens())
		{
			line = lineTok.nextToken();

			// A space goes before each ';' because StringTokenizer merges adjacent delimiters.
			// With the space, an empty field becomes a blank token and is trimmed to "", so later
			// fields keep their positions.
			StringBuffer sb = new StringBuffer();
			for (p = 0; p < line.length(); p++)
			{
				c = line.charAt(p);
				if (c == ';')
				{
					sb.append(' ');
				}
				sb.append(c);
			}
			line = sb.toString();

			StringTokenizer fieldTok = new StringTokenizer(line, ";");

			fieldCounter = 0;
			if (rowCounter == 0)
			{
				while (fieldTok.hasMoreTokens() && (fieldCounter < 6))
				{
					field = fieldTok.nextToken().trim();

					switch (fieldCounter)
					{
					// The GUID comes wrapped in one character on each side, which is removed
					// before parsing, for example "{...}".
					case 0: /* PlcGUID */
						if (field.length() > 2)
						{
							field = field
									.substring(1, field.length() - 1);
						}
						guid = UUID.fromString(field);
						break;

					case 1: /* buffer size */
						// The time fields in this header and in the data rows are seconds,
						// multiplied by 1000 to get milliseconds.
						MaxLogSize = Integer.parseInt(field);
						break;

					case 2: /* hysteresis */
						Hysteresis = java.lang.Double.parseDouble(field);
						break;

					case 3: /* timeoffset */
						TimeOffset = Long.parseLong(field) * 1000L;
						break;

					case 4: /* StartTime */
						StartTime = Long.parseLong(field) * 1000L;
						break;

					case 5: /* LoggingInterval */
						LoggingInterval = Math.max(10, Long.parseLong(field));
						break;

					default:
						break;
					}

					fieldCounter++;
				}

				if (fieldCounter != 6)
					return -1;
				if (tc != null)
				{
					if (tc.getVar().getUUID().compareTo(guid) != 0)
						return -1;
				}
				else
					return -1;

				// The header settings are applied and the samples cleared only while the curve has
				// no buffer size yet, that is, on its first accepted block. Later blocks add to
				// the existing samples.
				if (tc.m_MaxLogSize == 0)
				{
					tc.emptyTrendData();
					tc.setMaxSize(MaxLogSize);
					tc.setHysteresis(Hysteresis);
				}
			}
			else
			{
				// Data rows: the first field is the stamp in seconds and the second the value. Any
				// third field is read and ignored.
				while (fieldTok.hasMoreTokens() && (fieldCounter < 3))
				{
					field = fieldTok.nextToken().trim();

					switch (fieldCounter)
					{
					case 0: /* TimeOffset */
						Stamp = Long.parseLong(field) * 1000L;
						break;

					case 1: /* Value */
						Value = java.lang.Double.parseDouble(field);
						if (tc != null)
							tc.addTrendData(Stamp, Value);
						break;

					case 2:
						break;

					default:
						break;
					}

					fieldCounter++;
				}
			}

			rowCounter++;
		}

		return rowCounter;
	}

	/**
	 * Builds the query as the braced variable UUID plus optional trendbegin and trendend
	 * parameters in whole seconds, and returns the server's raw text answer.
	 */
	private String retrieveTrendData(TrendCurve tc, Date begin, Date end)
			throws IOException
	{
		String answer = "";
		String arg = "{" + tc.getVar().getUUID().toString() + "}";

		if (arg.length() > 0)
		{
			if (begin != null)
			{
				arg += "&trendbegin=" + (begin.getTime() / 1000);
			}
			if (end != null)
			{
				arg += "&trendend=" + (end.getTime() / 1000);
			}

			Connector req = new Connector(BellaTraGlobalStatics.getServer());
			answer = req.getIscRequest("get_trend.aspx?" + arg, null);
		}
		return answer;
	}

	/**
	 * May be called from the fetch thread. PlotInit and invalidate must run on the UI thread, so
	 * they are posted to the frame's runOnUiThread.
	 */
	public void ReScale()
	{
		if (!isReScaling)
		{
			isReScaling = true;
			BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlotInit();
					invalidate();
					isReScaling = false;
				}
			});
		}
	}

	/**
	 * For a curve with no samples yet, this requests the last 120 minutes up to now. Otherwise it
	 * requests the two hours just before the curve's earliest stamp, so each pass loads older
	 * history. An IOException leaves trend empty and that curve is skipped for this pass.
	 */
	private void actualRun()
	{
		String trend;
		Calendar cal;
		Date cal_from;
		Date cal_to;
		int count = 0;
		TrendCurve tc;

		for (int i = 0; (i < m_TrendCurves.size()); i++)
		{
			tc = m_TrendCurves.get(i);
			if (tc != null)
			{
				trend = "";
				try
				{
					if (tc.getBeginStamp() == 0)
					{
						cal = Calendar.getInstance();
						cal.add(Calendar.MINUTE, -120);

						trend = retrieveTrendData(tc, cal.getTime(), null);
					}
					else
					{
						cal_from = new Date(tc.getBeginStamp() - 7200000L);
						cal_to = new Date(tc.getBeginStamp());
						trend = retrieveTrendData(tc, cal_from, cal_to);
					}
				}
				catch (IOException ioe)
				{
				}

				if (trend.length() > 0)
				{
					try
					{
						count = parseTrendData(tc, trend);
						// The first curve that returns data sets the shared time span, value
						// limits and record count. Later curves only widen them. A curve that
						// holds no rows yet, e.g. after a block of only the header row, has no
						// stamps or values to give.
						if (m_first && (tc.getActualSize() > 0))
						{
							m_first = false;
							m_RepaintReady = true;
							m_BeginTimeStamp = tc.getBeginStamp();
							m_EndTimeStamp = tc.getEndStamp();
							m_MinAutoValue = tc.getMinAutoValue();
							m_MaxAutoValue = tc.getMaxAutoValue();
							m_MinConfigValue = tc.getMinConfigValue();
							m_MaxConfigValue = tc.getMaxConfigValue();
							m_MaxRecords = tc.getActualSize();
							m_BeginVisibleTimeStamp = m_BeginTimeStamp;
							m_EndVisibleTimeStamp = m_EndTimeStamp;
						}
						else if (tc.getActualSize() > 0)
						{
							m_BeginTimeStamp = Math.min(tc.getBeginStamp(),
									m_BeginTimeStamp);
							m_EndTimeStamp = Math.max(tc.getEndStamp(),
									m_EndTimeStamp);
							m_MinAutoValue = Math.min(tc.getMinAutoValue(),
									m_MinAutoValue);
							m_MaxAutoValue = Math.max(tc.getMaxAutoValue(),
									m_MaxAutoValue);
							m_MinConfigValue = Math.min(
									tc.getMinConfigValue(), m_MinConfigValue);
							m_MaxConfigValue = Math.max(
									tc.getMaxConfigValue(), m_MaxConfigValue);
							m_MaxRecords = Math.max(
									tc.getActualSize(),
									m_MaxRecords);
						}
					}
					catch (DataFormatException e)
					{
						showError(e);
					}

				}
			}
		}

		// User limits that were never set, both 0, start as the configuration limits.
		if ((m_MinUserValue == 0.0d) && (m_MaxUserValue == 0.0d))
		{
			m_MinUserValue = m_MinConfigValue;
			m_MaxUserValue = m_MaxConfigValue;
		}

		// The first time, the visible window is set to at most the last 24 hours of the loaded
		// span. For example, a 48-hour span begins 86,400,000 ms before its end.
		if ((m_BeginVisibleTimeStamp == 0) && (m_EndVisibleTimeStamp == 0))
		{
			m_BeginVisibleTimeStamp = m_BeginTimeStamp;
			m_EndVisibleTimeStamp = m_EndTimeStamp;
			m_BeginVisibleTimeStamp = Math.max(m_BeginVisibleTimeStamp,
					(m_EndVisibleTimeStamp - (3600L * 1000L * 24L)));
		}

		CalculateAutoAxis();
		CalculateConfigAxis();

		// count holds the row count of the last curve parsed. The next fetch comes after 10 s if
		// it returned rows, after 60 s if not, and after 3 s while no curve has delivered data
		// yet.
		if (!m_first)
		{
			if (count > 0)
			{
				m_UpdateDelayCount = 10;
			}
			else
			{
				m_UpdateDelayCount = 60;
			}
		}
		else
			m_UpdateDelayCount = 3;

		ReScale();
	}

	/**
	 * Fetch loop for the background thread. The do-while always sleeps at least one second. After
	 * forceUpdate the count drops from 0 to -1, which ends the wait after a single sleep. kill()
	 * ends the loop after the current sleep or fetch.
	 */
	public void run()
	{
		while (!m_killed)
		{
			do
			{
				try
				{
					Thread.currentThread().sleep(1000);
				}
				catch (InterruptedException e)
				{
				}

			} while (--m_UpdateDelayCount > 0 && !m_killed);

			// A fetch happens only while BellaTraGlobalStatics.isReleased() is true. Otherwise the
			// loop waits again with the count unchanged.
			if (BellaTraGlobalStatics.isReleased() && !m_killed)
			{
				actualRun();
			}
		}
	}

	public void forceUpdate()
	{
		m_UpdateDelayCount = 0;
	}

	/**
	 * The count is zeroed before the thread starts, so the first fetch follows after about one
	 * second.
	 */
	private void updateStart()
	{
		Thread updateThread = new Thread(this);
		forceUpdate();
		updateThread.start();
	}

	/**
	 * Draws dashed XOR lines across the bounds through the stored cursor. With Repaint false it
	 * also draws them through p and stores p as the new cursor.
	 */
	private void DrawCrossRubberband(Canvas c, Point p,
			Rectangle BoundRect, boolean Repaint)
	{
		Paint g = new Paint();
		int oldColor = g.getColor();
		Xfermode oldXfer = g.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.XOR));
		float oldStroke = g.getStrokeWidth();
		g.setStrokeWidth(1);

		DashPathEffect dashPath = new DashPathEffect(new float[] { 20, 5 }, 1);
		PathEffect oldPE = g.setPathEffect(dashPath);
		c.drawLine(BoundRect.x, m_pOldCursor.y, BoundRect.x + BoundRect.width,
				m_pOldCursor.y, g);
		c.drawLine(m_pOldCursor.x, BoundRect.y, m_pOldCursor.x, BoundRect.y
				+ BoundRect.height, g);

		if (!Repaint)
		{
			c.drawLine(BoundRect.x, p.y, BoundRect.x + BoundRect.width, p.y, g);
			c.drawLine(p.x, BoundRect.y, p.x, BoundRect.y + BoundRect.height, g);

			m_pOldCursor.set(p.x, p.y);
		}

		g.setStrokeWidth(oldStroke);
		g.setXfermode(oldXfer);
		g.setColor(oldColor);
		g.setPathEffect(oldPE);
	}

	/**
	 * Rotates the canvas around (x, y) by Angle in radians, for example PI/2 gives 90 degrees. It
	 * draws the text one line height below y, so y is its top edge, restores the matrix, and
	 * returns the text width in pixels.
	 */
	private int DrawTrendFont(Canvas c, int x, int y, int TextHeight,
			String szText, double Angle)
	{
		Paint p = new Paint();

		Rect bounds = new Rect();

		Matrix saveXform;
		saveXform = c.getMatrix();

		if (Angle != 0)
			c.rotate((float) ((Angle / Math.PI) * 180), x, y);

		p.setTextSize(TextHeight);
		Paint.FontMetrics testFm = p.getFontMetrics();
		int totalH = (int) Math.abs(testFm.top - testFm.bottom);

		c.drawText(szText, x, y + totalH, p);

		c.setMatrix(saveXform);

		p.getTextBounds(szText, 0, szText.length(), bounds);
		return Math.abs(bounds.right - bounds.left);
	}

	private int DrawTrendFont(Canvas c, int x, int y, int TextHeight,
			String szText)
	{
		return DrawTrendFont(c, x, y, TextHeight, szText, 0);
	}

	/**
	 * Width of the text's bounding box at the given text size. MeasureFontHeight below returns the
	 * height.
	 */
	private int MeasureFontWidth(Canvas c, int TextHeight, String szText)
	{
		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(TextHeight);
		p.getTextBounds(szText, 0, szText.length(), bounds);
		return Math.abs(bounds.right - bounds.left);
	}

	private int MeasureFontHeight(Canvas c, int TextHeight, String szText)
	{
		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(TextHeight);
		p.getTextBounds(szText, 0, szText.length(), bounds);
		return Math.abs(bounds.bottom - bounds.top);
	}

	private long GetReasonableBarSpacing(int DesiredBarCount)
	{
		long yBarSpacing_ms;
		int i1 = 0;
		long rc;

		// The result is in milliseconds. DesiredBarCount must be non-zero.
		// For example, a 1-hour range with 7 bars wants 514285 ms. The first table entry above
		// that is 600000, so 420000 is chosen.
		yBarSpacing_ms = getVisibleTimeRange_ms() / DesiredBarCount;

		// The loop stops at the first entry above the wanted spacing or at the -1 sentinel. When
		// the sentinel is reached, the last real entry is used.
		while ((rc = BarSpacing_ms[i1]) != -1)
		{
			if (rc > yBarSpacing_ms)
				break;
			i1++;
		}

		if (i1 > 0)
		{
			yBarSpacing_ms = Math.max(2, BarSpacing_ms[i1 - 1]);
		}
		else
		{
			// The wanted spacing is below the first entry, so the fixed 2 ms is used.
			yBarSpacing_ms = 2;
		}

		return yBarSpacing_ms;
	}

	/**
	 * Gets a table spacing for the current m_yBars, then sets m_yBars to the number of whole
	 * spacings in the window. For example, 3,600,000 / 420,000 gives 8.
	 */
	private long Calc_y_bar_Spacing()
	{
		long yTickSpacing_ms = GetReasonableBarSpacing(m_yBars);
		m_yBars = (int) (getVisibleTimeRange_ms() / yTickSpacing_ms);
		return yTickSpacing_ms;
	}

	/**
	 * Snapshots the selected y limits into m_MinY and m_MaxY for scaling and the cursor readout,
	 * and builds the caption. For example, a resolution of 60000 ms and a 7,200,000 ms window give
	 * "1 min/2.0 hour".
	 */
	private boolean PlotInit()
	{
		m_CursorString = "";
		m_MaxY = GetMaxValue();
		m_MinY = GetMinValue();
		m_FixedLimits = 0;

		m_Caption = String.format("%.1f hour(s)",
				(double) getVisibleTimeResolution_ms() / 3600000.0d);

		if (getVisibleTimeResolution_ms() < 3600000)
		{
			if (getVisibleTimeResolution_ms() == 60000)
			{
				m_Caption = "1 min";
			}
			else
			{
				m_Caption = String.format("%.1f min",
						(double) getVisibleTimeResolution_ms() / 60000.0d);
			}
		}
		// Below a minute the caption switches to whole seconds, for example 5000 ms gives "5 sec".
		// This overrides the minute text set above.
		if (getVisibleTimeResolution_ms() < (60000 - 1))
		{
			if (getVisibleTimeResolution_ms() == 1000)
			{
				m_Caption = "1 sec";
			}
			else
			{
				m_Caption = String.format("%d sec",
						getVisibleTimeResolution_ms() / 1000);
			}
		}

		// The span suffix uses days when the window is at least one day, hours when at least one
		// hour, and minutes otherwise.
		if (getVisibleTimeRange_ms() / (3600L * 1000L * 24L) > 0)
		{
			m_Caption += String.format("/%.1f day", (double) getVisibleTimeRange_ms()
					/ (double) (3600 * 1000 * 24));
		}
		else if (getVisibleTimeRange_ms() / 3600000 > 0)
		{
			m_Caption += String.format("/%.1f hour", (double) getVisibleTimeRange_ms()
					/ 3600000.0d);
		}
		else
		{
			m_Caption += String.format("/%.1f min", (double) getVisibleTimeRange_ms()
					/ 60000.0d);
		}

		return true;
	}

	/**
	 * The left margin is the widest label over the even steps of ten divisions of m_MinY..m_MaxY
	 * for all curves. The top margin is twice the height of a sample text. The bottom keeps room
	 * for the width of a time label, because time labels are drawn rotated.
	 */
	private void PlotRecalcScale(Canvas c, int mapX, int mapY)
	{
		int xl = 0;
		int yl;
		int yh;
		int i;
		int v;

		m_xOffset = 0;
		m_yOffset = 0;

		for (v = 0; v < m_TrendCurves.size(); v++)
		{
			TrendCurve tc = m_TrendCurves.get(v);

			for (i = 0; i < 11; i++)
			{
				if (i % 2 == 0)
				{
					double d = i * ((m_MaxY - m_MinY) / 10.0d) + m_MinY;

					String DummyString;
					DummyString = " ";

					if (tc.getVar() != null)
						DummyString += tc.getVar().get(d);
					else
						DummyString += String.format("%.1f", d);
					DummyString += " ";
					xl = Math.max(xl, MeasureFontWidth(c, PLOT_FONTSIZE,
							DummyString));
				}
			}
		}
		yl = MeasureFontWidth(c, PLOT_FONTSIZE + 2, "i99:99:99i");
		yh = MeasureFontHeight(c, PLOT_FONTSIZE + 2, "MMMMMMMyM");

		// The right edge sits one tenth of the label width in from the view edge. For example,
		// mapX 800 and xl 60 give a trailing offset of 794 and an m_xRange of 734.
		m_xTrailingOffset = mapX - (xl / 10);
		m_xOffset = xl;
		m_yOffset = yh * 2;
		m_yTrailingOffset = mapY - yl;

		m_xRange = (mapX - (mapX - m_xTrailingOffset)) - (m_xOffset);
		m_yRange = (mapY - (mapY - m_yTrailingOffset)) - (m_yOffset);

		m_yScale = (double) m_yRange / (m_MaxY - m_MinY);
		m_xScale = (double) m_xRange / (double) getVisibleTimeRange_ms();
	}

	/**
	 * Maps a value to a pixel row inside the plot area, with the max at 0 and the min at m_yRange.
	 * For example, min 0, max 100, range 400 and value 25 give 300. A span below 0.001 is raised
	 * to 0.001.
	 */
	int ScaledY(double d)
	{
		return m_yRange
				- (int) (((d - GetMinValue()) / Math.max(0.001d, GetMaxValue()
						- GetMinValue())) * m_yRange);
	}

	/**
	 * Maps a stamp to a pixel column measured from the plot area's left edge, so the visible begin
	 * gives 0 and the visible end gives m_xRange.
	 */
	int ScaledX(long stamp)
	{
		return (int) (((double) (stamp - getVisibleBeginTimeStamp_ms()) / Math
				.max(0.001d, getVisibleEndTimeStamp_ms()
						- getVisibleBeginTimeStamp_ms()))
				* m_xRange);
	}

	private void PlotRepaint(Canvas c)
	{
		Paint g = new Paint();
		BellaTraVariable jev = null;
		// Called only after data has arrived. m_ActiveTrend indexes the curve list and stays
		// within it through mouseDoubleClicked.
		TrendCurve tc = m_TrendCurves.get(m_ActiveTrend);
		int i;
		int y;
		int oldColor;
		float oldStroke;

		if (tc != null)
			jev = tc.getVar();

		oldColor = g.getColor();

		PlotRecalcScale(c, getWidth(), getHeight());

		g.setColor(Color.WHITE);
		c.drawRect(0, 0, getWidth(), getHeight(), g);

		g.setColor(Color.rgb(192, 192, 192));
		c.drawRect(m_xOffset, m_yOffset, m_xOffset + m_xRange, m_yOffset
				+ m_yRange, g);

		g.setColor(oldColor);

		int Count = GetBarCount();

		// A zero line is drawn only when the range spans zero. For example, min -50, max 50 and
		// m_yRange 400 put it 200 pixels up from the bottom.
		if ((GetMaxValue() >= 0.0d) && (GetMinValue() < 0.0d))
		{
			int yAxis = (int) ((m_yRange / (GetMaxValue() - GetMinValue())) * -GetMinValue());
			c.drawLine((m_xOffset / 2),
					(m_yOffset + m_yRange - yAxis),
					(m_xOffset + m_xRange + (m_xOffset / 2)),
					(m_yOffset + m_yRange - yAxis), g);
		}

		// Count+1 horizontal lines from the bottom up. Odd inner lines are thin and dashed, the
		// rest solid. Even lines get a value label computed as i times the increment plus the min.
		for (i = 0; i <= Count; i++)
		{
			y = (int) (((double) m_yOffset + m_yRange) - (((double) m_yRange * i) / (double) Count));

			oldColor = g.getColor();
			oldStroke = g.getStrokeWidth();
			if ((i % 2 != 0) && (i != Count))
			{
				g.setColor(AXISCOLOR_DASH);
				g.setStrokeWidth(1);
			}
			else
			{
				g.setColor(AXISCOLOR_SOLID);
				g.setStrokeWidth(2);
			}
			c.drawLine(m_xOffset, y, m_xOffset + m_xRange, y, g);
			g.setColor(oldColor);
			g.setStrokeWidth(oldStroke);

			if (i % 2 == 0)
			{
				double d = i * GetIncValue() + GetMinValue();

				String DummyString;
				int rc;
				DummyString = " ";

				if (jev != null)
					DummyString += jev.get(d);
				else
					DummyString += String.format("%.1f", d);
				DummyString += " ";
				rc = MeasureFontWidth(c, PLOT_FONTSIZE, DummyString);
				rc = DrawTrendFont(c, (m_xOffset - rc - 8),
						y - PLOT_FONTSIZE + 2, PLOT_FONTSIZE - 2, DummyString);
			}
		}

		c.drawLine(m_xOffset, m_yOffset, m_xOffset, m_yOffset + m_yRange, g);

		double t = getVisibleBeginTimeStamp_ms();
		m_yBars = 7;
		m_yBarSpacing_ms = Calc_y_bar_Spacing();
		// IEEEremainder rounds to the nearest multiple, so the first line may fall before or after
		// the visible begin. For example, begin 1,100,000 with spacing 420,000 gives remainder
		// -160,000 and a first line at 1,260,000. Lines outside the plot width are skipped.
		double yBarOffset = Math.IEEEremainder(
				getVisibleBeginTimeStamp_ms(),
				m_yBarSpacing_ms);

		for (i = 0; i < m_yBars + 1; i++)
		{
			double n = getVisibleBeginTimeStamp_ms() - yBarOffset
					+ (m_yBarSpacing_ms * i);
			int x = m_xOffset
					+ (int) (m_xRange * (n - t) / getVisibleTimeRange_ms());

			if ((x >= m_xOffset) && (x < m_xOffset + m_xRange))
			{
				oldColor = g.getColor();
				oldStroke = g.getStrokeWidth();
				if (i % 2 == 1)
				{
					g.setColor(AXISCOLOR_SOLID);
					g.setStrokeWidth(2);
				}
				else
				{
					g.setColor(AXISCOLOR_DASH);
					g.setStrokeWidth(1);
				}
				c.drawLine(x, m_yOffset, x, m_yOffset + m_yRange, g);
				g.setStrokeWidth(oldStroke);
				g.setColor(oldColor);

				// Only odd lines are labelled, with the date drawn rotated 90 degrees. For
				// spacings under a day, a time label follows, shifted right by twice the text
				// height.
				if (i % 2 == 1)
				{
					double Angle = Math.PI / 2;
					DateFormat dateFormat;
					dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
							Locale.GERMAN);
					String DummyString = dateFormat.format(new Date((long) n));

					if (m_yBarSpacing_ms < (3600L * 1000L * 24L))
					{
						int rc = MeasureFontHeight(c, PLOT_FONTSIZE - 1,
								DummyString);
						DrawTrendFont(c, (x + 0 + 1), m_yOffset + m_yRange + 2,
								PLOT_FONTSIZE - 2, DummyString, Angle);
						dateFormat = DateFormat.getTimeInstance(
								DateFormat.MEDIUM, Locale.GERMAN);
						DummyString = dateFormat.format(new Date((long) n));

						DrawTrendFont(c, (rc * 2) + x - 1, m_yOffset
								+ m_yRange + 2, PLOT_FONTSIZE - 2, DummyString,
								Angle);
					}
					else
					{
						int rc = MeasureFontHeight(c, PLOT_FONTSIZE - 1,
								DummyString);
						DrawTrendFont(c, (rc + x), m_yOffset + m_yRange + 2,
								PLOT_FONTSIZE - 2, DummyString, Angle);
					}
				}
			}
		}

		final int CachedMaxArrSize = getMaxSize();
		// The array is sized from getMaxSize, which is at least each curve's stored count. The
		// update thread can add points before the curve's map is locked below, so there the array
		// grows to the locked count if needed. It is reused for each curve, with Count reset.
		float[] ptarr = new float[2 * CachedMaxArrSize];
		Matrix saveXform;
		saveXform = c.getMatrix();
		// Curve points are built in plot-area coordinates, so the canvas is shifted by the margins
		// and restored after all curves are drawn.
		c.translate(m_xOffset, m_yOffset);

		oldColor = g.getColor();
		oldStroke = g.getStrokeWidth();

		for (int v = 0; v < m_TrendCurves.size(); v++)
		{
			int EndCount = 0;
			TrendCurve tc1 = m_TrendCurves.get(v);
			Count = 0;

			// Points are built while holding the curve's lock, so the fetch thread cannot change
			// the map during the walk.
			synchronized (tc1.m_tmtrend)
			{
				if (ptarr.length < 2 * tc1.m_tmtrend.size())
					ptarr = new float[2 * tc1.m_tmtrend.size()];
				Collection<TrendDataEntry> cl = tc1.m_tmtrend.values();
				Iterator<TrendDataEntry> itr = cl.iterator();
				while (itr.hasNext())
				{
					TrendDataEntry tde = itr.next();
					long timeStamp = tde.getStamp();
					double dataValue = tde.getValue();

					// A visible sample is appended, with its y clamped to the plot height.
					if ((timeStamp >= getVisibleBeginTimeStamp_ms())
							&& (timeStamp <= getVisibleEndTimeStamp_ms()))
					{
						ptarr[Count << 1] = ScaledX(timeStamp);
						ptarr[(Count << 1) + 1] = Math.min(
								Math.max(0, ScaledY(dataValue)), m_yRange);
						Count++;
						EndCount = Count;
					}
					else if (timeStamp < getVisibleBeginTimeStamp_ms())
					{
						// A sample before the window restarts the list with itself as the only
						// point. The last one before the window thus becomes the first point, and
						// the line enters from the left edge.
						ptarr[0] = ScaledX(timeStamp);
						ptarr[1] = Math.min(Math.max(0, ScaledY(dataValue)),
								m_yRange);
						Count = 1;
						EndCount = Count;
					}
					else if (Count == EndCount)
					{
						// The first sample after the window is appended once and the walk stops,
						// so the line leaves at the right edge. It also joins two samples that
						// surround a window holding no samples.
						ptarr[Count << 1] = ScaledX(timeStamp);
						ptarr[(Count << 1) + 1] = Math.min(
								Math.max(0, ScaledY(dataValue)), m_yRange);
						Count++;
						break;
					}
				}
			}

			final int PointCount = Count;
			if (v == m_ActiveTrend)
			{
				g.setColor(Color.RED);
			}
			else
			{
				g.setColor(Color.DKGRAY);
			}
			g.setStrokeWidth(3);
			// Lines are clipped to the plot area and the clip is reset to the whole view
			// afterwards. The active curve is red and the others dark gray.
			c.clipRect(0, 0, m_xRange, m_yRange, Region.Op.REPLACE);
			if (PointCount > 1)
			{
				for (int pct = 0; pct < (PointCount - 1) << 1; pct += 2)
					c.drawLine(ptarr[pct + 0], ptarr[pct + 1], ptarr[pct + 2],
							ptarr[pct + 3], g);
			}
			c.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
		}
		g.setStrokeWidth(oldStroke);

		c.setMatrix(saveXform);
		g.setColor(oldColor);
	}

	/**
	 * Acts only when p lies strictly inside the plot area, and returns true when the crosshair and
	 * the readout were drawn.
	 */
	private boolean PlotHandleCursor(Canvas c, Point p, boolean Repaint)
	{
		if ((p.x > m_xOffset + 1) && (p.x < m_xOffset + m_xRange)
				&& (p.y > m_yOffset + 1) && (p.y < m_yOffset + m_yRange))
		{
			double xp = (double) (p.x - m_xOffset);
			double yp = (double) (p.y - m_yOffset);

			DateFormat dateFormat;
			String szTime;
			long ts;

			Paint g = new Paint();
			BellaTraVariable jev = m_TrendCurves
					.get(m_ActiveTrend).getVar();
			int rc;

			if (getVisibleEndTimeStamp_ms() != 0)
			{
				// Converts the column to a time counted back from the visible end. For example, xp
				// 350 of 700 over a 3,600,000 ms window gives the end minus 1,800,000.
				ts = getVisibleEndTimeStamp_ms() - ((long) (((m_xRange - xp) / m_xRange) * getVisibleTimeRange_ms()));
				if (ts > 0)
				{
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
							DateFormat.MEDIUM, Locale.GERMANY);
					// Windows of four hours or more round the time down to the minute and drop
					// seconds. Windows of a day or more round it down to five minutes.
					if (getVisibleTimeRange_ms() >= (4L * 3600L * 1000L))
					{
						dateFormat = DateFormat.getDateTimeInstance(
								DateFormat.SHORT, DateFormat.SHORT,
								Locale.GERMANY);
						ts -= ts % 60000;
					}
					if (getVisibleTimeRange_ms() >= (3600L * 1000L * 24L))
					{
						ts -= ts % 300000;
					}

					szTime = dateFormat.format(new Date(ts));
				}
				else
				{
					szTime = "";
				}

				// The value grows linearly from m_MinY at the bottom of the plot to m_MaxY at the
				// top.
				double ys = (m_yRange - yp) / m_yRange
						* ((m_MaxY - m_MinY)) + m_MinY;
				if (jev != null)
				{
					m_CursorString = szTime + " " + jev.get(ys);
				}
				else
				{
					m_CursorString = szTime + " "
							+ String.format("%.1f", ys);
				}

				Rectangle rect = new Rectangle(m_xOffset, m_yOffset, m_xRange,
						m_yRange);
				DrawCrossRubberband(c, p, rect, Repaint);

				int OldColor = g.getColor();
				c.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
				g.setColor(Color.WHITE);
				// A white strip at the top is cleared and the readout is drawn right-aligned 10
				// pixels in from the plot's right edge.
				c.drawRect(m_xOffset, ((m_yOffset / 4) - 1),
						m_xRange, ((m_yOffset / 4) + PLOT_FONTSIZE + 2), g);
				g.setColor(Color.BLACK);
				rc = MeasureFontWidth(c, PLOT_FONTSIZE - 1,
						m_CursorString);
				rc = DrawTrendFont(c, ((m_xOffset + m_xRange) - (rc + 10)),
						m_yOffset / 4, PLOT_FONTSIZE - 1, m_CursorString);
				g.setColor(OldColor);

				return true;
			}
		}
		return false;
	}

	/**
	 * Writes each curve as a "Variable:" line, a "Date;Value" line and one "date;value;" row per
	 * sample, ending with CRLF, in default-locale formats. Text is written whenever the buffer
	 * passes 4096 characters and once at the end, and out is neither flushed nor closed here.
	 */
	public int SaveTrendAsString(BufferedWriter out)
	{
		String rc = "";
		int Count = 0;

		int v = 0;
		while (v < m_TrendCurves.size())
		{
			TrendCurve tc = m_TrendCurves.get(v);
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM);
			rc += ("Variable:" + tc.getVarName() + "\r\n");
			rc += ("Date;Value\r\n");

			synchronized (tc.m_tmtrend)
			{

				Collection<TrendDataEntry> cl = tc.m_tmtrend.values();
				Iterator<TrendDataEntry> itr = cl.iterator();
				while (itr.hasNext())
				{
					TrendDataEntry tde = itr.next();
					long ts = tde.getStamp();
					double val = tde.getValue();

					Count++;
					rc += (df.format(new Date(ts)) + ";"
							+ NumberFormat.getInstance().format(val) + ";\r\n");

					try
					{
						if (rc.length() > 4096)
						{
							out.write(rc);
							rc = "";
						}
					}
					catch (IOException ioe)
					{
						return -1;
					}
				}
			}

			v++;
		}
		try
		{
			out.write(rc);
		}
		catch (IOException ioe)
		{
			return -1;
		}
		// The result counts data rows across all curves, excluding the header lines. It is -1
		// when writing fails.
		return Count;
	}

	/**
	 * Shows a non-cancelable indeterminate loading dialog for the life of the task. The dialog is
	 * held in the outer m_ProgressDialog field.
	 */
	private class WebServicesReader
			extends AsyncTask<String, Void, Void>
	{
		private String m_ErrorMsg = "";

		/**
		 * Runs on the UI thread before the background step, and creates and shows the dialog that
		 * onPostExecute dismisses.
		 */
		protected void onPreExecute()
		{
			m_ErrorMsg = "";
			m_ProgressDialog = new ProgressDialog(m_context);
			m_ProgressDialog.setMessage(m_context.getString(R.string.loading));
			m_ProgressDialog.setIndeterminate(true);
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.show();
		}

		protected Void doInBackground(String... WebServicesStrings)
		{
			return null;
		}

		/**
		 * Runs on the UI thread after the background step and closes the dialog created in
		 * onPreExecute.
		 */
		protected void onPostExecute(Void unused)
		{
			m_ProgressDialog.dismiss();

		}
	};

}
