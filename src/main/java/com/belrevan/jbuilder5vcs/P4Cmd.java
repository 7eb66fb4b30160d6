package com.belrevan.jbuilder5vcs;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.teamdev.frontend.VCSCommitBrowser;
import com.borland.primetime.teamdev.vcs.VCSFileInfo;
import com.borland.primetime.util.runner.OutputRunnerListener;
import com.borland.primetime.vfs.Url;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P4Cmd {

   /**
    * Every command and option ends with a space so the pieces concatenate straight into one
    * command line.
    */
   public static final String CMD_P4="p4 ";
   public static final String CMD_SYNC="sync ";
   public static final String CMD_EDIT="edit ";
   public static final String CMD_SUBMIT="submit ";
   public static final String CMD_REVERT="revert ";
   public static final String CMD_CLIENT="client ";
   public static final String CMD_ADD="add ";
   public static final String CMD_HAVE="have ";
   public static final String CMD_CHANGE="change ";
   public static final String CMD_PASSWORD="-P ";
   public static final String CMD_USER="-u ";
   public static final String CMD_CLIENT_OPTION="-c ";
   public static final String CMD_CONSOLE_MODE="-o ";
   public static final String CMD_CONSOLE_INPUT="-i ";
   public static final String CMD_FILE_TYPE="-t ";
   public static final String CMD_HOST_OPTION="-H ";
   public static final String CMD_PORT_OPTION="-p ";
   public static final String CMD_FILE_TYPE_TEXT="text ";
   
   public static final String MSG_CONNECT_IMPOSSIBLE="Impossible to connect with P4 ! Check settings.";
   public static final String MSG_CONNECT_TITLE="P4 connection";
   public static final String MSG_NO_ITEMS="Please select item(s) to synchronize";
   public static final String MSG_P4_SYNCHRO_TITLE="P4 synchronize";
   public static final String MSG_P4_ADD_TITLE="P4 Add";
   public static final String MSG_P4_REVERT_TITLE="P4 Revert";
   public static final String MSG_P4_SUBMIT_TITLE="P4 Submit";
   public static final String MSG_P4_EDIT_TITLE="P4 Edit";
   public static final String MSG_P4_COMMIT_TITLE="P4 Commit";
   public static final String MSG_IS_UPTODATE="File(s) are up to date";
   public static final String MSG_SUCCESSFULL="Operation Successfull !";
   public static final String MSG_UNSUCCESSFULL="Operation not complete Successfull !";
   public static final String MSG_ENTER_COMMENT="   Please enter a comment";
   public static final String MSG_NO_SUBMITTED="No Submitted ";
   public static final String MSG_COMMIT="Commit ";
   public static final String MSG_COMMITTED="OK :-)";
   
   /**
    * These texts are searched for in p4 output to decide whether a command succeeded, so they must
    * match p4's wording.
    */
   public static final String MSG_P4_UPTODATE="file(s) up-to-date";
   public static final String MSG_P4_UPDATING="updating";
   public static final String MSG_P4_FILE_NOT_ON_CLIENT="file(s) not on client";
   public static final String MSG_P4_OPEN_FOR_ADD="opened for add";
   public static final String MSG_P4_WAS_ADD="was add";
   public static final String MSG_P4_OPEN_FOR_EDIT="opened for edit";
   public static final String MSG_P4_SUBMITTED="submitted";
   public static final String MSG_P4_NO_CONNECTION="client error";
   public static final String MSG_P4_FILE_REVERTED="reverted";
   public static final String MSG_P4_FILE_REVERTED_AFTER_ADD="abandoned";
   
   /**
    * Static, so every P4Cmd shares one spec and each new instance replaces it.
    */
   public static P4ClientSpec _mySpec;
   
   /**
    * Passwords typed on the project property page, by project. They are kept for the session only
    * and never written to the project file.
    */
   public static Map _myPasswords=new HashMap();
   
   /** Constructor
    */
   public P4Cmd() {      
      // A failure here is only printed; _mySpec then keeps its earlier value, possibly null, and
      // isConnected reports false while it is null.
      try {
         initClass();
      } catch (Exception ex) {
         ex.printStackTrace();
      }  
   }
   
   // ---------------------------------------------------
   // Synchronize Command
   // ---------------------------------------------------   
   
   /**
    * Synchronize command
    * @param nodeList a list of node to synchronize
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String sync(Node []nodeList) throws P4ErrorConnection,P4ErrorApplication {
      return sync(nodeList,null,null);
   }

   /**
    * Synchronize a list of files of a given project
    * @param fileList files to synchronize
    * @param prj project of the files
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String sync(Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      return sync(null,fileList,prj);
   }
   
   public String sync(Node []nodeList,Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      String sRet=null;
      
      StringBuffer sFileToSyn;
      sFileToSyn= new StringBuffer();
      // The connection is checked first, before the spec is read and before the empty-list check,
      // so without a connection the connection error is thrown even for an empty list.
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      if ((nodeList!=null) && (nodeList.length==0)) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      sUserPass="";
      if (nodeList!=null) {
         // Options are taken from the first node's project; all nodes are treated as belonging to
         // it.
         sUserPass=getOptions(nodeList[0].getProject());
      } else {
         sUserPass=getOptions(prj);  
      }
      if (nodeList!=null){
         sFileToSyn= setFileToSend(nodeList,sRoot,sDepot);
      } else {
         sFileToSyn= setFileToSend(fileList,sRoot,sDepot);
      }
      String []sCmdf={CMD_P4+sUserPass+CMD_SYNC+sFileToSyn.toString()};
      sRet=sendCmd(sCmdf);
      if (sRet==null) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      } else {
         // refresh runs before the output check, so the spec is reloaded even when the sync
         // reports a failure.
         refresh();
         // Success is detected by either "file(s) up-to-date" or "updating" appearing anywhere in
         // the output.
         if ((sRet.indexOf(MSG_P4_UPTODATE)==-1)&&(sRet.indexOf(MSG_P4_UPDATING)==-1)) {
            throw new P4ErrorApplication(sRet,MSG_P4_SYNCHRO_TITLE);
         }      
      }
      return sRet;   
   }
   
   // ---------------------------------------------------
   // Edit Command
   // ---------------------------------------------------   
   
   /**
    * Edit command
    * @param nodeList a list of node to edit
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */   
   public String edit(Node []nodeList) throws P4ErrorConnection,P4ErrorApplication {
      return edit(nodeList,null,null);
   }
   
   /**
    * Edit command
    * @param fileList a list of file to edit
    * @param prj project of the files
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String edit(Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      return edit(null,fileList,prj);
   }
   
   public String edit(Node []nodeList,Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      String sRet=null;
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      StringBuffer sFileToEdit=new StringBuffer();
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      if ((nodeList!=null) && (nodeList.length==0)) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      if (nodeList!=null) {
         sUserPass=getOptions(nodeList[0].getProject());
      } else {
         sUserPass=getOptions(prj);  
      }
      if (nodeList!=null){
         sFileToEdit= setFileToSend(nodeList,sRoot,sDepot);
      } else {
         sFileToEdit= setFileToSend(fileList,sRoot,sDepot);
      }
      // "-t text" opens every file as type text whatever its content.
      String []sCmdf={CMD_P4+sUserPass+CMD_EDIT+CMD_FILE_TYPE+CMD_FILE_TYPE_TEXT+sFileToEdit.toString()};
      sRet=sendCmd(sCmdf);
      if (sRet==null) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      } else {
         if (sRet.indexOf(MSG_P4_OPEN_FOR_EDIT)==-1){
            throw new P4ErrorApplication(sRet,MSG_P4_EDIT_TITLE);
         } else {
            // The pending list is updated with the same space-separated depot paths that were
            // sent.
            _mySpec.addFileOnPending(sFileToEdit);
         }
      }
      return sRet;
   }
   
   // ---------------------------------------------------
   // Submit Command
   // ---------------------------------------------------   
   
   /**
    * Submit command
    * @param nodeList a list of node to submit
    * @param sDescription the comment for submit
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String submit(Node []nodeList,String sDescription) throws P4ErrorConnection,P4ErrorApplication {
      String sRet=null;
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      StringBuffer sFileToSubmit=new StringBuffer();
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      if (nodeList.length==0) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      sUserPass=getOptions(nodeList[0].getProject());
      // The multi-line form is needed for the Files section of the spec written to standard input.
      sFileToSubmit= setFileToSend(nodeList,sRoot,sDepot,true);
      String sCommande=createSubmitCmd(sDescription,sFileToSubmit);
      // The second element is written to the input of submit; "-i" makes submit read the change
      // spec from there.
      String []sCmdf={CMD_P4+sUserPass+CMD_SUBMIT+CMD_CONSOLE_INPUT,sCommande};
      sRet=sendCmd(sCmdf);
      if (sRet==null) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      } else {
         if (sRet.indexOf(MSG_P4_SUBMITTED)==-1){
            throw new P4ErrorApplication(sRet,MSG_P4_SUBMIT_TITLE);
         } else {
            StringBuffer sFileForRefresh;
            // Pending and depot lists are updated with the space-separated form, not the
            // multi-line form used in the spec.
            sFileForRefresh= setFileToSend(nodeList,sRoot,sDepot);
            _mySpec.removeFileFromPending(sFileForRefresh);
            _mySpec.addFileOnDepot(sFileForRefresh);
         }
      }
      return sRet;
   }
   
   /**
    * Commit command: submits each file with its own comment
    * @param fileList files to commit
    * @param oOutrunner out runner listener receiving the progress messages
    * @param prj project of the files
    * @throws P4ErrorApplication occurs if no file is given
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the last P4 command
    */
   public String commit(Set fileList,OutputRunnerListener oOutrunner,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      String sRet=null;
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      StringBuffer sFileToCommit=new StringBuffer();
      boolean bAllTransmit=true;
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      // An empty set is rejected before any command runs.
      if (fileList.size()==0) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      sUserPass=getOptions(prj);  
      Iterator it = fileList.iterator();
      while (it.hasNext()) {
         VCSFileInfo iFile=(VCSFileInfo)it.next();
         sFileToCommit=setFileToSend(iFile.getFile().toString(),sRoot,sDepot,false);
         // Line breaks become spaces so the comment stays on the single tab-indented Description
         // line of the spec.
         String sDescription=iFile.getComment().replace('\n',' ');
         sDescription=sDescription.replace('\r',' ');
         // A file still carrying the placeholder comment is skipped and counted as a failure; the
         // other files are still submitted.
         if (sDescription.equalsIgnoreCase(VCSCommitBrowser.NO_SUMMARY_COMMENT)) { 
            oOutrunner.stderrText(P4Cmd.MSG_NO_SUBMITTED+sFileToCommit);
            oOutrunner.stderrText(P4Cmd.MSG_ENTER_COMMENT);
            bAllTransmit=false;
         } else {
             // Each file gets its own change spec and its own submit, so files are committed one
             // by one. The spec takes the path in the multi-line form, which is never quoted.
             String sCommande=createSubmitCmd(sDescription,setFileToSend(iFile.getFile().toString(),sRoot,sDepot,true));
            oOutrunner.stdoutText(P4Cmd.MSG_COMMIT+sFileToCommit+" ...");
               String []sCmdf={CMD_P4+sUserPass+CMD_SUBMIT+CMD_CONSOLE_INPUT,sCommande};
               sRet=sendCmd(sCmdf);
            if (sRet==null) {
               oOutrunner.stderrText(P4Cmd.MSG_CONNECT_IMPOSSIBLE);
               bAllTransmit=false;
               // A lost connection stops the loop; files not yet reached are not attempted.
               break;
            } else {
               if (sRet.indexOf(MSG_P4_SUBMITTED)==-1){
                  oOutrunner.stderrText(sRet);
                  bAllTransmit=false;
               } else {
                  oOutrunner.stdoutText(P4Cmd.MSG_COMMITTED);
                  _mySpec.removeFileFromPending(sFileToCommit);
                  _mySpec.addFileOnDepot(sFileToCommit);
               }
            }
         }
      }
      // processFinished is reported exactly once, with false if any file was skipped or failed.
      if (bAllTransmit) {
         oOutrunner.processFinished(bAllTransmit,P4Cmd.MSG_SUCCESSFULL);
      } else {
         oOutrunner.processFinished(bAllTransmit,P4Cmd.MSG_UNSUCCESSFULL);
      }
      // Returns the last p4 output, or null if no submit was sent or the last one lost the
      // connection.
      return sRet;
   }
   
   // ---------------------------------------------------
   // Revert Command
   // ---------------------------------------------------   
   
   /**
    * Revert command
    * @param nodeList a list of node to revert
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String revert(Node []nodeList) throws P4ErrorConnection,P4ErrorApplication {   
      return revert(nodeList,null,null);
   }
   
   /**
    * Revert command
    * @param fileList a list of file to revert
    * @param prj project of the files
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String revert(Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      return revert(null,fileList,prj);
   }
   
   public String revert(Node []nodeList,Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      String sRet=null;
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      StringBuffer sFileToRevert=new StringBuffer();
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      if ((nodeList!=null) &&(nodeList.length==0)) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      if (nodeList!=null) {
         sUserPass=getOptions(nodeList[0].getProject());
      } else {
         sUserPass=getOptions(prj);  
      }
      if (nodeList!=null){
         sFileToRevert= setFileToSend(nodeList,sRoot,sDepot);
      } else {
         sFileToRevert= setFileToSend(fileList,sRoot,sDepot);
      }
      String []sCmdf={CMD_P4+sUserPass+CMD_REVERT+sFileToRevert.toString()};
      sRet=sendCmd(sCmdf);
      if (sRet==null) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      } else {
         // Output containing either "reverted" or "abandoned" counts as success.
         if ((sRet.indexOf(MSG_P4_FILE_REVERTED)==-1) && ( sRet.indexOf(MSG_P4_FILE_REVERTED_AFTER_ADD)==-1) ){
            throw new P4ErrorApplication(sRet,MSG_P4_REVERT_TITLE);
         } else {
            _mySpec.removeFileFromPending(sFileToRevert);
         }
      }
      return sRet;
   }
   
   // ---------------------------------------------------
   // Add Command
   // ---------------------------------------------------   
   
   /**
    * Add command
    * @param nodeList a list of node to add
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String add(Node []nodeList) throws P4ErrorConnection,P4ErrorApplication {
      return add(nodeList,null,null);
   }
   
   /**
    * Add command
    * @param fileList a list of file to add
    * @param prj project of the files
    * @throws P4ErrorApplication occurs if there is an error with P4 application
    * @throws P4ErrorConnection occurs if the application is not connected
    * @return text returned by the P4 command
    */
   public String add(Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      return add(null,fileList,prj);
   }
   
   public String add(Node []nodeList,Set fileList,Project prj) throws P4ErrorConnection,P4ErrorApplication {
      String sRet=null;
      String sRoot=null;
      String sDepot=null;
      String sUserPass=null;
      StringBuffer sFileToAdd=new StringBuffer();
      connectionAlert();
      sRoot=_mySpec.getRoot();
      sDepot=_mySpec.getDepot();
      if ((nodeList!=null)&&(nodeList.length==0)) {
         throw new P4ErrorApplication(MSG_NO_ITEMS , MSG_P4_SYNCHRO_TITLE);
      }
      if (nodeList!=null) {
         sUserPass=getOptions(nodeList[0].getProject());
      } else {
         sUserPass=getOptions(prj);  
      }
      if (nodeList!=null){
         sFileToAdd= setFileToSend(nodeList,sRoot,sDepot);
      } else {
         sFileToAdd= setFileToSend(fileList,sRoot,sDepot);
      }
      // As in edit, "-t text" adds every file as type text.
      String []sCmdf={CMD_P4+sUserPass+CMD_ADD+CMD_FILE_TYPE+CMD_FILE_TYPE_TEXT+sFileToAdd.toString()};
      sRet=sendCmd(sCmdf);
      if (sRet==null) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      } else {
         if (sRet.indexOf(MSG_P4_OPEN_FOR_ADD)==-1){
            throw new P4ErrorApplication(sRet,MSG_P4_ADD_TITLE);
         } else {
            _mySpec.addFileOnPending(sFileToAdd);
         }
      }
      return sRet;
   }

   // ---------------------------------------------------
   // Refresh Command
   // ---------------------------------------------------      
  
   /**
    * Test if a file under VCS ?
    * @param url url of the file to test
    * @param project project to test
    * @param nDepotPending define if the searched file are on Depot OR on Depot and Pending
    * @return true if yes otherwise false
    */
   public boolean isOnVCS(Url url,Project project,int nDepotPending) {
      getOptions(project);
      String sPathFile=null;
      sPathFile=url.getFileObject().getAbsolutePath();
      return _mySpec.isUnderVCS(sPathFile,nDepotPending);
   }

   /**
    * Test if a connection can be established
    * @return true if yes otherwise an exception is throw
    * @throws P4ErrorConnection
    */
   
   public boolean connect() throws P4ErrorConnection {
      boolean bRet=false;
      // The spec is reloaded first, so the result reflects the current p4 state.
      refresh();
      if (isConnected()) {
         bRet=true;
      } else {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      }
      return bRet;
   }
   
   /**
    * Send the command and return the answer
    * @param cmd command to send, followed by the lines written to its input
    * @return the result of the command
    */
   
   private String sendCmd(String[] cmd) {
      // Returns null when the process cannot be run, or when its output contains "client error".
      // The output checked is stdout, or stderr if stdout is empty. Callers treat null as a lost
      // connection.
      String sReturn=null;
      Process proc=null;
      System.out.println("P4Cmd:sendCmd:sCommande= ->");
      for (int i=0;i<cmd.length;i++) {
         // hide the password in the log
         System.out.println(cmd[i].replaceAll("-P (\"[^\"]*\"|\\S+)", "-P ****"));
      }
      try { 
         Runtime rt = Runtime.getRuntime();
         // The command line runs as its list of arguments (see split), so a quoted value holding a
         // space stays one argument.
         proc = rt.exec(split(cmd[0]));	        
         OutputStream in = proc.getOutputStream();
         // Every element after the first is written to the process input as is, with no separator
         // added, so each must carry its own line ends.
         for (int ni=1;ni<cmd.length;ni++)   {
            in.write(cmd[ni].getBytes());
         }
         in.flush();
         // Closing the input ends the spec for commands run with -i; without it such a command
         // would keep waiting for input.
         in.close();
         InputStream stderr = proc.getErrorStream();
         InputStreamReader isr = new InputStreamReader(stderr);
         final BufferedReader br = new BufferedReader(isr);
         InputStream std = proc.getInputStream();
         InputStreamReader isrstd = new InputStreamReader(std);
         BufferedReader brstd = new BufferedReader(isrstd);
         StringBuffer sbResp=new StringBuffer("");
         final StringBuffer sbError=new StringBuffer("");
         // Standard error is read on its own thread while standard output is read here, so that
         // neither pipe can fill up and block the command. Lines starting with "#" are dropped,
         // which removes the comment lines of spec forms such as client -o.
         Thread errorReader=new Thread() {
            public void run() {
               try {
                  readLines(br,sbError);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         };
         errorReader.start();
         readLines(brstd,sbResp);
         errorReader.join();
         proc.waitFor();
         // Error text is returned only when nothing was printed on standard output; if both
         // streams have text, only standard output is returned.
         if (sbResp.toString().equalsIgnoreCase("")) {
            if ((sbError.toString().indexOf(P4Cmd.MSG_P4_NO_CONNECTION))==-1 ) {
               sReturn= sbError.toString();
            }
         } else {
            if (sbResp.toString().indexOf(P4Cmd.MSG_P4_NO_CONNECTION)==-1) {
               sReturn= sbResp.toString();
            }
         }
      }catch (Throwable t) {
         t.printStackTrace();
      }
      finally {
         // Ends the command if it still runs after an error and releases its streams.
         if (proc!=null) {
            proc.destroy();
         }
         System.out.println("<- End of sendCmd");
      }
      return sReturn;
   }

   /**
    * Reads one output stream of a command to its end, leaving out the lines that start with "#".
    * @param br the stream
    * @param sb receives each line kept, with its line end
    * @throws IOException if the stream cannot be read
    */
   private static void readLines(BufferedReader br,StringBuffer sb) throws IOException {
      String line = null;
      while ( (line = br.readLine()) != null) {
         if (!line.startsWith("#")) {
            sb.append(line+"\n");
         }
      }
   }

   /**
    * Splits a command line into its arguments at whitespace; a run within double quotes is one
    * argument, without the quotes. Example: -P "a b" sync gives -P, a b and sync.
    * @param sLine command line
    * @return its arguments
    */
   static String[] split(String sLine) {
      List lArgs=new ArrayList();
      Matcher m=Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(sLine);
      while (m.find()) {
         lArgs.add((m.group(1)!=null) ? m.group(1) : m.group(2));
      }
      return (String[])lArgs.toArray(new String[0]);
   }

   /**
    * Quotes a value holding a space, so that split keeps it one argument.
    * @param sValue option value or path
    * @return the value, in double quotes if it holds a space
    */
   static String quote(String sValue) {
      return (sValue.indexOf(' ')==-1) ? sValue : "\""+sValue+"\"";
   }

   // ---------------------------------------------------
   // Technical Command
   // ---------------------------------------------------   
   
   /**
    * Execute a refresh on P4ClientSpec object
    */
   public void refresh() {      
      // p4 client -o, p4 have, p4 change -o
      String sOptions=getOptions(Browser.getActiveBrowser().getActiveProject());
      String []sCmd={CMD_P4+sOptions+CMD_CLIENT+CMD_CONSOLE_MODE};
      String []sCmdFile={CMD_P4+sOptions+CMD_HAVE};
      String []sCmdChange={CMD_P4+sOptions+CMD_CHANGE+CMD_CONSOLE_MODE};
      // The three commands run in the order client -o, have, change -o, matching the argument
      // order of the spec.
      _mySpec.refresh(sendCmd(sCmd),sendCmd(sCmdFile),sendCmd(sCmdChange));
   }
  
   /**
    * Get the status of the depot and pending file list.
    * @param project active project
    */
   public Map getStatus(Project project){
      return _mySpec.getStatus(project);
   }  

   /** Test if the command application is connected or not ?
    * @return true if yes otherwise false
    */
   
   public boolean isConnected() {
      boolean bRet=false;
      // Connected means a spec exists and it holds a client name.
      if ( (_mySpec!=null) && (_mySpec.getClient()!=null)) {
         bRet=true;
      }
      return bRet;
   }
   
   private String getOptions(Project project) {
      
      String sUser=project.getAutoProperty("team",PerforceVCS.PROP_USER);
      String sPass=(String)_myPasswords.get(project);
      String sClient=project.getAutoProperty("team",PerforceVCS.PROP_CLIENT);
      String sHost=project.getAutoProperty("team",PerforceVCS.PROP_HOST);
      String sPort=project.getAutoProperty("team",PerforceVCS.PROP_PORT);
      String sDefaultPort=project.getAutoProperty("team",PerforceVCS.PROP_PORT_DEFAULT);
      String sRet="";
      // A user or password that is not set or empty leaves out its option, so p4 uses its own
      // setting. A value holding a space is quoted.
      if ((sUser!=null) && (!sUser.equalsIgnoreCase(""))) {
         sRet=CMD_USER+quote(sUser)+" ";
      }
      if ((sPass!=null) && (!sPass.equalsIgnoreCase(""))) {
         sRet+=CMD_PASSWORD+quote(sPass)+" ";
      }
      // -p is added only when the use-default flag holds a value other than "true" and a host is
      // given. Host "srv" and port "1666" give "-p srv:1666 "; with no port it is "-p srv ".
      if (!( (sDefaultPort==null)|| (sDefaultPort.equalsIgnoreCase("")) || (sDefaultPort.equalsIgnoreCase("true"))) ) {
         if (!( ((sHost==null)) || (sHost.equalsIgnoreCase("")) )) {
            String sAddPort="";
            if ((sPort!=null) && (!(sPort.equalsIgnoreCase("")))) {
               sAddPort=":"+sPort;
            }
            sRet+=CMD_PORT_OPTION+quote(sHost+sAddPort)+" ";
         }
      }
      // Each option ends with a space so the subcommand can be appended directly.
      if ( (sClient!=null)&&(!(sClient.equalsIgnoreCase(""))) ) {
         sRet+=CMD_CLIENT_OPTION+quote(sClient)+" ";
      }
      return sRet;
   }
   
   
   private StringBuffer setFileToSend(Node []nodeList,String sRoot,String sDepot) {
      return setFileToSend(nodeList,sRoot,sDepot,false);
   }
   
   private StringBuffer setFileToSend(Set nodeList,String sRoot,String sDepot) {
      return setFileToSend(nodeList,sRoot,sDepot,false);
   }
   
   /**
    * Convert a local file path under the client root into its depot path
    * @param sPathFile local path of the file
    * @param sRoot client root
    * @param sDepot depot prefix
    * @param bMultiline true to format the entry for the Files section of a submit
    * @return the depot path, empty if the file is not under the root
    */   
   private StringBuffer setFileToSend(String sPathFile,String sRoot,String sDepot,boolean bMultiline) {
      StringBuffer sbFile= new StringBuffer();
      String sEnd=" ";
      String sStart="";
      // Multi-line mode yields "\t<path>\n" per file for the Files section of a change spec;
      // otherwise each entry ends with a space for the command line.
      if (bMultiline) {
         sStart="\t";
         sEnd="\n";
      } 
      sPathFile=sPathFile.replace('\\','/');
      // The root comparison ignores case, and the path must go on with a separator after the root.
      // Example: root "c:/work", depot "//depot/", path "C:\work\src\A.java" gives
      // "//depot/src/A.java ". A path holding a space is quoted, but not in the multi-line form.
      if (sPathFile.toLowerCase().startsWith(sRoot.toLowerCase()+"/")) {
         int nPosEnd=sRoot.length();
         String sDepotFile=sDepot+sPathFile.substring(nPosEnd+1);
         sbFile.append(sStart).append(bMultiline ? sDepotFile : quote(sDepotFile)).append(sEnd);
      }
      return sbFile;      
   }
   
   
   /**
    * Convert the nodes under the client root into depot paths
    * @param nodeList nodes to convert
    * @param sRoot client root
    * @param sDepot depot prefix
    * @param bMultiline true to format the entries for the Files section of a submit
    * @return the depot paths of the nodes under the root
    */   
   private StringBuffer setFileToSend(Node []nodeList,String sRoot,String sDepot,boolean bMultiline) {
      String sPathFile="";
      StringBuffer sbFile= new StringBuffer();
      String sEnd=" ";
      String sStart="";
      if (bMultiline) {
         sStart="\t";
         sEnd="\n";
      } 
      // Nodes outside the client root are left out silently; if none match, the command runs with
      // no file argument.
      for(int i=0;i<nodeList.length;i++){
         sPathFile= nodeList[i].getLongDisplayName().replace('\\','/');
         if (sPathFile.toLowerCase().startsWith(sRoot.toLowerCase()+"/")) {
            int nPosEnd=sRoot.length();
            String sDepotFile=sDepot+sPathFile.substring(nPosEnd+1);
            sbFile.append(sStart).append(bMultiline ? sDepotFile : quote(sDepotFile)).append(sEnd);
         }
      }
      return sbFile;      
   }
   
   private StringBuffer setFileToSend(Set nodeList,String sRoot
                                          ,String sDepot,boolean bMultiline) {
      String sPathFile="";
      StringBuffer sbFile= new StringBuffer();
      String sEnd=" ";
      String sStart="";
      if (bMultiline) {
         sStart="\t";
         sEnd="\n";
      } 
      Iterator it=nodeList.iterator();
      while (it.hasNext()) {
         // Elements must be VCSFileInfo; any other type throws ClassCastException.
         VCSFileInfo oFile=(VCSFileInfo)it.next();
         sPathFile=oFile.getFile().toString().replace('\\','/');
         if (sPathFile.toLowerCase().startsWith(sRoot.toLowerCase()+"/")) {
            int nPosEnd=sRoot.length();
            String sDepotFile=sDepot+sPathFile.substring(nPosEnd+1);
            sbFile.append(sStart).append(bMultiline ? sDepotFile : quote(sDepotFile)).append(sEnd);
         }
      }
      return sbFile;      
   }
   
   /**
    * Runs without user, password, port or client options because no project is known at
    * construction, so p4 uses its own default settings.
    */
   private void initClass() { 
      String []sCmd={CMD_P4+CMD_CLIENT+CMD_CONSOLE_MODE};
      String []sCmdFile={CMD_P4+CMD_HAVE};
      String []sCmdChange={CMD_P4+CMD_CHANGE+CMD_CONSOLE_MODE};
      // Any of the three outputs may be null if its command fails.
      _mySpec= new P4ClientSpec(sendCmd(sCmd),sendCmd(sCmdFile),sendCmd(sCmdChange));
   }   
   
   /**
    * Create the command submit
    * @param sDescription Description
    * @param sFileToSubmit Files to submit
    * @return the change specification to send to p4 submit
    */
   private String createSubmitCmd(String sDescription,StringBuffer sFileToSubmit) {
      // The spec follows the p4 change form: each field label starts a line, and the Description
      // and Files values are indented by a tab. With one file from commit the end reads
      // "Files:\r\n\t\t//depot/src/A.java\n\n".
      StringBuffer sCommande= new StringBuffer("Change:\tnew\r\n");
      sCommande.append("Client:\t").append(_mySpec.getClient()).append("\n");
      sCommande.append("User:\t").append(_mySpec.getOwner()).append("\n");
      sCommande.append("Status:\tnew\r\n");
      sCommande.append("Description:\r\n");
      // Each further line of the description is indented too; commit replaces line breaks before
      // calling here, submit passes it as given.
      sCommande.append("\t").append(sDescription.replaceAll("\r?\n", "\n\t")).append("\n");
      sCommande.append("Files:\r\n");
      sCommande.append("\t").append(sFileToSubmit.toString()).append("\n");
      return sCommande.toString();      
   }
   
   private void connectionAlert() throws P4ErrorConnection {
      if (!isConnected()) {
         throw new P4ErrorConnection(MSG_CONNECT_IMPOSSIBLE);
      }
   }
   
}
