// Stand-in for JBuilder's OpenTools API: the commit view's placeholder comment.
package com.borland.primetime.teamdev.frontend;

public class VCSCommitBrowser {
  /** The comment of a file whose comment was not entered. */
  public static final String NO_SUMMARY_COMMENT = "<enter a comment>";
}
