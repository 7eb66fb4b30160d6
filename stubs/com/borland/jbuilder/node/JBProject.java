// Stand-in for JBuilder's OpenTools API: a Java project, its folder holding src, bak and classes.
package com.borland.jbuilder.node;

import com.borland.jbuilder.paths.PathSet;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import java.io.File;

public class JBProject extends Project {
  public JBProject(File projectFile) {
    super(new Url(projectFile));
  }

  /** The project file. */
  public Url getUrl() {
    return url;
  }

  public Url getProjectPath() {
    return url.getParent();
  }

  public PathSet getPaths() {
    return new PathSet(getProjectPath());
  }
}
