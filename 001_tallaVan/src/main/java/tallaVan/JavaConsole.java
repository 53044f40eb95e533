/*
 * Copies System.out and System.err into a Swing text window. copyingStream wraps a stream so that
 * each write goes to the original first and then to append. append collects text in m_Pending and,
 * once the window exists, queues an event-thread task that moves the collected text into the text
 * area. Text written before the window is made waits in m_Pending until openConsole calls
 * append("") after building it.
 */
package tallaVan;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A window showing what the program writes to System.out and System.err. The streams made here
 * still write to the original streams as well.
 */
public class JavaConsole
{
  /**
   * Remembers the installed copying streams so that openConsole does not wrap the same stream
   * twice.
   */
  private static PrintStream m_Out, m_Err;
  /**
   * Shared by the writing threads and the event thread; every access is synchronized on it.
   */
  private static StringBuffer m_Pending = new StringBuffer();
  private static JFrame m_Frame;
  private static JTextArea m_Text;

  public static PrintStream createOutStream(PrintStream original)
  {
    return m_Out = copyingStream(original);
  }

  public static PrintStream createErrStream(PrintStream original)
  {
    return m_Err = copyingStream(original);
  }

  private static PrintStream copyingStream(final PrintStream original)
  {
    return new PrintStream(new OutputStream()
      {
        public void write(int b)
        {
          // A single byte goes through the array write, so both paths copy to the original and to
          // the window.
          write(new byte[] { (byte)b }, 0, 1);
        }

        public void write(byte[] b, int off, int len)
        {
          original.write(b, off, len);
          append(new String(b, off, len));
        }

        public void flush()
        {
          original.flush();
        }
      }, true);
  }

  private static void append(String s)
  {
    synchronized (m_Pending)
    {
      m_Pending.append(s);
    }
    // Several tasks may be queued at once: the first empties everything pending, and the later
    // ones append an empty string.
    if (m_Text != null)
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            synchronized (m_Pending)
            {
              m_Text.append(m_Pending.toString());
              m_Pending.setLength(0);
            }
            // Moving the caret to the end keeps the newest output scrolled into view.
            m_Text.setCaretPosition(m_Text.getDocument().getLength());
          }
        });
  }

  /**
   * Shows the console window. clear empties it; captureOut/captureErr install the copying
   * streams on System.out/System.err if they are not installed yet.
   */
  public static void openConsole(boolean clear, boolean captureOut, boolean captureErr)
  {
    // The stream is wrapped only if System.out is not already the installed copy, for example
    // after other code replaced it.
    if (captureOut && (m_Out == null || System.out != m_Out))
      System.setOut(createOutStream(System.out));
    if (captureErr && (m_Err == null || System.err != m_Err))
      System.setErr(createErrStream(System.err));
    if (m_Frame == null)
    {
      m_Text = new JTextArea(25, 80);
      m_Text.setEditable(false);
      m_Text.setFont(new Font("Monospaced", Font.PLAIN, 12));
      JButton clearButton = new JButton("Clear");
      clearButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            m_Text.setText("");
          }
        });
      JPanel buttons = new JPanel();
      buttons.add(clearButton);
      m_Frame = new JFrame("Java Console");
      m_Frame.getContentPane().add(new JScrollPane(m_Text), BorderLayout.CENTER);
      m_Frame.getContentPane().add(buttons, BorderLayout.SOUTH);
      m_Frame.pack();
      m_Frame.setLocationRelativeTo(null);
      // Queues a flush of any text written before the window existed.
      append("");
    }
    // The clear also happens right after the window is first created, so earlier buffered text can
    // be discarded.
    if (clear)
      m_Text.setText("");
    m_Frame.setVisible(true);
    m_Frame.toFront();
  }
}
