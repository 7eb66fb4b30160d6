// Stand-in for JBuilder's OpenTools API: a file location, equal to another by its path.
package com.borland.primetime.vfs;

import java.io.File;

public class Url {
  private final File file;

  public Url(File file) {
    this.file = file.getAbsoluteFile();
  }

  /** The path, as printed. */
  public String getFile() {
    return file.getPath();
  }

  public File getFileObject() {
    return file;
  }

  public String getFileExtension() {
    String sName = file.getName();
    return sName.substring(sName.lastIndexOf('.') + 1);
  }

  public Url getParent() {
    return new Url(file.getParentFile());
  }

  /** True when url is this one or lies under it. */
  public boolean isChild(Url url) {
    return url.getFile().equals(getFile()) || url.getFile().startsWith(getFile() + File.separator);
  }

  public boolean equals(Object o) {
    return (o instanceof Url) && ((Url)o).file.equals(file);
  }

  public int hashCode() {
    return file.hashCode();
  }

  public String toString() {
    return getFile();
  }
}
