package com.otaliastudios.cameraview;

import java.util.List;

/**
 * Stand-in for CameraView 1.x's size selector: narrows the offered sizes, the first one left wins.
 */
public interface SizeSelector {
    List<Size> select(List<Size> source);
}
