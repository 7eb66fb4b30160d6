// Stand-in for JBuilder's OpenTools API: a node of the project view, standing for a file or folder.
package com.borland.primetime.node;

import com.borland.primetime.vfs.Url;

public class Node {
  private final Project project;
  protected final Url url;

  public Node(Project project, Url url) {
    this.project = project;
    this.url = url;
  }

  public Project getProject() {
    return project;
  }

  /** The node's full file path. */
  public String getLongDisplayName() {
    return url.getFile();
  }

  public String toString() {
    return url.getFileObject().getName();
  }
}
