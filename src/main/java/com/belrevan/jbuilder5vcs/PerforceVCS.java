/*
 * Connects the IDE's VCS plugin interface to Perforce by delegating every file operation to one
 * P4Cmd instance created in the constructor. Each operation wrapper keeps the public connected
 * flag current. Success sets it true, and a P4ErrorConnection sets it false and is rethrown.
 * initOpenTool registers an instance with VCSFactory and adds a context menu provider for project
 * nodes. Several interface members return null or an empty array, so the IDE gets no revision
 * history, source retrieval, delete dialog or browser context actions from this class.
 */
package com.belrevan.jbuilder5vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserIcons;
import com.borland.primetime.ide.ContextActionProvider;
import com.borland.primetime.ide.ProjectView;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.teamdev.frontend.VCSBrowserContextActionProvider;
import com.borland.primetime.teamdev.vcs.DeleteDialogInterface;
import com.borland.primetime.teamdev.vcs.RevisionInfo;
import com.borland.primetime.teamdev.vcs.VCS;
import com.borland.primetime.teamdev.vcs.VCSFactory;
import com.borland.primetime.util.runner.OutputRunnerListener;
import com.borland.primetime.vfs.Url;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * <p>Title:PerforceVCS</p>
 *
 * <p>Description: Implementation of Perforce VCS </p>
 */
public class PerforceVCS extends VCS {

  /** p4 property */
  public static final String PROP_P4 = "PerforceVCS";
  /** property Path for p4 */
  public static final String PROP_PATH = "PerforceVCS_path";
  /** property client for p4 */
  public static final String PROP_CLIENT = "PerforceVCS_client";
  /** property use default client for p4 */
  public static final String PROP_CLIENT_DEFAULT = "PerforceVCS_clientUseDefault";
  /** property user for p4 */
  public static final String PROP_USER = "PerforceVCS_user";
  /** property use default user for p4 */
  public static final String PROP_USER_DEFAULT = "PerforceVCS_userUseDefault";
  /** property password for p4 */
  public static final String PROP_PASSWORD = "PerforceVCS_password";
  /** property host for p4 */
  public static final String PROP_HOST = "PerforceVCS_host";
  /** property port for p4 */
  public static final String PROP_PORT = "PerforceVCS_port";
  /** default port setting*/
  public static final String PROP_PORT_DEFAULT = "PerforceVCS_portUseDefault";
  /** is a new project*/
  public static final String PROP_ISNEW = "PerforceVCS_isnew";

  /** is connected to p4 */
  public boolean     connected ;

  /**
   * Command wrapper that every operation delegates to. It is assigned in initClass, so it stays
   * null if constructing it throws.
   */
  private P4Cmd _oP4;


  /**
   * Creator
   */
  public  PerforceVCS() {

    // A failure while creating the wrapper is printed and leaves connected false instead of
    // propagating out of the constructor.
    try {
      initClass() ;
    }catch (Exception e ){
      e.printStackTrace() ;
      connected = false ;
    }
  }

  /** The open tool method is provided so that it can be called by the jbOpenTool class.
   *
   * @param major used for check the version of Jbuilder
   * @param minor used for check the version of Jbuilder
   */
  public static void initOpenTool(byte major, byte minor)  {


      // Versions below 4 only get a console message; no VCS and no context menu are registered.
      if (major < 4){
           System.out.println("!!!!!!!!!!!jBuilder5vcs.jar -> This openTools is designed for jBuilder5, current version of jBuilder:" +
                              major + "." + minor + "  !!!!!!!!!!!");
          return ;
      }


      VCSFactory.addVCS(new PerforceVCS()) ;

      /** Offer the Perforce context menu on the project node in the
         ProjectView tree */
      ProjectView.registerContextActionProvider(new ContextActionProvider() {
        public Action getContextAction(Browser browser, Node[] nodes) {
          ActionGroup aGroup = null ;
          // The Perforce context menu is offered only when a project is active and the selection
          // is exactly one project node; in every other case null means no action.
          if (browser.getActiveProject() == null) {
          } else if (nodes.length == 1 && nodes[0] instanceof JBProject) {
            aGroup = Actions.getP4ContextMenu();
          }
          return aGroup;
        }
      });
  }


  public PropertyPage getProjectConfigPage(JBProject project) {
    return new jPropertyPage(project) ;
  }


  public boolean isUnderVCS(Url url, int nDepotPending) {
    // The project comes from the active browser at call time, not from the url.
    return _oP4.isOnVCS(url, Browser.getActiveBrowser().getActiveProject() , nDepotPending) ;
  }

  public boolean isUnderVCS(Url url) {
    // The one-argument form always checks the depot list.
    return isUnderVCS(url, Actions.ON_DEPOT_LIST);
  }


  public boolean isBinary(Url url){
    // The extension must match a whole entry of the list, so "jp" or an empty one is not binary.
    String extensions = ".gif|.jpg|.jpeg|.jar|.zip|.au|.wav|.midi" ;
    // Worked example: for "logo.png" the search is for ".png|" in the list with a trailing bar
    // added, which fails, so the file is not binary.
    return ((extensions+"|").indexOf("."+url.getFileExtension()+"|") != -1);
  }

  public String getName() {
    return PROP_P4 ;
  }

  public String getDescription() {
    return "Implementation of Perforce" ;
  }

  public Icon getVCSIcon() {
    return BrowserIcons.ICON_FOLDER ;
  }

  public ActionGroup getVCSProjectMenuGroup() {
    return Actions.getP4Menu() ;
  }


  public ActionGroup getVCSFileMenuGroup() {
    return null ;
  }

  public ActionGroup getVCSContextMenuGroup() {
     return Actions.getP4ContextMenu() ;
  }


  public String addFile(Node[] workFiles) throws P4ErrorConnection,P4ErrorApplication {
    // Every file operation follows this pattern. Success marks connected, a P4ErrorConnection
    // marks it disconnected and is rethrown, and a P4ErrorApplication passes through and leaves
    // connected unchanged.
    String sReturn = null ;
    try {
      sReturn = _oP4.add(workFiles) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;
  }


  public String addFile(Set workFiles,Project prj) throws P4ErrorConnection,P4ErrorApplication {
    String sReturn = null ;
    try {
      sReturn = _oP4.add(workFiles,prj) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;
  }


  public String revertFile(Node[] workFiles) throws P4ErrorConnection,P4ErrorApplication {
    String sReturn = null ;
    try {
      sReturn = _oP4.revert(workFiles) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;
  }


  public String revertFile(Set workFiles,Project prj) throws P4ErrorConnection,P4ErrorApplication {
    String sReturn = null ;
    try {
      sReturn = _oP4.revert(workFiles,prj) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;
  }

  public String syncFile(Node[] workFiles) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      sReturn = _oP4.sync(workFiles) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;

  }

  public String syncFile(Set workFiles, Project prj) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      sReturn = _oP4.sync(workFiles,prj) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;

  }
  public String editFile(Node[] workFiles) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      sReturn = _oP4.edit(workFiles) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;

  }
  public String editFile(Set workFiles, Project prj) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      sReturn = _oP4.edit(workFiles,prj) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;

  }


  public String submitFile(Node[] workFiles, String sDescription) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      sReturn = _oP4.submit(workFiles,sDescription) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn;
   }


  public String commitFile(Set workFiles,OutputRunnerListener outRunner, Project prj) throws P4ErrorConnection,P4ErrorApplication{
    String sReturn = null ;
    try {
      // The output listener is handed on unchanged to P4Cmd.commit.
      sReturn = _oP4.commit(workFiles,outRunner, prj) ;
      connected = true ;
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
    return sReturn ;
  }

  public Map getProjectStatus(Project project){
    // Unlike the file operations, the status query does not update connected.
    return _oP4.getStatus(project) ;
  }

  public void connect() throws P4ErrorConnection{
    try{
      // A false return leaves connected as it was; only a P4ErrorConnection clears it.
      if (_oP4.connect()){
        connected = true ;
      }
    } catch ( P4ErrorConnection e){
      connected = false ;
      throw e ;
    }
  }


  public boolean isConfigureVCSMenuEnabled() {
    return true ;
  }

  public Action getAction(DelegateAction delegate) {
    // Only the Refresh delegate is mapped; every other delegate gets null.
    if (delegate == Browser.DELEGATE_Refresh) {
      return Actions.ACTION_Refresh ;
    }
    return null ;
  }

  public Vector getRevisions(Url url) { return null ;}

  public byte[] getSource(Url url, RevisionInfo rev){
    return new byte[0]  ;
  }

  public VCSBrowserContextActionProvider getVCSBrowserContextActionProvider() { return null ;}

  public DeleteDialogInterface getDeleteDialog() { return null ;}

  public static File getRepositoryPath() { return null ;}

  public static String getFileNameInRepository(File sourceFile) { return null ;}




  private void initClass() throws Exception {
    _oP4 = new P4Cmd() ;
    // connected starts false and becomes true here only if the new wrapper reports a connection.
    if (_oP4.isConnected()){
      connected = true ;
    }
  }
}
