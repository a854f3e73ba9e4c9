/*
 * Adds up the milliseconds spent under one key and formats them as seconds to one decimal place,
 * after a right-aligned share of a given total. Instances sort with the largest time first.
 */
package com.ellelia.xtest.common.logging;

import java.text.DecimalFormat;
import java.text.FieldPosition;

@Deprecated
class SimpleElapsedResources implements Comparable{

	private final String _sKey;
	
	/**
	 * Cumulative count of milliseconds spent
	 * on functional units identified by this key.
	 */
	long _cumulTime;
	
	static final float MILLISECONDS_TO_SECONDS_FACTOR = .001f;
	
	static final float BYTES_TO_MEGABYTES_FACTOR = .000001f;
	
	static final int ONE_HUNDRED = 100;
	
	private static final double D_ONE_HUNDRED = 100.0;

	SimpleElapsedResources(String sKey) {
		_sKey = sKey;
		_cumulTime = 0;
	}
  
	void addResources(long delta_time) {
		_cumulTime += delta_time;
	}  

  long getCumulTime() {
		return _cumulTime;
	}
  
  /**
   * Formats the cumulative time in seconds followed by the key.
   */
  protected String getCumulTimeString() { 
    StringBuffer sb = new StringBuffer();
    sb.append(formatTotal(_cumulTime));
    sb.append("s: ");
    sb.append(_sKey);
    return sb.toString();
  }
  
  String getCumulTimeStringWithPercentage(long total) {
    return percent(_cumulTime, total) + ' ' + getCumulTimeString();
  }
  
  private static String percent(long num, long total) {
    // A percentage under 10 gets two leading spaces and one under 100 gets one, so every result is
    // four characters wide: 5 gives "  5%", 42 gives " 42%" and 100 gives "100%".
    int p = roundedPercent(num, total);
    StringBuffer buffer = new StringBuffer();
    if( p < 10 )
      buffer.append(' ');
    if( p < ONE_HUNDRED )
      buffer.append(' ');
    buffer.append(p);
    buffer.append('%');
    return buffer.toString();
  }
  
  private static int roundedPercent(long num, long total) {
    // A zero total gives 100 instead of dividing by zero.
    if( total == 0 ) return ONE_HUNDRED;
    long result = Math.round(D_ONE_HUNDRED*num/total); 
    // Keeps a partial share from showing as complete: 995 of 1000 rounds 99.5 up to 100, so 99 is
    // returned.
    if( result == ONE_HUNDRED && num < total ) {
      return 99;
    }
    // Results above the int range fall back to 100.
    if( result <= Integer.MAX_VALUE ) return (int)result;
    return ONE_HUNDRED;
  }
  
  /**
   * Comparison order places larger cumulative time first.
   * 
   * 
   * @param object - must be SimpleElapsedResources.
   * @throws IllegalArgumentException if <object> is not a SimpleElapsedResources.
   */
  public int compareTo(Object object) {
    if( !(object instanceof SimpleElapsedResources) ) {
      throw new IllegalArgumentException(object.getClass().getName());
    }
    SimpleElapsedResources resource = (SimpleElapsedResources)object;
    
    long lTime = resource.getCumulTime();
    // The order is reversed from natural order, so a sort puts the largest cumulative time first.
    if( _cumulTime > lTime ) return -1;
    if( _cumulTime < lTime ) return 1;

    return 0;
  }
  
  private static String formatTotal(float millis) {
    StringBuffer buffer = new StringBuffer();
    // Milliseconds are scaled to seconds and always printed with exactly one fraction digit, so
    // 1234 ms becomes "1.2".
    TOTAL_DECIMAL_FORMAT.format(millis*MILLISECONDS_TO_SECONDS_FACTOR,
      buffer, DUMMY_TOTAL_FIELD_POSITION);
    return buffer.toString();
  }
  
  private static final DecimalFormat TOTAL_DECIMAL_FORMAT = new DecimalFormat();
  static {
     TOTAL_DECIMAL_FORMAT.setMaximumFractionDigits(1);
     TOTAL_DECIMAL_FORMAT.setMinimumFractionDigits(1);
  }
  
  private static final FieldPosition DUMMY_TOTAL_FIELD_POSITION
    = new FieldPosition(0);
}
