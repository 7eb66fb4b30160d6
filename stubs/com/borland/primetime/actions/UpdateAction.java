// Stand-in for JBuilder's OpenTools API: an action that the host updates before showing it.
package com.borland.primetime.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UpdateAction extends AbstractAction {
  public UpdateAction(String name, char mnemonic, String description) {
    super(name);
    putValue(MNEMONIC_KEY, (int)Character.toUpperCase(mnemonic));
    putValue(SHORT_DESCRIPTION, description);
  }

  /** Called by the host before the action is shown. */
  public void update(Object source) {
  }

  public void actionPerformed(ActionEvent e) {
  }
}
