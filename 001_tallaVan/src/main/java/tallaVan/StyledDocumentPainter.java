/*
 * Lays out styled text in two passes. The first measures each paragraph of the root element,
 * building a TextLayout with each run's font and recording ascent, descent, leading and advance,
 * plus the widest line and the largest font size; an empty paragraph gets only the metrics of a
 * space in its font. The second stacks the lines from y 0 down, placing each by its justification
 * and appending its glyph outline. The getters report the last render and return zero before any.
 */
package tallaVan;

import jApp.Point2d;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.text.AttributedString;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Turns styled text into glyph outlines, one line per paragraph, with y running down from the
 * top of the first line. Right justified text spans x from -w to 0, other text 0 to w.
 */
public class StyledDocumentPainter
{
  private static final int CENTER_JUSTIFY = 1;
  private static final int RIGHT_JUSTIFY = 2;

  private double m_Width, m_Height, m_MaxFontSize;
  private double m_FirstAscent, m_FirstDescent, m_LastAscent, m_LastDescent;

  public Area render(StyledDocument document, int justify, boolean fractionalMetrics)
  {
    // A null transform means identity; antialiasing is on.
    FontRenderContext frc = new FontRenderContext(null, true, fractionalMetrics);
    Element root = document.getDefaultRootElement();
    int n = root.getElementCount();
    TextLayout[] layouts = new TextLayout[n];
    double[] ascent = new double[n], descent = new double[n], leading = new double[n], advance = new double[n];
    m_MaxFontSize = 0;
    m_Width = 0;
    for (int i = 0; i < n; i++)
    {
      Element par = root.getElement(i);
      int start = par.getStartOffset();
      // The last paragraph ends one past the document length, so the end is clamped.
      int end = Math.min(par.getEndOffset(), document.getLength());
      String text = "";
      try
      {
        text = document.getText(start, end - start);
      }
      catch (BadLocationException e)
      {
      }
      if (text.endsWith("\n"))
        text = text.substring(0, text.length() - 1);
      // A blank line still takes its height, so empty paragraphs keep their space.
      if (text.length() == 0)
      {
        // The first run's attributes give the font, or the paragraph's own when it has no runs.
        Font font = document.getFont(par.getElementCount() > 0 ? par.getElement(0).getAttributes() : par.getAttributes());
        m_MaxFontSize = Math.max(m_MaxFontSize, font.getSize2D());
        LineMetrics lm = font.getLineMetrics(" ", frc);
        ascent[i] = lm.getAscent();
        descent[i] = lm.getDescent();
        leading[i] = lm.getLeading();
        continue;
      }
      AttributedString as = new AttributedString(text);
      for (int j = 0; j < par.getElementCount(); j++)
      {
        Element run = par.getElement(j);
        // Run offsets are made relative to the paragraph and clipped to the text without its
        // newline; for a paragraph "ab\n" at 10, a run 12 to 13 gives s = e = 2 and is skipped.
        int s = Math.max(run.getStartOffset() - start, 0), e = Math.min(run.getEndOffset() - start, text.length());
        if (s >= e)
          continue;
        Font font = document.getFont(run.getAttributes());
        m_MaxFontSize = Math.max(m_MaxFontSize, font.getSize2D());
        as.addAttribute(TextAttribute.FONT, font, s, e);
      }
      TextLayout tl = new TextLayout(as.getIterator(), frc);
      layouts[i] = tl;
      ascent[i] = tl.getAscent();
      descent[i] = tl.getDescent();
      leading[i] = tl.getLeading();
      advance[i] = tl.getAdvance();
      m_Width = Math.max(m_Width, advance[i]);
    }

    GeneralPath path = new GeneralPath();
    double y = 0;
    for (int i = 0; i < n; i++)
    {
      // Two lines of ascent 10, descent 3, leading 2: baselines at 10 and 25, height 28.
      double baseline = y + ascent[i];
      if (layouts[i] != null)
      {
        double x = 0;
        if (justify == RIGHT_JUSTIFY)
          x = -advance[i];
        else if (justify == CENTER_JUSTIFY)
          x = (m_Width - advance[i]) / 2;
        path.append(layouts[i].getOutline(AffineTransform.getTranslateInstance(x, baseline)), false);
      }
      // Leading is left off after the last line, so the height ends at its descent.
      y = baseline + descent[i] + (i < n - 1 ? leading[i] : 0);
    }
    m_Height = y;
    m_FirstAscent = n > 0 ? ascent[0] : 0;
    m_FirstDescent = n > 0 ? descent[0] : 0;
    m_LastAscent = n > 0 ? ascent[n - 1] : 0;
    m_LastDescent = n > 0 ? descent[n - 1] : 0;
    // Area turns the appended glyph outlines into one region.
    return new Area(path);
  }

  /** (width, height) of the rendered text. */
  public Point2d getSize() { return new Point2d(m_Width, m_Height); }

  /**
   * The largest font size among the runs and blank paragraphs of the last render.
   */
  public double getMaxFontSize() { return m_MaxFontSize; }

  /** Distance from the top to the first line's baseline. */
  public double getBaseLine() { return m_FirstAscent; }

  public double getFirstAscent() { return m_FirstAscent; }

  public double getFirstDescent() { return m_FirstDescent; }

  public double getLastAscent() { return m_LastAscent; }

  public double getLastDescent() { return m_LastDescent; }
}
