package BellaTra;

/**
 * One variable of a get_var or set_var request and its answer.
 */
public class JVarIODoc
{
	public String VarName;
	public double VarValue;
	public boolean Success;
	public int InputFlag;

	public JVarIODoc(String VarName, double VarValue)
	{
		this.VarName = VarName;
		this.VarValue = VarValue;
	}

	public String GetVarName()
	{
		return VarName;
	}

	public double GetVarValue()
	{
		return VarValue;
	}
}
