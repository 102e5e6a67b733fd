package host;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the AppHost stand-in: YuvImage's JPEG encoder, which Robolectric lacks, writes a JPEG of
 * the asked size (the frame's pixels are not read).
 */
@Implements(YuvImage.class)
public class HostYuvImage {

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        try {
            return ImageIO.write(new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB), "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }
}
