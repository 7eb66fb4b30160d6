// Stand-in for JBuilder's jbcl layout: places each component at its XYConstraints.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2 {
  private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

  public void addLayoutComponent(Component comp, Object constraint) {
    constraints.put(comp, (XYConstraints)constraint);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  private Rectangle getBounds(Component comp) {
    XYConstraints xy = constraints.getOrDefault(comp, new XYConstraints(0, 0, -1, -1));
    Dimension preferred = comp.getPreferredSize();
    return new Rectangle(xy.x, xy.y, xy.width < 0 ? preferred.width : xy.width,
                         xy.height < 0 ? preferred.height : xy.height);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    for (Component comp : parent.getComponents()) {
      Rectangle r = getBounds(comp);
      comp.setBounds(insets.left + r.x, insets.top + r.y, r.width, r.height);
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    Rectangle all = new Rectangle();
    for (Component comp : parent.getComponents()) {
      all.add(getBounds(comp));
    }
    Insets insets = parent.getInsets();
    return new Dimension(all.x + all.width + insets.left + insets.right,
                         all.y + all.height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.5f;
  }

  public void invalidateLayout(Container parent) {
  }
}
