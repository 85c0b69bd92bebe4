/*
 * Prepares an Android app module for a plain Java build. It puts the classes of the downloaded
 * AARs on the main and test class paths, then extracts and rewrites their resources. It runs aapt
 * over the app's and the AARs' resource folders to produce R.java and the resources archive,
 * derives an R class for each library package from that R, and writes the properties file the
 * tests load. main drives these steps in that order, with list, expandOnce, extractRes, read and
 * deleteTree as helpers. Every output is under target/, and all but the class expansion are
 * rebuilt from scratch on each run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android side of the build, as the Android Gradle plugin would do it, run from Maven's generate-sources:
 * expands each AAR's classes onto the class path (test-only AARs onto the test class path), compiles the app's
 * and the libraries' resources with Debian's aapt into R and a resources apk, writes an R for each library
 * package, and tells Robolectric where the apk and manifest are.
 * Usage: java build/PrepareAndroid.java framework-res.apk
 */
public class PrepareAndroid {
    /**
     * Package of the app's merged R: aapt writes R there, each library R extends its nested
     * classes, and the tests are given it as the custom package.
     */
    static final String R_PACKAGE = "net.syronix.metatrader5np";
    static final Path TARGET = Path.of("target");

    public static void main(String[] args) throws Exception {
        // The one argument is the framework apk that aapt compiles against through -I; with no
        // argument, args[0] throws before anything is written.
        String framework = args[0];
        List<Path> mainAars = list(TARGET.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR present in both folders under the same file name is dropped from the test list,
        // since the copy in main already lands in target/classes, which Maven's test class path
        // also holds.
        List<Path> testAars = list(TARGET.resolve("aars/test")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        // Main AARs are expanded into the compiled-classes folder and test-only ones into the test
        // folder; each call is skipped when that folder's stamp names the same AARs.
        expandOnce(mainAars, TARGET.resolve("classes"));
        expandOnce(testAars, TARGET.resolve("test-classes"));

        Path aarRes = TARGET.resolve("aar-res");
        // Cleared first so that resources of an AAR that has left the list don't reach aapt.
        deleteTree(aarRes);
        List<String> resDirs = new ArrayList<>();
        // The app's own folder goes first; each AAR that has resources adds its folder after it,
        // in sorted file-name order.
        resDirs.add("src/main/res");
        // Maps a library package to the resource types its R.txt declares; TreeMap and TreeSet
        // keep both sorted and merge two AARs that share a package.
        Map<String, Set<String>> libraries = new TreeMap<>();
        for (Path aar : mainAars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                ZipEntry symbols = zip.getEntry("R.txt");
                // An AAR needs a manifest and a non-empty R.txt to get an R of its own; its
                // resources are extracted either way.
                if (manifest != null && symbols != null && symbols.getSize() != 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, manifest));
                    if (m.find()) {
                        Set<String> types = libraries.computeIfAbsent(m.group(1), k -> new TreeSet<>());
                        // Each R.txt line with more than two space-separated fields gives its
                        // second field, e.g. "int string title 0" adds string.
                        for (String line : read(zip, symbols).split("\n"))
                            if (line.split(" ").length > 2) types.add(line.split(" ")[1]);
                    }
                }
                // The folder is added only if extraction wrote something under res, so no AAR adds
                // an -S for a folder that was never created.
                if (extractRes(zip, aarRes.resolve(name)))
                    resDirs.add(aarRes.resolve(name).resolve("res").toString());
            }
        }

        Path rDir = TARGET.resolve("generated-sources/r");
        // Cleared so that R files of packages no longer listed aren't compiled.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -f overwrites an existing apk, -m writes R.java under package folders inside the -J
        // directory, and --custom-package gives that R the package R_PACKAGE.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--custom-package", R_PACKAGE, "-I", framework, "-M", "src/main/AndroidManifest.xml"));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // Assets are packed only when the app has the folder; otherwise aapt gets no -A.
        if (Files.isDirectory(Path.of("src/main/assets"))) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        // R sources go to rDir and the compiled resources go to resources.ap_, the apk the tests
        // are pointed at below.
        cmd.addAll(List.of("-J", rDir.toString(), "-F", TARGET.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output and errors to the build console; a non-zero exit stops the
        // build before any R is edited.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        // Because of -m, aapt places R.java at the folder path of R_PACKAGE, with dots turned into
        // slashes.
        Path appR = rDir.resolve(R_PACKAGE.replace('.', '/')).resolve("R.java");
        // The nested classes are made non-final so each library R below can extend them; the
        // library loop also checks types against this edited text in r.
        String r = Files.readString(appR).replace("public static final class", "public static class");
        // core's ColorStateListItem names android:lStar, which the API 29 framework lacks (see extractRes)
        r = r.replaceFirst("(public static final int ColorStateListItem_lStar\\s*=\\s*\\d+;)",
                "$1\n        public static final int ColorStateListItem_android_lStar=ColorStateListItem_lStar;");
        // The R written back has non-final classes and, when the lStar field was found, the alias
        // right after it ($1 keeps the matched field); if aapt wrote no such field, r is
        // unchanged.
        Files.writeString(appR, r);
        for (Map.Entry<String, Set<String>> library : libraries.entrySet()) {
            // The app's own package already has aapt's R, and writing a second one would clash
            // with it.
            if (library.getKey().equals(R_PACKAGE))
                continue;
            StringBuilder sb = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            // Only types the merged R contains get a subclass, so each library R compiles; fields
            // are inherited, so a library's R.string.x resolves to the app R's string.x.
            for (String type : library.getValue())
                if (r.contains("public static class " + type + " {"))
                    sb.append("    public static final class ").append(type).append(" extends ")
                            .append(R_PACKAGE).append(".R.").append(type).append(" {}\n");
            // Written beside the app's R under rDir, at the folder path of the library's package.
            Path out = rDir.resolve(library.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }

        // Written into the test output folder so the file sits on the test class path; the paths
        // are absolute so they hold whatever the tests' working directory is.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + TARGET.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=" + R_PACKAGE + "\n");
    }

    /**
     * Returns the sorted .aar files of dir, or an empty list when dir doesn't exist; sorting keeps
     * the stamp text in expandOnce the same from run to run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir))
            return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Expands classes.jar and libs/*.jar of each AAR into dest, once for a given set of AARs. */
    static void expandOnce(List<Path> aars, Path dest) throws IOException {
        // The stamp lists the AAR file names one per line; it is written only after every AAR has
        // been expanded, so a run that stops part way expands again next time.
        Path stamp = dest.resolve(".aars");
        String names = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        if (Files.exists(stamp) && Files.readString(stamp).equals(names))
            return;
        Files.createDirectories(dest);
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                // Only classes.jar and jars directly inside libs/ are read; a jar in a deeper
                // folder of libs doesn't match [^/]+.
                for (ZipEntry e : Collections.list(zip.entries()))
                    if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                // Folder entries, everything under META-INF and module descriptors
                                // are skipped, so library manifests, signatures and module info
                                // don't land in the class folder.
                                if (c.isDirectory() || c.getName().startsWith("META-INF/")
                                        || c.getName().endsWith("module-info.class"))
                                    continue;
                                Path out = dest.resolve(c.getName());
                                Files.createDirectories(out.getParent());
                                // Copies only the current jar entry; REPLACE_EXISTING lets a later
                                // AAR overwrite a class that an earlier one put at the same path.
                                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
            }
        }
        Files.writeString(stamp, names);
    }

    /**
     * Extracts an AAR's res/ into dest/, rewriting the aapt2-only syntax that aapt v1 rejects. Folders for
     * API 30 and up are left out: the API 29 framework lacks what they name.
     */
    static boolean extractRes(ZipFile zip, Path dest) throws IOException {
        // Maps macro names to values, gathered from all XML files before any file is written, so a
        // file can use a macro defined in a file that sorts after it.
        Map<String, String> macros = new HashMap<>();
        Map<String, String> files = new TreeMap<>();
        for (ZipEntry e : Collections.list(zip.entries())) {
            // Only files exactly one folder below res/ match, e.g. res/values/values.xml; deeper
            // entries are skipped.
            Matcher m = Pattern.compile("res/([^/]+)/[^/]+").matcher(e.getName());
            if (e.isDirectory() || !m.matches())
                continue;
            // The first -v<number> qualifier decides: values-v31 (31) is skipped, while
            // drawable-v21 and values-night-v8 are kept.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(m.group(1));
            if (v.find() && Integer.parseInt(v.group(1)) >= 30)
                continue;
            // Non-XML files such as images are copied byte for byte.
            if (!e.getName().endsWith(".xml")) {
                Path out = dest.resolve(e.getName());
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                continue;
            }
            String xml = read(zip, e);
            Matcher macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(xml);
            while (macro.find())
                macros.put(macro.group(1), macro.group(2).trim());
            files.put(e.getName(), xml);
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            String xml = f.getValue();
            // Values files drop their macro definitions. Also <id name="a"/> becomes <item
            // type="id" name="a"/>, android: attrs lose their format whether it comes before or
            // after the name, and <dimen name="w">50%</dimen> becomes a fraction item.
            if (f.getKey().startsWith("res/values")) {
                xml = xml.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // In other files every "@id/ reference becomes "@+id/, so aapt creates an id that
                // is referenced but declared in no values file.
                xml = xml.replace("\"@id/", "\"@+id/");
            }
            // Each @macro/name is replaced by its value, e.g. a macro m_title valued @string/title
            // turns @macro/m_title into @string/title; an unknown macro is left as written, and
            // quoteReplacement keeps any $ or backslash in a value literal.
            Matcher use = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (use.find())
                use.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(use.group(1), use.group())));
            use.appendTail(sb);
            Path out = dest.resolve(f.getKey());
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        // True when at least one file was written under res/, which is when main adds the folder
        // to aapt's -S list.
        return Files.isDirectory(dest.resolve("res"));
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            // Entries are decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each file before the folder that holds it, so every folder
            // is already empty when it is deleted; dir itself goes last.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }
}
