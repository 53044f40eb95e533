package jApp;

import java.awt.geom.AffineTransform;

/** An AffineTransform that also maps Point2d. */
public class Transform2d extends AffineTransform
{
	public Transform2d() {}

	public Transform2d(AffineTransform t)
	{	super(t);
	}

	public static Transform2d getTranslateInstance(double tx, double ty)
	{	Transform2d t = new Transform2d();
		t.setToTranslation(tx, ty);
		return t;
	}

	public Point2d transform(Point2d p)
	{	return transform(p, null);
	}

	/** Maps src into dst (a new point when dst is null) and returns dst. */
	public Point2d transform(Point2d src, Point2d dst)
	{	double[] c = {src.x, src.y};
		transform(c, 0, c, 0, 1);
		if (dst == null) dst = new Point2d();
		dst.x = c[0];
		dst.y = c[1];
		return dst;
	}
}
