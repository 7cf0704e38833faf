/*
 * Packs a file or a directory tree into a zip archive at toLocation, returning false if any
 * exception is thrown and true otherwise. A single file is stored under its own name with its
 * modification time. A directory is walked recursively by zipSubFolder, which names each entry by
 * its path relative to the directory's parent and keeps only files whose row in the matching
 * "<table>_file" SQLite table has sended equal to "0".
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class mymodel_zip {

    public static String TAG = "mm_zip";



    public static boolean zipFileAtPath(Context activity, String sourcePath, String toLocation) {
        final int BUFFER = 2048;
        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // Passing the parent's path length keeps the directory's own name at the start of
                // every entry path.
                zipSubFolder(activity, out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            }
            // Closing the zip stream writes the archive's central directory and closes the file
            // stream under it.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Recurses depth first through folder; the same basePathLength is passed down, so every entry
     * path is measured from one root.
     */
    private static void zipSubFolder(Context activity, ZipOutputStream out, File folder,
                                     int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(activity, out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();
                byte data[] = new byte[BUFFER];

                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);


                Log.d(TAG, "relativePath : " + relativePath);

                // ajout d'un contrôle

                String[] file_detail = mymodel_string.explode(relativePath, "/");

                 // Segment 1 of the relative path names the table and segment 2 the file; the
                 // file's id is segment 2 up to its first dot.
                 String table_test = mymodel_string.GetValueIndex(file_detail, 1);

                 String sended = "";
                 String id_file = "";
                 if(!table_test.equals("")){

                    Log.d(TAG, "table_test : " + table_test);

                    String file_test = mymodel_string.GetValueIndex(file_detail, 2);

                    Log.d(TAG, "file_test : " + file_test);

                    if(!file_test.equals("")){
                       // on a un file

                        String[] file_test_array = mymodel_string.explode(file_test, "\\.");

                        id_file = mymodel_string.GetValueIndex(file_test_array, 0);
                        Log.d(TAG, "id_file : " + id_file);

                        // Looks up the file's row by id in the table named by segment 1 plus
                        // "_file".
                        JSONObject data_test = mymodel_sqlite.get_tbl_sqlite(activity, table_test + "_file", "id", id_file, "", "");
                        Log.d(TAG, "data_test : " + data_test);

                        sended = mymodel_json.StrIsInObj(data_test, "sended");
                    }

                 }


                // Only files whose row says sended is "0" are added; files without a table or file
                // segment keep sended empty and are skipped.
                if(sended.equals("0")){
                    Log.d(TAG, "ajoute ce fichier " + table_test + " : " + id_file);

                    FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                    origin = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified()); // to keep modification time after unzipping
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {

                        out.write(data, 0, count);
                    }

                    origin.close();
                }
                else{
                    Log.d(TAG, "ajoute pas ce fichier : " + id_file);
                }

            }
        }
    }

    /**
     * Splits on "/" and returns the last segment; String.split drops trailing empty strings, so
     * "dir/a.txt" and "dir/a.txt/" both give "a.txt", and "/" gives "" through the zero-length
     * check.
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

}
