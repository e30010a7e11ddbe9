/*
 * Holds FileInfo, which wraps a File with its display name and a pinyin sort key, and whose
 * natural ordering Collections.sort uses when a directory is listed. Files sort before
 * directories, and entries of the same kind are ordered by PinYin.compareNames over their names
 * and sort keys.
 */
package com.netease.pris.activity;

import com.netease.util.PinYin;

import java.io.File;

public class LocalBookManager {
    /**
     * 文件信息。
     */
    public static class FileInfo implements Comparable {
        // 文件信息
        private File file;

        private String sortKey;

        private String name;

        private boolean isFile;

        private boolean isDirectory;

        @Override
        public int compareTo(Object object) {
            // The argument must be a FileInfo; the comparison itself is done by
            // compareByTypeAndName.
            FileInfo rightObj = (FileInfo) object;

            return compareByTypeAndName(rightObj);
        }

        public void setFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /**
         * 方法描述：设置是否为文件。
         */
        public void setIsFile(boolean isFile) {
            this.isFile = isFile;
        }

        public boolean isFile() {
            return isFile;
        }

        /**
         * 方法描述：设置是否为目录。
         */
        public void setIsDirectory(boolean isDirectory) {
            this.isDirectory = isDirectory;
        }

        public boolean isDirectory() {
            return isDirectory;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        // 同类按名称排序，文件排在目录之前
        public int compareByTypeAndName(FileInfo rightFile) {
            // Two entries of the same kind compare by name and pinyin key. A file against a
            // directory gives -1 and the reverse gives 1, which puts files first. An entry that is
            // neither a file nor a directory compares as 0 against an entry of a different kind.
            if ((this.isFile() && rightFile.isFile())
                    || (this.isDirectory() && rightFile.isDirectory())) {
                return PinYin.compareNames(this.getName(), this.sortKey, rightFile.getName(), rightFile.sortKey);
            } else if (this.isFile() && rightFile.isDirectory()) {
                return -1;
            } else if (this.isDirectory() && rightFile.isFile()) {
                return 1;
            }

            return 0;
        }
    }

}
