/*
 * Recolours icons and drawing colours for the screen scheme: exact black RGB maps to the set
 * foreground, exact white to the set background, and inverse mode then flips every RGB. The scheme
 * settings are static and shared by all images; each change bumps a counter, and each image
 * rebuilds its recoloured copy on its next getImage once its cached counter differs.
 */
package tallaVan;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An icon recoloured for the screen colour scheme: black becomes the configured foreground,
 * white the configured background, and with inverse colours every colour is inverted.
 */
public class ColoredImage
{
  private static boolean m_Inverse = false;
  private static Color m_Foreground = Color.black;
  private static Color m_Background = Color.white;
  private static int m_Scheme = 0;

  private BufferedImage m_Original;
  private BufferedImage m_Image;
  /**
   * -1 never equals the counter, which starts at 0 and is only incremented, so the first getImage
   * always builds.
   */
  private int m_ImageScheme = -1;

  public ColoredImage(InputStream in)
  {
    try
    {
      m_Original = ImageIO.read(in);
      in.close();
    }
    catch (Exception e)
    {
      System.err.println("ColoredImage: could not read image: " + e);
    }
    // An unreadable stream leaves a blank transparent 16×16 image, so getImage still works.
    if (m_Original == null)
      m_Original = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
  }

  public BufferedImage getImage()
  {
    if (m_ImageScheme != m_Scheme)
    {
      int w = m_Original.getWidth(), h = m_Original.getHeight();
      m_Image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          int argb = m_Original.getRGB(x, y);
          // Alpha comes from the original pixel unchanged.
          m_Image.setRGB(x, y, (argb & 0xff000000) | transform(argb));
        }
      m_ImageScheme = m_Scheme;
    }
    return m_Image;
  }

  private static int transform(int rgb)
  {
    rgb &= 0xffffff;
    if (rgb == 0)
      rgb = m_Foreground.getRGB() & 0xffffff;
    else if (rgb == 0xffffff)
      rgb = m_Background.getRGB() & 0xffffff;
    // XOR inverts each channel: a foreground of 0x202020 shows as 0xdfdfdf.
    return m_Inverse ? rgb ^ 0xffffff : rgb;
  }

  /** Maps a drawing colour to the colour shown on screen (alpha kept). */
  public static Color colorTransform(Color c)
  {
    return new Color((c.getAlpha() << 24) | transform(c.getRGB()), true);
  }

  public static Color getForeground() { return colorTransform(Color.black); }

  public static Color getBackground() { return colorTransform(Color.white); }

  public static void setUseInverseColor(boolean inverse, Color fg, Color bg)
  {
    m_Inverse = inverse;
    m_Foreground = fg;
    m_Background = bg;
    m_Scheme++;
  }
}
