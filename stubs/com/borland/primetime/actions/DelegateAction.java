// Stand-in for JBuilder's OpenTools API: a host command that a VCS may answer with its own action.
package com.borland.primetime.actions;

public class DelegateAction {
}
