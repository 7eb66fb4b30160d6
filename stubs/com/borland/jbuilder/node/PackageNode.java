// Stand-in for JBuilder's OpenTools API: the project view's node of a folder under the source path.
package com.borland.jbuilder.node;

import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

public class PackageNode extends Node {
  public PackageNode(Project project, Url url) {
    super(project, url);
  }
}
