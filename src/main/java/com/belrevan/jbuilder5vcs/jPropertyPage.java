/*
 * Project property page that shows the connection settings panel. It moves values between the
 * panel and the project's "team" auto-properties. readProperties fills the panel, and
 * writeProperties saves it back and marks the project as configured. The password goes through
 * P4Cmd's static map, keyed by project, instead of the project properties.
 */
package com.belrevan.jbuilder5vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.help.HelpTopic;
import com.borland.primetime.properties.PropertyPage;

/**
 * <p>Title:jPropertyPage </p>
 *
 * <p>Description: jProperty Panel</p>
 */
public class jPropertyPage extends PropertyPage {
  ConfigPanel pnlConfig = new ConfigPanel();
  JBProject   project ;

  /**
   * Creator
   *
   * @param project Current project
   */
  public jPropertyPage(JBProject project) {
    this.project = project;
    try{
      initClass() ;
    } catch ( Exception e){
      e.printStackTrace() ;
    }
  }

   /**
    * Keys are the PerforceVCS PROP_ constants, stored under the "team" group. The password
    * is not stored in the project file: P4Cmd keeps it for the session.
    */
   public void writeProperties() {

     project.setAutoProperty("team", PerforceVCS.PROP_CLIENT, pnlConfig.getClient());
     project.setAutoProperty("team", PerforceVCS.PROP_USER, pnlConfig.getUser());
     P4Cmd._myPasswords.put(project, pnlConfig.getPassword());
     project.setAutoProperty("team", PerforceVCS.PROP_PORT, pnlConfig.getPort());
     project.setAutoProperty("team", PerforceVCS.PROP_HOST, pnlConfig.getHost());
     // The boolean is stored as "true" or "false", the text that readProperties compares against.
     project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, String.valueOf(pnlConfig.getDefaultPort()));
     /** mark the project as already configured */
     project.setAutoProperty("team",PerforceVCS.PROP_ISNEW,"NO");

  }

  public void readProperties() {
    String sIsNew = project.getAutoProperty("team",PerforceVCS.PROP_ISNEW) ;
    String sClient = "";
    String sUser = "";
    String sPassword = "";
    String sPort = "";
    String sHost = "";
    String sDefaultPort = "";


    // Any stored PROP_ISNEW value counts as configured, because only its presence is checked;
    // writeProperties always stores "NO".
    if (sIsNew != null){
      sClient = project.getAutoProperty("team",PerforceVCS.PROP_CLIENT);
      // Each setting is copied only when its key is present, so a missing key leaves the panel's
      // current value.
      if (sClient != null) { pnlConfig.setClient(sClient);}

      sUser = project.getAutoProperty("team",PerforceVCS.PROP_USER);
      if (sUser != null){ pnlConfig.setUser(sUser);}

      sPassword = (String)P4Cmd._myPasswords.get(project);
      if (sPassword != null){ pnlConfig.setPassword(sPassword);}

      sHost =  project.getAutoProperty("team",PerforceVCS.PROP_HOST) ;
      if (sHost != null){ pnlConfig.setHost(sHost);}

      sPort =  project.getAutoProperty("team",PerforceVCS.PROP_PORT) ;
      if (sPort != null){ pnlConfig.setPort(sPort);}

      sDefaultPort =  project.getAutoProperty("team",PerforceVCS.PROP_PORT_DEFAULT) ;
      // Only a stored "false", in any letter case, turns the default port off; a missing or any
      // other value turns it on.
      if (sDefaultPort != null && sDefaultPort.equalsIgnoreCase("false")){
        pnlConfig.setDefaultPort(false) ;
      } else {
        pnlConfig.setDefaultPort(true) ;
      }
    } else {
      /** not configured yet: take the values from the current p4 client spec */
      new P4Cmd() ;
      // Client and owner come from the static P4Cmd._mySpec, read after a P4Cmd is constructed;
      // host and port are not set on this path.
      sClient = P4Cmd._mySpec.getClient() ;
      if (sClient != null) { pnlConfig.setClient(sClient);}

      sUser = P4Cmd._mySpec.getOwner();
      if (sUser != null){ pnlConfig.setUser(sUser) ;}

      sPassword = "" ;
      if (sPassword != null){ pnlConfig.setPassword(sPassword) ;}

      pnlConfig.setDefaultPort(true) ;

    }
  }

  public HelpTopic getHelpTopic() {
    return null;
  }
  private void initClass() throws Exception{
    // Puts the config panel on the page; the constructor prints and swallows any exception thrown
    // here.
    this.add(pnlConfig);
  }

}
