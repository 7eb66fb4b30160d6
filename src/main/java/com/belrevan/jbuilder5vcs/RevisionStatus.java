/*
 * Maps one of four integer status codes to an icon, a description and the status checks the IDE
 * makes for a file. The code is kept in the inherited status field and indexes descs directly.
 * descs must therefore stay in the order of the STATUS_ constants. A code outside 0–3 makes
 * getStatusIcon and getDescription throw ArrayIndexOutOfBoundsException.
 */
package com.belrevan.jbuilder5vcs;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.teamdev.frontend.VCSIcons;
import com.borland.primetime.teamdev.vcs.VCSFileStatus;

import javax.swing.Icon;

/**
 * <p>Title:RevisionStatus </p>
 *
 * <p>Description: Status of file </p>
 */
public class RevisionStatus extends VCSFileStatus {
  /** P4 message */
  public static final String COMMENT_MANDATORY = "Comment is mandatory";

  /** status new*/
  public static final int STATUS_NEW  = 0;
  /** status on Workspace*/
  public static final int STATUS_ON_WORKSPACE  = 1;
  /** status on Depot */
  public static final int STATUS_ON_DEPOT  = 2;
  /** status Removed */
  public static final int STATUS_REMOVED  = 3;

  private class FileDesc {
    public Icon icon ;
    public String desc ;
    public FileDesc(Icon icon, String desc ) {
      this.icon = icon ;
      this.desc = desc ;
    }
  }

  /**
   * Entry i belongs to status i, so STATUS_REMOVED (3) picks the last one.
   */
  private FileDesc descs [] =
     { new FileDesc(VCSIcons.FILE_NEW, "New ! for add on Depot"),
       new FileDesc(VCSIcons.WORKSPACE_CHANGE, "File on Workspace, submit to P4"),
       new FileDesc(VCSIcons.FILE_NEEDS_CHECKOUT, "File on the Depot"),
       new FileDesc(VCSIcons.FILE_REMOVED, "Removed !")
     };

  /**
   *Creator
   * @param status Status
   */
  public RevisionStatus(int status ) {
    super.status = status ;
  }

  public ActionGroup getActions() { return null;}


  public Icon getStatusIcon() { return descs[super.status].icon ;}

  public boolean isModifiedInVCS() {
    // STATUS_REMOVED answers false to all three checks: isModifiedInVCS, isModifiedLocally and
    // isNew.
    return super.status == STATUS_ON_DEPOT  ;
  }

  public String getDescription() { return descs[super.status].desc ;  }

  public boolean isModifiedLocally() {
    return super.status == STATUS_ON_WORKSPACE ;
  }


  public boolean isNew() {
      return super.status == STATUS_NEW  ;
  }

}
