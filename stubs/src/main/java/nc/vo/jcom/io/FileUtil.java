/*
 * Replacement written for this build of an unavailable outside library (a file utility jar):
 * copies a file into a directory under a given name.
 */
package nc.vo.jcom.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
    private FileUtil() {
    }

    public static void copy(File src, File destDir, String destFileName) throws IOException {
        destDir.mkdirs();
        Files.copy(src.toPath(), new File(destDir, destFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
