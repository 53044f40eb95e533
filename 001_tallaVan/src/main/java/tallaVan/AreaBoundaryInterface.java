/*
 * Contract for a boundary piece that reports its ends and appends itself to a path.
 */
package tallaVan;

import jApp.Point2d;

import java.awt.geom.GeneralPath;

public interface AreaBoundaryInterface
{
	Point2d getPathEnd(int end);
	void addPath(GeneralPath p, int end);
	boolean isClosedPath();
}
