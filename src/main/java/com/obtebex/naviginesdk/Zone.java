package com.obtebex.naviginesdk;

import java.util.ArrayList;
import java.util.List;

/****************************************************************/
/** Structure for Zone */
/****************************************************************/
public class Zone
{
	private static final double EPSILON = 1.0E-8;
	private static final double DELTA = 1.0E-4;

	public	int		id          = 0;
	public	int		location    = 0;
	public	int		subLocation = 0;
	public	String	name        = "";	// Can be empty!
	public	String	color       = "";
	public	String	alias       = "";	// Can be empty!
	public	List<LocationPoint> points = new ArrayList<LocationPoint>();
	
	/** Constructs empty Zone */
	public Zone() {}
	
	/** Copy constructor */
	public Zone(Zone z)
	{
		id          = z.id;
		location    = z.location;
		subLocation = z.subLocation;
		name        = z.name;
		color       = z.color;
		alias       = z.alias;
		for(int i = 0; i < z.points.size(); i++) {
			points.add(new LocationPoint(z.points.get(i)));
		}
	}
	
	/** Checks Zone validity */
	public boolean isValid()
	{
		// A polygon needs at least three vertices.
		return (id > 0 && points.size() > 2);
	}
	
	/** Checks if Zone contains the point */
	public boolean contains(LocationPoint p)
	{
		// A point on another location or sublocation is never inside.
		if (location != p.location || subLocation != p.subLocation || points.size() < 3) return false;
		int n = points.size();
		int countIntersects = 0;

		for (int i = 0; i < n; i++)
		{
			LocationPoint p1 = points.get(i);
			LocationPoint p2 = points.get((i + 1) % n);

			// Points on an edge count as inside and return at once.
			if (pointOnLine(p.x, p.y, p1.x, p1.y, p2.x, p2.y))
				return true;
			if (xRayIntersectsLine(p.x, p.y, p1.x, p1.y, p2.x, p2.y))
				countIntersects++;
		}
		// Ray casting: an odd number of edge crossings means the point is inside.
		return (countIntersects % 2 == 1);
	}

	/** determines if the point (px,py) is on the line between (ax,ay) and (bx,by) */
	private static boolean pointOnLine(double px, double py, double ax, double ay, double bx, double by)
	{
		double pax = ax - px;
		double pay = ay - py;
		double pbx = bx - px;
		double pby = by - py;
		// The cross product near zero means P is collinear with A and B. A dot product of zero or
		// less means A and B lie on opposite sides of P, so P is between them, endpoints included.
		return Math.abs(pax * pby - pay * pbx) < EPSILON && (pax * pbx + pay * pby) < EPSILON;
	}

	/** checks whether a horizontal ray from (px,py) crosses the segment from (ax,ay) to (bx,by) */
	private static boolean xRayIntersectsLine(double px, double py, double ax, double ay, double bx, double by)
	{
		// A vertex at the ray's height is nudged up by DELTA, so a crossing through a shared
		// vertex is counted once, not twice or zero times.
		if (Math.abs(py - ay) < EPSILON) ay += DELTA;
		if (Math.abs(py - by) < EPSILON) by += DELTA;
		if (ay < py && py < by)
		{
			// This is (crossing x - px) times (by - ay). It is positive when the edge crosses
			// height py to the right of P, so the ray points toward +x.
			return (px * (ay - by) + ax * (by - py) + bx * (py - ay) + EPSILON) > 0;
		}
		else if (by < py && py < ay)
		{
			return (px * (by - ay) + ax * (py - by) + bx * (ay - py) + EPSILON) > 0;
		}
		return false;
	}

	/** Finds Zone's center point */
	public LocationPoint center()
	{
		// An invalid zone yields a default LocationPoint.
		if (!isValid()) return new LocationPoint();
		float dx = 0.0f;
		float dy = 0.0f;
		float total = 0.0f;
		// Each edge midpoint is weighted by the edge length. For the square
		// (0,0),(2,0),(2,2),(0,2), every weight is 2, the total is 8, and the center is (1,1).
		for(int i = 0; i < points.size(); ++i)
		{
			LocationPoint p1 = points.get(i);
			LocationPoint p2 = points.get((i + 1) % points.size());
			float delta = p1.distanceTo(p2);
			total += delta;
			dx += (p1.x + p2.x) * delta / 2.0f;
			dy += (p1.y + p2.y) * delta / 2.0f;
		}
		// If all vertices coincide, the perimeter is zero, so the first point is returned instead
		// of dividing by it.
		return (total > EPSILON) ? new LocationPoint(location, subLocation, dx / total, dy / total) : new LocationPoint(points.get(0));
	}

	/** Empty class for handling Zone events */
	public static class Listener
	{
		/** Fired when a testing device enters a zone */
		public void onEnterZone(Zone zone)
		{
		}

		/** Fired when a testing device leaves a zone */
		public void onLeaveZone(Zone zone)
		{
		}
	}
};
