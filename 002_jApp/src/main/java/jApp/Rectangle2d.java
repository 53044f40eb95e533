package jApp;

import java.awt.geom.Rectangle2D;

/** A rectangle given by its min corner (x1,y1) and max corner (x2,y2). The no-argument one is empty. */
public class Rectangle2d
{
	public double x1 = Double.POSITIVE_INFINITY, y1 = Double.POSITIVE_INFINITY;
	public double x2 = Double.NEGATIVE_INFINITY, y2 = Double.NEGATIVE_INFINITY;

	public Rectangle2d() {}

	public Rectangle2d(double x1, double y1, double x2, double y2)
	{	this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public boolean isEmpty()
	{	return x1 > x2 || y1 > y2;
	}

	/** An empty rectangle adds nothing to the union. */
	public Rectangle2d union(Rectangle2d r)
	{	if (r == null || r.isEmpty()) return new Rectangle2d(x1, y1, x2, y2);
		if (isEmpty()) return new Rectangle2d(r.x1, r.y1, r.x2, r.y2);
		return new Rectangle2d(Math.min(x1, r.x1), Math.min(y1, r.y1), Math.max(x2, r.x2), Math.max(y2, r.y2));
	}

	public Rectangle2D asRectangle2D()
	{	if (isEmpty()) return new Rectangle2D.Double();
		return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
	}

	public String toString()
	{	return "Rectangle2d[" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + "]";
	}
}
