/*
 * Swing form for Perforce connection settings: client, user, password, host and port fields, plus
 * a Default checkbox that greys out the host and port fields while ticked. Components are placed
 * at fixed pixel positions with XYLayout by jbInit, which the constructor runs once. The getters
 * and setters read and write the fields' text directly, so the panel holds no state beyond its
 * components.
 */
package com.belrevan.jbuilder5vcs;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConfigPanel extends JPanel {
  XYLayout xYLayout1 = new XYLayout();
  JTextField txtClient = new JTextField();
  JLabel lblClient = new JLabel();
  JTextField txtUser = new JTextField();
  JLabel lblUser = new JLabel();
  JLabel lblPass = new JLabel();
  JPasswordField txtPass = new JPasswordField();
  JLabel lblPort = new JLabel();
  JTextField txtPort = new JTextField();
  JLabel lblHost = new JLabel();
  JTextField txtHost = new JTextField();
  JCheckBox chkDefaultHost = new JCheckBox();

  /**
   * Any exception from jbInit is only printed, so a panel is still returned even if its layout
   * setup failed.
   */
  public ConfigPanel() {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public String getClient() {
    return txtClient.getText();
  }

  public void setClient(String sClient) {
    txtClient.setText(sClient);
  }

  public String getUser() {
    return txtUser.getText();
  }

  public void setUser(String sUser) {
    txtUser.setText(sUser);
  }

  /**
   * JPasswordField hands back a char array, which is turned into a String here.
   */
  public String getPassword() {
    return String.valueOf(txtPass.getPassword());
  }

  public void setPassword(String sPass) {
    txtPass.setText(sPass);
  }

  public String getHost() {
    return txtHost.getText();
  }

  public void setHost(String sHost) {
    txtHost.setText(sHost);
  }

  public String getPort() {
    return txtPort.getText();
  }

  public void setPort(String sPort) {
    txtPort.setText(sPort);
  }

  /**
   * The default-port flag is read from chkDefaultHost, the Default checkbox beside the port field.
   */
  public boolean getDefaultPort() {
    return chkDefaultHost.isSelected();
  }

  /**
   * setSelected does not fire the checkbox's ActionListener, so the host and port fields are
   * enabled or disabled here as well, mirroring chkDefaultHost_actionPerformed.
   */
  public void setDefaultPort(boolean bDefault) {
    chkDefaultHost.setSelected(bDefault);
	txtHost.setEnabled(!bDefault);
	txtPort.setEnabled(!bDefault);
  }

  private void jbInit() throws Exception {
    txtClient.setText("");
    this.setLayout(xYLayout1);
    lblClient.setHorizontalAlignment(SwingConstants.RIGHT);
    lblClient.setHorizontalTextPosition(SwingConstants.LEADING);
    lblClient.setText("Client :");
    txtUser.setText("");
    lblUser.setHorizontalAlignment(SwingConstants.RIGHT);
    lblUser.setHorizontalTextPosition(SwingConstants.LEADING);
    lblUser.setText("User :");
    lblPass.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPass.setText("Password :");
    txtPass.setText("");
    txtPass.setColumns(15);
    lblPort.setHorizontalAlignment(SwingConstants.CENTER);
    lblPort.setText(":");
    txtPort.setText("");
    lblHost.setHorizontalAlignment(SwingConstants.RIGHT);
    lblHost.setHorizontalTextPosition(SwingConstants.RIGHT);
    lblHost.setText("Host :");
    chkDefaultHost.setText("Default");
    chkDefaultHost.setToolTipText("");
    chkDefaultHost.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkDefaultHost_actionPerformed(e);
      }
    });
    // XYConstraints take x, y, width and height in pixels; the host row sits at y=50 and each
    // later row is about 28 pixels lower.
    this.add(lblHost, new XYConstraints(41, 50, 37, 21));
    this.add(txtHost, new XYConstraints(84, 50, 168, 21));
    this.add(lblPort, new XYConstraints(253, 50, 10, 21));
    this.add(txtPort, new XYConstraints(264, 50, 60, 21));
    this.add(lblClient, new XYConstraints(40, 78, -1, 21));
    this.add(txtClient, new XYConstraints(84, 78, 168, -1));
    this.add(txtUser, new XYConstraints(84, 106, 168, -1));
    this.add(lblUser, new XYConstraints(45, 106, -1, 21));
    this.add(lblPass, new XYConstraints(14, 135, -1, 21));
    this.add(txtPass, new XYConstraints(84, 135, 168, -1));
    this.add(chkDefaultHost, new XYConstraints(328, 51, 68, 18));
    this.setVisible(true);

  }

  /**
   * Runs on user clicks only: ticking Default disables the host and port fields, and unticking
   * re-enables them.
   */
  void chkDefaultHost_actionPerformed(ActionEvent e) {
    txtHost.setEnabled(!chkDefaultHost.isSelected());
    txtPort.setEnabled(!chkDefaultHost.isSelected());
  }
}
