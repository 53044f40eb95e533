package tallaVan.commands;

/** Which characteristic point of a shape DraftShape.snapToPoint gives. */
public enum SnapMode
{
  SNAP_TO_CENTER
}
