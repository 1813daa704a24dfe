package de.syrolio.sendtophone;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Extensions of files that run code when opened; such incoming files are refused.
 */
public class ExecutableChecker {

    private static final Set<String> HARMFUL_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".exe", ".bat", ".cmd", ".com", ".msi", ".msp", ".scr", ".pif", ".cpl", ".dll", ".sys",
            ".vbs", ".vbe", ".js", ".jse", ".wsf", ".wsh", ".hta", ".ps1", ".psm1", ".reg", ".lnk",
            ".jar", ".apk", ".sh", ".bash", ".run", ".app", ".dmg", ".pkg", ".deb", ".rpm",
            ".elf", ".gadget", ".inf", ".scf", ".msc"));

    /**
     * The extension includes the dot, e.g. ".exe"; case does not matter.
     */
    public static boolean isHarmfulExecutable(String extension) {
        return extension != null && HARMFUL_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
    }
}
