package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

/**
 * Base rule bound to a tallaVanDocument. The hooks below do nothing by default, so subclasses
 * override only the ones they need.
 */
public
class DraftRule
extends Rule
implements java.awt.event.ActionListener {
  /** Document the rule works on. */
  protected tallaVanDocument m_Document;
  public void init() {
    super.init();
  }
  /** Return the new RenderContext from the document.
    * @return return the new RenderContext.
    */
  protected RenderContext getAsNewContext() {
    return m_Document.getAsNewContext();
  }
  public void restart() {
  }
  public Point2d applyLockXY(InputEvent event, Point2d current) {
    // No lock is applied at this level, so callers get null.
    return null;
  }
  protected boolean getOption(String name, Object option) {
    return m_Document.m_OptionManager.getBooleanOption(name, option);
  }
  public String getGuideString() {
    return ToolTips.getToolTip(getClass().getName());
  }
  public void actionPerformed(java.awt.event.ActionEvent ev) {
  }
  protected void getArgs() {
  }
  public void paint(Graphics2D g, DocumentView view) {
    // The view is dropped, so subclasses that need no view override only the one-argument paint.
    paint(g);
  }
  public void paint(Graphics2D g) {
  }
  public void solve(boolean tentative) {
  }
}
