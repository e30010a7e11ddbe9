package com.netease.yq.common.adsdk.ad.document;

/**
 * The details of one ad material (an entry of "res_url_detail"): its image url, md5, image size
 * and file size.
 */
public class DetailElement {
    private String img;
    private String imgMd5;
    private String imgSize;
    private String size;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public String getImgSize() {
        return imgSize;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
