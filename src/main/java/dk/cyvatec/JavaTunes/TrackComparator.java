package dk.cyvatec.JavaTunes;

import java.util.Comparator;

/** 
 * A comparator used for ranking tracks based on their play count, most played first.
 */
final class TrackComparator implements Comparator 
{
  public final int compare(Object a, Object b) 
  {
  	Song aClr = (Song)a;
  	Song bClr = (Song)b;
  	// Most played first. Ties return 0, so a stable sort keeps their existing order.
  	if (aClr.plays < bClr.plays) 
  	{
      return 1;
    } 
  	else if (aClr.plays > bClr.plays) 
  	{
      return -1;
    } 
  	else 
  	{
  		return 0;
    }
  }
}
