package com.netease.bookparser;

import java.io.File;

/** The host's cache layout, which the parsers store unpacked chapters and CSS in. */
public interface ICacheHelp {
    String getExternalRoot();

    /** The cache path of a file of a book. */
    String resolveBookFile(String bookPath, String fileName);

    /** The cached CSS of a book, or null. */
    File getCssFile(String referencePath);

    /** The two phone CSS files, or null. */
    File[] getPhoneCssFiles();
}
