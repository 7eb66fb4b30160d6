// Stand-in for JBuilder's OpenTools API: the project status and commit view, a minimal one. It lists
// every file of each VCS's project status with a commit tick and a comment, and hands the ticked
// files to the commit action, showing what it reports.
package com.borland.primetime.teamdev.vcs;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.util.runner.OutputRunnerListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class VCSUtils {
  private static final String[] COLUMNS = {"File", "Status", "Commit", "Comment"};

  public static void showProjectStatus(Browser browser, final CommitAction commitAction) {
    // a file listed under several folders' keys is shown once
    Set<VCSFileInfo> files = new LinkedHashSet<VCSFileInfo>();
    for (VCS vcs : VCSFactory.getVCSs()) {
      for (Iterator it = vcs.getProjectStatus(browser.getActiveProject()).values().iterator(); it.hasNext();) {
        files.addAll((List)it.next());
      }
    }
    final List<VCSFileInfo> rows = new ArrayList<VCSFileInfo>(files);
    final JTable table = new JTable(new AbstractTableModel() {
      public int getRowCount() {
        return rows.size();
      }

      public int getColumnCount() {
        return COLUMNS.length;
      }

      public String getColumnName(int column) {
        return COLUMNS[column];
      }

      public Class getColumnClass(int column) {
        return column == 2 ? Boolean.class : String.class;
      }

      public boolean isCellEditable(int row, int column) {
        return column >= 2;
      }

      public Object getValueAt(int row, int column) {
        VCSFileInfo file = rows.get(row);
        switch (column) {
          case 0: return file.getFile().getPath();
          case 1: return file.getStatus().getDescription();
          case 2: return file.isCommitChanges();
          default: return file.getComment();
        }
      }

      public void setValueAt(Object value, int row, int column) {
        if (column == 2) {
          rows.get(row).setCommitChanges((Boolean)value);
        } else {
          rows.get(row).setComment((String)value);
        }
      }
    });
    final JDialog dialog = new JDialog(browser, "Project status", true);
    final JTextArea output = new JTextArea(8, 60);
    output.setEditable(false);
    JButton commit = new JButton("Commit");
    commit.addActionListener(e -> {
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      output.setText("");
      commitAction.setRunnerListener(new OutputRunnerListener() {
        public void stdoutText(String text) {
          output.append(text + "\n");
        }

        public void stderrText(String text) {
          output.append(text + "\n");
        }

        public void processFinished(boolean success, String text) {
          output.append(text + "\n");
        }
      });
      commitAction.performAction(rows.toArray(new VCSFileInfo[0]));
      if (!commitAction.wasCommitSuccessfull()) {
        JOptionPane.showMessageDialog(dialog, commitAction.getErrorMessage(), "Commit", JOptionPane.ERROR_MESSAGE);
      }
    });
    JButton close = new JButton("Close");
    close.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel();
    buttons.add(commit);
    buttons.add(close);
    dialog.getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(output)));
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(browser);
    dialog.setVisible(true);
  }
}
