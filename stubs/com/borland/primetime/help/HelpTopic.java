// Stand-in for JBuilder's OpenTools API: a help page (type only).
package com.borland.primetime.help;

public interface HelpTopic {
}
