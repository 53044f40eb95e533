package jApp;

import java.awt.Graphics2D;

/**
 * An object a selection command can pick (by painting it into a HitDetector) and box-select (by
 * its extents in device space).
 */
public interface Selectable {

	public boolean isSelected();

	public void select(boolean select);

	public void paint(Graphics2D g);

	public Rectangle2d getExtents(Transform2d tform, boolean visual);
}
