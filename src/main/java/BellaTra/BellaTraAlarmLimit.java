/*
 * Holds one alarm threshold as public fields: whether it is activated or suppressed, its level,
 * limit value, text and type, each copied straight from the constructor.
 */
package BellaTra;

public class BellaTraAlarmLimit
{
	public boolean Activated;
	public boolean Suppressed;
	public int Level;
	public double Limit;
	public String Text;
	public int Type;
	
	public BellaTraAlarmLimit(boolean Activated,
							int Level,
							int AlarmType,
							boolean Suppressed,
							double Limit,
							String Text)
	{
		this.Activated = Activated;
		this.Suppressed = Suppressed;
		this.Level = Level;
		this.Limit = Limit;
		this.Text = Text;
		this.Type = AlarmType;
	}
}
