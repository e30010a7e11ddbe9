package com.netease.bookparser.book.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * What a parser reads from a book file: its metadata, its reading order (spine) and its table of
 * contents (nav points). Spine and contents hrefs are relative to getBasePath and
 * getTocBasePath.
 */
public class Book {
    private String title;
    private final List<String> authors = new ArrayList<>();
    private String publisher;
    private String subject;
    private String description;
    private String language;
    private String series;
    private String encoding = "UTF-8";
    private String filePath;
    private String basePath = "";
    private String tocBasePath = "";
    private String tocPath;
    private String coverId;
    private Bitmap cover;
    private boolean hideChapter;
    private int orientationSupported;
    private int orientationDefault;
    private int combineOnRotate;
    private int prisBook;
    private List<NavPoint> navPoints = new ArrayList<>();
    private List<NavPoint> spine = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addAuthor(String author) {
        authors.add(author);
    }

    public List<String> getAuthors() {
        return authors;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The folder of the package file, which spine hrefs are relative to. */
    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /** The folder of the contents file, which nav point hrefs are relative to. */
    public String getTocBasePath() {
        return tocBasePath;
    }

    public void setTocBasePath(String tocBasePath) {
        this.tocBasePath = tocBasePath;
    }

    public String getTocPath() {
        return tocPath;
    }

    public void setTocPath(String tocPath) {
        this.tocPath = tocPath;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public boolean isHideChapter() {
        return hideChapter;
    }

    public void setHideChapter(boolean hideChapter) {
        this.hideChapter = hideChapter;
    }

    public int getOrientationSupported() {
        return orientationSupported;
    }

    public void setOrientationSupported(int orientationSupported) {
        this.orientationSupported = orientationSupported;
    }

    public int getOrientationDefault() {
        return orientationDefault;
    }

    public void setOrientationDefault(int orientationDefault) {
        this.orientationDefault = orientationDefault;
    }

    public int getCombineOnRotate() {
        return combineOnRotate;
    }

    public void setCombineOnRotate(int combineOnRotate) {
        this.combineOnRotate = combineOnRotate;
    }

    public int getPrisBook() {
        return prisBook;
    }

    public void setPrisBook(int prisBook) {
        this.prisBook = prisBook;
    }

    /** The table of contents. */
    public List<NavPoint> getNavPoints() {
        return navPoints;
    }

    public void setNavPoints(List<NavPoint> navPoints) {
        this.navPoints = navPoints;
    }

    public void addNavPoint(NavPoint point) {
        navPoints.add(point);
    }

    /** The reading order. */
    public List<NavPoint> getSpine() {
        return spine;
    }

    public void setSpine(List<NavPoint> spine) {
        this.spine = spine;
    }

    public void addSpinePoint(NavPoint point) {
        spine.add(point);
    }
}
