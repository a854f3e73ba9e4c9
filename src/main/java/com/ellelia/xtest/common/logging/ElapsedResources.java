package com.ellelia.xtest.common.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * The elapsed times of verbose categories, for the TIMINGS line headers.
 */
@Deprecated
final class ElapsedResources {

  private static final Map<String, ElapsedResources> CATEGORIES = new HashMap<String, ElapsedResources>();

  private final SimpleElapsedResources _category;
  private final Map<String, SimpleElapsedResources> _locations = new HashMap<String, SimpleElapsedResources>();
  private final long _lReset = System.currentTimeMillis();
  private long _lMark = _lReset;

  private ElapsedResources(String sCategory) {
    _category = new SimpleElapsedResources(sCategory);
  }

  /**
   * Restarts the category's clock and forgets what it had gathered.
   */
  static synchronized String sreset(String sCategory) {
    CATEGORIES.put(sCategory, new ElapsedResources(sCategory));
    return " [elapsed time reset]";
  }

  /**
   * Adds the time since the last mark to the category and gives its cumulative time.
   */
  static synchronized String smark(String sCategory) {
    ElapsedResources resources = get(sCategory);
    resources._category.addResources(resources.mark());
    return " [" + resources._category.getCumulTimeString() + ']';
  }

  /**
   * Adds the time since the last mark to the calling location and gives its cumulative time with
   * its share of the category's time since the reset.
   */
  static synchronized String smark(String sCategory, String sCallingInfo) {
    ElapsedResources resources = get(sCategory);
    long lDelta = resources.mark();
    SimpleElapsedResources location = resources._locations.computeIfAbsent(sCallingInfo, SimpleElapsedResources::new);
    location.addResources(lDelta);
    return " [" + location.getCumulTimeStringWithPercentage(resources._lMark - resources._lReset) + ']';
  }

  private static ElapsedResources get(String sCategory) {
    return CATEGORIES.computeIfAbsent(sCategory, ElapsedResources::new);
  }

  private long mark() {
    long lNow = System.currentTimeMillis();
    long lDelta = lNow - _lMark;
    _lMark = lNow;
    return lDelta;
  }
}
