// Stand-in for JBuilder's OpenTools API: the host's main window, a minimal one. It shows the project
// view and a Team menu built from the registered version control systems. Its main is the start:
// it opens a project and loads an OpenTool as the host does.
package com.borland.primetime.ide;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.teamdev.vcs.VCS;
import com.borland.primetime.teamdev.vcs.VCSFactory;

import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class Browser extends JFrame {
  public static final DelegateAction DELEGATE_Refresh = new DelegateAction();

  private static Browser activeBrowser;
  private final ProjectView projectView;

  /** Opens the project in a new window, which becomes the active one. */
  public Browser(JBProject project) {
    super(project.getLongDisplayName());
    projectView = new ProjectView(project);
    activeBrowser = this;
    final JMenu team = new JMenu("Team");
    team.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        fillTeamMenu(team);
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(team);
    setJMenuBar(menuBar);
    getContentPane().add(new JScrollPane(projectView));
    setSize(400, 500);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
  }

  public static Browser getActiveBrowser() {
    return activeBrowser;
  }

  public Project getActiveProject() {
    return projectView.getActiveProject();
  }

  public ProjectView getProjectView() {
    return projectView;
  }

  private void fillTeamMenu(JMenu team) {
    team.removeAll();
    for (final VCS vcs : VCSFactory.getVCSs()) {
      addToMenu(team, vcs.getVCSProjectMenuGroup(), this);
      team.addSeparator();
      JMenuItem configure = new JMenuItem("Configure " + vcs.getName() + "...");
      configure.setEnabled(vcs.isConfigureVCSMenuEnabled());
      configure.addActionListener(e -> configure(vcs));
      team.add(configure);
      Action refresh = vcs.getAction(DELEGATE_Refresh);
      if (refresh != null) {
        addToMenu(team, refresh, this);
      }
    }
  }

  private void configure(VCS vcs) {
    PropertyPage page = vcs.getProjectConfigPage((JBProject)getActiveProject());
    page.readProperties();
    if (JOptionPane.showConfirmDialog(this, page, "Project properties", JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      page.writeProperties();
    }
  }

  /** Adds an action to a menu, a group as a submenu or a section, each action updated first. */
  static void addToMenu(JComponent menu, Action action, Object source) {
    if (action instanceof ActionGroup) {
      ActionGroup group = (ActionGroup)action;
      JComponent target = menu;
      if (group.isPopup()) {
        target = new JMenu(group);
        menu.add(target);
      } else if ((menu instanceof JMenu ? ((JMenu)menu).getMenuComponentCount() : menu.getComponentCount()) > 0) {
        menu.add(new JPopupMenu.Separator());
      }
      for (Action child : group.getActions()) {
        addToMenu(target, child, source);
      }
    } else {
      if (action instanceof UpdateAction) {
        ((UpdateAction)action).update(source);
      }
      menu.add(new JMenuItem(action));
    }
  }

  /**
   * The start: args are an OpenTool class and a project file (created when missing). Opens the
   * project, calls the class's initOpenTool as version 5.0 and shows the window.
   */
  public static void main(String[] args) throws Exception {
    File projectFile = new File(args[1]).getAbsoluteFile();
    new File(projectFile.getParentFile(), "src").mkdirs();
    projectFile.createNewFile();
    Browser browser = new Browser(new JBProject(projectFile));
    Class.forName(args[0]).getMethod("initOpenTool", byte.class, byte.class).invoke(null, (byte)5, (byte)0);
    browser.setVisible(true);
  }
}
