/*
 * Build helper: the Android steps that plain Maven has no plug-in for. pom.xml runs it with
 * `java tools/AndroidBuild.java <step> ...` (exec-maven-plugin):
 *
 *   aars <main-aars.txt> <test-aars.txt> <android-all.jar>
 *       unpacks each AAR (jetifying the ones built on the old support library), copies its classes
 *       into target/classes (test-only AARs into target/test-classes), rewrites what Debian's aapt v1
 *       rejects in its res, links the app's res with aapt into R.java and target/resources.ap_, and
 *       writes an R for each library package whose nested classes extend the app's.
 *   native <src-dir> <out-dir>
 *       builds each stubs/native/<name>.c into lib<name>.so with gcc.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns the project's AAR dependencies into plain classes, linked resources and R sources, or
 * compiles C files into shared libraries, depending on the first argument. For AARs, each library
 * is unpacked once, with a stamp file guarding repeats. The res of each is rewritten for aapt v1,
 * an extra apk of newer framework resources is built, and a single aapt link produces R.java and
 * resources.ap_. The app's R classes are then reopened and a subclassing R is written for each
 * library package, after which Robolectric's config file is pointed at the results. All paths come
 * from the working directory, and every external tool goes through run, which throws on a nonzero
 * exit.
 */
public class AndroidBuild {
    /**
     * Resolved against the current directory, so the script must be started from the project root
     * or every derived path is wrong.
     */
    static final Path BASE = Paths.get("").toAbsolutePath();
    static final Path TARGET = BASE.resolve("target");
    static final String APP_PACKAGE = "org.valrito.noorlib";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // A missing first argument ends in an array index exception, and arguments beyond those
        // each step reads are ignored.
        switch (args[0]) {
            case "aars" -> aars(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
            case "native" -> natives(Paths.get(args[1]), Paths.get(args[2]));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---------------------------------------------------------------- AARs, res and R

    static void aars(Path mainList, Path testList, Path androidAll) throws Exception {
        // Main AARs supply classes, res and a package for an R; test AARs only supply classes to
        // target/test-classes.
        List<Path> main = readClasspath(mainList);
        List<Path> test = new ArrayList<>(readClasspath(testList));
        // An AAR on both lists is handled once, as a main dependency, so its classes are not
        // copied a second time into test-classes.
        test.removeAll(main);
        Path unpacked = TARGET.resolve("aar");
        List<Path> resDirs = new ArrayList<>();
        // TreeSet drops duplicate packages from several AARs and keeps the generated R files in a
        // stable order.
        Set<String> libPackages = new TreeSet<>();
        for (Path aar : main) {
            Path dir = unpack(aar, unpacked, TARGET.resolve("classes"));
            // Only AARs that carry a res directory take part in linking, and only their manifests
            // are read for a package.
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
                libPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : test) unpack(aar, unpacked, TARGET.resolve("test-classes"));

        Path gen = TARGET.resolve("generated-sources/r");
        Path apk = TARGET.resolve("resources.ap_");
        Path appRes = BASE.resolve("src/main/res");
        Path manifest = BASE.resolve("src/main/AndroidManifest.xml");
        Path assets = BASE.resolve("src/main/assets");
        // Relinks unless the apk is strictly newer than every file under app res, manifest, assets
        // and the main AAR list; e.g. a list edited at time 200 against an apk at 150 forces a
        // relink, and equal times also relink.
        if (Files.exists(apk) && newest(List.of(appRes, manifest, assets, mainList)) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("[AndroidBuild] resources up to date");
        } else {
            Path rewritten = TARGET.resolve("aar-res");
            // Cleared first so the res of an AAR no longer on the list does not linger and get
            // linked.
            deleteTree(rewritten);
            Map<String, String> macros = new HashMap<>();
            // All macros are gathered before any file is rewritten, so a library can use a macro
            // defined in another; on a duplicate name the last library read wins.
            for (Path res : resDirs) collectMacros(res, macros);
            List<Path> libRes = new ArrayList<>();
            for (Path res : resDirs) {
                // Each rewritten copy is named after its unpacked AAR directory, which is unique
                // per AAR file name.
                Path out = rewritten.resolve(res.getParent().getFileName().toString());
                rewriteRes(res, out, macros);
                libRes.add(out);
            }
            Path extra = frameworkExtras(androidAll);
            // -m writes R sources into package directories under -J, and --auto-add-overlay lets
            // later -S directories add resources the earlier ones lack; the two -I entries supply
            // the android package to link against.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--min-sdk-version", "21", "--target-sdk-version", "34", "-M", manifest.toString(),
                    "-I", FRAMEWORK, "-I", extra.toString()));
            // App res is added before any library res, and aapt gives the first -S directory
            // precedence when a resource is defined twice.
            if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
            for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
            if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
            // Wiped so R files of packages that have dropped out are not compiled; this only
            // happens on a relink.
            deleteTree(gen);
            Files.createDirectories(gen);
            // an unfinished link leaves no resources.ap_ that a later run could take as up to date
            Path part = TARGET.resolve("resources.ap_.part");
            cmd.addAll(List.of("-J", gen.toString(), "-F", part.toString()));
            run(cmd, true);
            // Reached only when run returns, since run throws on failure, so a failed link never
            // replaces the previous apk.
            Files.move(part, apk, StandardCopyOption.REPLACE_EXISTING);
        }
        // Runs even when linking was skipped, reading the R.java left in gen by an earlier run;
        // the replace below then finds nothing and changes nothing.
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR);
        // Nested classes stay open so that each library's R can extend them (fields stay constants).
        r = r.replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        // Collects the nested type names aapt emitted, such as attr, id or string, after they were
        // reopened.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // These two packages always get an R, whether or not an AAR declared them.
        libPackages.add("org.valrito.commons");
        libPackages.add("com.lapism.searchview");
        // The app's own R must not be overwritten; this also drops libraries whose manifest had no
        // package, since manifestPackage falls back to the app package.
        libPackages.remove(APP_PACKAGE);
        for (String pkg : libPackages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // For nested "string" this emits a final class string extending the app's R.string, so
            // library code reading R.string.x compiles against the inherited static field.
            for (String n : nested) sb.append("    public static final class ").append(n).append(" extends ")
                    .append(APP_PACKAGE).append(".R.").append(n).append(" {}\n");
            sb.append("}\n");
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        // Written on every run, including when resources were up to date.
        writeTestConfig(apk, manifest, assets);
    }

    /** Robolectric reads the resource apk through this file, as the Android Gradle plug-in writes it. */
    static void writeTestConfig(Path apk, Path manifest, Path assets) throws IOException {
        // Placed under test-classes so the file lies on the test classpath where Robolectric looks
        // it up by this resource path.
        Path f = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Reads a classpath joined with the platform path separator; a missing or blank file yields an
     * empty list, and entries not ending in .aar are dropped.
     */
    static List<Path> readClasspath(Path list) throws IOException {
        if (!Files.exists(list)) return List.of();
        String s = Files.readString(list).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).filter(p -> p.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    static Path unpack(Path aar, Path unpacked, Path classesOut) throws Exception {
        // "foo-1.2.aar" gives "foo-1.2", used both for the unpack directory and the stamp name.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        // The stamp lives in the classes output, so wiping that output forces the classes to be
        // copied again even if the unpacked directory survived.
        Path stamp = classesOut.resolve(".aar/" + name);
        if (Files.exists(stamp) && Files.isDirectory(dir)) return dir;
        // Removed before any work so an interrupted unpack leaves no stamp and is redone next
        // time.
        Files.deleteIfExists(stamp);
        deleteTree(dir);
        unzip(aar, dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
        // AndroidX and Google's own AARs keep their android.support AIDL classes as they are
        boolean ownPackages = aar.toString().contains("/androidx/") || aar.toString().contains("/com/google/");
        // The jar paths were collected from the first extraction; after re-extracting the jetified
        // AAR into the same directory they point at the rewritten jars.
        if (!ownPackages && usesSupportLibrary(jars, dir)) {
            Path jetified = unpacked.resolve(name + "-jetified.aar");
            Jetifier.jetify(aar, jetified);
            deleteTree(dir);
            unzip(jetified, dir);
        }
        for (Path jar : jars) unzipClasses(jar, classesOut);
        Files.createDirectories(stamp.getParent());
        // Written last, holding the AAR's path, so it exists only after all classes were copied.
        Files.writeString(stamp, aar.toString());
        return dir;
    }

    /**
     * Reads each class as ISO-8859-1 so every byte maps to one char and the ASCII package path in
     * the constant pool can be matched; one hit in any jar returns true.
     */
    static boolean usesSupportLibrary(List<Path> jars, Path dir) throws IOException {
        for (Path jar : jars) {
            try (ZipFile z = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (!e.getName().endsWith(".class")) continue;
                    byte[] b = z.getInputStream(e).readAllBytes();
                    if (new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) return true;
                }
            }
        }
        return false;
    }

    /** Jetifier's processor rewrites android.support references to AndroidX, in classes and res alike. */
    static class Jetifier {
        /**
         * The processor classes are loaded by reflection from the launcher's class loader, so the
         * jetifier jars must be on its classpath; methods are looked up by their compiled names
         * and parameter lists, so differing signatures fail with NoSuchMethodException.
         */
        static void jetify(Path from, Path to) throws Exception {
            ClassLoader cl = AndroidBuild.class.getClassLoader();
            Class<?> parser = cl.loadClass("com.android.tools.build.jetifier.core.config.ConfigParser");
            Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
            Class<?> processorClass = cl.loadClass("com.android.tools.build.jetifier.processor.Processor");
            Object companion = processorClass.getField("Companion").get(null);
            Object processor = companion.getClass().getMethod("createProcessor3", config.getClass(), boolean.class,
                    boolean.class, boolean.class, boolean.class, boolean.class, String.class)
                    .invoke(companion, config, false, false, true, false, false, null);
            Class<?> mapping = cl.loadClass("com.android.tools.build.jetifier.processor.FileMapping");
            // A single mapping from the original AAR to the output file is processed per call.
            Object files = Set.of(mapping.getConstructor(File.class, File.class).newInstance(from.toFile(), to.toFile()));
            processorClass.getMethod("transform2", Set.class, boolean.class, boolean.class).invoke(processor, files, true, false);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package attribute in the file; with none, the app package is returned,
        // and that package is later excluded from library R generation.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : APP_PACKAGE;
    }

    // ---------------------------------------------------------------- rewrites for aapt v1

    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    /**
     * Maps each macro name to its trimmed body; later files overwrite earlier entries of the same
     * name.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /**
     * Mirrors the res tree into out, copying non-XML files unchanged and rewriting XML text with
     * regular expressions rather than a parser.
     */
    static void rewriteRes(Path res, Path out, Map<String, String> macros) throws IOException {
        Files.createDirectories(out);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path o = out.resolve(res.relativize(f).toString());
                Files.createDirectories(o.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String x = Files.readString(f);
                // Matches qualified folders such as values-v21 as well as plain values.
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                // macros are inlined where they are used
                x = MACRO.matcher(x).replaceAll("");
                Matcher mu = Pattern.compile("@macro/([\\w.]+)").matcher(x);
                StringBuilder sb = new StringBuilder();
                while (mu.find()) mu.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(mu.group(1), mu.group())));
                mu.appendTail(sb);
                x = sb.toString();
                if (values) {
                    // <id name=""/> as an item
                    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // no format on android: attributes inside a declare-styleable
                    Matcher ma = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(x);
                    StringBuilder sa = new StringBuilder();
                    while (ma.find()) ma.appendReplacement(sa, Matcher.quoteReplacement(ma.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                    ma.appendTail(sa);
                    x = sa.toString();
                    // percentages as fraction items
                    x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                } else {
                    // ids referred to before they are declared
                    x = x.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(o, x);
            }
        }
    }

    /**
     * Resources of the android package newer than Debian's framework-res (API 29): an extra
     * package "android" holding each public resource that android-all's android.R has and
     * framework-res lacks, at its real id, to link against beside framework-res.
     */
    static Path frameworkExtras(Path androidAll) throws Exception {
        // Built once and reused from then on; deleting the file makes the next run regenerate it.
        Path out = TARGET.resolve("android-extra.apk");
        if (Files.exists(out)) return out;
        Set<String> known = new HashSet<>();
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Each matching dump line yields a type/name pair that framework-res already defines.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+):");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = br.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) known.add(m.group(1) + "/" + m.group(2));
            }
        }
        // The whole output is read before waiting, so a full pipe cannot block aapt.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump resources " + FRAMEWORK + " failed");
        StringBuilder pub = new StringBuilder(), defs = new StringBuilder();
        // A null parent keeps android.R coming from android-all only, not from the script's own
        // classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "string", "style", "id", "integer", "bool", "drawable")) {
                Class<?> c;
                // Types android-all lacks are skipped.
                try { c = cl.loadClass("android.R$" + type); } catch (ClassNotFoundException e) { continue; }
                Map<Integer, Integer> typeCodes = new HashMap<>();
                for (java.lang.reflect.Field f : c.getFields()) {
                    // Bits 16 to 23 of an id give its type byte; for 0x01020005 that is 0x02, and
                    // each byte found is counted.
                    if (f.getType() == int.class) typeCodes.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                }
                // The most frequent type byte is taken as the type's main block.
                int typeCode = Collections.max(typeCodes.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (java.lang.reflect.Field f : c.getFields()) {
                    // a few late ids lie in a second type block, which aapt v1 can't place
                    if (f.getType() != int.class || ((f.getInt(null) >> 16) & 0xff) != typeCode) continue;
                    String name = f.getName();
                    // Resources framework-res already defines are skipped, so only newer ones land
                    // in the extra package.
                    if (known.contains(type + "/" + name)) continue;
                    int id = f.getInt(null);
                    // The public entry pins the resource to the exact id android.R uses, e.g.
                    // attr/foo at 0x01010005.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    // Each definition is a placeholder value so the public entry has something to
                    // point at; attrs get a broad format list.
                    defs.append(switch (type) {
                        case "attr" -> "  <attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n";
                        case "color" -> "  <color name=\"" + name + "\">#ff808080</color>\n";
                        case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                        case "string" -> "  <string name=\"" + name + "\"></string>\n";
                        case "style" -> "  <style name=\"" + name + "\"/>\n";
                        case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                        case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                        case "drawable" -> "  <drawable name=\"" + name + "\">#00000000</drawable>\n";
                        default -> "  <item type=\"" + type + "\" name=\"" + name + "\"/>\n";
                    });
                }
            }
        }
        Path dir = TARGET.resolve("android-extra");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + defs + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Path part = TARGET.resolve("android-extra.apk.part");
        // -x builds a non-application package, matching the framework ids pinned in public.xml,
        // and the .part file is moved into place only after success.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", part.toString()), false);
        Files.move(part, out, StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    // ---------------------------------------------------------------- native stand-ins

    static void natives(Path src, Path out) throws Exception {
        // The output directory is created even when there is no source directory.
        Files.createDirectories(out);
        if (!Files.isDirectory(src)) return;
        // java.home of the running JVM supplies the JNI headers; the include/linux path assumes a
        // Linux host.
        String javaHome = System.getProperty("java.home");
        try (Stream<Path> s = Files.list(src)) {
            for (Path c : s.filter(p -> p.toString().endsWith(".c")).collect(Collectors.toList())) {
                String name = c.getFileName().toString().replaceAll("\\.c$", "");
                // A gcc failure throws out of the loop, so later C files are not built.
                run(List.of("gcc", "-shared", "-fPIC", "-O2", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                        "-o", out.resolve("lib" + name + ".so").toString(), c.toString()), false);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static void run(List<String> cmd, boolean quietWarnings) throws Exception {
        // Stderr is merged into stdout and all of it is buffered until the process exits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = br.readLine()) != null; ) lines.add(line);
        }
        int rc = p.waitFor();
        for (String line : lines) {
            // In quiet mode, warnings, entry-count lines and indented continuations are hidden,
            // but every line is printed when the command failed.
            boolean noise = quietWarnings && (line.contains("warning") || line.contains("entry count") || line.startsWith("    "));
            if (rc != 0 || !noise) System.out.println(line);
        }
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " failed (" + rc + ")");
    }

    /**
     * Walks directories recursively, counts plain files directly and skips missing paths; returns
     * 0 when nothing exists.
     */
    static long newest(List<Path> paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.collect(Collectors.toList())) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Normalizing and then checking the prefix skips entries whose names would climb
                // out of dir through "..".
                Path o = dir.resolve(e.getName()).normalize();
                if (!o.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(o); continue; }
                Files.createDirectories(o.getParent());
                Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // The jar manifest and signature files are skipped, since the classes of many jars
                // merge into one directory where one jar's signatures would not apply.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path o = dir.resolve(e.getName()).normalize();
                if (!o.startsWith(dir)) continue;
                Files.createDirectories(o.getParent());
                Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order puts children before their parents, so each directory is already empty when it
     * is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
