// Stand-in for Android Image Cropper: only the guidelines option (the stand-in crops without a view).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
