// Stand-in for JBuilder's OpenTools API: a group of actions, shown as a submenu when it is a popup,
// else as a section of the menu that holds it.
package com.borland.primetime.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public class ActionGroup extends UpdateAction {
  private final List<Action> actions = new ArrayList<Action>();
  private final boolean popup;

  public ActionGroup() {
    this(null, '\0', null, null, false);
  }

  public ActionGroup(String name, char mnemonic, String description, Icon icon, boolean popup) {
    super(name, mnemonic, description);
    putValue(SMALL_ICON, icon);
    this.popup = popup;
  }

  public void add(Action action) {
    actions.add(action);
  }

  public Action[] getActions() {
    return actions.toArray(new Action[0]);
  }

  public boolean isPopup() {
    return popup;
  }
}
