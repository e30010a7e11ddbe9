/*
 * Adds the file name and extension that a book imported from local storage needs on top of the
 * BaseBook fields.
 */
package com.netease.pris.communication.model.bookShelf;

/**
 * 本地图书
 */
public class LocalBook extends BaseBook {

    //文件名称: 带后缀
    private String fileName;
    //扩展名
    private String extension;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

}
