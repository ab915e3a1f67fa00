package Interface;

/**
 * This implements an axis calculator for plots
 * The Axis calculator accepts minimum, maximum and suggested bar HashCount. 
 * Based upon this information, the min and max axes are adjusted to round figures. 
 * Also, bar HashCount is adjusted to ensure this is in the range 7 to 14 
 */

class AxisCalc {
	// Internal values
	double m_acMin;
	double m_acMax;
	double m_acInc;
	int m_acCnt;
	
	/** Getting the min axis
	* @return Min axis
	*/
	public double getMin(){return m_acMin;}
	
	/** Getting the max axis
	* @return Max axis
	*/
	public double getMax(){return m_acMax;}
	
	/** Getting the axis increment
	* @return Axis increment
	*/
	public double getInc(){return m_acInc;}
	
	/** Getting the bar HashCount
	* @return Bar HashCount
	*/
	public int getBarCount(){return m_acCnt;}
	
	/**
	* Constructs a new axis calculator
	* @param SuggestedMin specifies the suggested minimum value for the axis
	* @param SuggestedMax specifies the suggested maximum value for the axis
	* @param SuggestedInc specifies the suggested increment value between bars
	* @param SuggestedBarCount specifies the suggested number of bars in axis */
	public AxisCalc(double SuggestedMin, 
                    double SuggestedMax, 
                    double SuggestedInc, 
                    int SuggestedBarCount)
	    {
		double Range;
		double Test_min, Test_max, Test_inc;
		double dtmp;
		int i;

		// Calculate range
		Range = SuggestedMax-SuggestedMin;
		
		// A reversed range is returned unchanged, with the suggested bar count and an increment of
		// 0.
		if (Range < 0)
		    { // Maximum should be greater than or equal to minimum
			m_acMin = SuggestedMin;
			m_acMax = SuggestedMax;
			m_acCnt = SuggestedBarCount;
			m_acInc=0;
		    }
		else
		    { // Range OK    
			if (Range == 0)
			    { // Make some range
    			// A zero range is widened to one unit ending at ceil(max). For example, 3.2 gives
    			// 3.0 to 4.0.
    			SuggestedMin = Math.ceil(SuggestedMax)-1.0;
    			SuggestedMax = SuggestedMin+1.0;
    			Range = SuggestedMax-SuggestedMin;
			    }
			
			// Calculate difference between bars
			// Find increment in the order of 10 of the range
			dtmp = Range/10.0;
			// Exponents between 0 and -1 are floored and all others are ceiled. Range 50 gives
			// log10(5) = 0.7, ceiled to 1, so the increment is 10. Range 5 gives log10(0.5) =
			// -0.3, floored to -1, so the increment is 0.1.
			dtmp = Math.log10(dtmp);
			
			if (dtmp < 0.0 && dtmp > -1.0)
			    {
				dtmp = Math.floor(dtmp);
			    }
			else
			    {
				dtmp = Math.ceil(dtmp);
			    }
			
			Test_inc = Math.pow(10.0,dtmp);
			
			do  {        
                if (Test_inc > 0.0001)
			        {
        			// Rounds max down to a multiple of the increment. Very small increments skip
        			// this rounding.
        			Test_max = SuggestedMax-(SuggestedMax%Test_inc);
			        }
                else
			        {
			        Test_max = SuggestedMax;
			        }
			    
			    while (Test_max >= SuggestedMax+Test_inc)
			        {
				    Test_max -= Test_inc;
			        }
			    
			    // If rounding left max more than 1% of the range below the suggestion, step up one
			    // increment.
			    if (Test_max < SuggestedMax-0.01*Range)
			        {
				    Test_max += Test_inc;
			        }
			    
			    i = 0;
			    // Find minimum increments
			    Test_min = Test_max;
				// i counts the steps down until min is within 1% of the range above the suggested
				// min. With 0 to 50 and increment 10 this gives i = 5, so the increment halves to
				// 5 and the next pass gives 10 bars.
				do  {
				    i++;
				    Test_min -= Test_inc;
			        } 
                while (Test_min > SuggestedMin+0.01*Range);
			    
			    // Make nice zero point
			    if (Math.abs(Test_min) < 0.0000000001)
				    {
				    Test_min = 0.0;
				    }

			    // Adjust increment to keep the bar count within 7 to 14
			    if (i < 7)
				    {
				    Test_inc /= 2;
				    }
			    if (i > 14)
				    {
				    Test_inc *= 2;
				    }
			    
			    } 
            while (i < 7 || i > 14);

			/* Update internal values */	
			m_acCnt = i;
			m_acMin = Test_min;
			m_acMax = Test_max;
			m_acInc = Test_inc;
		    }    
	    }
}
