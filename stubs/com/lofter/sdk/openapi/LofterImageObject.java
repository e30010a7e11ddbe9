// Stand-in for the Lofter open SDK's image content (a local image file).
package com.lofter.sdk.openapi;

import java.io.File;

public class LofterImageObject {

    public String imagePath;

    public LofterImageObject(String imagePath) {
        this.imagePath = imagePath;
    }

    boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile();
    }
}
