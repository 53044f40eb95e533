package tallaVan;

import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keyboard entry of exact values for the active rule: a letter (X, Y point in the UCS; A angle,
 * D delta angle; R radius, L length, H horizontal, V vertical size), a value (an expression of
 * numbers, + - * / and brackets, in the preferred units) and ENTER. '@' switches relative mode:
 * X and Y are then offsets from the last point. BACKSPACE edits, ESCAPE drops the entry or, with
 * none, ends the tool; SPACE toggles the tool's first option. A bad value is refused and kept.
 */
public class NumericEntryHandler
{
  private static final String KEYS = "XYADRLHV";
  private static final int[] KINDS = { 1, 1, 7, 8, 2, 4, 6, 5 };
  private tallaVanDocument m_Document;
  private boolean m_Relative;
  private LinkedHashMap<Character, StringBuilder> m_Entries = new LinkedHashMap<Character, StringBuilder>();
  private StringBuilder m_Current;
  private String m_Message;
  private String m_Expr;
  private int m_Pos;

  public NumericEntryHandler(tallaVanDocument document)
  {
    m_Document = document;
  }

  public boolean isRelativeMode()
  {
    return m_Relative;
  }

  public void clear()
  {
    m_Entries.clear();
    m_Current = null;
    m_Message = null;
  }

  /** the entry so far, for the feedback; null when there is nothing to show */
  public String getText()
  {
    StringBuilder s = new StringBuilder(m_Relative ? "@ " : "");
    m_Entries.forEach((k, v) -> s.append(k).append(' ').append(v).append("  "));
    if (m_Message != null)
      s.append(m_Message);
    return s.length() > 0 ? s.toString() : null;
  }

  public void keyPressed(KeyEvent e)
  {
    switch (e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
        enter();
        break;
      case KeyEvent.VK_ESCAPE:
        if (m_Entries.isEmpty())
          m_Document.m_RuleSolver.cancel();
        clear();
        break;
      case KeyEvent.VK_BACK_SPACE:
        if (m_Current != null && m_Current.length() > 0)
          m_Current.setLength(m_Current.length() - 1);
        break;
      default:
        return;
    }
    m_Document.updateFeedback();
  }

  public void keyTyped(KeyEvent e)
  {
    char c = Character.toUpperCase(e.getKeyChar());
    if (KEYS.indexOf(c) >= 0)
      m_Entries.put(c, m_Current = new StringBuilder());
    else if (c == '@')
      m_Relative = !m_Relative;
    else if (c == ' ')
      m_Document.m_OptionManager.toggleOption();
    else if (m_Current != null && "0123456789.+-*/()".indexOf(c) >= 0)
      m_Current.append(c);
    else
      return;
    m_Message = null;
    m_Document.updateFeedback();
  }

  /** gives the entered values to the active rule as final arguments */
  private void enter()
  {
    DraftRuleSolver solver = m_Document.m_RuleSolver;
    try
    {
      CoordinateSystem cs = m_Document.getCoordinateSystem();
      Unit unit = m_Document.getPreferredUnit();
      Point2d last = cs.toUCS(solver.getLastPoint()), p = m_Relative ? last : cs.toUCS(solver.m_MousePoint);
      double x = p.x, y = p.y;
      boolean point = false;
      LinkedList<DraftArgument> args = new LinkedList<DraftArgument>();
      for (Map.Entry<Character, StringBuilder> entry : m_Entries.entrySet())
      {
        char c = entry.getKey();
        int kind = KINDS[KEYS.indexOf(c)];
        if (!solver.getEnabled(kind))
          throw new ExpressionException("'" + c + "' is not taken now");
        double v = evaluate(entry.getValue().toString());
        if (c == 'X' || c == 'Y')
        {
          v = (m_Relative ? (c == 'X' ? last.x : last.y) : 0) + unit.convertFrom(v);
          if (c == 'X')
            x = v;
          else
            y = v;
          point = true;
        }
        else
          args.add(new DraftArgument("", this, kind, kind == 7 || kind == 8 ? m_Document.getPreferredAngleUnit().convertFrom(v) : unit.convertFrom(v) * cs.getScale(), 0, false));
      }
      if (point)
        args.add(new DraftArgument("", this, 1, cs.toWCS(new Point2d(x, y)), 0, false));
      clear();
      solver.beginChangeArguments();
      for (DraftArgument a : args)
        solver.addArgument(a);
      solver.endChangeArguments();
    }
    catch (ExpressionException ex)
    {
      m_Message = ex.getMessage();
      Toolkit.getDefaultToolkit().beep();
    }
  }

  double evaluate(String expr) throws ExpressionException
  {
    m_Expr = expr;
    m_Pos = 0;
    double v = sum();
    if (m_Pos < expr.length() || Double.isNaN(v) || Double.isInfinite(v))
      throw new ExpressionException("Bad value '" + expr + "'");
    return v;
  }

  private char next()
  {
    return m_Pos < m_Expr.length() ? m_Expr.charAt(m_Pos) : 0;
  }

  private double sum() throws ExpressionException
  {
    double v = product();
    for (char c = next(); c == '+' || c == '-'; c = next())
    {
      m_Pos++;
      v += c == '+' ? product() : -product();
    }
    return v;
  }

  private double product() throws ExpressionException
  {
    double v = factor();
    for (char c = next(); c == '*' || c == '/'; c = next())
    {
      m_Pos++;
      v = c == '*' ? v * factor() : v / factor();
    }
    return v;
  }

  private double factor() throws ExpressionException
  {
    char c = next();
    if (c == '-' || c == '+')
    {
      m_Pos++;
      return c == '-' ? -factor() : factor();
    }
    if (c == '(')
    {
      m_Pos++;
      double v = sum();
      if (next() != ')')
        throw new ExpressionException("Missing ')' in '" + m_Expr + "'");
      m_Pos++;
      return v;
    }
    int start = m_Pos;
    while (Character.isDigit(next()) || next() == '.')
      m_Pos++;
    try
    {
      return Double.parseDouble(m_Expr.substring(start, m_Pos));
    }
    catch (NumberFormatException e)
    {
      throw new ExpressionException("Bad value '" + m_Expr + "'");
    }
  }
}
