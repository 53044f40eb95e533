/*
 * Records one intersection: a segment index, the intersection point and a distance. A nested
 * comparator orders intersections by ascending distance.
 */
package geomath;

import jApp.Point2d;

public class LineIntersection
{
	int m_Segment;
	Point2d m_Intersection;
	double m_Distance;
	public int getSegment()
	{
		return m_Segment;
	}
	public Point2d getIntersection()
	{
		return m_Intersection;
	}
	public double getDistance()
	{
		return m_Distance;
	}

	public LineIntersection(int segment, Point2d intersection, double distance)
	{
		m_Segment = segment;
		m_Intersection = intersection;
		m_Distance = distance;
	}

	static class Comparator implements java.util.Comparator<LineIntersection>
	{
		public int compare(LineIntersection o1, LineIntersection o2)
		{
			double x = o1.m_Distance - o2.m_Distance;
			// Reduces the difference to its sign instead of casting it to int, so a gap of 0.3
			// gives 1 rather than being truncated to 0.
			return x < 0 ? -1 : x > 0 ? 1 : 0;
		}
	}
}
