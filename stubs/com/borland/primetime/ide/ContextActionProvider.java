// Stand-in for JBuilder's OpenTools API: offers an action for the project view's context menu.
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

import javax.swing.Action;

public interface ContextActionProvider {
  Action getContextAction(Browser browser, Node[] nodes);
}
