package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera (part of the AppHost stand-in): Robolectric's camera, which also reports a
 * focus mode, feeds preview frames while it previews and takes {@link AppHost#picture} as its
 * picture.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    private static Camera current;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.getSupportedFocusModes() == null) {
            ((ShadowParameters) Shadow.extract(parameters)).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        current = camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(AppHost.picture, camera);
        }
    }

    /** Hands one NV21 preview frame to the camera that previews, if any. */
    static void feedFrame() {
        if (current == null) {
            return;
        }
        HostCamera shadow = Shadow.extract(current);
        if (shadow.isReleased() || !shadow.isPreviewing()) {
            return;
        }
        Camera.Size size = shadow.getParameters().getPreviewSize();
        shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }
}
