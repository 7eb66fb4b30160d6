// Stand-in for JBuilder's OpenTools API: the project view, a tree of the project node, a package
// node per folder under src and a file node per file. Right-click shows the context menu.
package com.borland.primetime.ide;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.node.PackageNode;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.teamdev.vcs.VCS;
import com.borland.primetime.teamdev.vcs.VCSFactory;
import com.borland.primetime.vfs.Url;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProjectView extends JTree {
  private static final List<ContextActionProvider> providers = new ArrayList<ContextActionProvider>();

  private final Project project;
  private Node[] selectedNodes = new Node[0];

  public ProjectView(JBProject project) {
    super(new DefaultMutableTreeNode(project));
    this.project = project;
    addFolder((DefaultMutableTreeNode)getModel().getRoot(), project.getPaths().getSourcePath()[0].getFileObject());
    for (int i = 0; i < getRowCount(); i++) {
      expandRow(i);
    }
    addTreeSelectionListener(e -> {
      TreePath[] paths = getSelectionPaths();
      Node[] nodes = new Node[paths == null ? 0 : paths.length];
      for (int i = 0; i < nodes.length; i++) {
        nodes[i] = (Node)((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
      }
      setSelectedNodes(nodes);
    });
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        showContextMenu(e);
      }

      public void mouseReleased(MouseEvent e) {
        showContextMenu(e);
      }
    });
  }

  public static void registerContextActionProvider(ContextActionProvider provider) {
    providers.add(provider);
  }

  public static ContextActionProvider[] getContextActionProviders() {
    return providers.toArray(new ContextActionProvider[0]);
  }

  public Node[] getSelectedNodes() {
    return selectedNodes;
  }

  public void setSelectedNodes(Node[] nodes) {
    selectedNodes = nodes;
  }

  public Project getActiveProject() {
    return project;
  }

  private void addFolder(DefaultMutableTreeNode parent, File folder) {
    File[] items = folder.listFiles();
    if (items == null) {
      return;
    }
    Arrays.sort(items);
    for (File item : items) {
      Url url = new Url(item);
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(
          item.isDirectory() ? new PackageNode(project, url) : new FileNode(project, url));
      parent.add(child);
      addFolder(child, item);
    }
  }

  /** The registered providers' actions for the selection, else the VCS's context menu group. */
  private void showContextMenu(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (path != null && !isPathSelected(path)) {
      setSelectionPath(path);
    }
    Browser browser = Browser.getActiveBrowser();
    JPopupMenu menu = new JPopupMenu();
    for (ContextActionProvider provider : providers) {
      Action action = provider.getContextAction(browser, selectedNodes);
      if (action != null) {
        Browser.addToMenu(menu, action, browser);
      }
    }
    if (menu.getComponentCount() == 0) {
      for (VCS vcs : VCSFactory.getVCSs()) {
        Browser.addToMenu(menu, vcs.getVCSContextMenuGroup(), browser);
      }
    }
    menu.show(this, e.getX(), e.getY());
  }
}
