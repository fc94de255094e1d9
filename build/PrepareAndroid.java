/*
 * Unpacks the runtime and test AARs named on the command line and copies their jar contents into
 * target/classes or target/test-classes. It then runs aapt package once, over the app's resources
 * plus every non-empty runtime AAR res folder, to write R sources under generated-sources/r and
 * the resource package resources.ap_. Class files pass through rename on the way. After aapt
 * succeeds, it writes test_config.properties, which points Robolectric at that package and at the
 * app manifest.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin in generate-sources.
 * Args: basedir, framework-res.apk, runtime AARs, test AARs (path lists).
 * It unpacks each AAR, puts its classes on the main or test class path, and runs aapt once for the
 * R classes and the resource APK that Robolectric reads. Cordova's activity base,
 * androidx AppCompatActivity, is renamed to the support library's one, which has a name of the same length.
 */
public class PrepareAndroid {
    /**
     * FROM and TO are both 40 bytes long, so rename can overwrite in place without shifting the
     * length prefixes of the class file's constant-pool strings.
     */
    static final byte[] FROM = "androidx/appcompat/app/AppCompatActivity".getBytes(StandardCharsets.UTF_8);
    static final byte[] TO = "android/support/v7/app/AppCompatActivity".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        // This list is kept so that the test pass can skip an AAR that was already unpacked as a
        // runtime dependency.
        List<String> runtime = Arrays.asList(args[2].split(File.pathSeparator));
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        // This is the colon-separated value for --extra-packages. Each runtime AAR with resources
        // appends its manifest package here, so aapt also writes an R class in that package.
        StringBuilder packages = new StringBuilder("com.lorsabex.inner_hcmobile:com.selnevan.zxing");
        int n = 0;
        for (int list = 2; list < 4; list++) {
            Path classes = target.resolve(list == 2 ? "classes" : "test-classes");
            for (String aar : args[list].split(File.pathSeparator)) {
                // Blank entries come from empty or trailing separators. For example, with args[2]
                // = "a.aar" and args[3] = "a.aar:b.aar", a.aar is unpacked once, into classes, and
                // b.aar goes into test-classes.
                if (aar.trim().isEmpty() || (list == 3 && runtime.contains(aar))) {
                    continue;
                }
                // The counter is shared by both lists, so each AAR gets its own folder (aars/0,
                // aars/1 and so on) and same-named files in different AARs don't collide.
                Path dir = target.resolve("aars").resolve(String.valueOf(n++));
                unzip(Files.newInputStream(Paths.get(aar)), dir);
                List<Path> jars = new ArrayList<>();
                jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    Files.list(dir.resolve("libs")).filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
                for (Path jar : jars) {
                    if (Files.exists(jar)) {
                        unzip(Files.newInputStream(jar), classes);
                    }
                }
                Path res = dir.resolve("res");
                // Only runtime AARs with a non-empty res folder become extra -S folders.
                // --auto-add-overlay lets those folders add resources that the app's own res does
                // not have.
                if (list == 2 && Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                    command.add("-S");
                    command.add(res.toString());
                    String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                    // Only the first package attribute is taken. If none matches, the res folder
                    // is still passed to aapt, but nothing is appended to --extra-packages.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        packages.append(':').append(m.group(1));
                    }
                }
            }
        }
        Path apk = target.resolve("resources.ap_");
        command.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "-J", target.resolve("generated-sources/r").toString(), "-F", apk.toString(),
                "--extra-packages", packages.toString()));
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build before the test config is written, and the exception
        // message carries the full command.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths let Robolectric find these files whatever the test's working directory
        // is.
        Files.write(config, ("android_resource_apk=" + apk.toAbsolutePath()
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.selnevan.star\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes every file entry of the stream under dir, overwriting existing files, so on a
     * duplicate name the jar unpacked later wins. Each jar's MANIFEST.MF is skipped. The stream is
     * closed when the method returns.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) {
                    continue;
                }
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                byte[] data = zip.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    rename(data);
                }
                Files.write(out, data);
            }
        }
    }

    /**
     * Searches the whole class file byte by byte and overwrites every occurrence in place,
     * including one embedded in a descriptor such as Landroidx/...;. The array's length never
     * changes.
     */
    static void rename(byte[] data) {
        outer:
        for (int i = 0; i + FROM.length <= data.length; i++) {
            for (int j = 0; j < FROM.length; j++) {
                if (data[i + j] != FROM[j]) {
                    continue outer;
                }
            }
            System.arraycopy(TO, 0, data, i, TO.length);
        }
    }
}
