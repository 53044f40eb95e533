package tallaVan;

import jApp.Rectangle2d;

import tallaVan.e2.Layer;

import java.awt.Color;

/**
 * What and how a paint pass draws: the layer filter (null = all), the region of interest
 * (null = everything), printing, active (inactive shapes paint light gray), a colour overriding
 * the style's (null = the style's) and hilite.
 */
public class RenderContext
{
  public static final RenderContext AS_NORMAL = new RenderContext();

  private static Color m_SelectedColor = Color.blue;
  private static Color m_HiliteColor = new Color(255, 0, 255);

  public Layer m_Layer;
  public Rectangle2d m_RegionOfInterest;
  public boolean m_Printing = false;
  public boolean m_Active = true;
  public Color m_Color;
  public boolean m_Hilite = false;

  /**
   * Sets the colours of selected and hilited shapes from the preferences; a null keeps the
   * colour as it is (the callers pass null for the last two, which are not used).
   */
  public static void configColor(Color selected, Color hilite, Color c3, Color c4)
  {
    if (selected != null)
      m_SelectedColor = selected;
    if (hilite != null)
      m_HiliteColor = hilite;
  }

  public static Color getSelectedColor() { return m_SelectedColor; }

  public static Color getHiliteColor() { return m_HiliteColor; }
}
