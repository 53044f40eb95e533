/*
 * Keeps a filled region as one even-odd GeneralPath plus an optional fill pattern. It has no
 * handles, so it changes only through whole-shape transforms or parsing. The path serves as shape,
 * outline and shape cache alike. Painting either fills solidly or clips to the path and lets the
 * pattern fill its bounds. The pattern is registered with the writer before it is written as a
 * reference. In JSON the path is an array of segment arrays, each an operation letter followed by
 * its coordinates.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

/**
 * An even-odd filled region painted with a FillPattern. It has no line style.
 */
public class HatchedArea extends BasicShape
{
    static final long serialVersionUID = 1L;

    /**
     * Indexed by the PathIterator segment type: SEG_MOVETO 0, SEG_LINETO 1, SEG_QUADTO 2,
     * SEG_CUBICTO 3, SEG_CLOSE 4.
     */
    private static final String[] OPS = { "m", "l", "q", "c", "z" };

    private GeneralPath m_Path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    private FillPattern m_Pattern;

    public HatchedArea()
    {
        super(null);
    }

    /** area: e.g. AreaEngine.createArea(..) or an Area */
    public HatchedArea(Shape area, FillPattern pattern)
    {
        super(null);
        // Passing false for connect keeps each subpath of the area separate, so holes stay holes
        // under the even-odd rule.
        m_Path.append(area, false);
        m_Pattern = pattern;
        shapeChanged();
    }

    public Shape getShape()
    {
        return m_Path;
    }

    @Override
    public Shape getOutline()
    {
        return m_Path;
    }

    @Override
    protected void cacheIt()
    {
        m_ShapeCache = m_Path;
    }

    @Override
    void apply(Transform2d t)
    {
        m_Path = new GeneralPath(t.createTransformedShape(m_Path));
    }

    /** the pattern fills the area through a clip; a context colour also outlines it */
    @Override
    protected void paintShape(Graphics2D g2, RenderContext hints)
    {
        if (hints.m_Printing && !m_Printable)
            return;
        // The clip is saved because the pattern branch narrows it to the path. It is restored
        // right after the pattern has painted its bounds rectangle.
        Shape clip = g2.getClip();
        g2.setColor(paintColor(this, hints));
        // Inactive shapes, and areas without a pattern, get a plain fill in paintColor.
        if (m_Pattern == null || !hints.m_Active)
            g2.fill(m_Path);
        else
        {
            g2.clip(m_Path);
            m_Pattern.paint(g2, m_Path.getBounds2D(), hints);
            g2.setClip(clip);
        }
        if (hints.m_Color != null)
        {
            g2.setColor(hints.m_Color);
            // A zero-width stroke draws a thin outline over the fill.
            g2.setStroke(new BasicStroke(0));
            g2.draw(m_Path);
        }
    }

    @Override
    public void updateLUTs(DraftDocumentWriter writer)
    {
        super.updateLUTs(writer);
        if (m_Pattern != null)
            m_Pattern.updateLUTs(writer);
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        return new Point2d[0];
    }

    @Override
    public String getName()
    {
        return "Hatch";
    }

    @Override
    public Object clone()
    {
        HatchedArea c = (HatchedArea) super.clone();
        // The clone gets its own copy of the path, while the fill pattern object stays shared
        // between both.
        c.m_Path = (GeneralPath) m_Path.clone();
        return c;
    }

    /** "path": [["m",x,y],["l",x,y],["q",x1,y1,x2,y2],["c",x1,y1,x2,y2,x3,y3],["z"],...] */
    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        if ("pattern".equals(key))
            m_Pattern = parser.parseFillPatternRef();
        else if ("path".equals(key))
        {
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            for (parser.expect('['); parser.curChar() != ']'; parser.expectCommaOr(']'))
            {
                parser.expect('[');
                String op = parser.parseString();
                double[] c = new double[6];
                // Reads up to six numbers after the letter, and missing ones stay 0, so ["l",3,4]
                // becomes lineTo(3,4).
                for (int n = 0; parser.curChar() != ']' && n < 6; n++)
                {
                    parser.expect(',');
                    c[n] = parser.parseDouble();
                }
                parser.expect(']');
                // Any letter other than m, l, q or c closes the subpath.
                if ("m".equals(op))
                    gp.moveTo(c[0], c[1]);
                else if ("l".equals(op))
                    gp.lineTo(c[0], c[1]);
                else if ("q".equals(op))
                    gp.quadTo(c[0], c[1], c[2], c[3]);
                else if ("c".equals(op))
                    gp.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                else
                    gp.closePath();
            }
            parser.expect(']');
            m_Path = gp;
        }
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "area");
        if (m_Pattern != null)
            writer.key("pattern").value(m_Pattern);
        writer.key("path");
        writer.array();
        double[] c = new double[6];
        for (PathIterator i = m_Path.getPathIterator(null); !i.isDone(); i.next())
        {
            int t = i.currentSegment(c);
            writer.array();
            writer.value(OPS[t]);
            // The coordinate count per segment is 2 for move and line, 4 for quad, 6 for cubic and
            // none for close.
            for (int n = 0; n < (t == PathIterator.SEG_CLOSE ? 0 : t == PathIterator.SEG_QUADTO ? 4 : t == PathIterator.SEG_CUBICTO ? 6 : 2); n++)
                writer.value(c[n]);
            writer.endArray();
        }
        writer.endArray();
        writer.endObject();
    }
}
