// Stand-in for JBuilder's OpenTools API: a project's paths, the folders src, bak and classes.
package com.borland.jbuilder.paths;

import com.borland.primetime.vfs.Url;

import java.io.File;

public class PathSet {
  private final File folder;

  public PathSet(Url projectPath) {
    folder = projectPath.getFileObject();
  }

  public Url[] getSourcePath() {
    return new Url[] {new Url(new File(folder, "src"))};
  }

  public Url getBakPath() {
    return new Url(new File(folder, "bak"));
  }

  public Url getOutPath() {
    return new Url(new File(folder, "classes"));
  }
}
