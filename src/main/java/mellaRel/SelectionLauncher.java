/*
 * Runnable that, when run, opens an AudioPlayer with the stored track address, artist and title,
 * for whatever index mellaRel.audioList has selected at that moment.
 */
package mellaRel;

final class SelectionLauncher implements Runnable {
   private final String url;
   private final String artist;
   private final String title;

   SelectionLauncher(String url, String artist, String title) {
      this.url = url;
      this.artist = artist;
      this.title = title;
   }

   public final void run() {
      new AudioPlayer(this.url, this.artist, this.title, mellaRel.audioList.getSelectedIndex());
   }
}
