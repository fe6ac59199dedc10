/*
 * Persists a selection of sections as three text files in the app's private storage, one entry per
 * line: integer IDs in one file, names in another and URLs in a third. writeSelectedSectionInfo
 * writes all three files in that order. Each read method parses one file back into a list and
 * returns an empty list when that file is missing or unreadable. The has-methods report whether a
 * file exists by trying to open it. Entries are linked only by line position, so callers that need
 * an ID, a name and a URL to match should write lists of equal length in the same order.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.Logger;

public class FotbollSelectedSectionsStore {

   private final static Logger log = Logger.getLogger(FotbollSelectedSectionsStore.class);

   /**
    * Holds the section IDs, one decimal integer per line. Every warning logged by this class
    * reports this name, whichever file was involved.
    */
   private final static String SELECTED_SECTIONS_FILENAME = "selected_sections.txt";
   private final static String SELECTED_SECTIONS_URLS = "selected_sections_urls.txt";
   private final static String SELECTED_SECTIONS_TITLES = "selected_sections_titles.txt";

   /**
    * Provides openFileInput and openFileOutput, so every file lives in this context's private
    * files directory.
    */
   private final Context context;

   public FotbollSelectedSectionsStore(Context contextToUse) {
      context = contextToUse;
   }

   /**
    * Reports whether the ID file exists: opening it either succeeds or throws
    * FileNotFoundException. The stream is closed at once and any close failure is ignored. The
    * names and URL files are not checked here.
    */
   public boolean hasStored() {
      boolean result = false;
      try {
         InputStream stream = context.openFileInput(SELECTED_SECTIONS_FILENAME);
         close(stream);
         result = true;
      } catch (FileNotFoundException ignored) {}
      return result;
   }

   public boolean hasStoredNames() {
      boolean result = false;
      try {
         InputStream stream = context.openFileInput(SELECTED_SECTIONS_TITLES);
         close(stream);
         result = true;
      } catch (FileNotFoundException ignored) {}
      return result;
   }

   public boolean hasStoredURLs() {
      boolean result = false;
      try {
         InputStream stream = context.openFileInput(SELECTED_SECTIONS_URLS);
         close(stream);
         result = true;
      } catch (FileNotFoundException ignored) {}
      return result;
   }

   /**
    * Returns the stored IDs in file order. For example, a file with 12, 7 and 30 on separate lines
    * gives [12, 7, 30]. A missing file or a read error gives an immutable empty list, which is
    * also what an empty file gives.
    */
   public List<Integer> readSelectedSectionIds() {
      log.debug("reading selected section article ids from file");
      try {
         final BufferedReader reader = getIDReader();
         return readIntegerLines(reader);
      } catch (FileNotFoundException e) {
         logWarnFileNotFound(e);
      } catch (IOException e) {
         logWarnReadFromFile(e);
      }

      return Collections.emptyList();
   }

   public List<String> readSelectedSectionNames() {
      log.debug("reading selected section article names from file");
      try {
         final BufferedReader reader = getNamesReader();
         return readNamesLines(reader);
      } catch (FileNotFoundException e) {
         logWarnFileNotFound(e);
      } catch (IOException e) {
         logWarnReadFromFile(e);
      }

      return Collections.emptyList();
   }

   public List<String> readSelectedSectionURLs() {
      log.debug("reading selected section article URLs from file");
      try {
         final BufferedReader reader = getURLReader();
         return readURLLines(reader);
      } catch (FileNotFoundException e) {
         logWarnFileNotFound(e);
      } catch (IOException e) {
         logWarnReadFromFile(e);
      }

      return Collections.emptyList();

   }

   /**
    * Writes each list to its own file, one element per line. MODE_PRIVATE replaces any earlier
    * contents. The files are written in the order IDs, names, URLs. If opening or writing one of
    * them throws, the files after it keep their old contents. The three list sizes are not
    * compared.
    */
   public void writeSelectedSectionInfo(List<Integer> selectedSectionIds,
         List<String> selectedSectionNames, List<String> selectedSectionURLs) {
      log.debug("save selected article section IDs");
      try {
         final BufferedWriter writer = getIDWriter();
         int i;
         for (i = 0; i < selectedSectionIds.size(); i++) {
            writer.write(selectedSectionIds.get(i).toString());
            writer.newLine();
         }
         writer.close();

         final BufferedWriter namesWriter = getNamesWriter();
         for (i = 0; i < selectedSectionNames.size(); i++) {
            namesWriter.write(selectedSectionNames.get(i));
            namesWriter.newLine();
         }
         namesWriter.close();

         final BufferedWriter URLWriter = getURLWriter();
         for (i = 0; i < selectedSectionURLs.size(); i++) {
            URLWriter.write(selectedSectionURLs.get(i));
            URLWriter.newLine();
         }
         URLWriter.close();
      } catch (FileNotFoundException e) {
         logWarnFileNotFound(e);
      } catch (IOException e) {
         logWarnFailedToWriteToFile(e);
      }
   }

   /**
    * Each line must be a decimal integer, because Integer.parseInt throws NumberFormatException
    * otherwise, and readSelectedSectionIds does not catch that. The reader is closed once readLine
    * returns null at the end of the file.
    */
   private static List<Integer> readIntegerLines(BufferedReader reader)
                                                                       throws IOException {
      final List<Integer> ids = new ArrayList<Integer>();
      String line;
      int read = 0;
      while ((line = reader.readLine()) != null) {
         ids.add(Integer.parseInt(line));
         read++;
      }
      reader.close();
      log.debug("read %d selected section article ids.", read);
      return ids;
   }

   /**
    * Keeps each line exactly as read, without trimming, so a blank line becomes an empty string
    * entry.
    */
   private static List<String> readNamesLines(BufferedReader reader)
                                                                    throws IOException {
      final List<String> names = new ArrayList<String>();
      String line;
      int read = 0;
      while ((line = reader.readLine()) != null) {
         names.add(line);
         read++;
      }
      reader.close();
      log.debug("read %d selected section article ids.", read);
      return names;
   }

   /**
    * Works the same way as readNamesLines, for the URL file.
    */
   private static List<String> readURLLines(BufferedReader reader)
                                                                  throws IOException {
      final List<String> urls = new ArrayList<String>();
      String line;
      int read = 0;
      while ((line = reader.readLine()) != null) {
         urls.add(line);
         read++;
      }
      reader.close();
      log.debug("read %d selected section article urls.", read);
      return urls;
   }

   private static void logWarnReadFromFile(IOException e) {
      log.warn(e, "Failed to read from file: %s", SELECTED_SECTIONS_FILENAME);
   }

   private static void logWarnFailedToWriteToFile(IOException e) {
      log.warn(e, "Failed to write to file: %s", SELECTED_SECTIONS_FILENAME);
   }

   private static void logWarnFileNotFound(FileNotFoundException e) {
      log.warn("Selected article section file not found: %s", SELECTED_SECTIONS_FILENAME);
   }

   /**
    * InputStreamReader is given no charset, so text is decoded with the platform default, the same
    * default the writers below encode with.
    */
   private BufferedReader getIDReader() throws FileNotFoundException {
      final FileInputStream fileInputStream = context
            .openFileInput(SELECTED_SECTIONS_FILENAME);
      return new BufferedReader(new InputStreamReader(fileInputStream));
   }

   private BufferedWriter getIDWriter() throws FileNotFoundException {
      final FileOutputStream fileOutput = context.openFileOutput(SELECTED_SECTIONS_FILENAME,
            Context.MODE_PRIVATE);
      return new BufferedWriter(new OutputStreamWriter(fileOutput));
   }

   private BufferedReader getURLReader() throws FileNotFoundException {
      final FileInputStream fileInputStream = context
            .openFileInput(SELECTED_SECTIONS_URLS);
      return new BufferedReader(new InputStreamReader(fileInputStream));
   }

   private BufferedReader getNamesReader() throws FileNotFoundException {
      final FileInputStream fileInputStream = context
            .openFileInput(SELECTED_SECTIONS_TITLES);
      return new BufferedReader(new InputStreamReader(fileInputStream));
   }

   private BufferedWriter getURLWriter() throws FileNotFoundException {
      final FileOutputStream fileOutput = context.openFileOutput(SELECTED_SECTIONS_URLS,
            Context.MODE_PRIVATE);
      return new BufferedWriter(new OutputStreamWriter(fileOutput));
   }

   private BufferedWriter getNamesWriter() throws FileNotFoundException {
      final FileOutputStream fileOutput = context.openFileOutput(SELECTED_SECTIONS_TITLES,
            Context.MODE_PRIVATE);
      return new BufferedWriter(new OutputStreamWriter(fileOutput));
   }

   /**
    * Closes a stream that was opened only to test whether a file exists. A close failure is
    * ignored because the existence result does not depend on it.
    */
   private static void close(InputStream stream) {
      try {
         stream.close();
      } catch (IOException ignored) {}
   }
}
