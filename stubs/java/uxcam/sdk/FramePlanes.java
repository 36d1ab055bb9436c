// Stand-in for the video frame of the UXCam SDK's (com.uxcam:uxcam) codec code, which is not served
// here: a frame's colour planes, each an int array of samples.
package uxcam.sdk;

public class FramePlanes {

    public final int width;
    public final int height;
    public final int[][] planes;

    public FramePlanes(int width, int height, int[][] planes) {
        this.width = width;
        this.height = height;
        this.planes = planes;
    }
}
