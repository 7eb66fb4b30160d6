// Stand-in for JBuilder's jbcl layout: where XYLayout puts a component; -1 takes its preferred size.
package com.borland.jbcl.layout;

public class XYConstraints {
  public int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
