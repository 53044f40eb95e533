/*
 * Holds shared drawing constants: a zero-width stroke, which Java2D draws as the thinnest line the
 * device can render, and black and white hatch paints that tile a small three-by-three diagonal
 * pattern.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public final class GraphicUtils {
	public static final BasicStroke DEFAULT_STROKE =
		new BasicStroke(0.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	
	public static final Paint BLACK_HATCH_PAINT = createHatchPaint(Color.BLACK);
	public static final Paint WHITE_HATCH_PAINT = createHatchPaint(Color.WHITE);
	
	public static Paint createHatchPaint(Color c) {
		BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
		Rectangle bounds = new Rectangle(0, 0, 3, 3);

		// OR-ing in 0xFF000000 forces full opacity whatever alpha the color carries; the pixels
		// left at zero stay fully transparent.
		int argb = 0xFF000000 | c.getRGB();
		int[] pixels = new int[9];
		// Indices 2, 4 and 6 of the row-major 3x3 grid are the corners-to-center anti-diagonal
		// (row 0 col 2, row 1 col 1, row 2 col 0), so the tiled texture forms continuous diagonal
		// stripes.
		pixels[2] = pixels[4] = pixels[6] = argb;
		image.setRGB(0, 0, 3, 3, pixels, 0, 3);
		
		return new TexturePaint(image, bounds);
	}

}
