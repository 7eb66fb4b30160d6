// Stand-in for JBuilder's OpenTools API: the registered version control systems, by name.
package com.borland.primetime.teamdev.vcs;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class VCSFactory {
  private static final Map<String, VCS> vcsByName = new LinkedHashMap<String, VCS>();

  public static void addVCS(VCS vcs) {
    vcsByName.put(vcs.getName(), vcs);
  }

  public static VCS getVCS(String name) {
    return vcsByName.get(name);
  }

  public static Collection<VCS> getVCSs() {
    return vcsByName.values();
  }
}
