/*
 * Lists a directory on a worker thread through the file connection API, appending each entry to
 * the given List with its size in whole kilobytes and a folder, image or file icon. Full paths go
 * to mellaRel.filePaths and names go to mellaRel.fileNames as entries are shown.
 */
package mellaRel;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

final class FileListLoader extends Thread {
   private final String directoryPath;
   private final List fileList;

   FileListLoader(String directoryPath, List fileList) {
      this.directoryPath = directoryPath;
      this.fileList = fileList;
   }

   public final void run() {
      FileConnection directory = null;
      try {
         directory = (FileConnection)Connector.open(this.directoryPath, Connector.READ);
         // The true argument includes hidden entries in the listing.
         Enumeration entries = directory.list("*", true);

         while(entries.hasMoreElements() && this.isAlive()) {
            String name = (String)entries.nextElement();
            // Each entry is reopened by appending its name to directoryPath, so the path must end
            // with a separator.
            FileConnection connection = (FileConnection)Connector.open(this.directoryPath + name, Connector.READ);
            if(connection.isDirectory()) {
               // Sizes are truncated to kilobytes, so a 1500-byte entry shows as 1;
               // directorySize(false) leaves out subdirectories.
               long directorySize = connection.directorySize(false);
               this.fileList.append(name + " - " + (int)(directorySize / 1024L) + "кб\n", mellaRel.pathIcon);
               mellaRel.filePaths.addElement(this.directoryPath + name);
               connection.close();
            } else {
               long fileSize = connection.fileSize();
               // The type test is a case-sensitive suffix match without the dot, so a name ending
               // in JPG gets the plain file icon.
               if(!name.endsWith("png") && !name.endsWith("tga") && !name.endsWith("jpg") && !name.endsWith("jpeg") && !name.endsWith("bmp") && !name.endsWith("gif") && !name.endsWith("tiff")) {
                  this.fileList.append(name + " - " + (int)(fileSize / 1024L) + "кб\n", mellaRel.fileIcon);
               } else {
                  this.fileList.append(name + " - " + (int)(fileSize / 1024L) + "кб\n", mellaRel.imageIcon);
               }

               mellaRel.filePaths.addElement(connection.getURL());
               connection.close();
            }

            if(!this.isAlive()) {
               break;
            }

            mellaRel.fileNames.addElement(name);
         }
      } catch (IOException e) {
         // Any failure ends the listing silently and leaves the entries already appended in place.
         ;
      } catch (SecurityException e) {
         ;
      } catch (Exception e) {
         ;
      } finally {
         try {
            if(directory != null) {
               directory.close();
            }
         } catch (IOException e) {
            ;
         }
      }

   }
}
