package tallaVan;

/** A drawing element with a Java2D outline; getShape may return null. */
public interface ShapeInterface
{
  public java.awt.Shape getShape();
}
