// Stand-in for JBuilder's OpenTools API: what the commit view runs on the files it lists.
package com.borland.primetime.teamdev.vcs;

import com.borland.primetime.util.runner.OutputRunnerListener;

import javax.swing.AbstractAction;

public abstract class CommitAction extends AbstractAction {
  public abstract boolean wasCommitSuccessfull();

  public abstract String getErrorMessage();

  public abstract void setRunnerListener(OutputRunnerListener listener);

  public abstract void performAction(VCSFileInfo[] files);
}
