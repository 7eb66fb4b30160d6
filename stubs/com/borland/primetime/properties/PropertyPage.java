// Stand-in for JBuilder's OpenTools API: a page of settings, read when shown and written on OK.
package com.borland.primetime.properties;

import com.borland.primetime.help.HelpTopic;

import javax.swing.JPanel;

public abstract class PropertyPage extends JPanel {
  public abstract void writeProperties();

  public abstract void readProperties();

  public abstract HelpTopic getHelpTopic();
}
