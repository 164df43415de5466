/*
 * Static file helpers that take plain path strings, resolved through Paths.get against the working
 * directory.
 */
package ch.epfl.trans.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtilities {

    //copies a file, replacing the destination; failures are only printed
    public static void copyFile(String from, String to) {
        try {
            // Without REPLACE_EXISTING the copy would throw FileAlreadyExistsException when the
            // target exists; a missing target folder still fails.
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
