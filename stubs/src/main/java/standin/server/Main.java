// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * java -jar arenamaker-stubs-1.0-server.jar <plugin.jar> [--data dir] [--without Vault,WorldEdit,...]
 * Loads the plug-in from its jar, enables it, then runs console lines from standard input until
 * "stop" or the end of input.
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        String jar = null, data = "run/plugins/ArenaMaker";
        String[] without = new String[0];
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data" -> data = args[++i];
                case "--without" -> without = args[++i].split(",");
                default -> jar = args[i];
            }
        }
        if (jar == null) {
            System.err.println("usage: java -jar arenamaker-stubs-1.0-server.jar <plugin.jar> [--data dir] [--without Vault,WorldEdit,WorldGuard,PlaceholderAPI]");
            System.exit(2);
        }
        File file = new File(jar);
        String pluginYml;
        try (JarFile jf = new JarFile(file)) {
            ZipEntry entry = jf.getEntry("plugin.yml");
            if (entry == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
            pluginYml = new String(jf.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Main.class.getClassLoader());
        Console console = Console.start(Path.of(data), loader, pluginYml, true, without);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped() && (line = in.readLine()) != null) {
            console.run(line);
        }
        if (!console.stopped()) console.run("stop");
        System.out.flush();
        System.exit(0);
    }
}
