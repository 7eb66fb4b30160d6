package com.belrevan.jbuilder5vcs;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.teamdev.vcs.VCSFactory;
import com.borland.primetime.vfs.Url;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part for the tests: a fresh p4 server (P4ROOT, set by the pom) where the tester has a
 * password, with the client "ws" rooted at a throw-away workspace, the project test.jpx in it, its
 * Browser, and the plug-in loaded through initOpenTool and configured from the client spec, and
 * the password typed, as the property page does it.
 */
class P4Fixture {
   static File ws;
   static JBProject project;
   static PerforceVCS vcs;

   static synchronized void open() throws Exception {
      if (vcs != null) {
         return;
      }
      File server = new File(System.getenv("P4ROOT"));
      delete(server);
      new File(server, "users").mkdirs();
      Files.write(new File(server, "users/tester").toPath(), System.getenv("P4PASSWD").getBytes(StandardCharsets.UTF_8));
      ws = Files.createTempDirectory("p4ws").toFile().getCanonicalFile();
      new File(ws, "src").mkdirs();
      p4(ws, null, "client", "-o");
      project = new JBProject(new File(ws, "test.jpx"));
      new Browser(project);
      PerforceVCS.initOpenTool((byte)5, (byte)0);
      vcs = (PerforceVCS)VCSFactory.getVCS(PerforceVCS.PROP_P4);
      jPropertyPage page = new jPropertyPage(project);
      page.readProperties();
      page.pnlConfig.setPassword(System.getenv("P4PASSWD"));
      page.writeProperties();
   }

   /** Runs the p4 stand-in in a folder; returns what it printed on stdout and stderr. */
   static String p4(File dir, String sInput, String... args) throws IOException, InterruptedException {
      List<String> cmd = new ArrayList<String>(Arrays.asList(args));
      cmd.add(0, "p4");
      Process proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      try (OutputStream in = proc.getOutputStream()) {
         if (sInput != null) {
            in.write(sInput.getBytes(StandardCharsets.UTF_8));
         }
      }
      String sRet = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      proc.waitFor();
      return sRet;
   }

   /** Writes a file under the workspace's src and returns its node. */
   static FileNode file(String sRel, String sContent) throws IOException {
      File file = new File(ws, "src/" + sRel);
      file.getParentFile().mkdirs();
      file.setWritable(true);
      Files.write(file.toPath(), sContent.getBytes(StandardCharsets.UTF_8));
      return new FileNode(project, new Url(file));
   }

   static String read(FileNode node) throws IOException {
      return new String(Files.readAllBytes(node.getUrl().getFileObject().toPath()), StandardCharsets.UTF_8);
   }

   static Node[] select(Node... nodes) {
      Browser.getActiveBrowser().getProjectView().setSelectedNodes(nodes);
      return nodes;
   }

   static boolean enabled(UpdateAction action) {
      action.update(Browser.getActiveBrowser());
      return action.isEnabled();
   }

   static void delete(File file) {
      File[] items = file.listFiles();
      for (int i = 0; items != null && i < items.length; i++) {
         delete(items[i]);
      }
      file.delete();
   }
}
