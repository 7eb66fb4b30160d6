// Stand-in for JBuilder's OpenTools API: a version control system, with what the host asks of it.
package com.borland.primetime.teamdev.vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.PropertyPage;

import java.util.Map;

import javax.swing.Action;

public abstract class VCS {
  public abstract String getName();

  public abstract ActionGroup getVCSProjectMenuGroup();

  public abstract ActionGroup getVCSContextMenuGroup();

  public abstract boolean isConfigureVCSMenuEnabled();

  public abstract PropertyPage getProjectConfigPage(JBProject project);

  public abstract Action getAction(DelegateAction delegate);

  /** Each folder's VCSFileInfo mapped to the list of its files' VCSFileInfo. */
  public abstract Map getProjectStatus(Project project);
}
