/*
 * Runnable that, when run, opens an AudioPlayer with the stored URL parts and token for whatever
 * index mellaRel.audioList has selected at that moment.
 */
package mellaRel;

final class SelectionLauncher implements Runnable {
   private final String baseUrl;
   private final String pathPart;
   private final String token;

   SelectionLauncher(String baseUrl, String pathPart, String token) {
      this.baseUrl = baseUrl;
      this.pathPart = pathPart;
      this.token = token;
   }

   public final void run() {
      new AudioPlayer(this.baseUrl, this.pathPart, this.token, mellaRel.audioList.getSelectedIndex());
   }
}
