// Build step run by maven-antrun-plugin before the compilers: it does for Maven what the Android Gradle plugin
// does for this app. It unpacks the AARs (classes onto the class paths, res for aapt), makes R with Debian's aapt
// (the app's, and each library's from its own R.txt with the app's values), writes Robolectric's
// test_config.properties, and a copy of android-all without Kotlin module files for kotlinc 1.7.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * main runs every step in a fixed order. AARs are unpacked before aapt so their res folders can be
 * passed to it. aapt runs before the library R classes are written, because those take their
 * values from the R.txt that aapt writes. base and target are assigned first because the helpers
 * resolve their paths against target.
 */
public class AndroidPrepare {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Arguments are, in order: the project folder, the build output folder, the framework
        // resources passed to aapt as -I, and the android-all jar that the Kotlin-only copy is
        // made from.
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        String frameworkRes = args[2];
        String androidAll = args[3];
        Files.createDirectories(target.resolve("tmp"));
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));

        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists stays only in the main list, so it is unpacked once and its classes
        // go only to target/classes.
        testAars.removeAll(mainAars);
        List<Path> resDirs = new ArrayList<>();
        // Maps each R.txt path to the package named in the same AAR's manifest, in list order. An
        // AAR whose R.txt is missing or empty is never added, so it gets no R class.
        Map<Path, String> rTxtPackages = new LinkedHashMap<>();
        for (String aar : mainAars) {
            Path dir = unpack(aar);
            copyClasses(dir, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) rTxtPackages.put(rTxt, manifestPackage(dir));
        }
        for (String aar : testAars) copyClasses(unpack(aar), testClasses);

        Path genR = target.resolve("generated-sources/r");
        Path resApk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -m writes R.java into package folders under -J. --auto-add-overlay lets later -S folders
        // add resources the earlier ones lack instead of failing. The app's own res comes first,
        // then each AAR's res in list order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // --output-text-symbols makes aapt write the app's R.txt into target, where it is read
        // back after the run.
        cmd.addAll(List.of("-J", genR.toString(), "-F", resApk.toString(), "--output-text-symbols", target.toString()));
        // Cleared before aapt runs, so R classes of libraries dropped from the build do not stay
        // among the sources.
        deleteTree(genR);
        Files.createDirectories(genR);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build here, before an old R.txt could be read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String[]> appSymbols = readSymbols(target.resolve("R.txt"));
        Map<String, Map<String, String[]>> libs = new TreeMap<>();
        for (Map.Entry<Path, String> e : rTxtPackages.entrySet()) {
            // The app's own R already comes from aapt's -J output, so its package is skipped. AARs
            // sharing a package merge into one map and one R class, and putAll lets the later AAR
            // win on a key both declare.
            if (e.getValue().equals("com.dallalin.app")) continue;
            libs.computeIfAbsent(e.getValue(), k -> new TreeMap<>()).putAll(readSymbols(e.getKey()));
        }
        for (Map.Entry<String, Map<String, String[]>> e : libs.entrySet()) writeLibraryR(genR, e.getKey(), e.getValue(), appSymbols);

        // Written onto the test class path under com/android/tools, with absolute paths so they
        // resolve from any working folder.
        Path props = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(props, "android_resource_apk=" + resApk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=com.dallalin.app\n");

        Path kotlincAndroid = target.resolve("android-all-kotlinc.jar");
        // Built only when missing: once the jar exists it is reused as is, even if the android-all
        // argument changes.
        if (!Files.exists(kotlincAndroid)) {
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(androidAll));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(kotlincAndroid.toFile()))) {
                for (ZipEntry z; (z = in.getNextEntry()) != null; ) {
                    if (z.getName().endsWith(".kotlin_module")) continue;
                    // The new entry carries only the name, not the old sizes or checksum.
                    // putNextEntry also closes the previous entry, and transferTo reads only to
                    // the end of the current one.
                    out.putNextEntry(new ZipEntry(z.getName()));
                    in.transferTo(out);
                }
            }
        }
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        // Split on the platform path separator. For example, "a.aar:b.aar:" gives [a.aar, b.aar]
        // on Unix, and a missing or blank file gives an empty list.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) if (!s.isBlank()) list.add(s);
        return list;
    }

    /** Unzips an AAR once into target/aars, making its resources readable by aapt v1. */
    static Path unpack(String aar) throws IOException {
        String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // The marker is created only after unzipping and patching finish. An interrupted unpack
        // has no marker, so its folder is wiped and redone; a finished one is reused untouched.
        if (Files.exists(dir.resolve(".done"))) return dir;
        deleteTree(dir);
        unzip(Paths.get(aar), dir, n -> true);
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            try (var files = Files.walk(res)) {
                // Every XML file under res, at any depth, is rewritten in place before aapt reads
                // it.
                for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) fixForAaptV1(f);
            }
        }
        Files.createFile(dir.resolve(".done"));
        return dir;
    }

    static final Pattern ID_ELEMENT = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")|(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");

    /** Rewrites three aapt2 idioms that aapt v1 rejects, and drops android:lStar (API 31, unknown to framework-res 29). */
    static void fixForAaptV1(Path f) throws IOException {
        String s = Files.readString(f, StandardCharsets.UTF_8);
        // For example, <id name="x"/> becomes <item type="id" name="x"/>.
        String t = ID_ELEMENT.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // Drops the format from a redeclared android: attribute in either order. Both <attr
        // format="color" name="android:textColor"/> and <attr name="android:textColor"
        // format="color"/> become <attr name="android:textColor"/>.
        t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll(m -> m.group(1) != null ? "<attr " + m.group(1) : m.group(2));
        t = t.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        // Only in folders whose names start with "layout", every "@id/ becomes "@+id/, so an id
        // used before its declaration is created rather than rejected.
        if (f.getParent().getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
        // Files that need no change are not rewritten, so their timestamps stay.
        if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
    }

    static void copyClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (var l = Files.list(libs)) { l.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add); }
        // META-INF entries are skipped so jar manifests and signature files do not land among the
        // classes. A later jar replaces any file an earlier one wrote at the same path.
        for (Path jar : jars) unzip(jar, into, n -> !n.startsWith("META-INF/"));
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path into, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry z; (z = in.getNextEntry()) != null; ) {
                if (!filter.accept(z.getName())) continue;
                // Entries whose normalized path would fall outside into are skipped.
                Path out = into.resolve(z.getName()).normalize();
                if (!out.startsWith(into)) continue;
                if (z.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path aarDir) throws IOException {
        // The first package="..." in the manifest is used; a manifest without one stops the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aarDir.resolve("AndroidManifest.xml")));
        if (!m.find()) throw new IllegalStateException("no package in " + aarDir);
        return m.group(1);
    }

    /** R.txt lines: "int[] styleable Name { 0x1, 0x2 }" or "int id name 0x7f0a0001"; key "type name" -> {javaType, value}. */
    static Map<String, String[]> readSymbols(Path rTxt) throws IOException {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of four parts keeps a styleable array whole. "int id name 0x7f0a0001" gives
            // key "id name" mapped to {int, 0x7f0a0001}, and the array line gives {int[], "{ 0x1,
            // 0x2 }"}. Shorter lines are skipped, and a repeated key keeps its last value.
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            map.put(parts[1] + " " + parts[2], new String[] {parts[0], parts[3]});
        }
        return map;
    }

    static void writeLibraryR(Path genR, String pkg, Map<String, String[]> lib, Map<String, String[]> app) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String key : lib.keySet()) {
            // Each library symbol takes the app's Java type and value, since aapt numbered the
            // merged resources once. Symbols missing from the app's R.txt are left out of the
            // library R.
            String[] v = app.get(key);
            // fixForAaptV1 removes the android:lStar declaration, so the app's R.txt has no
            // ColorStateListItem_android_lStar. The library field is still written, using the
            // value of ColorStateListItem_lStar.
            if (v == null && key.equals("styleable ColorStateListItem_android_lStar")) v = app.get("styleable ColorStateListItem_lStar");
            if (v == null) continue;
            String[] tn = key.split(" ");
            // Arrays are re-braced: "{ 0x1, 0x2 }" loses its braces, is trimmed to "0x1, 0x2", and
            // is wrapped again as "{ 0x1, 0x2 }".
            String value = v[0].equals("int[]") ? "{ " + v[1].replaceAll("^\\{|\\}$", "").trim() + " }" : v[1];
            // Each symbol becomes a line such as "public static final int name = 0x7f0a0001;" in
            // the nested class for its type. The TreeMap orders the nested classes by type name,
            // and a type with no kept symbols gets no class.
            byType.computeIfAbsent(tn[0], k -> new StringBuilder())
                    .append("    public static final ").append(v[0]).append(' ').append(tn[1]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet())
            java.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        java.append("}\n");
        Path dir = Files.createDirectories(genR.resolve(pkg.replace('.', '/')));
        Files.writeString(dir.resolve("R.java"), java.toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var w = Files.walk(dir)) {
            // A child path sorts after its parent, so in reverse order every folder's contents are
            // deleted before the folder itself.
            for (Path p : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
