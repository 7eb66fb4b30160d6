// Stand-in for JBuilder's OpenTools API: a project, whose properties are kept in its project file.
package com.borland.primetime.node;

import com.borland.primetime.vfs.Url;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Project extends Node {
  private final Properties properties = new Properties();

  public Project(Url url) {
    super(null, url);
    try (InputStream in = new FileInputStream(url.getFileObject())) {
      properties.load(in);
    } catch (IOException e) {
      // a new project: no properties yet
    }
  }

  public Project getProject() {
    return this;
  }

  public String getAutoProperty(String group, String name) {
    return properties.getProperty(group + "." + name);
  }

  public void setAutoProperty(String group, String name, String value) {
    properties.setProperty(group + "." + name, value);
    try (OutputStream out = new FileOutputStream(url.getFileObject())) {
      properties.store(out, null);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
