// Stand-in for JBuilder's OpenTools API: the status of a file under version control.
package com.borland.primetime.teamdev.vcs;

public abstract class VCSFileStatus {
  protected int status;

  public int getStatus() {
    return status;
  }

  public abstract String getDescription();
}
