/*
 * Stand-in for the Perforce command-line client p4 and its server: a small working replacement,
 * started by stubs/bin/p4. The server is the folder named by P4ROOT; it keeps each depot file's
 * revisions (depot/REL/REV), the client specs (clients/NAME), each client's have list and opened
 * files (have/NAME, opened/NAME), the users' passwords (users/NAME) and the change counter. It
 * knows the global options -u, -P (else P4PASSWD), -p and -c and the commands that P4Cmd sends:
 * client -o, have, change -o, sync, edit -t, add -t, revert and submit -i. Depot path //depot/REL
 * stands for ROOT/REL of a client.
 */
package p4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Stream;

public class Main {
  private static final String DEPOT = "//depot/";

  private File server;
  private String user;
  private String client;
  private File root;
  private Properties have;
  private Properties opened;
  private boolean failed;

  public static void main(String[] args) throws IOException {
    System.exit(new Main().run(args));
  }

  private int run(String[] args) throws IOException {
    Map<String, String> env = System.getenv();
    user = env.getOrDefault("P4USER", env.getOrDefault("USER", "user"));
    client = env.getOrDefault("P4CLIENT", hostName());
    String serverPort = env.getOrDefault("P4PORT", "1666");
    String port = serverPort;
    String password = env.get("P4PASSWD");
    int i = 0;
    // Global options are taken in pairs. An option that takes no argument, such as p4's -s, is
    // rejected here as invalid, while p4 accepts it.
    for (; i + 1 < args.length && args[i].startsWith("-"); i += 2) {
      if (args[i].equals("-u")) {
        user = args[i + 1];
      } else if (args[i].equals("-c")) {
        client = args[i + 1];
      } else if (args[i].equals("-p")) {
        port = args[i + 1];
      } else if (args[i].equals("-P")) {
        password = args[i + 1];
      } else {
        return usage("Invalid option: " + args[i]);
      }
    }
    String serverRoot = env.get("P4ROOT");
    // Unlike p4, which makes a TCP connection to the address, this only compares the given port
    // with P4PORT's port. It also checks that the host is empty, localhost, P4PORT's host or this
    // machine's name.
    if (serverRoot == null || !new File(serverRoot).isDirectory() || !isServerAddress(port, serverPort)) {
      System.err.println("Perforce client error:");
      System.err.println("\tConnect to server failed; check $P4PORT.");
      System.err.println("\tTCP connect to " + port + " failed.");
      return 1;
    }
    // a user with a password on the server must give it
    File userFile = new File(serverRoot, "users/" + user);
    if (userFile.isFile() && !Files.readString(userFile.toPath()).equals(password)) {
      System.err.println("Perforce password (P4PASSWD) invalid or unset.");
      return 1;
    }
    if (i >= args.length) {
      return usage("Missing command.");
    }
    server = new File(serverRoot);
    String command = args[i++];
    // the command's own options: -o and -i alone, -t with its file type
    while (i < args.length && args[i].startsWith("-")) {
      i += args[i].equals("-t") ? 2 : 1;
    }
    List<String> files = new ArrayList<String>(Arrays.asList(args).subList(Math.min(i, args.length), args.length));
    String spec = openClient();
    have = load("have");
    opened = load("opened");
    if (command.equals("client")) {
      System.out.print(spec);
    } else if (command.equals("have")) {
      have();
    } else if (command.equals("change")) {
      change();
    } else if (command.equals("sync")) {
      sync(files);
    } else if (command.equals("edit")) {
      edit(files);
    } else if (command.equals("add")) {
      add(files);
    } else if (command.equals("revert")) {
      revert(files);
    } else if (command.equals("submit")) {
      submit(new String(System.in.readAllBytes(), StandardCharsets.UTF_8));
    } else {
      return usage("Unknown command.  Try 'p4 help' for info.");
    }
    save(have, "have");
    save(opened, "opened");
    return failed ? 1 : 0;
  }

  private int usage(String message) {
    System.err.println(message);
    return 1;
  }

  private void error(String message) {
    System.err.println(message);
    failed = true;
  }

  private static String hostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (IOException e) {
      return "localhost";
    }
  }

  /** Host and port of an address: "1666", "host:1666", ":1666" or "host" (port 1666). */
  private static String[] hostPort(String address) {
    // p4 reads an address such as ssl:host:1666 as protocol, host and port. Here it is split only
    // at its last colon, which gives the host "ssl:host".
    int n = address.lastIndexOf(':');
    if (n == -1) {
      return address.matches("\\d+") ? new String[] {"", address} : new String[] {address, "1666"};
    }
    return new String[] {address.substring(0, n), address.substring(n + 1)};
  }

  private static boolean isServerAddress(String address, String serverAddress) {
    String[] given = hostPort(address);
    String[] own = hostPort(serverAddress);
    String host = given[0];
    return given[1].equals(own[1]) && (host.isEmpty() || host.equalsIgnoreCase("localhost")
        || host.equalsIgnoreCase(own[0]) || host.equalsIgnoreCase(hostName()));
  }

  /** Reads the client's spec; a client named for the first time is saved with the defaults. */
  private String openClient() throws IOException {
    File specFile = new File(server, "clients/" + client);
    // p4 client -o shows a new client's default spec without creating the client, and other
    // commands reject an unknown client. Here any command saves the default spec. Its View is
    // never read, since every depot path maps straight under Root.
    if (!specFile.isFile()) {
      String sNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
      String spec = "Client:\t" + client + "\n\nUpdate:\t" + sNow + "\n\nAccess:\t" + sNow
          + "\n\nOwner:\t" + user + "\n\nHost:\t" + hostName() + "\n\nDescription:\n\tCreated by " + user
          + ".\n\nRoot:\t" + new File("").getAbsolutePath()
          + "\n\nOptions:\tnoallwrite noclobber nocompress unlocked nomodtime normdir\n\nView:\n\t"
          + DEPOT + "... //" + client + "/...\n";
      specFile.getParentFile().mkdirs();
      Files.write(specFile.toPath(), spec.getBytes(StandardCharsets.UTF_8));
    }
    String spec = new String(Files.readAllBytes(specFile.toPath()), StandardCharsets.UTF_8);
    for (String line : spec.split("\n")) {
      if (line.startsWith("Root:\t")) {
        root = new File(line.substring(6));
      }
    }
    return spec;
  }

  private Properties load(String name) throws IOException {
    Properties properties = new Properties();
    File file = new File(server, name + "/" + client);
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      }
    }
    return properties;
  }

  private void save(Properties properties, String name) throws IOException {
    File file = new File(server, name + "/" + client);
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, null);
    }
  }

  /** The depot-relative path of a depot path or of a file under the client root. */
  private String relative(String file) {
    // p4 wildcards and revision specifiers such as ... or #head are not expanded here. They stay
    // part of the path, so //depot/a#head becomes "a#head", which names no file.
    if (file.startsWith(DEPOT)) {
      return file.substring(DEPOT.length());
    }
    return root.toPath().relativize(new File(file).getAbsoluteFile().toPath()).toString().replace('\\', '/');
  }

  private File local(String rel) {
    return new File(root, rel);
  }

  private File revision(String rel, int rev) {
    return new File(server, "depot/" + rel + "/" + rev);
  }

  private int head(String rel) {
    int rev = 0;
    while (revision(rel, rev + 1).isFile()) {
      rev++;
    }
    return rev;
  }

  private int haveRev(String rel) {
    return Integer.parseInt(have.getProperty(rel, "0"));
  }

  /** Puts a revision into the workspace, read-only as it is until opened. */
  private void getRevision(String rel, int rev) throws IOException {
    File file = local(rel);
    file.getParentFile().mkdirs();
    file.setWritable(true);
    Files.copy(revision(rel, rev).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    file.setWritable(false);
    have.setProperty(rel, String.valueOf(rev));
  }

  private void have() {
    // have ignores its file arguments and lists every file the client has, where p4 lists only the
    // named ones.
    for (String rel : new TreeSet<String>(have.stringPropertyNames())) {
      System.out.println(DEPOT + rel + "#" + haveRev(rel) + " - " + local(rel).getPath());
    }
    if (have.isEmpty()) {
      error("File(s) not on client.");
    }
  }

  private void change() {
    System.out.print("Change:\tnew\n\nClient:\t" + client + "\n\nUser:\t" + user
        + "\n\nStatus:\tnew\n\nDescription:\n\t<enter description here>\n");
    if (!opened.isEmpty()) {
      System.out.print("\nFiles:\n");
      for (String rel : new TreeSet<String>(opened.stringPropertyNames())) {
        System.out.print("\t" + DEPOT + rel + "\t# " + opened.getProperty(rel) + "\n");
      }
    }
  }

  private void sync(List<String> files) throws IOException {
    List<String> rels = new ArrayList<String>();
    if (files.isEmpty()) {
      // no file named: every file of the depot
      Path depot = new File(server, "depot").toPath();
      if (Files.isDirectory(depot)) {
        try (Stream<Path> paths = Files.walk(depot)) {
          paths.filter(p -> p.getFileName().toString().equals("1") && Files.isRegularFile(p))
              .forEach(p -> rels.add(depot.relativize(p.getParent()).toString().replace('\\', '/')));
        }
      }
    } else {
      for (String file : files) {
        rels.add(relative(file));
      }
    }
    for (String rel : rels) {
      int head = head(rel);
      int had = haveRev(rel);
      if (head == 0) {
        error(DEPOT + rel + " - no such file(s).");
      } else if (had == head) {
        // With no file named, p4 reports this once as "File(s) up-to-date.". Here each depot file
        // the client already has at head prints its own error line.
        error(DEPOT + rel + " - file(s) up-to-date.");
      } else if (opened.containsKey(rel)) {
        error(DEPOT + rel + "#" + head + " - is opened and not being changed");
      } else {
        getRevision(rel, head);
        System.out.println(DEPOT + rel + "#" + head + " - " + (had == 0 ? "added as " : "updating ") + local(rel));
      }
    }
  }

  private void edit(List<String> files) {
    for (String file : files) {
      String rel = relative(file);
      int had = haveRev(rel);
      if (opened.containsKey(rel)) {
        System.out.println(DEPOT + rel + "#" + Math.max(had, 1) + " - currently opened for " + opened.getProperty(rel));
      } else if (had == 0) {
        error(DEPOT + rel + " - file(s) not on client.");
      } else {
        opened.setProperty(rel, "edit");
        local(rel).setWritable(true);
        System.out.println(DEPOT + rel + "#" + had + " - opened for edit");
      }
    }
  }

  private void add(List<String> files) {
    for (String file : files) {
      String rel = relative(file);
      if (head(rel) > 0) {
        error(DEPOT + rel + " - can't add existing file");
      } else if (opened.containsKey(rel)) {
        System.out.println(DEPOT + rel + "#1 - currently opened for add");
      } else if (!local(rel).isFile()) {
        error(local(rel) + " - no such file(s).");
      } else {
        opened.setProperty(rel, "add");
        System.out.println(DEPOT + rel + "#1 - opened for add");
      }
    }
  }

  private void revert(List<String> files) throws IOException {
    for (String file : files) {
      String rel = relative(file);
      String action = opened.getProperty(rel);
      if (action == null) {
        error(DEPOT + rel + " - file(s) not opened on this client.");
      } else if (action.equals("add")) {
        opened.remove(rel);
        System.out.println(DEPOT + rel + "#none - was add, abandoned");
      } else {
        opened.remove(rel);
        getRevision(rel, haveRev(rel));
        System.out.println(DEPOT + rel + "#" + haveRev(rel) + " - was edit, reverted");
      }
    }
  }

  /** Submits the opened files that the change spec lists, as one new numbered change. */
  private void submit(String spec) throws IOException {
    String section = "";
    String description = "";
    List<String> rels = new ArrayList<String>();
    for (String line : spec.split("\r?\n")) {
      String value = line.trim();
      if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0))) {
        section = line.split(":")[0];
        if (!Arrays.asList("Change", "Date", "Client", "User", "Status", "Type", "Description", "Jobs", "Files").contains(section)) {
          error("Error in change specification.\nUnknown field name '" + section + "'.");
          return;
        }
      } else if (!value.isEmpty() && section.equals("Description")) {
        description = (description + " " + value).trim();
      } else if (!value.isEmpty() && section.equals("Files")) {
        String rel = relative(value.split("#")[0].trim());
        if (opened.containsKey(rel)) {
          rels.add(rel);
        }
      }
    }
    if (description.isEmpty()) {
      error("Error in change specification.\nChange description missing!  You must enter one.");
      return;
    }
    if (rels.isEmpty()) {
      error("No files to submit from the default changelist.");
      return;
    }
    for (String rel : rels) {
      if (!local(rel).isFile()) {
        error(local(rel) + " - no such file(s).\nSubmit aborted -- fix problems then use 'p4 submit'.");
        return;
      }
    }
    File counter = new File(server, "counter");
    int change = counter.isFile() ? Integer.parseInt(Files.readString(counter.toPath()).trim()) + 1 : 1;
    Files.writeString(counter.toPath(), String.valueOf(change));
    System.out.println("Submitting change " + change + ".");
    for (String rel : rels) {
      int rev = head(rel) + 1;
      File revision = revision(rel, rev);
      revision.getParentFile().mkdirs();
      Files.copy(local(rel).toPath(), revision.toPath());
      have.setProperty(rel, String.valueOf(rev));
      System.out.println(opened.remove(rel) + " " + DEPOT + rel + "#" + rev);
      local(rel).setWritable(false);
    }
    System.out.println("Change " + change + " submitted.");
  }
}
