package tallaVan;

import jApp.DocumentView;

import tallaVan.e2.DraftShape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;
import java.util.List;

/**
 * One way to build a result from a list of formal arguments. The solver matches the actual
 * arguments to them; the matched ones are in m_Values, in the order of the formal ones.
 */
public abstract class Rule
{
  protected LinkedList<DraftArgument> m_Formal = new LinkedList<DraftArgument>();
  protected LinkedList<DraftArgument> m_Values = new LinkedList<DraftArgument>();
  /** every formal argument has a value */
  protected boolean m_Complete;
  /** some value is tentative (mouse move, not a click) */
  protected boolean m_Tentative;

  public void init()
  {
    m_Values.clear();
    m_Complete = false;
  }

  public LinkedList<DraftArgument> getArgumens()
  {
    return m_Formal;
  }

  protected void addArgument(String description, int kind)
  {
    m_Formal.add(new DraftArgument(description, kind));
  }

  protected boolean accepts(DraftArgument formal, DraftArgument actual)
  {
    return formal.accepts(actual);
  }

  /** some formal argument takes an actual one of this kind */
  boolean accepts(int kind)
  {
    DraftArgument probe = new DraftArgument("", kind);
    for (DraftArgument f : m_Formal)
      if (accepts(f, probe))
        return true;
    return false;
  }

  /** matches each formal argument to the first free actual one it takes; true when all have one */
  boolean match(List<DraftArgument> actual)
  {
    LinkedList<DraftArgument> free = new LinkedList<DraftArgument>(actual);
    m_Values.clear();
    m_Tentative = false;
    m_Complete = false;
    for (DraftArgument f : m_Formal)
    {
      DraftArgument v = null;
      for (DraftArgument a : free)
        if (accepts(f, a))
        {
          v = a;
          break;
        }
      if (v == null)
        return false;
      free.remove(v);
      m_Values.add(v);
      m_Tentative |= v.isTentative();
    }
    return m_Complete = true;
  }

  protected Object value(int i)
  {
    return m_Values.get(i).getValue();
  }

  /** paints the shapes moved by t (world coordinates) into the device-space g of view v */
  protected static void paintShapes(Graphics2D g, DocumentView v, Iterable<? extends DraftShape> shapes, AffineTransform t)
  {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.transform(v.getViewTransform());
    g2.transform(t);
    for (DraftShape s : shapes)
      s.paint(g2);
    g2.dispose();
  }
}
