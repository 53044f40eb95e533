package tallaVan.commands;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The pick candidates of the active group, topmost first. depth 1 gives its direct children; a
 * larger depth also enters that many levels of nested groups. Shapes whose layer fails
 * isPickable are skipped; groups have no layer and are candidates while some member at any depth is.
 */
public class PickIterator implements Iterable<DraftShape>
{
  private tallaVanDocument m_Document;
  private int m_Depth;

  public PickIterator(tallaVanDocument document, int depth)
  {
    m_Document = document;
    m_Depth = depth;
  }

  public boolean isPickable(Layer shapeLayer)
  {
    return shapeLayer.isVisible() && !shapeLayer.isLocked();
  }

  private void collect(ShapeGroup group, int depth, LinkedList<DraftShape> list)
  {
    for (DraftShape s : group)
      if (depth > 1 && s instanceof ShapeGroup)
        collect((ShapeGroup) s, depth - 1, list);
      else if (s instanceof ShapeGroup ? hasPickable((ShapeGroup) s) : s.getLayer() == null || isPickable(s.getLayer()))
        list.addFirst(s);
  }

  private boolean hasPickable(ShapeGroup group)
  {
    LinkedList<DraftShape> members = new LinkedList<DraftShape>();
    collect(group, Integer.MAX_VALUE, members);
    return !members.isEmpty();
  }

  public Iterator<DraftShape> iterator()
  {
    LinkedList<DraftShape> list = new LinkedList<DraftShape>();
    collect(m_Document.m_ShapeSpace.getActiveGroup(), m_Depth, list);
    return list.iterator();
  }
}
