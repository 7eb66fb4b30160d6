// Stand-in for JBuilder's OpenTools API (type only).
package com.borland.primetime.teamdev.vcs;

public interface DeleteDialogInterface {
}
