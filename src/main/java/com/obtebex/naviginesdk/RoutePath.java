/*
 * Describes a route as its total length, its turn or transition events and the points along it.
 * The copy constructor duplicates each event and point, so the copy shares no elements with the
 * source.
 */
package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

public class RoutePath
{
	public float              length = 0.0f;
    public List<RouteEvent>       events = new ArrayList<RouteEvent>();
	public List<LocationPoint>    points = new ArrayList<LocationPoint>();
	
    public RoutePath() {}
    
    public RoutePath(RoutePath source)
    {
        length = source.length;
        
        for (int i = 0; i < source.events.size(); ++i)
            events.add(new RouteEvent(source.events.get(i)));
		
        for (int i = 0; i < source.points.size(); ++i)
            points.add(new LocationPoint(source.points.get(i)));
	}
    
    public boolean isValid()
    {
        // A route needs at least two points to count as valid.
        return (points.size() > 1);
    }
};
