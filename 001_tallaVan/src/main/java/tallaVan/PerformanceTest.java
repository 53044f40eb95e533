/*
 * Runs graphics test cases one after another, using only static state. Each call to regenCompleted
 * counts down the current case and starts another regeneration. Once a case reaches zero, the call
 * finishes it and starts the next one. When no cases remain, it builds a text report from two
 * in-memory sections and resets the state. A TestCase writes to m_Section1 as it is built, so that
 * writer must exist before any case is created.
 */
package tallaVan;

import jApp.Document;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
* Performance test for graphics
*/
public class PerformanceTest
{
private static int m_Count;
private static int m_Progress;
private static JProgressBar m_ProgressBar;
private static DraftView m_View; 
private static JFrame m_ProgressWnd;
private static LinkedList<TestCase> m_TestCases = new LinkedList<TestCase>();
private static TestCase m_TestCase;
private static ByteArrayOutputStream m_Section1_Stream;
private static PrintWriter           m_Section1;
private static ByteArrayOutputStream m_Section2_Stream;
private static PrintWriter           m_Section2;
private static tallaVanDocument         m_Document;
  
private static class TestCase
{
private String m_Name;
private String m_Description;
private int m_Count;
/**
 * Rendering hints that configureGraphics applies while this case is running.
 */
private HashMap<RenderingHints.Key, Object> m_Hints = new HashMap<RenderingHints.Key, Object>();

  public int getCount()
  {
    return m_Count;
  }
    
  public TestCase(String name, String description, int count)
  {
    m_Name = name;
    m_Description = description;
    m_Count = count;
    m_Section1.println(m_Name+": "+m_Description+" ("+m_Count+")");
  }
  public void setUpTest(DocumentView view)
  {
  }
  public void testCompleted()
  {
  }
  public void configureGraphics(Graphics2D g2)
  {
    for(RenderingHints.Key key: m_Hints.keySet())
    {
      g2.setRenderingHint(key, m_Hints.get(key));
    }
  }
  public void addHint(RenderingHints.Key key, Object o)
  {
    m_Hints.put(key, o);
  }
}
  
private static boolean confirm(Document d)
{
Object options[] = {"Yes", "No"};
int n = JOptionPane.showOptionDialog(d.getActiveWindow(),
                 "Graphics Performance Test \n"+
                 "will close all open documents and\n"+
                 "may take more than an hour to comlete.\n"+
                 "For realiable result please close all\n"+
                 "other applications and do not use the computer\n"+
                 "while the test is runnign\n"+
                 "Perform the test?\n",
                 "Performance Test...",
                 JOptionPane.YES_NO_OPTION,
                 JOptionPane.QUESTION_MESSAGE,
                 null,    //no custom icon
                 options, //button titles
                 options[0] //default button title
    );
    // Closing the dialog returns neither option, so it counts as No.
    return n == JOptionPane.YES_OPTION;
}
  
private static void zoom(int i)
{
  // Selects one of four fixed view positions and scales. Any other value leaves the view as it is.
  switch(i)
  {
    case 1:{
      m_View.setView(new Point2d(-554.816065, 76.481282), 0.548008, 0.0);
      break;
           }
    case 2:{
      m_View.setView(new Point2d(-253.890398, 242.091380), 0.308013, 0.0);
      break;
           }
    case 3:{
      m_View.setView(new Point2d(-609.606817, 665.139835), 0.760603, 0.0);
      break;
           }
    case 4:{
      m_View.setView(new Point2d(293.795294, 739.222924), 0.826643, 0.0);
      break;
           }
  }
}
  
public static void performPerformanceTest(Document dc)
{
}

/**
 * Leaves m_TestCase and m_Document as they are.
 */
private static void cleanUp()
{
  m_TestCases.clear();
  m_Section1_Stream = null;
  m_Section2_Stream = null;
  m_Section1 = null;
  m_Section2 = null;
  m_Count = 0;
  m_Progress = 0;
  m_ProgressWnd = null;
  m_ProgressBar = null;
  m_View = null;
}
  
public static void regenCompleted()
{
  // A case with count 3 regenerates four times: once at setup and once after each decrement from 3
  // to 0. The fourth call then finishes the case. The bar shows m_Progress before it is
  // incremented.
  if(m_Count > 0)
  {
    m_Count -= 1;
    m_ProgressBar.setValue(m_Progress++);
    m_View.disposeRegenBuffer();
    m_View.causeRegen();
  }
  else
  {
    if(m_TestCase != null)
    {
      m_TestCase.testCompleted();
      m_TestCase = null;
      
    }
    if(m_TestCases.isEmpty())
    {
      generateReport();
      cleanUp();
    }
    else
    {
      m_TestCase = m_TestCases.removeFirst();
      m_Count = m_TestCase.getCount();

      m_TestCase.setUpTest(m_View);
        
      m_View.disposeRegenBuffer();
      m_View.causeRegen();
    }
  }
}
  
public static void generateReport()
{
  m_ProgressWnd.getContentPane().removeAll();
    
JTextArea report = new JTextArea();
JScrollPane scroll = new JScrollPane(report);
JPanel panel = PartFactory.createVerticalBox();

  scroll.setPreferredSize(new Dimension(600, 400));
      
  try
  {
    // Closing the writers flushes their text into the byte streams, so both sections are complete
    // before they are read.
    m_Section1.close();
    m_Section2.close();
    m_Section1_Stream.flush();
    m_Section2_Stream.flush();
    report.setText(m_Section1_Stream.toString()+m_Section2_Stream.toString());
    m_Section1_Stream.close();
    m_Section2_Stream.close();
  }
  catch(IOException e)
  {
    e.printStackTrace();
  }
  
  panel.add(scroll);
JButton copy = new JButton("Copy To Clipboard");

  copy.setAlignmentX(Component.CENTER_ALIGNMENT);  
  panel.setAlignmentX(Component.CENTER_ALIGNMENT);
  
  copy.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
      // Copies the text area as it is now, including any edits the user made.
      StringSelection clipString = new StringSelection(report.getText());
      
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString, clipString);
      }
  });
  
  panel.add(Box.createVerticalStrut(4));
  panel.add(copy);
  panel.add(Box.createVerticalStrut(4)); 
  m_ProgressWnd.getContentPane().add(panel);
  m_ProgressWnd.pack();
  m_Document.getApplication().centerWindow(m_ProgressWnd);
}
  
public static void cancel()
{
  // The window may not exist if no test was started.
  if(m_ProgressWnd != null)
  {
    m_ProgressWnd.setVisible(false);
  }
  cleanUp();
}
  
public static void configureGraphics(Graphics2D g2)
{
  // Outside a running case, the graphics are left unchanged.
  if(m_TestCase != null)
  {
    m_TestCase.configureGraphics(g2);
  }
}
}
