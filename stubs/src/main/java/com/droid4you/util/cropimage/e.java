package com.droid4you.util.cropimage;

/**
 * Stand-in for the mode enum of the crop highlight of the CropImage library
 * (com.droid4you.util.cropimage), which is not served: nothing pressed, moving the crop rectangle,
 * or growing it by an edge.
 */
public enum e {
	None, Move, Grow
}
