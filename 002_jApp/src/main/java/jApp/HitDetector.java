package jApp;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
<p>Hit detection by drawing.
- Allocates a small image around the point p of dimension 1+2R, cleared to zero.
- Provides a graphics context on that image, translated so the image covers the
area around p and with the given transform applied.
- Objects are drawn into it; any non-zero pixel afterwards counts as a hit.
*/
public class HitDetector {

	/** Image around the search point. All pixels are reset to zero; objects drawn
	into it set pixels, and a non-zero pixel means a hit. The image is cleared again
	after a hit is detected. */
public BufferedImage m_Image;

private Graphics2D m_Graphics;
int[] m_SetPxls;
int[] m_GetPxls;

private int m_X;
private int m_Y;
private int m_N;
private int m_n2;
/** The radius around the point p.*/
private int m_r;

	private Object m_HitObject= null;
	private Object m_HitHandle= null;

	/**
	 * The image is N = 1+2R square. For R=2 it is 5x5, covering x from p.x-2 to p.x+2 and y from
	 * p.y-3 to p.y+1.
	 */
	public HitDetector( Point p	//	hit detection position
		  	 				, int R //	the radius r of the search point
		               		, Transform2d M /* transform applied to drawing */){
		
		m_X= p.x - R;
		m_Y= p.y - R - 1;
		m_r= R;
		m_N= 1+2*m_r;
		m_n2= m_N * m_N;
		m_SetPxls= new int[m_n2];
		m_GetPxls= new int[m_n2];

		m_Image= new BufferedImage( m_N, m_N, BufferedImage.TYPE_INT_ARGB );
		m_Image.getRGB(0,0,m_N,m_N,m_GetPxls,0,m_N);

		m_Graphics= m_Image.createGraphics();
		// The translate maps device point (m_X, m_Y) to pixel (0,0). M is applied after it, so
		// drawn coordinates pass through M first.
		m_Graphics.translate( -m_X, -m_Y );

		m_Graphics.transform(M);

		// clear set pixel array
		for(int i=0;i<m_n2;i++) m_SetPxls[i]=0;
		
		reset();

	}

	public final Graphics2D getGraphics(){ return m_Graphics; }

	/**
	 * m_SetPxls stays all zero after the constructor, so this blanks the image.
	 */
	private void reset(){
		m_Image.setRGB( 0, 0, m_N, m_N, m_SetPxls, 0, m_N );
	}

	public Object getHitObject(){ return m_HitObject; }
	public Object getHitHandle(){ return m_HitHandle; }

	/**
	 * On a hit the image is cleared, so the next object is tested on a blank image. With no hit
	 * nothing is cleared.
	 */
	public boolean hitDetected(){
		m_Image.getRGB(0,0,m_N,m_N,m_GetPxls,0,m_N);
		m_Image.getRGB(0,0);
		for(int i=0;i<m_n2;i++){
			if(m_GetPxls[i] !=0) {
				reset();
				return true;
			}
		}
		return false;
	};

	/**
	 * Records obj and handle only on a hit. A later hit overwrites them, so the last hit wins.
	 */
	public boolean hitDetect( Object obj, Object handle ){
		if(hitDetected()){
			reset();
			m_HitObject= obj;
			m_HitHandle= handle;
			return true;
		}
		return false;
	}

};
