/*
 * Runs each Perforce job of the plug-in (connect, add, edit, revert, submit, sync, project status
 * and commit) against the p4 command that P4Fixture starts. All tests share one fixture server,
 * workspace ws and project, so their state carries over and each test uses its own file names. The
 * enabled state of an action is read by updating it against the active browser, after select has
 * set the project view's selection. Tests that point the project at an unreachable host tick
 * Default again in a finally block, so later tests can still connect.
 */
package com.belrevan.jbuilder5vcs;

import static com.belrevan.jbuilder5vcs.P4Fixture.enabled;
import static com.belrevan.jbuilder5vcs.P4Fixture.file;
import static com.belrevan.jbuilder5vcs.P4Fixture.p4;
import static com.belrevan.jbuilder5vcs.P4Fixture.project;
import static com.belrevan.jbuilder5vcs.P4Fixture.read;
import static com.belrevan.jbuilder5vcs.P4Fixture.select;
import static com.belrevan.jbuilder5vcs.P4Fixture.vcs;
import static com.belrevan.jbuilder5vcs.P4Fixture.ws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.node.PackageNode;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.ContextActionProvider;
import com.borland.primetime.ide.ProjectView;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.teamdev.vcs.VCSFactory;
import com.borland.primetime.teamdev.vcs.VCSFileInfo;
import com.borland.primetime.util.runner.OutputRunnerListener;
import com.borland.primetime.vfs.Url;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the plug-in through PerforceVCS, P4Cmd and Actions as the host joins them, against
 * the p4 stand-in.
 */
public class PerforceVCSTest {

   /**
    * A listener that drops all output, for commits whose text the test does not check.
    */
   private static final OutputRunnerListener QUIET = new OutputRunnerListener() {
      public void stdoutText(String text) {}
      public void stderrText(String text) {}
      public void processFinished(boolean bOk, String text) {}
   };

   @Before
   public void connect() throws Exception {
      // open builds the server and project only on its first call. connect runs before every test,
      // so each test starts from a fresh connect whatever the one before it left.
      P4Fixture.open();
      vcs.connect();
   }

   /**
    * Writes src/sRel, selects its node, opens it for add and submits it, failing unless p4's
    * answer holds "submitted". Returns the selected nodes for later calls.
    */
   private Node[] submitted(String sRel, String sContent) throws Exception {
      Node[] nodes = select(file(sRel, sContent));
      vcs.addFile(nodes);
      assertTrue(vcs.submitFile(nodes, "add " + sRel).indexOf("submitted") != -1);
      return nodes;
   }

   @Test
   public void connectEnablesTheFileActionsAndAWrongHostDisablesAllButConnect() throws Exception {
      assertTrue(vcs.connected);
      assertFalse(enabled(Actions.CONNECT));
      Node[] nodes = submitted("Lost.java", "lost");
      // With Default unticked, the host and port properties are passed to p4, and "nohost" cannot
      // be reached.
      project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, "false");
      project.setAutoProperty("team", PerforceVCS.PROP_HOST, "nohost");
      project.setAutoProperty("team", PerforceVCS.PROP_PORT, "1666");
      try {
         try {
            // A connection failure surfaces as P4ErrorConnection carrying MSG_CONNECT_IMPOSSIBLE
            // and leaves connected false.
            vcs.syncFile(nodes);
            fail("sync through a wrong host");
         } catch (P4ErrorConnection e) {
            assertEquals(P4Cmd.MSG_CONNECT_IMPOSSIBLE, e.getMessage());
         }
         assertFalse(vcs.connected);
         try {
            vcs.connect();
            fail("connect through a wrong host");
         } catch (P4ErrorConnection e) {
            assertEquals(P4Cmd.MSG_CONNECT_IMPOSSIBLE, e.getMessage());
         }
         // While disconnected only CONNECT is enabled. Each other action's name is the assert
         // message, so a failure names the action.
         assertTrue(enabled(Actions.CONNECT));
         UpdateAction[] others = {Actions.ADD, Actions.EDIT, Actions.SYNC, Actions.REVERT, Actions.SUBMIT,
                                  Actions.PROJECT_STATUS, Actions.ACTION_Refresh};
         for (int i = 0; i < others.length; i++) {
            assertFalse(others[i].getValue(UpdateAction.NAME).toString(), enabled(others[i]));
         }
         // the server's own host by name is reached with -p
         project.setAutoProperty("team", PerforceVCS.PROP_HOST, "localhost");
         vcs.connect();
         assertTrue(vcs.connected);
         // with Default ticked the wrong host is not passed
         project.setAutoProperty("team", PerforceVCS.PROP_HOST, "nohost");
         project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, "true");
         vcs.connect();
         assertTrue(vcs.connected);
      } finally {
         // Default is ticked again even when an assert fails, because later tests reuse the
         // fixture's project.
         project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, "true");
      }
   }

   @Test
   public void addOpensTheFileUnderItsDepotPathAndRevertAbandonsIt() throws Exception {
      // A file not yet on the depot can be added but not edited. After the add, ADD turns off and
      // REVERT and SUBMIT turn on.
      Node[] nodes = select(file("pkg/Added.java", "added"));
      assertTrue(enabled(Actions.ADD));
      assertFalse(enabled(Actions.EDIT));
      assertTrue(vcs.addFile(nodes).indexOf("opened for add") != -1);
      // change -o lists the opened file under its depot path with its action:
      // ws/src/pkg/Added.java becomes //depot/src/pkg/Added.java.
      assertTrue(p4(ws, null, "change", "-o").indexOf("//depot/src/pkg/Added.java\t# add") != -1);
      assertFalse(enabled(Actions.ADD));
      assertTrue(enabled(Actions.REVERT));
      assertTrue(enabled(Actions.SUBMIT));
      assertTrue(vcs.revertFile(nodes).indexOf("abandoned") != -1);
      assertTrue(enabled(Actions.ADD));
      // a host on Windows gives the node's path with backslashes
      Node[] windowsNodes = {new FileNode(project, ((FileNode)nodes[0]).getUrl()) {
         public String getLongDisplayName() { return super.getLongDisplayName().replace('/', '\\'); }
      }};
      assertTrue(vcs.addFile(windowsNodes).indexOf("//depot/src/pkg/Added.java#1 - opened for add") != -1);
      vcs.revertFile(windowsNodes);
   }

   @Test
   public void submitPutsTheFileOnTheDepotThenEditAndRevertRestoreIt() throws Exception {
      // have lists the freshly submitted file at revision 1.
      Node[] nodes = submitted("Edited.java", "one");
      assertTrue(p4(ws, null, "have").indexOf("//depot/src/Edited.java#1") != -1);
      assertTrue(enabled(Actions.EDIT));
      assertTrue(enabled(Actions.SYNC));
      assertTrue(vcs.editFile(nodes).indexOf("opened for edit") != -1);
      assertFalse(enabled(Actions.EDIT));
      // The file is overwritten with "two" while open for edit, and revert must bring back the
      // submitted "one".
      FileNode node = file("Edited.java", "two");
      assertTrue(vcs.revertFile(nodes).indexOf("reverted") != -1);
      assertEquals("one", read(node));
      assertTrue(enabled(Actions.EDIT));
      vcs.editFile(nodes);
      // A description spanning two lines must still submit.
      assertTrue(vcs.submitFile(nodes, "first line\nsecond line").indexOf("submitted") != -1);
   }

   @Test
   public void aRefusedCommandThrowsItsTextWithTheActionsTitle() throws Exception {
      // Editing a file p4 does not know throws P4ErrorApplication, with the edit title and p4's
      // own text. Submitting with an empty description fails the same way under the submit title.
      // Neither error drops the connection.
      Node[] nodes = select(file("Refused.java", "refused"));
      try {
         vcs.editFile(nodes);
         fail("edit of a file not on the depot");
      } catch (P4ErrorApplication e) {
         assertEquals(P4Cmd.MSG_P4_EDIT_TITLE, e.getTitle());
         assertTrue(e.getMessage().indexOf("file(s) not on client") != -1);
      }
      vcs.addFile(nodes);
      try {
         vcs.submitFile(nodes, "");
         fail("submit with an empty description");
      } catch (P4ErrorApplication e) {
         assertEquals(P4Cmd.MSG_P4_SUBMIT_TITLE, e.getTitle());
         assertTrue(e.getMessage().indexOf("Change description missing") != -1);
      }
      assertTrue(vcs.connected);
   }

   /**
    * The timeout fails the test, instead of hanging it, if a p4 process stalls during the
    * 3000-file sync below.
    */
   @Test(timeout = 60000)
   public void syncBringsAnotherClientsRevisionThenIsUpToDate() throws Exception {
      Node[] nodes = submitted("Synced.java", "one");
      File ws2 = Files.createTempDirectory("p4ws2").toFile().getCanonicalFile();
      // A second client ws2 syncs the file, edits it and submits revision 2, with the submit spec
      // fed on p4's stdin. ws's sync must then fetch that revision.
      p4(ws2, null, "-c", "ws2", "sync", "//depot/src/Synced.java");
      p4(ws2, null, "-c", "ws2", "edit", "//depot/src/Synced.java");
      Files.write(new File(ws2, "src/Synced.java").toPath(), "two".getBytes());
      p4(ws2, "Description:\n\tsecond\nFiles:\n\t//depot/src/Synced.java\n", "-c", "ws2", "submit", "-i");
      // The first sync reports "updating" and brings "two". The second sync finds the file
      // up-to-date.
      assertTrue(vcs.syncFile(nodes).indexOf("updating") != -1);
      assertEquals("two", read((FileNode)nodes[0]));
      assertTrue(vcs.syncFile(nodes).indexOf("up-to-date") != -1);
      // more error output than a pipe holds: files that are not on the depot
      Node[] missing = new Node[3000];
      for (int i = 0; i < missing.length; i++) {
         missing[i] = new FileNode(project, new Url(new File(ws, "src/missing/File" + i + ".java")));
      }
      try {
         vcs.syncFile(missing);
         fail("sync of files not on the depot");
      } catch (P4ErrorApplication e) {
         // The error for the last of the 3000 files must be in the message, which shows that all
         // of p4's error text was read.
         assertTrue(e.getMessage().indexOf("//depot/src/missing/File2999.java - no such file(s).") != -1);
      }
   }

   /**
    * Flattens getProjectStatus, a map whose values are lists of VCSFileInfo, into one map from
    * file name to info. File names must therefore be unique across the tests.
    */
   private Map status() {
      Map files = new HashMap();
      for (Iterator it = vcs.getProjectStatus(project).values().iterator(); it.hasNext();) {
         for (Iterator itFile = ((List)it.next()).iterator(); itFile.hasNext();) {
            VCSFileInfo info = (VCSFileInfo)itFile.next();
            files.put(info.getFile().getName(), info);
         }
      }
      return files;
   }

   @Test
   public void projectStatusListsEachFilesStateAndCommitSubmitsEachCommentedFile() throws Exception {
      // This gives the three states: Status.java is on the depot, Opened.java is submitted and
      // then opened for edit, and New and Uncommented are only written.
      submitted("Status.java", "depot");
      Node[] opened = submitted("Opened.java", "opened");
      vcs.editFile(opened);
      file("New.java", "new");
      file("Uncommented.java", "new");
      Map files = status();
      assertEquals(RevisionStatus.STATUS_ON_DEPOT, ((VCSFileInfo)files.get("Status.java")).getStatus().getStatus());
      assertEquals(RevisionStatus.STATUS_ON_WORKSPACE, ((VCSFileInfo)files.get("Opened.java")).getStatus().getStatus());
      assertEquals(RevisionStatus.STATUS_NEW, ((VCSFileInfo)files.get("New.java")).getStatus().getStatus());
      String[] names = {"Status.java", "Opened.java", "New.java", "Uncommented.java"};
      VCSFileInfo[] rows = new VCSFileInfo[names.length];
      for (int i = 0; i < names.length; i++) {
         rows[i] = (VCSFileInfo)files.get(names[i]);
         // Every row is marked for commit with a comment. The last row's comment is then replaced
         // with the host's no-summary marker.
         rows[i].setCommitChanges(true);
         rows[i].setComment("commit " + names[i]);
      }
      rows[3].setComment(com.borland.primetime.teamdev.frontend.VCSCommitBrowser.NO_SUMMARY_COMMENT);
      final StringBuffer sbOut = new StringBuffer();
      final StringBuffer sbErr = new StringBuffer();
      Actions.COMMIT.setRunnerListener(new OutputRunnerListener() {
         public void stdoutText(String text) { sbOut.append(text).append('\n'); }
         public void stderrText(String text) { sbErr.append(text).append('\n'); }
         public void processFinished(boolean bOk, String text) { sbErr.append(bOk).append(' ').append(text); }
      });
      // The commented new and edited files are reported as "Commit <depot path>" on stdout. The
      // file with the marker goes to stderr under MSG_NO_SUBMITTED, and the run finishes false
      // with MSG_UNSUCCESSFULL.
      Actions.COMMIT.performAction(rows);
      assertTrue(sbOut.toString().indexOf("Commit //depot/src/New.java") != -1);
      assertTrue(sbOut.toString().indexOf("Commit //depot/src/Opened.java") != -1);
      assertTrue(sbErr.toString().startsWith(P4Cmd.MSG_NO_SUBMITTED + "//depot/src/Uncommented.java"));
      assertTrue(sbErr.toString().endsWith("false " + P4Cmd.MSG_UNSUCCESSFULL));
      // After the commit, New is at #1 and Opened at #2, while Uncommented is not on the depot.
      // The next status shows Uncommented on the workspace, like a file opened for edit.
      String sHave = p4(ws, null, "have");
      assertTrue(sHave.indexOf("//depot/src/New.java#1") != -1);
      assertTrue(sHave.indexOf("//depot/src/Opened.java#2") != -1);
      assertTrue(sHave.indexOf("Uncommented.java") == -1);
      files = status();
      assertEquals(RevisionStatus.STATUS_ON_DEPOT, ((VCSFileInfo)files.get("New.java")).getStatus().getStatus());
      assertEquals(RevisionStatus.STATUS_ON_DEPOT, ((VCSFileInfo)files.get("Opened.java")).getStatus().getStatus());
      assertEquals(RevisionStatus.STATUS_ON_WORKSPACE, ((VCSFileInfo)files.get("Uncommented.java")).getStatus().getStatus());
   }

   @Test
   public void everyFileIsInTheStatusWhenTheProjectFoldersLastItemIsASubfolder() throws Exception {
      // listFiles() order is the file system's: add subfolders, each with a file, until one is last
      File[] items = ws.listFiles();
      // Each pass adds dirN holding InN.java and lists ws again. The loop ends as soon as the last
      // item listed is a folder.
      for (int i = 0; !items[items.length - 1].isDirectory(); i++) {
         new File(ws, "dir" + i).mkdir();
         Files.write(new File(ws, "dir" + i + "/In" + i + ".java").toPath(), "in".getBytes());
         items = ws.listFiles();
      }
      Map files = status();
      File[] last = items[items.length - 1].listFiles();
      for (int i = 0; i < last.length; i++) {
         // Every file directly in that last folder must appear in the status. The path is the
         // assert message, so a failure names the missing file.
         assertTrue(last[i].getPath(), last[i].isDirectory() || files.containsKey(last[i].getName()));
      }
   }

   @Test
   public void aCommitThatCannotConnectFailsWithTheConnectMessageAndALaterOneSucceeds() throws Exception {
      file("Unreached.java", "unreached");
      // The row is taken from status while the server is still reachable. The host is redirected
      // to otherhost only after that.
      VCSFileInfo[] rows = {(VCSFileInfo)status().get("Unreached.java")};
      rows[0].setCommitChanges(true);
      rows[0].setComment("adds Unreached");
      Actions.COMMIT.setRunnerListener(QUIET);
      project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, "false");
      project.setAutoProperty("team", PerforceVCS.PROP_HOST, "otherhost");
      project.setAutoProperty("team", PerforceVCS.PROP_PORT, "1666");
      try {
         // A commit that cannot reach the server does not throw. It reports failure through
         // wasCommitSuccessfull and getErrorMessage, and the same rows commit once Default is
         // ticked again.
         Actions.COMMIT.performAction(rows);
         assertFalse(Actions.COMMIT.wasCommitSuccessfull());
         assertEquals(P4Cmd.MSG_CONNECT_IMPOSSIBLE, Actions.COMMIT.getErrorMessage());
      } finally {
         project.setAutoProperty("team", PerforceVCS.PROP_PORT_DEFAULT, "true");
      }
      Actions.COMMIT.performAction(rows);
      assertTrue(Actions.COMMIT.wasCommitSuccessfull());
      assertTrue(p4(ws, null, "have").indexOf("//depot/src/Unreached.java#1") != -1);
   }

   @Test
   public void aPathWithASpaceReachesP4AsOneArgument() throws Exception {
      // The space must not split the path. Add, submit and commit must each reach the whole depot
      // path, such as //depot/src/My File.java.
      Node[] nodes = select(file("My File.java", "spaced"));
      assertTrue(vcs.addFile(nodes).indexOf("//depot/src/My File.java#1 - opened for add") != -1);
      assertFalse(enabled(Actions.ADD));
      assertTrue(vcs.submitFile(nodes, "adds My File").indexOf("submitted") != -1);
      assertTrue(enabled(Actions.EDIT));
      file("Our File.java", "committed");
      VCSFileInfo[] rows = {(VCSFileInfo)status().get("Our File.java")};
      rows[0].setCommitChanges(true);
      rows[0].setComment("adds Our File");
      Actions.COMMIT.setRunnerListener(QUIET);
      Actions.COMMIT.performAction(rows);
      assertTrue(p4(ws, null, "have").indexOf("//depot/src/Our File.java#1") != -1);
      assertEquals(RevisionStatus.STATUS_ON_DEPOT, ((VCSFileInfo)status().get("Our File.java")).getStatus().getStatus());
   }

   @Test
   public void aReopenedProjectWithoutItsPasswordLeavesItToP4() throws Exception {
      // A second JBProject over the same .jpx. The password was typed only into the fixture's page
      // and, per the configure test, is not written to the file, yet add must still succeed.
      JBProject reopened = new JBProject(project.getUrl().getFileObject());
      Node[] nodes = {new FileNode(reopened, file("Reopened.java", "reopened").getUrl())};
      assertTrue(vcs.addFile(nodes).indexOf("opened for add") != -1);
   }

   @Test
   public void refreshIsTheDelegatedActionAndEnabledWhileConnected() throws Exception {
      // getAction answers the host's Refresh delegate with ACTION_Refresh and gives null for any
      // other delegate.
      assertSame(Actions.ACTION_Refresh, vcs.getAction(Browser.DELEGATE_Refresh));
      assertNull(vcs.getAction(new DelegateAction()));
      assertTrue(enabled(Actions.ACTION_Refresh));
   }

   @Test
   public void configureFillsANewProjectFromTheClientSpecAndKeepsWhatIsWritten() throws Exception {
      // A project in a fresh folder with no team properties. readProperties fills the client and
      // user from the client spec and ticks Default.
      File file = new File(Files.createTempDirectory("p4prj").toFile(), "new.jpx");
      jPropertyPage page = new jPropertyPage(new JBProject(file));
      page.readProperties();
      assertEquals("ws", page.pnlConfig.getClient());
      assertEquals("tester", page.pnlConfig.getUser());
      assertTrue(page.pnlConfig.getDefaultPort());
      page.pnlConfig.setHost("srv");
      page.pnlConfig.setPort("1777");
      page.pnlConfig.setDefaultPort(false);
      page.pnlConfig.setPassword("pass word");
      page.writeProperties();
      // The password, which holds a space, must not be written into the .jpx. Host, port and the
      // unticked Default come back on reopening, and the host field is then enabled.
      assertFalse(new String(Files.readAllBytes(file.toPath())).contains("pass word"));
      page = new jPropertyPage(new JBProject(file));
      page.readProperties();
      assertEquals("ws", page.pnlConfig.getClient());
      assertEquals("srv", page.pnlConfig.getHost());
      assertEquals("1777", page.pnlConfig.getPort());
      assertFalse(page.pnlConfig.getDefaultPort());
      assertTrue(page.pnlConfig.txtHost.isEnabled());
   }

   @Test
   public void theProjectNodeGetsTheContextMenuAndAPackageOrNoSelectionDisablesTheFileActions() throws Exception {
      ContextActionProvider[] providers = ProjectView.getContextActionProviders();
      Browser browser = Browser.getActiveBrowser();
      // The plug-in's provider is taken to be the last one registered. It gives a group of five
      // actions for the project node and null for a file node.
      ActionGroup group = (ActionGroup)providers[providers.length - 1].getContextAction(browser, new Node[] {project});
      assertEquals(5, group.getActions().length);
      assertNull(providers[providers.length - 1].getContextAction(browser, new Node[] {file("Menu.java", "m")}));
      UpdateAction[] fileActions = {Actions.ADD, Actions.EDIT, Actions.SYNC, Actions.REVERT, Actions.SUBMIT};
      // A package node and an empty selection each disable all five file actions, while
      // PROJECT_STATUS stays enabled.
      Node[][] selections = {{new PackageNode(project, new Url(new File(ws, "src/pkg")))}, {}};
      for (int i = 0; i < selections.length; i++) {
         select(selections[i]);
         for (int j = 0; j < fileActions.length; j++) {
            assertFalse(fileActions[j].getValue(UpdateAction.NAME).toString(), enabled(fileActions[j]));
         }
         assertTrue(enabled(Actions.PROJECT_STATUS));
      }
   }

   @Test
   public void initOpenToolBelowVersion4OnlyWarns() throws Exception {
      int nProviders = ProjectView.getContextActionProviders().length;
      // initOpenTool with major version 3 must neither replace the registered VCS nor add a
      // context provider.
      PerforceVCS.initOpenTool((byte)3, (byte)5);
      assertSame(vcs, VCSFactory.getVCS(PerforceVCS.PROP_P4));
      assertEquals(nProviders, ProjectView.getContextActionProviders().length);
   }
}
