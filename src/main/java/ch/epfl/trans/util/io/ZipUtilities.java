package ch.epfl.trans.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilities {

    /**
     * Zips dir into a file named after dir's canonical path plus the extension, placed beside the
     * directory rather than inside it. For example, "out" with ".kmz" gives "<absolute
     * path>/out.kmz". Returns that path even when zipping failed, or "" if it could not be built.
     */
    public static String zipDirectory(String dir, String extension) {

        String output = "";

        try {
            File dirFilename = new File(dir);
            //the output has the same name as the input followed by the given extension
            output = dirFilename.getCanonicalPath() + extension;
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output));
            // Parent and directory start out equal, so entry names are relative to dir itself.
            zipDir(dir, dir, zos);

            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Generated zip file: " + output);
        return output;
    }

    /**
     * Adds the files of dir and then, recursively, its subdirectories. Parent stays fixed across
     * the recursion so that every entry name is relative to the top directory. Errors are only
     * printed and leave a partial archive.
     */
    public static void zipDir(String parent, String dir, ZipOutputStream zos) {

        try {

            //create a new File object based on the directory to zip
            File zipDir = new File(dir);
            File parentFile = new File(parent);

            //lists of the subdirectories and files of the directory
            Vector<File> dirList = new Vector<File>();
            Vector<File> filesList = new Vector<File>();

            // create a buffer to read any files to include in the ZIP
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;

            //loop through directory and get a list of the files in it
            for (int i = 0; i < zipDir.list().length; i++) {


                // Children are built on the canonical directory, so their absolute paths start
                // with the canonical parent path that is stripped below.
                File f = new File(zipDir.getCanonicalFile(), zipDir.list()[i]);
                if (f.isDirectory()) {
                    //if the File object is a directory add it to the list of the directories
                    dirList.add(f);
                } else {
                    //if the File object is a file, add it to the list of files
                    filesList.add(f);
                }
            }

            //loop through files and read content into zip output stream

            for (File f : filesList) {
                //initialize FileInputStream with current file
                FileInputStream fis = new FileInputStream(f);

                //initialize ZipEntry with the name and path of the file
                //that is about to be read and compressed
                String path = f.getAbsolutePath().replace(parentFile.getCanonicalPath() + System.getProperty("file.separator"), "");
                // ZIP entry names use forward slashes whatever the platform separator is.
                ZipEntry ze = new ZipEntry(path.replace(System.getProperty("file.separator"), "/"));
                //set ZipEntry compression to DEFLATED
                ze.setMethod(ZipEntry.DEFLATED);

                //associate the ZipEntry to output stream and set it as
                //current entry
                zos.putNextEntry(ze);

                //read the file and store its content into the output stream
                try {
                    while ((bytesIn = fis.read(readBuffer)) != -1) {
                        zos.write(readBuffer, 0, bytesIn);
                    }
                } finally {
                    //when the process ends or fails close the FileInputStream
                    fis.close();
                }
            }

            //loop through directories and call the method recursively until
            //all files are included within the ZIP file

            for (File f : dirList) {
                //take only the directory path within the parent directory to store it in the ZipEntry
                String path = f.getAbsolutePath().replace(parentFile.getCanonicalPath() + System.getProperty("file.separator"), "");
                // The trailing slash marks a directory entry. It is written before the recursive
                // call, so the directory entry precedes its contents.
                ZipEntry ze = new ZipEntry(path.replace(System.getProperty("file.separator"), "/") + "/");
                ze.setMethod(ZipEntry.DEFLATED);
                //associate the ZipEntry to output stream and set it as
                //current entry
                zos.putNextEntry(ze);
                //recursive call
                zipDir(parent, f.getPath(), zos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//Testing purposes
    public static void main(String args[]) {
        zipDirectory("C:/TRANS/src/TRANS_1.0/my_utilities/google_earth/300_locationevent_drapp", ".kmz");
    }
}
