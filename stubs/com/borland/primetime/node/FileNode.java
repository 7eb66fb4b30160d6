// Stand-in for JBuilder's OpenTools API: the project view's node of one file.
package com.borland.primetime.node;

import com.borland.primetime.vfs.Url;

public class FileNode extends Node {
  public FileNode(Project project, Url url) {
    super(project, url);
  }

  public Url getUrl() {
    return url;
  }
}
