/*
 * Rebuilds a document saved in the old serialized format using the new element types. After the
 * constructor, one call to convert does all the work. It reads an old ShapeSpace from the stream,
 * converts it with progress reporting, and stores the result as the document's shape space. It
 * then rewrites the grid, coordinate system and line style lists in place and converts every
 * variable value. Finally it checks integrity, attaches the undoer, moves the hidden "NONE" grid
 * to the front and makes sure a current layer is set.
 */
package tallaVan;

import jApp.ProgressDialog;
import jApp.Unit;
import jApp.Variable;
import jApp.WindowState;

import tallaVan.dialogs.StatisticsDialog;
import tallaVan.elements.BackGroundImage;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.FillPattern;
import tallaVan.elements.Grid;
import tallaVan.elements.Layer;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ShapeSpace;
import tallaVan.elements.TextPrimitive;
import tallaVan.elements.ViewState;

import java.awt.Color;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.LinkedList;

public class OldObjectStreamConverter 
{
  private tallaVanDocument m_Document;
  private ObjectInputStream m_Stream;

  public OldObjectStreamConverter(tallaVanDocument document, ObjectInputStream stream)
  {
    m_Document = document;
    m_Stream = stream;
  }
  
  /**
   * Keeps the same list object that the document's variable holds and swaps only its contents.
   * Afterwards the list holds whatever convertToNewElements returns, not Grid instances; convert
   * later reads these entries as tallaVan.e2.Grid.
   */
  private void convertGrids()
  {
  LinkedList<Grid> olds = (LinkedList<Grid>)m_Document.m_Grids.getValue();
  LinkedList news = new LinkedList();
    for(Grid old: olds)
    {
      news.add(old.convertToNewElements());
    }
    olds.clear();
    olds.addAll(news);
  }
  
  /**
   * Same in-place swap as convertGrids, applied to the coordinate system list.
   */
  private void convertCoordinateSystems()
  {
  LinkedList<CoordinateSystem> olds = (LinkedList<CoordinateSystem>)m_Document.m_CoordinateSystems.getValue();
  LinkedList news = new LinkedList();
    for(CoordinateSystem old: olds)
    {
      news.add(old.convertToNewElements());
    }
    olds.clear();
    olds.addAll(news);
  }
  
  /**
   * Same in-place swap as convertGrids, applied to the line style list.
   */
  private void convertLineStyles()
  {
  LinkedList<LineStyle> olds = (LinkedList<LineStyle>)m_Document.m_LineStyles.getValue();
  LinkedList news = new LinkedList();
    for(LineStyle old: olds)
    {
      news.add(old.convertToNewElements());
    }
    olds.clear();
    olds.addAll(news);
  }
  
  private void convertVariables()
  {
  // Sorting the names fixes the order of processing and of the log lines.
  LinkedList<String> list = new LinkedList<String>(m_Document.getVariables().keySet());
    Collections.sort(list);
    for(String name: list)
    {
    Variable variable =  m_Document.getVariables().get(name);
    Object value = variable.getValue();
    
      // remove NaN's
      if(value instanceof Double && ((Double)value).isNaN())
      {
        value = new Double(0.0);
      }
                
      // List values are converted element by element with set, so the variable keeps the same list
      // object.
      if(value instanceof LinkedList)
      {
      LinkedList l = (LinkedList)value;

        System.out.println("variable(list) '"+name);
        for(int i=0; i<l.size(); i++)
        {
          Object cvalue = convertToNewElements(l.get(i));
          System.out.println("--value: '"+cvalue+"'");
          l.set(i, cvalue);
        }
      }
      else
      {
        Object cvalue = convertToNewElements(value);
        System.out.println("variable '"+name+"' value '"+cvalue+"'");
        variable.setValue(cvalue);
      }
    }
  }
  
  /**
   * Each old element a variable refers to by object becomes its name string. Text primitives
   * become null, and a few types convert themselves. Any other value is returned unchanged.
   */
  private Object convertToNewElements(Object object)
  {
    if(object instanceof StatisticsDialog.StatisticsEntry)
    {
      return ((StatisticsDialog.StatisticsEntry)object).convertToNewElements();
    }
    else if(object instanceof Unit)
    {
      return ((Unit)object).getName();
    }
    else if(object instanceof Grid)
    {
      return ((Grid)object).getName();
    }
    else if(object instanceof Layer)
    {
      return ((Layer)object).getName();
    }
    else if(object instanceof LineStyle)
    {
      return ((LineStyle)object).getName();
    }
    else if(object instanceof TextPrimitive)
    {
      return null;
    }
    else if(object instanceof CoordinateSystem)
    {
      return ((CoordinateSystem)object).getName();
    }
    else if(object instanceof FillPattern)
    {
      return ((FillPattern)object).getName();
    }
    else if(object instanceof BackGroundImage)
    {
      return ((BackGroundImage)object).convertToNewElements();
    }
    else if(object instanceof ViewState)
    {
      return ((ViewState)object).convertToNewElements();
    }
    else if(object instanceof WindowState)
    {
    WindowState wstate = (WindowState)object;

      // Expects the window state's extended state to be a ViewState. The copy carries the
      // converted view state.
      return new WindowState(wstate, ((ViewState)wstate.getExtendedState()).convertToNewElements());
    }
    else
    {
      return object;
    }
  }
  
  public void convert(ProgressDialog progress) throws Exception
  {
  ShapeSpace oldElements = (ShapeSpace)m_Stream.readObject();
  // The element count is taken before conversion and becomes the progress maximum.
  long max= oldElements.countElements();

    progress.setNote("Converting document...");
    progress.setMaxProgres(max);
    progress.setProgress(0);
    m_Document.m_ShapeSpace = oldElements.convertToNewElements(progress);
    convertGrids();
    convertCoordinateSystems();
    convertLineStyles();
    convertVariables();
    // An integrity failure is only printed, so loading continues with whatever the check left
    // behind.
    try
    {
      m_Document.m_ShapeSpace.checkAndFixIntegrity();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("After readFromStream()!");
    }
    m_Document.m_ShapeSpace.useUndoer(m_Document.m_Undoer, m_Document.m_LineStyles);
    
    { // move the invisible "NONE" grid to the front of the list
    LinkedList<tallaVan.e2.Grid> grids = (LinkedList<tallaVan.e2.Grid>)m_Document.m_Grids.getValue();
    int i = 0;
      for(tallaVan.e2.Grid g: grids)
      {
      
        // Only the first grid that is named "NONE", hidden and has zero spacing is touched. It is
        // recolored only if it is moved.
        if("NONE".equals(g.m_Name) && !g.m_Visible && g.m_Spacing == 0.0)
        {
          if(i > 0)
          {
            grids.remove(g);
            grids.addFirst(g);
            g.m_Color = Color.BLACK;
            // Leaving the for-each right after the remove avoids a ConcurrentModificationException
            // from the list iterator.
            break;
          }
        }
        i++;
      }
    }
  
    if(m_Document.getCurrentLayer() == null)
    {
      System.out.println("changing current layer");
      // With no current layer, the name of layer 0 is used.
      m_Document.m_CurrentLayer.setValue(m_Document.getShapeSpace().getLayer(0).getName());
    }
  }
}
