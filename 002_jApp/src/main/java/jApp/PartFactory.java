package jApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.net.URL;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Builds the boxes and the label + control rows that are bound to variables through connectors. */
public class PartFactory
{
	private static Class m_ImageIconClass = PartFactory.class;

	/** Gives the labels of the rows made with it one width: the widest. */
	public static class Alligner
	{
		private LinkedList<JComponent> m_Labels = new LinkedList<JComponent>();

		void add(JComponent label)
		{	m_Labels.add(label);
		}

		public void allign()
		{	int w = 0;
			for (JComponent l : m_Labels) w = Math.max(w, l.getPreferredSize().width);
			for (JComponent l : m_Labels)
			{	Dimension d = new Dimension(w, l.getPreferredSize().height);
				l.setPreferredSize(d);
				l.setMinimumSize(d);
				l.setMaximumSize(d);
			}
		}
	}

	/** A row: an optional label, then the control. */
	public static class ComponentPanel extends JPanel
	{
		private JComponent m_Component;

		ComponentPanel(Alligner alligner, String label, JComponent component)
		{	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			m_Component = component;
			if (alligner != null || label != null)
			{	JLabel l = new JLabel(label == null ? "" : label + " ");
				if (alligner != null) alligner.add(l);
				add(l);
			}
			add(component);
			add(Box.createHorizontalGlue());
		}

		public JComponent getComponent()
		{	return m_Component;
		}

		public Dimension getMaximumSize()
		{	return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
		}
	}

	/** The items of a combo box made by createComboBox, each drawn by paint. */
	public static abstract class ComboBoxModel
	{
		DefaultComboBoxModel m_Model;

		public abstract void addAllElements(DefaultComboBoxModel model);

		public abstract Dimension getPreferredSize();

		public abstract void paint(Graphics2D g, Component c, Object value, boolean isSelected, boolean cellHasFocus);

		/** Fills the background and draws the text centred vertically. */
		protected void drawString(Graphics2D g, Component c, String s)
		{	Dimension d = c.getSize();
			Font font = c.getFont();
			LineMetrics lm = font.getLineMetrics(s, g.getFontRenderContext());
			g.setColor(c.getBackground());
			g.fillRect(0, 0, d.width, d.height);
			g.setColor(c.getForeground());
			g.setFont(font);
			g.drawString(s, 4, ((d.height + (int)lm.getAscent()) / 2) - 1);
		}
	}

	private static JPanel createBox(int axis, String title)
	{	JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, axis));
		if (title != null) p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	public static JPanel createVerticalBox() { return createBox(BoxLayout.Y_AXIS, null); }
	public static JPanel createVerticalBox(String title) { return createBox(BoxLayout.Y_AXIS, title); }
	public static JPanel createHorizontalBox() { return createBox(BoxLayout.X_AXIS, null); }
	public static JPanel createHorizontalBox(String title) { return createBox(BoxLayout.X_AXIS, title); }

	public static ComponentPanel createEntryField(Alligner alligner, String label, int width, Format format,
		ValueInterface variable, Unit unit)
	{	JTextField field = new JTextField();
		new JTextFieldConnector(field, format, variable, unit);
		Dimension d = new Dimension(width, field.getPreferredSize().height);
		field.setPreferredSize(d);
		field.setMaximumSize(d);
		ComponentPanel p = new ComponentPanel(alligner, label, field);
		if (unit != null && unit.getName().length() > 0)
			p.add(new JLabel(" " + unit.getName()), p.getComponentCount() - 1);
		return p;
	}

	public static ComponentPanel createCheckBox(Alligner alligner, String label, ValueInterface variable)
	{	JCheckBox cb = new JCheckBox(label);
		new JToggleButtonConnector(cb, variable, Boolean.TRUE, Boolean.FALSE);
		return new ComponentPanel(alligner, null, cb);
	}

	/** The value is boxed as a Long, as LongVariables hold Longs. */
	public static ComponentPanel createRadioButton(Alligner alligner, String label, ValueInterface variable, long value)
	{	JRadioButton rb = new JRadioButton(label);
		new JRadioButtonConnector(rb, variable, Long.valueOf(value));
		return new ComponentPanel(alligner, null, rb);
	}

	/** An icon button that is pressed while the variable holds value. A width of 0 keeps the natural width. */
	public static ComponentPanel createRadioButton(Icon icon, int width, String toolTip, ValueInterface variable, long value)
	{	JToggleButton b = new JToggleButton(icon);
		if (width > 0) b.setPreferredSize(new Dimension(width, b.getPreferredSize().height));
		b.setToolTipText(toolTip);
		new JRadioButtonConnector(b, variable, Long.valueOf(value));
		return new ComponentPanel(null, null, b);
	}

	/** pairs holds label, value, label, value ... */
	public static ComponentPanel createComboBox(Alligner alligner, String label, ValueInterface variable, Object[] pairs)
	{	Object[] labels = new Object[pairs.length / 2];
		Object[] values = new Object[pairs.length / 2];
		for (int i = 0; i < labels.length; i++)
		{	labels[i] = pairs[2 * i];
			values[i] = pairs[2 * i + 1];
		}
		JComboBox cb = new JComboBox(labels);
		cb.setMaximumSize(cb.getPreferredSize());
		new JComboBoxConnector(cb, variable, values);
		return new ComponentPanel(alligner, label, cb);
	}

	/** A combo box of the model's items, drawn by the model; choosing one runs action. */
	public static ComponentPanel createComboBox(Alligner alligner, String label, final ComboBoxModel model,
		Action action, Dimension size)
	{	model.m_Model = new DefaultComboBoxModel();
		model.addAllElements(model.m_Model);
		JComboBox cb = new JComboBox(model.m_Model);
		cb.setRenderer(new ListCellRendererAdapter(model.getPreferredSize()) {
			public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int x)
			{	if (value != null) model.paint(g, this, value, isSelected, hasFocus);
			}
		});
		cb.setAction(action);
		if (size != null) cb.setPreferredSize(size);
		cb.setMaximumSize(cb.getPreferredSize());
		return new ComponentPanel(alligner, label, cb);
	}

	/** Refills the model's combo box whenever the variable changes, keeping the selected item. */
	public static void addComboBoxUpdater(ValueInterface variable, final ComboBoxModel model)
	{	variable.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{	DefaultComboBoxModel m = model.m_Model;
				if (m == null) return;
				Object selected = m.getSelectedItem();
				m.removeAllElements();
				model.addAllElements(m);
				if (selected != null && m.getIndexOf(selected) >= 0) m.setSelectedItem(selected);
			}
		});
	}

	public static void setImageIconClass(Class c)
	{	m_ImageIconClass = c;
	}

	public static ImageIcon loadIcon(String name)
	{	return loadIcon(m_ImageIconClass, name);
	}

	/** The image resource beside the class, or null when there is none. */
	public static ImageIcon loadIcon(Class c, String name)
	{	URL u = c.getResource(name);
		return u == null ? null : new ImageIcon(u);
	}

	/** Formats with toString; parsing takes the rest of the text, so any text parses. */
	public static Format createStringFormat()
	{	return new Format() {
			public StringBuffer format(Object o, StringBuffer sb, FieldPosition pos)
			{	return sb.append(o);
			}

			public Object parseObject(String s, ParsePosition pos)
			{	String rest = s.substring(pos.getIndex());
				pos.setIndex(s.length());
				return rest;
			}
		};
	}
}
