/*
 * Looks up tooltip texts by key in the tallaVan.ToolTips resource bundle, and can render every
 * entry as a small PNG image. getToolTip returns a readable placeholder instead of throwing when
 * the bundle or a key is missing. writeOutToolTips walks all bundle keys, prints each key with its
 * text and hands the text to writeOutToolTip, which draws it on a tooltip-style box and saves it
 * under ./tooltips.
 */
package tallaVan;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class ToolTips  {

    static ResourceBundle tips = ResourceBundle.getBundle("tallaVan.ToolTips");
    static String getToolTip(String key) {

        if(tips == null)
        return "ResouceBundle failed to load.";

        try  {
            return tips.getString(key);
        }
        catch(MissingResourceException e) {
            // The key is echoed in the message so that a missing entry shows up visibly in the UI.
            return "Missign text, key='" + key + "'";
        }
    }
    public static void writeOutToolTips() {
        Enumeration e = tips.getKeys();
        while(e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = tips.getString(key);
            System.out.println(key + " " + value);
            writeOutToolTip(value);
        }
    }

    private static void writeOutToolTip(String tooltip) {
            int height = 16;

            File dir = new File("./tooltips/");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();

            // The file name comes from the text itself with spaces and slashes removed, e.g.
            // "Align Left" becomes AlignLeft.png; two texts that differ only in those characters
            // write to the same file.
            String filename = tooltip;
            while ( filename.indexOf(" ") >= 0 )
                filename  = filename.replace(" ","");
            while ( filename.indexOf("/") >= 0 )
                filename  = filename.replace("/","");
            filename = dir.getAbsolutePath() + File.separator + filename + ".png";

            Font font = new Font("Lucida Grande", Font.PLAIN, 11);
            // A 1x1 image serves only to obtain font metrics; it is replaced once the text width
            // is known.
            BufferedImage image = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = (Graphics2D) image.getGraphics();
            DraftView.setQualityHints(g2);
            g2.setFont(font);

            FontMetrics metrics = g2.getFontMetrics();
            // Seven pixels of padding, since the text starts at x=4 and the border takes the outer
            // pixel; a 50-pixel text gives a 57x16 image.
            int width = metrics.stringWidth(tooltip) + 7;
            image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
            g2 = (Graphics2D) image.getGraphics();
            DraftView.setQualityHints(g2);

            g2.setColor(new Color(255, 255, 193));
            g2.fillRect(0,0,width,height);

            g2.setColor(Color.black);
            // Minus one because drawRect covers width+1 by height+1 pixels.
            g2.drawRect(0,0,width-1,height-1);

            g2.setFont(font);
            g2.drawString(tooltip,4,12);
            try {
                ImageIO.write(image,"png",new File(filename));
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

}
