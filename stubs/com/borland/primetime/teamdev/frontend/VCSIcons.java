// Stand-in for JBuilder's OpenTools API: the file status icons, blank placeholders.
package com.borland.primetime.teamdev.frontend;

import com.borland.primetime.ide.BrowserIcons;

import javax.swing.Icon;

public class VCSIcons {
  public static final Icon FILE_NEW = BrowserIcons.ICON_FOLDER;
  public static final Icon WORKSPACE_CHANGE = BrowserIcons.ICON_FOLDER;
  public static final Icon FILE_NEEDS_CHECKOUT = BrowserIcons.ICON_FOLDER;
  public static final Icon FILE_REMOVED = BrowserIcons.ICON_FOLDER;
}
