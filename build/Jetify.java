/*
 * Loads the default jetifier configuration, builds a processor from it, turns the arguments into
 * input-to-output file mappings kept in argument order, and prints whatever the transform returns.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** Rewrites support-library references to AndroidX in archives: arguments are pairs (input, output). */
public class Jetify {
    public static void main(String[] args) {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, false, false, false, null);
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Arguments are read in pairs, so with an odd count the last one has no output partner and
        // is skipped; three arguments give one mapping.
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        System.out.println(processor.transform(mappings, false));
    }
}
