/*
 * Downloads a track from AudioPlayer.getStreamUrl() into the local file at AudioPlayer.trackUrl on
 * its own thread, and reports buffering progress through MainApp.updateAlert. The finally block
 * runs once the copy ends, whether it finished or failed. It then either plays the file in the app
 * or passes its URL to the platform. In-app playback first fetches the player icons and a cover
 * found by an iTunes search, then starts a Player on the saved file and shows the player screen.
 */
package mellaRel;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

final class TrackDownloader extends Thread {

	private AudioPlayer audioPlayer;

	TrackDownloader(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	public final void run() {

		DataInputStream dataInputStream = null;
		ContentConnection conn = null;

		try {
			// Failures opening the source are only printed, leaving the connection and stream
			// null.
			conn = (ContentConnection) Connector.open(AudioPlayer.getStreamUrl());
			dataInputStream = conn.openDataInputStream();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		FileConnection fileConn = null;
		
		try {
			fileConn = (FileConnection) Connector.open(AudioPlayer.trackUrl);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// An existing file is deleted and created again, so each download writes into an empty
		// file.
		if (!fileConn.exists()) {
			try {
				fileConn.create();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				fileConn.delete();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				fileConn.create();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		try {
			// The stream is stored on the shared AudioPlayer and closed in the cleanup below.
			audioPlayer.outputStream = fileConn.openOutputStream();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		conn.getLength();

		try {
			// Copy the stream in roughly 1% chunks, the last chunk takes the remainder
			int percRead = (int) conn.getLength() / 100;
			int i = 0;
			// A length of -1 means the server gave none, and then nothing is copied.
			if ((int) conn.getLength() != -1) {
				while (true) {
					if ((conn.getLength() / 100) * (i + 1) >= conn.getLength()) {
						byte[] buffer = new byte[(int) (conn.getLength() - ((conn.getLength() / 100) * i))];
						MainApp.updateAlert.setString("Буферизация: "+String.valueOf(i)+"%");
						dataInputStream.readFully(buffer);
						audioPlayer.outputStream.write(buffer);
						audioPlayer.outputStream.flush();
						break;
					}
					byte[] buffer = new byte[percRead];
					MainApp.updateAlert.setString("Буферизация: "+String.valueOf(i)+"%");
					dataInputStream.readFully(buffer);
					audioPlayer.outputStream.write(buffer);
					i++;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The input, the connection and the file stream are all closed before the player below
			// opens the file.
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (audioPlayer.outputStream != null) {
				try {
					audioPlayer.outputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Play inside the app only on matching S60 devices, otherwise hand the file to the platform
			if ((MainApp.platform.indexOf("S60") > 0)
					&& ((MainApp.platform.indexOf("5.5") > 0)
							|| (MainApp.platform.indexOf("5.4") > 0)
							|| (MainApp.platform.indexOf("5.3") > 0)
							|| (MainApp.platform.indexOf("5.2") > 0)
							|| (MainApp.platform.indexOf("5.1") > 0)
							|| (MainApp.platform.indexOf("5.1") > 0)
							|| (MainApp.platform.indexOf("5.0") > 0) || MainApp.platform
								.indexOf("S8600") > 0) && !MainApp.debugMode) {
				// Icons and cover art are fetched only when a track title is known.
				if (AudioPlayer.trackTitle != null) {
					try {
						AudioPlayer.setPlIcon(audioPlayer, NetUtils.fetch("http://tunebox.example:80/music/pl.png"));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					try {
						AudioPlayer.setPlayIcon(audioPlayer, NetUtils.fetch("http://tunebox.example:80/music/play.png"));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					try {
						AudioPlayer.setPllIcon(audioPlayer, NetUtils.fetch("http://tunebox.example:80/music/pll.png"));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// The proxied search asks for one result using the encoded title and artist.
					String json = NetUtils.getText("http://tunebox.example:80/proxy.php?https://itunes.apple.com/search?term="
									+ TextEncoder.encode(AudioPlayer.trackTitle + " " + AudioPlayer.getArtist())
									+ "&country=ru&limit=1");
					try {
						JsonObject earlyWalker = new JsonObject(json);
						if (!earlyWalker.get("results").get(0).has("artworkUrl100")) {
							String albumJson = earlyWalker.get("results").get(0).getString("artworkUrl100");
							// Backslashes are stripped, the 100x100bb size token becomes
							// 600x600bb, and https is routed through the proxy before the image is
							// resized to 360 by 360.
							albumJson = NetUtils.replaceAll(albumJson,"\\", "");	
							albumJson = NetUtils.replaceAll(albumJson, "100x100bb", "600x600bb");
							albumJson = NetUtils.replaceAll(albumJson, "https", "http://tunebox.example:80/proxy.php?https");
							AudioPlayer.setCoverArt(audioPlayer, NetUtils.resize(NetUtils.fetch(albumJson),360,360));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// Any failure in parsing or fetching falls back to a placeholder cover.
						try {
							AudioPlayer.setCoverArt(audioPlayer, NetUtils.fetch("http://tunebox.example:80/music/null.jpg"));
						} catch (IOException est) {
							est.printStackTrace();
						}
					}
				}
				try {
					// The Player reads the saved file. Realize and prefetch come before start, and
					// each failure is shown in the update alert.
					AudioPlayer.player = Manager.createPlayer(AudioPlayer.trackUrl);
					AudioPlayer.player.addPlayerListener(audioPlayer.listener);
				} catch (IOException ex) {
					MainApp.updateAlert.setString(ex.getMessage());
					ex.printStackTrace();
				} catch (MediaException ex) {
					MainApp.updateAlert.setString(ex.getMessage());
					ex.printStackTrace();
				}

				try {
					AudioPlayer.player.realize();
				} catch (MediaException ex) {
					MainApp.updateAlert.setString(ex.getMessage());
					ex.printStackTrace();
				}
				try {
					AudioPlayer.player.prefetch();
				} catch (MediaException ex) {
					MainApp.updateAlert.setString(ex.getMessage());
					ex.printStackTrace();
				}
				// The volume is set to 100 through the prefetched player's VolumeControl.
				AudioPlayer.setVolumeControl((VolumeControl)AudioPlayer.player.getControl("VolumeControl"));
				AudioPlayer.setVolume(100.0);
				AudioPlayer.getVolumeControl().setLevel((int) AudioPlayer.getVolume());
												
				try {
					AudioPlayer.player.start();
				} catch (MediaException ex) {
					MainApp.updateAlert.setString(ex.getMessage());
					ex.printStackTrace();
				}
				AudioPlayer.player.getState();
				if ((MainApp.platform.indexOf("S60") > 0)
						&& ((MainApp.platform.indexOf("5.5") > 0)
								|| (MainApp.platform.indexOf("5.4") > 0)
								|| (MainApp.platform.indexOf("5.3") > 0)
								|| (MainApp.platform.indexOf("5.2") > 0)
								|| (MainApp.platform.indexOf("5.1") > 0)
								|| (MainApp.platform.indexOf("5.1") > 0)
								|| (MainApp.platform.indexOf("5.0") > 0) || MainApp.platform
									.indexOf("S8600") > 0) && !MainApp.debugMode) {
					// The listener becomes the current screen once playback has started.
					Display.getDisplay(MainApp.app).setCurrent(audioPlayer.listener);
				}

			} else {
				try {
					// The file URL goes to platformRequest so the device's own handler can open
					// it.
					MainApp.app.platformRequest(AudioPlayer.trackUrl);
				} catch (ConnectionNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
