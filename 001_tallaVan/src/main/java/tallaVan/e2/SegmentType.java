package tallaVan.e2;

/**
 * How a spline Segment joins: a control point, or the end of a cubic, line, quadratic or smooth
 * (through-point) spline piece.
 */
public enum SegmentType
{
    CONTROL_POINT, CUBIC_SEGMENT, LINEAR_SEGMENT, QUADRATIC_SEGMENT, SPLINE_SEGMENT
}
