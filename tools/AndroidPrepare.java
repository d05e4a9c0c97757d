// Prepares the Android bits of the Maven build. Run by exec-maven-plugin in generate-sources as
//   java tools/AndroidPrepare.java key=value ...      (a single-file Java program: no compile step, no dependencies)
//
// 1. unpacks every AAR listed by maven-dependency-plugin:build-classpath (main and test lists)
// 2. copies the classes of each AAR (classes.jar, libs/*.jar) into target/classes (main AARs) or
//    target/test-classes (test-only AARs): Maven puts no AAR on a class path, but the output
//    directories are on it, for kotlinc, javac and surefire alike
// 3. merges the app manifest with the <application> entries of the AARs' manifests
// 4. runs aapt (Debian's aapt 1): one resource table from src/main/res + the res/ of every main AAR
//    (app first, then AARs in dependency order, later ones as overlays), giving R.java for the app
//    package, the binary resources.ap_ and R.txt with the final ids
// 5. writes R.java for every AAR package that has resources, with the fields listed in its R.txt and the
//    final ids from the merged table (what the Android Gradle plugin does for an app)
// 6. writes com/android/tools/test_config.properties into target/test-classes for Robolectric
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * main runs every step in a fixed order, with the key=value arguments kept in the shared opt map,
 * which run also reads. Each AAR is unpacked first, and the class copy, manifest merge, asset copy
 * and aapt call then find its folder through the dirs map. aapt has to finish before the library R
 * classes are written, because their values come from the R.txt it produces. Unpacking, the class
 * copy and the framework zip each keep a stamp or compare timestamps and skip work whose inputs
 * are unchanged; an aapt that fails or cannot start ends the JVM with exit code 1.
 */
public class AndroidPrepare {
    /**
     * Attributes are looked up by these namespace URIs rather than by prefix, so android:name and
     * tools:node are found whatever prefix a manifest binds them to.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    static final Map<String, String> opt = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; an argument without '='
        // makes substring(0, -1) throw.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path out = Paths.get(opt.get("out"));
        Files.createDirectories(out);
        List<Path> mainAars = readList(Paths.get(opt.get("aarsMain")));
        List<Path> allAars = readList(Paths.get(opt.get("aarsAll")));
        List<Path> testAars = new ArrayList<>(allAars);
        // Test-only AARs are those in the full list but not in the main one; an AAR in both lists
        // counts as main only.
        testAars.removeAll(mainAars);

        allAars = new ArrayList<>(mainAars);
        allAars.addAll(testAars);                // main AARs first, in dependency order, then test-only ones
        Map<Path, Path> dirs = new LinkedHashMap<>();
        for (Path aar : allAars) dirs.put(aar, unpack(aar, out.resolve("aar")));
        copyClasses(mainAars, dirs, Paths.get(opt.get("classes")));
        copyClasses(testAars, dirs, Paths.get(opt.get("testClasses")));

        String pkg = opt.get("package");
        Path manifest = out.resolve("AndroidManifest.xml");
        mergeManifests(Paths.get(opt.get("manifest")),
                allAars.stream().map(a -> dirs.get(a).resolve("AndroidManifest.xml")).collect(Collectors.toList()),
                pkg, manifest);

        Path assets = out.resolve("assets");
        // The asset folder is rebuilt each run so removed files do not linger; the app's assets go
        // in first, and an AAR file at the same relative path overwrites them.
        deleteTree(assets);
        Files.createDirectories(assets);
        copyTree(Paths.get(opt.get("assets")), assets);
        for (Path aar : mainAars) copyTree(dirs.get(aar).resolve("assets"), assets);

        Path framework = Paths.get(opt.get("framework"));
        if (Files.isDirectory(framework)) framework = zipDirectory(framework, out.resolve("framework.apk"));

        Path rOut = Paths.get(opt.get("rOut"));
        // Cleared so that the R.java of a package that is gone is not compiled again.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Path apk = out.resolve("resources.ap_");
        // -m puts R.java under package folders in rOut, --auto-add-overlay lets an overlay add
        // resources the base lacks, and --output-text-symbols writes R.txt into out.
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(),
                "-J", rOut.toString(), "--output-text-symbols", out.toString(),
                "-A", assets.toString(), "-F", apk.toString()));
        if (opt.containsKey("minSdk")) cmd.addAll(List.of("--min-sdk-version", opt.get("minSdk")));
        if (opt.containsKey("targetSdk")) cmd.addAll(List.of("--target-sdk-version", opt.get("targetSdk")));
        Path appRes = Paths.get(opt.get("res"));
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        // one resource table for main and test: R ids inlined into the main classes must match the apk
        // the tests load, so test AARs (androidx.test:core has themes its manifest uses) are merged too, last
        Map<String, Path> libPackages = new LinkedHashMap<>();
        for (Path aar : allAars) {
            Path d = dirs.get(aar);
            Path res = d.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) cmd.addAll(List.of("-S", res.toString()));
            Path rtxt = d.resolve("R.txt");
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                String p = manifestPackage(d.resolve("AndroidManifest.xml"));
                // Only AARs with a non-empty R.txt and a package other than the app's get an R
                // class; when two share a package, the merge function keeps the first R.txt.
                if (p != null && !p.equals(pkg)) libPackages.merge(p, rtxt, (x, y) -> x);
            }
        }
        run(cmd);

        // R.txt of the merged table -> R.java of each library package with just its own fields
        Map<String, String> symbols = new LinkedHashMap<>();   // "type name" -> "int value" / "int[] {..}"
        // R.txt lines read like 'int string ok 0x7f0b0001' or 'int[] styleable View { 0x7f010000,
        // 0x7f010001 }'; a limit of 4 keeps the array literal whole, giving the key 'string ok'
        // and the value 'int 0x7f0b0001'.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) symbols.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        for (Map.Entry<String, Path> e : libPackages.entrySet()) writeLibraryR(e.getKey(), e.getValue(), symbols, rOut);

        // Robolectric finds these keys in this properties file on the test class path; absolute
        // paths keep them valid whatever the tests' working folder.
        Path cfg = Paths.get(opt.get("testClasses")).resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", pkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by tools/AndroidPrepare.java"); }
        System.out.printf("[android-prepare] %d AARs (%d test-only), %d R classes, %s in %d ms%n",
                allAars.size(), testAars.size(), libPackages.size() + 1, apk.getFileName(), System.currentTimeMillis() - t0);
    }

    /**
     * A missing file gives an empty list; entries are split on the platform path separator, so
     * '/m/a.aar:/m/b.aar' on Linux gives two paths, and blank entries are dropped.
     */
    static List<Path> readList(Path f) throws IOException {
        String s = Files.exists(f) ? Files.readString(f).trim() : "";
        List<Path> l = new ArrayList<>();
        for (String p : s.split(Pattern.quote(File.pathSeparator))) if (!p.isBlank()) l.add(Paths.get(p.trim()));
        return l;
    }

    /** Unpacks an AAR once into root/<group-tail>.<artifact>-<version>; reuses it while the AAR is unchanged. */
    static Path unpack(Path aar, Path root) throws IOException {
        // Needs a Maven repository layout of group/artifact/version/file.aar; g is the last folder
        // of the group, so androidx/appcompat/appcompat/V/appcompat-V.aar unpacks to
        // aar/appcompat.appcompat-V.
        Path v = aar.getParent(), a = v.getParent(), g = a.getParent();
        Path dir = root.resolve(g.getFileName() + "." + aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        Path stamp = dir.resolve(".stamp");
        // The stamp holds path, size and modification time and is written last, so a changed AAR,
        // or an unpack that stopped midway, is wiped and unpacked again.
        String id = aar.toAbsolutePath() + " " + Files.size(aar) + " " + Files.getLastModifiedTime(aar).toMillis();
        if (Files.exists(stamp) && Files.readString(stamp).equals(id)) return dir;
        deleteTree(dir);
        unzip(aar, dir);
        fixResourcesForAapt1(dir.resolve("res"));
        Files.writeString(stamp, id);
        return dir;
    }

    /** AARs are built with aapt2; Debian's aapt is aapt 1, which lacks some of aapt2's syntax. */
    static void fixResourcesForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml"))
                     .collect(Collectors.toList());
        }
        for (Path f : files) {
            String x = Files.readString(f), y = x;
            // Needs whitespace right after '<id', which $1 keeps, so tags that merely start with
            // 'id' are untouched; the rewrite changes nothing in files that are already fixed.
            y = y.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");   // <id name="x"/>
            // Debian's framework-res.apk (API 29) has no android:lStar (API 31)
            y = y.replaceAll("\\s(android:)?lStar=\"[^\"]*\"", "").replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            if (!y.equals(x)) Files.writeString(f, y);
        }
    }

    /** Extracts classes.jar and libs/*.jar of the AARs into dest, unless dest already has exactly this set.
     *  The files written are listed in META-INF/aar-classes.files, so a later run with other AARs removes them first. */
    static void copyClasses(List<Path> aars, Map<Path, Path> dirs, Path dest) throws IOException {
        Path stamp = dest.resolve("META-INF/aar-classes.stamp");
        Path listing = dest.resolve("META-INF/aar-classes.files");
        StringBuilder id = new StringBuilder();
        for (Path aar : aars) id.append(aar.toAbsolutePath()).append(' ').append(Files.size(aar)).append('\n');
        // The id is one line of path and size per AAR, in list order; a different set, order or
        // size reruns the copy.
        if (Files.exists(stamp) && Files.readString(stamp).contentEquals(id)) return;
        // Files written by the last run are deleted first, so classes of a dropped AAR leave the
        // class path; files javac compiles into the same folder are not in the listing and stay.
        if (Files.exists(listing)) for (String n : Files.readAllLines(listing)) Files.deleteIfExists(dest.resolve(n));
        List<String> written = new ArrayList<>();
        Map<String, byte[]> seenKotlinModules = new HashMap<>();
        Map<String, StringBuilder> services = new TreeMap<>();
        for (Path aar : aars) {
            Path d = dirs.get(aar);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
            if (Files.isDirectory(d.resolve("libs")))
                try (Stream<Path> s = Files.list(d.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            for (Path jar : jars) {
                try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String n = e.getName();
                        // Each jar has its own manifest, module-info and signature files; copied
                        // into one folder they would overwrite each other, so they are skipped.
                        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                                || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                        byte[] data = z.readAllBytes();
                        if (n.startsWith("META-INF/services/")) {
                            // Service files from several jars are joined, each followed by a
                            // newline, and written after all jars, so every provider stays listed
                            // rather than only the last jar's.
                            services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                            continue;
                        }
                        if (n.endsWith(".kotlin_module")) {   // same file name from two libraries: keep both
                            // Example: a second, different META-INF/x.kotlin_module is written as
                            // x_2.kotlin_module and a third as x_3; an identical one keeps its
                            // name and rewrites the same bytes.
                            byte[] prev = seenKotlinModules.putIfAbsent(n, data);
                            if (prev != null && !Arrays.equals(prev, data))
                                for (int i = 2; ; i++) {
                                    String m = n.replaceFirst("\\.kotlin_module$", "_" + i + ".kotlin_module");
                                    if (seenKotlinModules.putIfAbsent(m, data) == null) { n = m; break; }
                                }
                        }
                        Path t = dest.resolve(n);
                        Files.createDirectories(t.getParent());
                        // Any other clash is settled by the later jar overwriting the earlier one;
                        // written may then hold a name twice, which only repeats a delete on the
                        // next run.
                        Files.write(t, data);
                        written.add(n);
                    }
                }
            }
        }
        for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
            Path t = dest.resolve(e.getKey());
            Files.createDirectories(t.getParent());
            Files.writeString(t, e.getValue());
            written.add(e.getKey());
        }
        // The listing and stamp come last, so a copy that fails midway leaves no stamp matching
        // the new AAR set, and the next run starts over.
        Files.createDirectories(stamp.getParent());
        Files.write(listing, written);
        Files.writeString(stamp, id);
    }

    /** App manifest + <uses-permission> and <application> children of the library manifests (same-named
     *  components are merged, e.g. androidx.startup's InitializationProvider and its meta-data). */
    static void mergeManifests(Path appManifest, List<Path> libs, String pkg, Path out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
        Element root = doc.getDocumentElement();
        if (!root.hasAttribute("package")) root.setAttribute("package", pkg);
        Element app = first(root, "application");
        if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
        for (Path lib : libs) {
            if (!Files.exists(lib)) continue;
            Element lr = f.newDocumentBuilder().parse(lib.toFile()).getDocumentElement();
            for (Element e : children(lr)) {
                // From a library root, only permission and uses-permission are taken; they are
                // inserted before <application> and skipped when the app already has the same
                // android:name, and elements such as uses-sdk are dropped.
                if (e.getTagName().equals("uses-permission") || e.getTagName().equals("permission")) {
                    if (find(root, e.getTagName(), e.getAttributeNS(ANDROID_NS, "name")) == null)
                        root.insertBefore(doc.importNode(e, true), app);
                }
            }
            Element la = first(lr, "application");
            if (la == null) continue;
            for (Element e : children(la)) mergeInto(doc, app, e);
        }
        // Runs once on the merged tree, so tools attributes brought in from libraries are removed
        // too; blank text is removed so the indented output does not mix with the old whitespace.
        strip(root, pkg);
        removeBlankText(root);
        TransformerFactory tf = TransformerFactory.newInstance();
        var t = tf.newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        Files.createDirectories(out.getParent());
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /**
     * Merges by tag and android:name: an element marked tools:node="remove" is not imported, and a
     * new name is copied whole. A known name keeps its own attributes, and the library's children
     * are merged into it recursively. Elements with no android:name, such as intent-filter, are
     * always appended. Example: two libraries with the same InitializationProvider give one
     * provider holding the meta-data of both.
     */
    static void mergeInto(Document doc, Element parent, Element e) {
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) return;
        String name = e.getAttributeNS(ANDROID_NS, "name");
        Element same = name.isEmpty() ? null : find(parent, e.getTagName(), name);
        if (same == null) { parent.appendChild(doc.importNode(e, true)); return; }
        for (Element c : children(e)) mergeInto(doc, same, c);
    }

    static void strip(Element e, String pkg) {   // drop tools:* attributes, fill ${applicationId}
        NamedNodeMap attrs = e.getAttributes();
        // Walks from last to first because removing an attribute shifts the indices of those after
        // it. Example: android:authorities="${applicationId}.provider" becomes pkg followed by
        // '.provider'.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI()) || (a.getName().equals("xmlns:tools"))) e.removeAttributeNode(a);
            else if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
        }
        for (Element c : children(e)) strip(c, pkg);
    }

    static void removeBlankText(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            // next is taken before a removal, which unlinks c from its siblings.
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().isBlank()) n.removeChild(c);
            else removeBlankText(c);
            c = next;
        }
    }

    /**
     * A snapshot of the element children, so callers may change the tree while looping.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static Element first(Element e, String tag) {
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
        return null;
    }

    /**
     * getAttributeNS gives "" when the attribute is absent, so an empty name would match any
     * unnamed element of that tag; mergeInto never calls it with an empty name.
     */
    static Element find(Element parent, String tag, String name) {
        for (Element c : children(parent))
            if (c.getTagName().equals(tag) && c.getAttributeNS(ANDROID_NS, "name").equals(name)) return c;
        return null;
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        // Uses a regex on the raw text rather than an XML parse: the first package="..." wins, and
        // \b keeps an attribute such as xpackage from matching.
        Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Gives each field of a library's own R.txt the type and value of the same 'type name' in the
     * merged table, so library code sees the app's final ids; a field missing there gets 0 or an
     * empty array, plus a warning. Example: library 'int string ok 0x7f0b0001' with merged 'int
     * 0x7f0c0005' writes 'public static final int ok = 0x7f0c0005;' into R.string.
     */
    static void writeLibraryR(String pkg, Path libRtxt, Map<String, String> symbols, Path rOut) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String line : Files.readAllLines(libRtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String key = p[1] + " " + p[2];
            String v = symbols.get(key);
            if (v == null) {
                System.err.println("[android-prepare] warning: " + pkg + ".R." + p[1] + "." + p[2] + " is not in the merged resources");
                v = p[0] + " " + (p[0].equals("int[]") ? "{ }" : "0");
            }
            String type = v.substring(0, v.indexOf(' ')), value = v.substring(v.indexOf(' ') + 1);
            classes.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static final ").append(type).append(' ').append(p[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrepare.java */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet())
            sb.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        sb.append("}\n");
        Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
    }

    /**
     * Output and error are merged and read fully before waitFor, so the child cannot stall on a
     * full pipe; the output is printed always on failure and, on success, only with verbose=true.
     */
    static void run(List<String> cmd) throws Exception {
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            System.err.println("[android-prepare] cannot run " + cmd.get(0) + " (Debian: apt-get install aapt): " + e.getMessage());
            System.exit(1);
            // exit does not return, but the compiler needs this return to know that p is assigned
            // below.
            return;
        }
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(output);
            System.err.println("[android-prepare] failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(1);
        }
        if (!output.isBlank() && Boolean.parseBoolean(opt.getOrDefault("verbose", "false"))) System.out.println(output);
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    /** aapt -I wants a zip with resources.arsc: make one (stored, not compressed) from an unpacked directory. */
    static Path zipDirectory(Path dir, Path zip) throws IOException {
        Path arsc = dir.resolve("resources.arsc");
        // Rebuilt only when the zip is older than resources.arsc; it holds just
        // AndroidManifest.xml and resources.arsc, both of which must exist in dir.
        if (Files.exists(zip) && Files.getLastModifiedTime(zip).compareTo(Files.getLastModifiedTime(arsc)) >= 0) return zip;
        try (ZipOutputStream z = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zip)))) {
            for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] data = Files.readAllBytes(dir.resolve(n));
                ZipEntry e = new ZipEntry(n);
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream throws.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                z.putNextEntry(e);
                z.write(data);
                z.closeEntry();
            }
        }
        return zip;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path t = dir.resolve(e.getName()).normalize();
                // normalize plus startsWith keeps an entry such as ../x from landing outside dir;
                // one such entry fails the whole unpack.
                if (!t.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Resolving by the relative string lets from and to sit on different file systems;
                // walk lists a folder before its contents, so parents exist before files are
                // copied.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order puts children before their parents, so each folder is empty when
            // deleted; a missing folder is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
