/*
 * Chains the area-boundary shapes among the given ones into one even-odd path. Closed boundaries
 * are added whole. An open boundary starts a subpath at its end 1. The engine then keeps pulling
 * in the remaining open boundary whose end lies nearest the current point, appends it from that
 * end and continues from its other end. Other shapes are taken off the list and add nothing.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;

import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

class AreaEngine
{
	public static boolean connected(Point2d p1, Point2d p2)
	{
		// Two points count as joined when they are less than one unit apart.
		return p1.distance(p2) < 1.0;
	}

	public static GeneralPath createArea(tallaVanDocument document, Iterator li)
	{
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		LinkedList list = new LinkedList();
		while (li.hasNext())
			list.add((DraftShape) li.next());
		while (!list.isEmpty())
		{
			Point2d p = null;
			Object t = list.removeFirst();
			if (t instanceof AreaBoundaryInterface)
			{
				AreaBoundaryInterface a = (AreaBoundaryInterface) t;
				if (a.isClosedPath())
					a.addPath(gp, 0);
				else
				{
					p = a.getPathEnd(1);
					gp.moveTo((float) p.x, (float) p.y);
					a.addPath(gp, 1);
					p = a.getPathEnd(2);
					// repeatedly append the open boundary whose end lies nearest to the current point
					while (true)
					{
						a = null;
						int end = 0;
						double nearestDist = Double.MAX_VALUE;
						for (ListIterator li2 = list.listIterator(); li2.hasNext();)
						{
							Object o = li2.next();
							if (o instanceof AreaBoundaryInterface)
							{
								AreaBoundaryInterface a2 = (AreaBoundaryInterface) o;
								if (!a2.isClosedPath())
								{
									for (int i = 1; i <= 2; i++)
									{
										// Both ends of each candidate are tried, so a piece can be
										// appended in either direction; on a tie the first one
										// found wins.
										double d = p.distance(a2.getPathEnd(i));
										if (d < nearestDist)
										{
											nearestDist = d;
											a = a2;
											end = i;
										}
									}
								}
							}
						}
						if (a != null)
						{
							list.remove(list.indexOf(a));
							a.addPath(gp, end);
							// The far end becomes the new current point: a piece entered at end 1
							// leaves from end 2, and the reverse.
							p = a.getPathEnd(end == 1 ? 2 : 1);
						}
						else
							break;
					}
				}
			}
		}
		return gp;
	}
}
