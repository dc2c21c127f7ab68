/*
 * Helpers over HTTP and text: an image or a text fetched from an address, an image scaled to a
 * size, every occurrence of a string replaced, and a media time written as m:ss.
 */
package mellaRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

final class NetUtil {

    /** The BlackBerry transport every address is opened with: ";interface=wifi", ";deviceside=true" or none. */
    static String connectionSuffix = "";

    /** Every byte of in up to its end. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static byte[] download(String url) throws IOException {
        InputStream in = Connector.openInputStream(url + connectionSuffix);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static Image loadImage(String url) throws IOException {
        byte[] data = download(url);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * @return the UTF-8 text at url, or null when it can not be fetched
     */
    static String downloadText(String url) {
        try {
            return new String(download(url), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Nearest-pixel scaling of image to width x height. */
    static Image scaleImage(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }

    static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = text.indexOf(from, start)) >= 0) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return result.append(text.substring(start)).toString();
    }

    /** Media time in microseconds as m:ss, 95000000 as 1:35. */
    static String formatTime(long microseconds) {
        long seconds = microseconds / 1000000;
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }
}
