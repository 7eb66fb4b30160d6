/*
 * Modal dialog that asks which Perforce revision to sync to and returns it as a string. initialize
 * must run first to build the single shared instance held in the static field. showDialog then
 * clears the static result, shows the dialog and blocks until it is hidden, and returns whatever
 * the OK handler stored. Two radio buttons in one group decide which text field is enabled. OK
 * turns the enabled field's text into a revision spec with a prefix.
 */
package com.belrevan.jbuilder5vcs;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * <p>Title:P4SyncPanel </p>
 *
 * <p>Description: Dialog asking for the revision to sync to</p>
 */
public class P4SyncPanel extends JDialog {

  /**
   * Single shared instance created by initialize; showDialog and the OK and Cancel handlers all
   * act on it.
   */
  private static P4SyncPanel dialog;
  /**
   * Static result that showDialog reads after the modal dialog closes. It is reset to empty before
   * each showing, so Cancel or closing the window yields an empty string.
   */
  private static String value = "";

  private static String OPT_REVISION_LABEL = "Revision number";
  private static String OPT_OTHER_LABEL = "Other";


  JRadioButton optRevision = new JRadioButton();
  JRadioButton optOther = new JRadioButton();

  JTextField txtRevisionNumber = new JTextField();
  JTextField txtOther = new JTextField();
  ButtonGroup grpOption = new ButtonGroup();
  JLabel lblOtherComment = new JLabel();
  final JButton btnOK = new JButton();
  JButton btnCancel = new JButton();

  public P4SyncPanel(Frame owner) {
    // The third argument makes the dialog modal, which is why setVisible(true) in showDialog
    // blocks until OK or Cancel hides it.
    super(owner, "Title", true);
    /**
     *Initialisation
     *
     */
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public static void main(String[] args) {
    initialize(null);
    String s = showDialog(null);
    System.out.println(s);

    System.exit(0);
  }


  public static void initialize(Component comp) {
    Frame frame = JOptionPane.getFrameForComponent(comp);

    dialog = new P4SyncPanel(frame);
  }

  /**
   * If initialize was not called first, this only prints a message and returns the current static
   * value without showing anything.
   */
  public static String showDialog(Component comp) {
    if (dialog != null) {
      dialog.setValue("");
      dialog.setLocationRelativeTo(comp);
      dialog.setVisible(true);
    }
    else {
      System.err.println("ListDialog requires you to call initialize " +
                         "before calling showDialog.");
    }
    return value;
  }


  private void setValue(String newValue) {
    this.value = newValue;
  }


  private void jbInit() throws Exception {

    optRevision.setText(OPT_REVISION_LABEL);
    optRevision.setBounds(new Rectangle(38, 29, 121, 27));
    optRevision.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        optRevision_actionPerformed(e);
      }
    });
    optOther.setText(OPT_OTHER_LABEL);
    optOther.setBounds(new Rectangle(38, 53, 56, 25));
    optOther.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        optOther_actionPerformed(e);
      }
    });
    txtRevisionNumber.setBounds(new Rectangle(165, 33, 63, 18));
    txtOther.setBounds(new Rectangle(102, 56, 393, 18));
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    lblOtherComment.setText("");
    lblOtherComment.setBounds(new Rectangle(100, 73, 409, 24));
    btnOK.setSelected(true);
    btnOK.setText("OK");
    btnOK.setBounds(new Rectangle(85, 128, 119, 25));
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOK_actionPerformed(e);
      }
    });
    // Pressing Enter while the dialog has focus fires the OK handler.
    this.getRootPane().setDefaultButton(btnOK);
    btnCancel.setText("Cancel");
    btnCancel.setBounds(new Rectangle(366, 128, 119, 25));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        this_windowActivated(e);
      }
    });
    this.getContentPane().add(optRevision, null);
    this.getContentPane().add(optOther, null);
    this.getContentPane().add(txtRevisionNumber, null);
    this.getContentPane().add(txtOther, null);
    this.getContentPane().add(lblOtherComment, null);
    this.getContentPane().add(btnOK, null);
    this.getContentPane().add(btnCancel, null);
    // With no layout manager, each component keeps the bounds set above.
    this.getContentPane().setLayout(null);
    this.setSize(545, 195);
    // Grouping makes the two options exclusive. The revision option starts selected, so only the
    // revision field is enabled at first.
    grpOption.add(optOther);
    grpOption.add(optRevision);
    optRevision.setSelected(true);
    txtOther.setEnabled(false);
    this.setResizable(false);
  }


  void optRevision_actionPerformed(ActionEvent e) {
    txtRevisionNumber.setEnabled(true);
    txtRevisionNumber.requestFocus();
    txtOther.setEnabled(false);
  }

  void optOther_actionPerformed(ActionEvent e) {
    txtRevisionNumber.setEnabled(false);
    txtOther.setEnabled(true);
    txtOther.requestFocus();
  }

  void btnOK_actionPerformed(ActionEvent e) {
    // Only the selected option's field counts, and an empty field gives an empty result. Revision
    // 12 becomes "#12", and Other text "mylabel" becomes "@mylabel", which is Perforce's #
    // revision and @ specifier syntax.
    if (optRevision.isSelected() && !txtRevisionNumber.getText().equalsIgnoreCase("")){
      value = "#".concat(txtRevisionNumber.getText());
    } else if (optOther.isSelected() && !txtOther.getText().equalsIgnoreCase("")){
      value = "@".concat(txtOther.getText());
    } else {
      value = "";
    }
    dialog.setVisible(false);
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    // Cancel does not touch value, so showDialog returns the empty string it set before showing.
    txtRevisionNumber.requestFocus();
    dialog.setVisible(false);
  }

  /**
   * Each time the window is activated, focus is requested for the revision field, whichever option
   * is selected.
   */
  void this_windowActivated(WindowEvent e) {
    txtRevisionNumber.requestFocus();
  }

}
