// Build step run by exec-maven-plugin in generate-sources: puts the classes of the AAR libraries on
// the class paths and compiles every resource with Debian's aapt into target/resources.ap_, keeping
// the ids of the hand-written R.java, for Robolectric's binary resource mode.
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Entry point of the build step. args[0] is the project root and args[1] is the framework resource
 * package that aapt links against with -I.
 */
public class AndroidResources {
    /**
     * Set once by main and then read by Resources.build, so both stay null until main has run.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // Main AARs are unpacked first so that their names can be passed as the skip set for the
        // test AARs.
        unpackClasses(target.resolve("aars/main"), target.resolve("classes"), Set.of());
        Set<String> mainAars = new HashSet<>(list(target.resolve("aars/main"), ".aar"));
        // A test AAR whose file name is also among the main AARs is skipped, so its classes end up
        // only in classes.
        unpackClasses(target.resolve("aars/test"), target.resolve("test-classes"), mainAars);
        // The resource build runs last, after base and target have been set above.
        Resources.build(args[1]);
    }

    /**
     * Returns bare file names rather than paths, sorted so that the stamp written by unpackClasses
     * stays the same between runs. A missing folder gives an empty list instead of an error.
     */
    static List<String> list(Path dir, String suffix) throws IOException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*" + suffix)) {
            for (Path p : s) names.add(p.getFileName().toString());
        }
        Collections.sort(names);
        return names;
    }

    /** Unzips classes.jar and libs/*.jar of each AAR into out; a changed AAR set starts from a clean folder. */
    static void unpackClasses(Path aars, Path out, Set<String> skip) throws IOException {
        List<String> names = list(aars, ".aar");
        // Skipping works on file names, which is why list returns names and not paths.
        names.removeAll(skip);
        Path marker = out.resolve(".aar-classes");
        // The stamp is the sorted names joined by newlines; for example a.aar and b.aar give
        // "a.aar\nb.aar".
        String stamp = String.join("\n", names);
        // The marker is written only after every AAR is unpacked, so an interrupted run unpacks
        // again. Only names are compared, not the AAR contents.
        if (Files.exists(marker) && Files.readString(marker).equals(stamp)) return;
        // Clearing out first drops the classes of AARs that are no longer present, along with
        // anything else in the folder.
        deleteTree(out);
        Files.createDirectories(out);
        for (String name : names) {
            try (ZipFile aar = new ZipFile(aars.resolve(name).toFile())) {
                for (ZipEntry e : Collections.list(aar.entries())) {
                    String n = e.getName();
                    // Only classes.jar and jars anywhere under libs/ are read; all other entries
                    // of the AAR are ignored.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The inner jar is read as a stream straight from the outer zip, without
                        // extracting it to disk.
                        try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                                Path dest = out.resolve(c.getName());
                                Files.createDirectories(dest.getParent());
                                // Files.copy reads only the current jar entry. REPLACE_EXISTING
                                // lets a class from a later AAR, in sorted name order, overwrite
                                // the same path from an earlier one.
                                Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
        Files.writeString(marker, stamp);
    }

    /**
     * The reverse-sorted walk lists children before their parent (out/a/B.class, then out/a, then
     * out), so each folder is already empty when it is deleted. A missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            for (Path q : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}

/**
 * Compiles in two aapt passes. Pass 0 finds which resources exist, then public.xml pins R.java's
 * ids, placeholders fill the names that no resource defines, and free type ids go to types that
 * R.java lacks. Pass 1 builds the APK; its anim type is then moved back and every id is checked
 * against R.java.
 */
class Resources {
    /**
     * Package used for the bare pass-0 manifest, to locate R.java, and as the custom package in
     * the test config.
     */
    static final String APP = "two.factor.authenticator.generator.code";
    static final int ANIM = 0x01, ANIM_TEMP = 0x02;   // R.java's anim type id, and the free id aapt compiles it at
    /**
     * Type ids handed out in order to the types the compiled table has but R.java lacks, one id
     * per type.
     */
    static final int[] FREE_TYPES = {0x05, 0x0b, 0x0c, 0x0e, 0x11, 0x15, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d};

    static void build(String frameworkRes) throws Exception {
        // These paths are read from AndroidResources, so main must have set them before build
        // runs.
        Path base = AndroidResources.base, target = AndroidResources.target;
        Path work = target.resolve("android");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path rJava = base.resolve("src/main/java/" + APP.replace('.', '/') + "/R.java");

        // Library resources, made readable for aapt v1.
        List<Path> libDirs = new ArrayList<>();
        // Keyed by the library's manifest package and sorted by TreeMap; AARs that share a package
        // share one R class.
        Map<String, List<Path>> libRTxt = new TreeMap<>();
        for (String name : AndroidResources.list(target.resolve("aars/main"), ".aar")) {
            Path dir = work.resolve("aar").resolve(name);
            // extractRes writes .done last, so a half-extracted folder is extracted again, while a
            // finished one is reused as it is.
            if (!Files.exists(dir.resolve(".done"))) extractRes(target.resolve("aars/main").resolve(name), dir);
            String pkg = attribute(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
            // extractRes always writes R.txt, possibly empty, so the size check is safe. Libraries
            // without res or with an empty R.txt add neither resources nor an R class.
            if (Files.isDirectory(dir.resolve("res")) && Files.size(dir.resolve("R.txt")) > 0) {
                libDirs.add(dir.resolve("res"));
                libRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }

        // Maps type name to field name to id, read from R.java; readRJava leaves styleable out.
        Map<String, Map<String, Integer>> r = readRJava(Files.readString(rJava));
        Path gen = work.resolve("gen-res");
        // gen-res is rebuilt on every run, so ids, placeholders and public entries from an earlier
        // run do not carry over.
        AndroidResources.deleteTree(gen);
        Files.createDirectories(gen.resolve("values"));
        List<Path> resDirs = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/res"))) resDirs.add(base.resolve("src/main/res"));
        // The generated folder is always passed, while the app's res is passed only when it
        // exists; the library folders follow.
        resDirs.add(gen);
        resDirs.addAll(libDirs);

        // Every @+id of every layout/menu and every id of R.java, declared in values so they can be pinned.
        Set<String> ids = new TreeSet<>(r.getOrDefault("id", Map.of()).keySet());
        // Maps a style name with its dots turned into underscores, the form R.java uses, back to
        // its XML name; for example key Theme_App holds Theme.App. putIfAbsent keeps the first
        // spelling found.
        Map<String, String> styleNames = new HashMap<>();
        for (Path dir : resDirs) {
            try (var walk = Files.walk(dir)) {
                // Every XML file is scanned as plain text, values and layouts alike, and this
                // includes the generated folder itself.
                for (Path f : walk.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    String text = Files.readString(f);
                    // Matches @+id/name anywhere in the text, and the TreeSet removes duplicates,
                    // so each id is declared once.
                    var m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(text);
                    while (m.find()) ids.add(m.group(1));
                    var s = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(text);
                    while (s.find()) styleNames.putIfAbsent(s.group(1).replace('.', '_'), s.group(1));
                }
            }
        }
        StringBuilder idXml = new StringBuilder("<resources>\n");
        for (String id : ids) idXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // ids.xml turns every collected id into a defined resource, so pass 0 lists it and
        // public.xml can pin it.
        Files.writeString(gen.resolve("values/ids.xml"), idXml.append("</resources>\n"));

        // Pass 0: which resources exist.
        Path r0 = work.resolve("r0");
        // Pass 0 needs only its symbol output, which goes into r0 after r0 is cleared.
        AndroidResources.deleteTree(r0);
        Files.createDirectories(r0);
        Path bare = work.resolve("AndroidManifest.xml");
        // A manifest that carries only the package, which aapt needs for its -J output; pass 0
        // needs nothing else from it.
        Files.writeString(bare, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + APP + "\"/>\n");
        List<String> cmd = aapt(frameworkRes, bare, resDirs);
        // -J writes an R.java into r0 and --output-text-symbols writes the R.txt there that
        // readRTxt parses next.
        cmd.addAll(List.of("-J", r0.toString(), "--output-text-symbols", r0.toString()));
        run(cmd);
        // Type name to name to the id aapt chose in pass 0; only which names exist is used from
        // it.
        Map<String, Map<String, Integer>> existing = readRTxt(r0.resolve("R.txt"));

        // Placeholders keep R.java's ids that no resource fills; public.xml pins R.java's ids.
        StringBuilder holders = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // Each R.java entry is pinned at R.java's own id, except that anim goes through swapType.
        // For example 0x7f010003 is pinned as 0x7f020003, and swapped back after pass 1.
        for (var type : r.entrySet()) {
            String t = type.getKey();
            for (var e : type.getValue().entrySet()) {
                String name = e.getKey();
                int id = e.getValue();
                if (t.equals("anim")) id = swapType(id);
                // Styles get their dotted XML name back from styleNames; other types, and styles
                // with no match, keep the R.java name.
                String xmlName = t.equals("style") ? styleNames.getOrDefault(name, name) : name;
                // A name that R.java has but no resource defines gets a placeholder, so it is
                // defined and the pinned id is kept.
                if (!existing.getOrDefault(t, Map.of()).containsKey(name)) holders.append(placeholder(t, name)).append('\n');
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t, xmlName, id));
            }
        }
        int free = 0;
        // Types that aapt produced but R.java lacks are given a type id from FREE_TYPES. Pinning
        // their first name at entry 0 fixes the type byte for the whole type, since every entry of
        // a type shares it.
        for (var type : existing.entrySet()) {
            if (r.containsKey(type.getKey())) continue;
            // readRTxt keeps aapt's order, so this is the first name aapt listed. Each type map
            // holds at least one name, because it is only created when a line is read.
            String first = type.getValue().keySet().iterator().next();
            String xmlName = type.getKey().equals("style") ? styleNames.getOrDefault(first, first) : first;
            // For example the first such type gets 0x7f050000 and the second 0x7f0b0000.
            // FREE_TYPES has room for thirteen such types.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", type.getKey(), xmlName, FREE_TYPES[free++]));
        }
        Files.writeString(gen.resolve("values/placeholders.xml"), holders.append("</resources>\n"));
        Files.writeString(gen.resolve("values/public.xml"), pub.append("</resources>\n"));

        // Pass 1: the resource APK, then the libraries' R classes from its symbols.
        Path r1 = work.resolve("r1"), apk = target.resolve("resources.ap_");
        AndroidResources.deleteTree(r1);
        Files.createDirectories(r1);
        cmd = aapt(frameworkRes, manifest, resDirs);
        // Pass 1 uses the real manifest and adds the assets folder when it exists; -F writes the
        // APK.
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        cmd.addAll(List.of("-F", apk.toString(), "-J", r1.toString(), "--output-text-symbols", r1.toString()));
        run(cmd);
        // public.xml made aapt compile anim under ANIM_TEMP. This moves it back to ANIM in the
        // table and in the compiled XML, so the APK matches R.java.
        moveAnimType(apk);
        // R.txt is text and still holds anim under ANIM_TEMP, so writeRClasses and the check below
        // swap anim ids back themselves.
        writeRClasses(libRTxt, r1.resolve("R.txt"), target.resolve("generated-sources/r"));

        // Every id of R.java must be the compiled table's.
        Map<String, Map<String, Integer>> built = readRTxt(r1.resolve("R.txt"));
        // Every mismatch is collected first, so a single failure lists all of them.
        List<String> wrong = new ArrayList<>();
        for (var type : r.entrySet())
            for (var e : type.getValue().entrySet()) {
                // A name missing from the table gives null, which never equals R.java's value, so
                // it is reported too.
                Integer got = built.getOrDefault(type.getKey(), Map.of()).get(e.getKey());
                if (got != null && type.getKey().equals("anim")) got = swapType(got);
                if (!e.getValue().equals(got)) wrong.add(type.getKey() + "." + e.getKey() + " R.java " + e.getValue() + " table " + got);
            }
        // Any mismatch stops the build before the test config is written.
        if (!wrong.isEmpty()) throw new IllegalStateException("R.java ids differ from the compiled table:\n" + String.join("\n", wrong));

        // Written under test-classes so that it is on the test class path; it names the manifest,
        // the patched APK and the package of R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + APP + "\n");
    }

    /** Each library's R class: the symbols its own R.txt names, with the ids of the built table. */
    static void writeRClasses(Map<String, List<Path>> libRTxt, Path builtTxt, Path out) throws IOException {
        // Built symbols keyed by "kind type name", for example "int string app_name", with the
        // value text kept as it is. Only anim values are reparsed and swapped back to R.java's
        // type.
        Map<String, String> built = new HashMap<>();
        for (String line : Files.readAllLines(builtTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String value = p[3];
            if (p[1].equals("anim")) value = String.format("0x%08x", swapType(Integer.decode(value)));
            built.put(p[0] + " " + p[1] + " " + p[2], value);
        }
        // The whole output folder is rebuilt, so a library that has left the build loses its R
        // class.
        AndroidResources.deleteTree(out);
        for (var lib : libRTxt.entrySet()) {
            Map<String, StringBuilder> classes = new TreeMap<>();
            // seen spans every R.txt of one package, so a symbol listed by two AARs of that
            // package is written once.
            Set<String> seen = new HashSet<>();
            for (Path txt : lib.getValue())
                for (String line : Files.readAllLines(txt)) {
                    String[] p = line.split(" ", 4);
                    if (p.length < 4 || !seen.add(p[0] + " " + p[1] + " " + p[2])) continue;
                    String value = built.get(p[0] + " " + p[1] + " " + p[2]);
                    // Symbols that the built table does not have are left out of the library's R.
                    if (value == null) continue;
                    // Fields are grouped into one nested class per type, and the TreeMap sorts
                    // those classes by name. Each field copies the built value text, for example
                    // "public static final int app_name = 0x7f0b0001;".
                    classes.computeIfAbsent(p[1], k -> new StringBuilder()).append("        public static final ")
                            .append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
                }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (var c : classes.entrySet())
                src.append("    public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("    }\n");
            Path file = out.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    /**
     * Base aapt command: -f overwrites outputs, -m creates the package folders under -J,
     * --auto-add-overlay accepts resources found only in later -S folders, and -I links against
     * the framework. It adds one -S per folder, in list order.
     */
    static List<String> aapt(String frameworkRes, Path manifest, List<Path> resDirs) {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        return cmd;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log, and any non-zero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Returns the value of the first name="..." found anywhere in the text, or an empty string
     * when there is none.
     */
    static String attribute(String xml, String name) {
        var m = Pattern.compile("\\b" + name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static String placeholder(String type, String name) {
        switch (type) {
            case "string": return "  <string name=\"" + name + "\"></string>";
            case "color": return "  <color name=\"" + name + "\">#00000000</color>";
            case "dimen": return "  <dimen name=\"" + name + "\">0dp</dimen>";
            case "style": return "  <style name=\"" + name + "\" parent=\"\"/>";
            case "array": return "  <array name=\"" + name + "\"/>";
            case "attr": return "  <attr name=\"" + name + "\" format=\"string\"/>";
            case "drawable": return "  <item type=\"drawable\" name=\"" + name + "\">#00000000</item>";
            default: return "  <item type=\"" + type + "\" name=\"" + name + "\">@null</item>";
        }
    }

    /** Unzips an AAR's res, manifest and R.txt, rewriting the values syntax aapt v1 does not read. */
    static void extractRes(Path aar, Path dir) throws IOException {
        // Starts from an empty folder so that leftovers of an interrupted extraction are removed.
        AndroidResources.deleteTree(dir);
        Files.createDirectories(dir);
        // Written before unzipping, so R.txt exists even when the AAR has none, and the AAR's own
        // copy replaces it.
        Files.writeString(dir.resolve("R.txt"), "");
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only res/, the manifest and R.txt are kept; all other entries are skipped.
                if (e.isDirectory() || !(n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) continue;
                Path dest = dir.resolve(n);
                Files.createDirectories(dest.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING); }
                // Only values XML is rewritten: <id name="x"/> becomes an id item, and format is
                // dropped from attr elements that name an android: attribute, whichever order the
                // two attributes come in.
                if (n.startsWith("res/values") && n.endsWith(".xml")) {
                    String text = Files.readString(dest)
                            .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                    Files.writeString(dest, text);
                }
            }
        }
        // Marks a finished extraction for build to reuse.
        Files.writeString(dir.resolve(".done"), "");
    }

    /**
     * Parses R.java as text. A nested class must end with a newline followed by a
     * four-space-indented brace, and fields must have the form "public static int name =
     * decimal;", so "public static int a = 5;" gives a to 5. Types are sorted, and fields keep
     * file order.
     */
    static Map<String, Map<String, Integer>> readRJava(String src) {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        var cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(src);
        while (cls.find()) {
            if (cls.group(1).equals("styleable")) continue;
            Map<String, Integer> fields = new LinkedHashMap<>();
            var f = Pattern.compile("public static int (\\w+) = (\\d+);").matcher(cls.group(2));
            while (f.find()) fields.put(f.group(1), Integer.parseInt(f.group(2)));
            r.put(cls.group(1), fields);
        }
        return r;
    }

    /**
     * Reads lines of the form "int type name 0x...". int[] and styleable lines are skipped, and
     * Integer.decode reads the hex value. LinkedHashMaps keep aapt's order, which the free-type
     * step relies on.
     */
    static Map<String, Map<String, Integer>> readRTxt(Path file) throws IOException {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] p = line.split(" ", 4);
            if (!p[0].equals("int") || p[1].equals("styleable")) continue;
            r.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], Integer.decode(p[3]));
        }
        return r;
    }

    // ---- moving a type id inside the compiled APK (resources.arsc and every compiled XML) ----

    static int swapType(int v) {
        // Trades the type byte between ANIM and ANIM_TEMP in package 0x7f ids and returns every
        // other id unchanged. For example 0x7f020005 becomes 0x7f010005 and back again, while
        // 0x01010000 stays as it is. Applying it twice gives the original id.
        int pkgType = v >>> 16;
        if (pkgType == (0x7f00 | ANIM_TEMP)) return (v & 0xffff) | ((0x7f00 | ANIM) << 16);
        if (pkgType == (0x7f00 | ANIM)) return (v & 0xffff) | ((0x7f00 | ANIM_TEMP) << 16);
        return v;
    }

    /**
     * Byte 3 is the data type and the four bytes from offset 4 are the data. The data goes through
     * swapType only for data types 1, 2, 7 and 8.
     */
    static void fixValue(ByteBuffer b, int at) {   // at: start of a Res_value
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) b.putInt(at + 4, swapType(b.getInt(at + 4)));
    }

    /**
     * Writes a temp file next to the APK and moves it over the original only after every entry is
     * copied, so a failure partway leaves the original APK in place.
     */
    static void moveAnimType(Path apk) throws IOException {
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data;
                try (InputStream s = in.getInputStream(e)) { data = s.readAllBytes(); }
                // Compiled resource binaries are little-endian.
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) patchTable(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) patchXml(b);
                // A fresh entry is created so that the old CRC is not reused. Stored entries need
                // their size and CRC set before writing, while ZipOutputStream computes them for
                // deflated ones.
                ZipEntry n = new ZipEntry(e.getName());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Walks the top-level chunks, starting after the file header whose size is at +2, and moves
     * from chunk to chunk by the size at +4. Each 0x0200 chunk gets its type-name offsets swapped
     * and its inner chunks patched.
     */
    static void patchTable(ByteBuffer b) {
        for (int pos = b.getShort(2) & 0xffff; pos < b.limit(); pos += b.getInt(pos + 4)) {
            if ((b.getShort(pos) & 0xffff) != 0x0200) continue;
            int header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // The pool's offset is stored 268 bytes into the chunk. The pool's header size, at +2,
            // is where its array of 4-byte string offsets begins.
            int pool = pos + b.getInt(pos + 268), offsets = pool + (b.getShort(pool + 2) & 0xffff);
            // Offsets are indexed by type id minus one, so entries 0 and 1 trade places and each
            // type id keeps the name that goes with its content once the id bytes swap.
            int a = b.getInt(offsets + 4 * (ANIM - 1)), c = b.getInt(offsets + 4 * (ANIM_TEMP - 1));
            b.putInt(offsets + 4 * (ANIM - 1), c);
            b.putInt(offsets + 4 * (ANIM_TEMP - 1), a);
            // Inner chunks run from the end of this chunk's header to its end, each one advanced
            // by its own size at +4.
            for (int chunk = pos + header; chunk < pos + size; chunk += b.getInt(chunk + 4)) {
                int type = b.getShort(chunk) & 0xffff;
                if (type != 0x0201 && type != 0x0202) continue;
                // Byte 8 holds the chunk's type id. Only ANIM and ANIM_TEMP change, so a second
                // run would restore the original table.
                int id = b.get(chunk + 8) & 0xff;
                if (id == ANIM_TEMP) b.put(chunk + 8, (byte) ANIM);
                else if (id == ANIM) b.put(chunk + 8, (byte) ANIM_TEMP);
                if (type == 0x0201) patchEntries(b, chunk);
            }
        }
    }

    /**
     * The entry count is at +12, the entries start at the offset stored at +16, and the 4-byte
     * entry offsets follow the chunk header. An offset of -1 means there is no entry.
     */
    static void patchEntries(ByteBuffer b, int chunk) {
        int header = b.getShort(chunk + 2) & 0xffff, count = b.getInt(chunk + 12), start = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(chunk + header + 4 * i);
            if (offset == -1) continue;
            int entry = start + offset, size = b.getShort(entry) & 0xffff, flags = b.getShort(entry + 2) & 0xffff;
            // With flag bit 0 clear, the entry is followed directly by one value, which gets the
            // same id swap as map values.
            if ((flags & 1) == 0) { fixValue(b, entry + size); continue; }
            // A map entry has its parent id at +8 and its item count at +12; its 12-byte items
            // start after the entry header.
            b.putInt(entry + 8, swapType(b.getInt(entry + 8)));
            int maps = b.getInt(entry + 12);
            for (int m = 0; m < maps; m++) {
                int map = entry + size + 12 * m;
                // Each item is a name id followed by a value, and both go through the swap.
                b.putInt(map, swapType(b.getInt(map)));
                fixValue(b, map + 4);
            }
        }
    }

    /**
     * Walks the chunks after the XML header and handles only 0x0102 chunks. Their extension gives
     * the attribute start (+8), item size (+10) and count (+12), and the typed value 12 bytes into
     * each attribute goes through the same swap.
     */
    static void patchXml(ByteBuffer b) {
        for (int pos = b.getShort(2) & 0xffff; pos < b.limit(); pos += b.getInt(pos + 4)) {
            if ((b.getShort(pos) & 0xffff) != 0x0102) continue;
            int ext = pos + (b.getShort(pos + 2) & 0xffff);
            int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
            for (int i = 0; i < n; i++) fixValue(b, ext + attrStart + attrSize * i + 12);
        }
    }
}
