/*
 * Holds one point of a path together with its SegmentType, such as a control point or the end of a
 * linear, quadratic, cubic or spline segment. It is stored in JSON as a three-element array of a
 * type name and the x and y coordinates. parse reads that array and write produces it using the
 * same five names.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.io.IOException;

public final class Segment {

    static final long serialVersionUID = 1L;

    double x;
    double y;
    SegmentType type;
    
    /**
     * Copy constructor. The copy shares only the enum type value.
     */
    public Segment(Segment p) {
        x = p.x;
        y = p.y;
        type = p.type;
    }

    public Segment(Point2d p, SegmentType tpy) {
        x = p.x;
        y = p.y;
        type = tpy;
    }

    public Segment(double x, double y, SegmentType tpy) {
        this.x = x;
        this.y = y;
        type = tpy;
    }

    public Point2d asPoint2d() {
        return new Point2d(x, y);
    }
    
    public Segment() {
    }

    /**
     * Reads an array of the form ["cubic", 1.5, 2.0]. The whole array is consumed before the type
     * name is checked, so the reader stays positioned after ']' even when the name is unknown.
     */
    public boolean parse(DraftDocumentReader parser) throws IOException {
    	
        parser.expect('[');
        
        final String tpy = parser.parseString();
        
        parser.expect(',');
        x = parser.parseDouble();
        parser.expect(',');
        y = parser.parseDouble();
        parser.expect(']');
        
        type = null; // if string is different from below values
        
        if ("point".equals(tpy)) type = SegmentType.CONTROL_POINT;
        else if ("cubic".equals(tpy)) type = SegmentType.CUBIC_SEGMENT;
        else if ("linear".equals(tpy)) type = SegmentType.LINEAR_SEGMENT;
        else if ("quadratic".equals(tpy)) type = SegmentType.QUADRATIC_SEGMENT;
        else if ("spline".equals(tpy)) type = SegmentType.SPLINE_SEGMENT;
        
        // An unknown name leaves type null and returns false, so the caller can drop the segment.
        if (type == null) {
        	System.out.println("spline segment type '" + tpy + " ignoring");
        	return false;
        }
        
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException {
        writer.array();
        String tpy;
        // The names mirror those accepted by parse, so a written segment reads back with the same
        // type. A null type makes the enum switch throw NullPointerException before reaching
        // default.
        switch (type) {
        case CONTROL_POINT:
            tpy = "point";
            break;
        case CUBIC_SEGMENT:
            tpy = "cubic";
            break;
        case LINEAR_SEGMENT:
            tpy = "linear";
            break;
        case QUADRATIC_SEGMENT:
            tpy = "quadratic";
            break;
        case SPLINE_SEGMENT:
            tpy = "spline";
            break;
        default:
        	throw new IllegalArgumentException("Bad Segment.type " + type);
        }
        writer.value(tpy);
        writer.value(x);
        writer.value(y);
        writer.endArray();
    }
}
