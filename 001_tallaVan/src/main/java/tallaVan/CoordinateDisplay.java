/*
 * Shows the cursor position and selection info in a toolbar that can float. The cursor point is
 * converted to UCS, made relative to the rule solver's last point in relative mode, converted to
 * the preferred unit, formatted and left-padded to eight characters. Listeners on the display
 * format, the selection, the display-on preference and the toolbar's ancestor keep the text
 * current. updateDisplay rebuilds the layout only when the mode changes, then refreshes the info
 * and the coordinates. The info pane is shown only while the toolbar floats.
 */
package tallaVan;

import jApp.BetterBoxLayout;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CoordinateDisplay
{
	private JComponent panel;

	/**
	 * Assigned only by the display-format listener, built from the preference's format string.
	 */
	private NumberFormat format;

	private Point2d lastPoint = new Point2d();

	private JToolBar toolbar;

	private tallaVanDocument document;

	private JTextPane coordinatePanel, infoPanel;

	private boolean displayON = true;

	/**
	 * Set whenever the selection or the layout changes. The text for a single selected shape is
	 * regenerated only while this is true, and doing so clears it.
	 */
	private boolean shapeChanged;

	/**
	 * Eight spaces, the padding source used to right-align each coordinate to eight characters.
	 */
	private static final String spc = "        ";

	private JPanel displayPanel;

	private boolean floating;

	public void setHeight(int h)
	{
		// Splits the spare height evenly above and below the coordinate pane; for example, h of 30
		// with a preferred height of 18 gives 6-pixel margins.
		int margin = (int) (h - coordinatePanel.getPreferredSize().getHeight()) / 2;
		coordinatePanel.setBorder(BorderFactory.createEmptyBorder(margin, 0, margin, 0));
	}

	public CoordinateDisplay(final tallaVanDocument document, PartFactory.Alligner valligner)
	{
		this.document = document;
		panel = PartFactory.createHorizontalBox();

		panel.setLayout(new BorderLayout());

		toolbar = new JToolBar();
		panel.add(toolbar, BorderLayout.NORTH);
		BetterBoxLayout b = new BetterBoxLayout(34);
		displayPanel = new JPanel(b);
		toolbar.add(displayPanel);

		toolbar.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// A floated toolbar gets an ancestor other than panel, which sets floating mode; a
				// null new value is ignored.
				if ("ancestor".equals(evt.getPropertyName()))
				{
					if (evt.getNewValue() != null)
						setFloating(!panel.equals(evt.getNewValue()));
				}
			}
		});
		coordinatePanel = new JTextPane();
		coordinatePanel.setText("ABC");
		coordinatePanel.setEditable(false);
		coordinatePanel.setFont(new Font("Courier", Font.PLAIN, 12));

		infoPanel = new JTextPane();
		infoPanel.setText("");
		infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		infoPanel.setEditable(false);
		infoPanel.setFont(new Font("Courier", Font.PLAIN, 12));

		document.m_PreferencesDialog.getDisplayFormat().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
				format = new DecimalFormat(formatString);
			}
		});

		document.getSelection().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Forces the info text to be rebuilt for the new selection.
				shapeChanged = true;
				updateDisplay();
			}
		});

		document.m_PreferencesDialog.getDisplayONVariable().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				displayON = document.m_PreferencesDialog.getDisplayONVariable().booleanValue();
				if (!displayON)
				{
					// With the display off, updateDisplay returns early, so this message stays
					// until the display is back on and the next update arrives.
					coordinatePanel.setText("DISPLAY OFF");
					infoPanel.setText("");
				}
				toolbar.repaint();
			}
		});
	}

	public JComponent getPanel()
	{
		return panel;
	}

	public void updateCoordinates(Point2d p)
	{
		lastPoint = p;
		updateDisplay();
	}

	/**
	 * -1 matches no mode, so the first configureDisplay call always builds the layout.
	 */
	int mode = -1;

	private void configureDisplay()
	{
		// Mode 2 while floating, otherwise 0 with an empty selection and 1 with a selection; the
		// panel is rebuilt only when the mode changes.
		int m = floating ? 2 : document.getSelection().isEmpty() ? 0 : 1;
		if (m == mode)
			return;

		mode = m;
		displayPanel.removeAll();

		switch (mode)
		{
			case 0:
			{
				displayPanel.add(coordinatePanel);
				break;
			}
			case 1:
			{
				displayPanel.add(coordinatePanel);
				break;
			}
			case 2:
			{
				displayPanel.add(coordinatePanel);
				displayPanel.add(infoPanel);
				break;
			}
		}
		toolbar.validate();
		// A new layout may show the info pane, so its text is forced to refresh.
		shapeChanged = true;
	}

	private void setFloating(boolean goFloat)
	{
		if (floating != goFloat)
		{
			floating = goFloat;
			updateDisplay();
		}
	}

	private void updateCoordinateDisplay()
	{
		CoordinateSystem ucs = document.getCoordinateSystem();
		Point2d p;
		// In relative mode the shown point is the offset from the rule solver's last point, with
		// both points taken in UCS.
		if (document.m_RuleSolver.m_NumericEntryHandler.isRelativeMode())
		{
			Point2d pr = ucs.toUCS(document.m_RuleSolver.getLastPoint());
			p = ucs.toUCS(lastPoint).substract(pr);
		}
		else
			p = ucs.toUCS(lastPoint);
		Unit unit = document.m_PreferencesDialog.getPreferredUnit();
		double x = unit.convertTo(p.x);
		double y = unit.convertTo(p.y);
		String xs = format.format(x);
		String ys = format.format(y);
		// Example: "12.5" has 4 characters, so 4 spaces are prepended; strings of 8 or more
		// characters get none.
		xs = CoordinateDisplay.spc.substring(0, Math.max(0, 8 - xs.length())) + xs;
		ys = CoordinateDisplay.spc.substring(0, Math.max(0, 8 - ys.length())) + ys;
		coordinatePanel.setText(xs + " " + ys);
	}

	public void updateInfoDisplay()
	{
		// Mode 0 means nothing is selected and the toolbar is docked, where the info pane is not
		// shown.
		if (mode == 0)
			return;

		Iterator i = document.getSelection().listIterator();
		if (i.hasNext())
		{
			DraftShape s = (DraftShape) i.next();
			if (i.hasNext())
				infoPanel.setText("<multiple selection>");
			else
			{
				// A single shape's info is rebuilt only after a selection or layout change, not on
				// every cursor move.
				if (shapeChanged)
				{
					shapeChanged = false;
					infoPanel.setText(s.getInfo(document, floating));
				}
			}
		}
		else
			infoPanel.setText("<nothing selected>");
	}

	public void updateDisplay()
	{
		if (!displayON)
			return;

		// The layout must be settled first, because it may set shapeChanged, which the info update
		// then consumes.
		configureDisplay();

		updateInfoDisplay();

		updateCoordinateDisplay();
	}
}
