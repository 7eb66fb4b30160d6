// Stand-in for JBuilder's OpenTools API: the host's icons, blank placeholders.
package com.borland.primetime.ide;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BrowserIcons {
  public static final Icon ICON_FOLDER = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
