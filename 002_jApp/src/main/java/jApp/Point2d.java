/*
 * A mutable point of double coordinates: add, substract and distance combine two points without
 * changing either, asPoint2D copies it into an AWT point, and equals and hashCode both use the
 * exact coordinates.
 */
package jApp;

import java.awt.geom.Point2D;
import java.io.Serializable;

/** A point in world coordinates (points, y up). add and substract return new points. */
public class Point2d implements Serializable
{
	public double x, y;

	public Point2d() {}

	public Point2d(double x, double y)
	{	this.x = x;
		this.y = y;
	}

	public Point2d(Point2d p)
	{	this(p.x, p.y);
	}

	public Point2d add(Point2d p)
	{	return new Point2d(x + p.x, y + p.y);
	}

	public Point2d substract(Point2d p)
	{	return new Point2d(x - p.x, y - p.y);
	}

	public double distance(Point2d p)
	{	return Math.hypot(x - p.x, y - p.y);
	}

	public double length()
	{	return Math.hypot(x, y);
	}

	public Point2D asPoint2D()
	{	return new Point2D.Double(x, y);
	}

	/**
	 * Compares coordinates exactly with ==, so 0.1 + 0.2 does not equal 0.3, and a point holding
	 * NaN never equals anything.
	 */
	public boolean equals(Object o)
	{	return o instanceof Point2d && ((Point2d)o).x == x && ((Point2d)o).y == y;
	}

	public int hashCode()
	{	return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	public String toString()
	{	return "(" + x + ", " + y + ")";
	}
}
