// Stand-in for JBuilder's OpenTools API: a file of the commit view, with its status, commit tick
// and comment; equal to another by its url.
package com.borland.primetime.teamdev.vcs;

import com.borland.primetime.teamdev.frontend.VCSCommitBrowser;
import com.borland.primetime.vfs.Url;

import java.io.File;

public class VCSFileInfo {
  private final Url url;
  private final VCSFileStatus status;
  private boolean commitChanges;
  private String comment = VCSCommitBrowser.NO_SUMMARY_COMMENT;

  public VCSFileInfo(Url url, VCSFileStatus status) {
    this.url = url;
    this.status = status;
  }

  public File getFile() {
    return url.getFileObject();
  }

  public VCSFileStatus getStatus() {
    return status;
  }

  public boolean isCommitChanges() {
    return commitChanges;
  }

  public void setCommitChanges(boolean commitChanges) {
    this.commitChanges = commitChanges;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public boolean equals(Object o) {
    return (o instanceof VCSFileInfo) && ((VCSFileInfo)o).url.equals(url);
  }

  public int hashCode() {
    return url.hashCode();
  }

  public String toString() {
    return url.getFile();
  }
}
