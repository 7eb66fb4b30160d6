// Stand-in for JBuilder's OpenTools API: receives a running command's output and its end.
package com.borland.primetime.util.runner;

public interface OutputRunnerListener {
  void stdoutText(String text);

  void stderrText(String text);

  void processFinished(boolean success, String text);
}
