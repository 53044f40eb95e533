package tallaVan;

import jApp.Selection;

import tallaVan.e2.DraftShape;

/** The shapes selected in a drawing; jApp.Selection keeps DraftShape.select in step and fires the changes. */
public class ShapeSelection extends Selection<DraftShape> {
}
