import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by the pom in generate-sources): puts the classes of each AAR that Maven copied
 * to target/aars into target/classes (test-only AARs into target/test-classes), then runs aapt to
 * make R.java for the app and every AAR package, and the resources apk target/resources.ap_.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path aars = target.resolve("aars");

        Set<String> mainNames = new HashSet<>();
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (File aar : list(aars.resolve("main"))) {
            mainNames.add(aar.getName());
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path res = target.resolve("aar-res").resolve(name);
            String pkg = unpack(aar, target.resolve("classes"), res);
            if (Files.isDirectory(res.resolve("res"))) {
                resDirs.add(res.resolve("res").toString());
                if (pkg != null)
                    packages.add(pkg);
            }
        }
        for (File aar : list(aars.resolve("test"))) {
            if (!mainNames.contains(aar.getName()))
                unpack(aar, target.resolve("test-classes"), null);
        }

        Path gen = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-I", args[2],
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    private static List<File> list(Path dir) {
        List<File> files = new ArrayList<>();
        File[] found = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (found != null)
            files.addAll(List.of(found));
        files.sort(null);
        return files;
    }

    /** Extracts classes.jar and libs/*.jar into classesDir, res/ into resDir; returns the AAR's package. */
    private static String unpack(File aar, Path classesDir, Path resDir) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory())
                    continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classesDir);
                    }
                } else if (resDir != null && n.startsWith("res/")) {
                    Path out = resDir.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find())
                            pkg = m.group(1);
                    }
                }
            }
        }
        return pkg;
    }

    private static void unjar(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/"))
                continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
