package com.cydanex.commonreader;

import java.util.List;

/** Shows a clicked book image in the host's own picture browser, with the chapter's other images. */
public interface IPictureBrowserShowListener {
    void showPictureBrowser(ImageInfo imageInfo, List<ImageInfo> allImageInfos);
}
