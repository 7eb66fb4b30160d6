/*
 * Drives P4SyncPanel's modal dialog from a second thread and checks the revision string showDialog
 * returns. A revision number comes back as #n. The Other field comes back as @text only when it is
 * chosen. The result is empty when Other is typed without being chosen, or when the dialog is
 * cancelled.
 */
package com.belrevan.jbuilder5vcs;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The revision that P4SyncPanel's dialog returns for what is typed and pressed in it.
 */
public class P4SyncPanelTest {

  private String choose(final Consumer<P4SyncPanel> answer) throws Exception {
    P4SyncPanel.initialize(null);
    // showDialog blocks until the dialog closes, so it runs on its own thread. Meanwhile this
    // thread polls every 50 ms for a showing P4SyncPanel window.
    FutureTask<String> result = new FutureTask<String>(() -> P4SyncPanel.showDialog(null));
    new Thread(result).start();
    P4SyncPanel shown = null;
    while (shown == null) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
        if (windows[i] instanceof P4SyncPanel && windows[i].isShowing()) {
          shown = (P4SyncPanel)windows[i];
        }
      }
    }
    final P4SyncPanel panel = shown;
    // The clicks run on the event thread. get waits at most 10 seconds, so a dialog that never
    // closes fails with a TimeoutException instead of hanging the run.
    SwingUtilities.invokeAndWait(() -> answer.accept(panel));
    return result.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void returnsTheChosenFieldPrefixedOrNothing() throws Exception {
    assertEquals("#12", choose(p -> { p.txtRevisionNumber.setText("12"); p.btnOK.doClick(); }));
    assertEquals("@head", choose(p -> { p.optOther.doClick(); p.txtOther.setText("head"); p.btnOK.doClick(); }));
    assertEquals("", choose(p -> { p.txtOther.setText("head"); p.btnOK.doClick(); }));
    assertEquals("", choose(p -> { p.txtRevisionNumber.setText("5"); p.btnCancel.doClick(); }));
  }
}
