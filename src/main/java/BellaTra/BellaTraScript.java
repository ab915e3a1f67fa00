/*
 * Run reads the script text statement by statement: MENU opens the variable's FlatMenu on the UI
 * thread, PICTURE switches the shown document, and name=value sends one value through a
 * JVarRequest. However many statements there were, even none, the canvas is asked to repaint once
 * at the end.
 */
package BellaTra;

import Interface.FlatMenu;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The script of a figure. Statements are separated by line breaks or ';':
 * MENU, PICTURE name and name=value. Anything else is skipped.
 */
public class BellaTraScript
{
	private JPixelEntry      m_jpe;
	private BellaTraCanvas   m_jec;
	private BellaTraVariable m_jev;
	private BellaTraVarList  m_jevl;
	private String           m_Text;

	public BellaTraScript(JPixelEntry jpe, BellaTraCanvas jec, BellaTraVariable jev, BellaTraVarList jevl, String Text)
	{
		m_jpe  = jpe;
		m_jec  = jec;
		m_jev  = jev;
		m_jevl = jevl;
		m_Text = Text;
	}

	public void Run()
	{
		// StringTokenizer drops empty tokens, so blank lines and runs such as ';;' yield no
		// statement.
		StringTokenizer lineTok = new StringTokenizer(m_Text, "\r\n;");
		while (lineTok.hasMoreTokens())
		{
			String line = lineTok.nextToken().trim();
			int eq = line.indexOf('=');

			if (line.equalsIgnoreCase("MENU"))
			{
				// FlatMenu needs a variable to find its section of the menu.
				if (m_jev != null)
				{
					BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							FlatMenu fm = new FlatMenu(BellaTraGlobalStatics.getFrame(), m_jev, true);
							fm.show();
						}
					});
				}
			}
			else if (line.regionMatches(true, 0, "PICTURE", 0, 7) && line.length() > 7 && Character.isWhitespace(line.charAt(7)))
			{
				// Reached only when the statement starts with PICTURE in any case followed by
				// whitespace, so 'picture Plant 2' opens 'Plant 2'; a bare 'PICTURE' has no '='
				// and is skipped.
				BellaTraGlobalStatics.changeDocument(line.substring(7).trim());
			}
			else if (eq > 0)
			{
				// A line starting with '=' has eq 0 and is skipped; 'Pump1 = 1.5' sends Pump1 with
				// 1.5.
				String VarName = line.substring(0, eq).trim();
				try
				{
					// A value that is not a number, as in 'Pump1=on', is dropped and nothing is
					// sent.
					double Value = Double.parseDouble(line.substring(eq + 1).trim());
					ArrayList<JVarIODoc> io = new ArrayList<JVarIODoc>();
					io.add(new JVarIODoc(VarName, Value));
					new JVarRequest(io, false);
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		m_jec.orderRepaint();
	}
}
