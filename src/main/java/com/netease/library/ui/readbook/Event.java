package com.netease.library.ui.readbook;

/**
 * Events between the lock screens, their receivers and the reader.
 */
public class Event {

    /**
     * A lock-screen control: 0 first show, 1 play/pause, 3 previous, 4 next.
     */
    public static class LockScreenPlayEvent {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Type 1 closes the lock screen, type 2 shows it paused.
     */
    public static class LockScreenFinishEvent {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * The book and chapter the lock screen shows, and whether reading aloud is playing.
     */
    public static class LockScreenDataEvent {
        private String bookId;
        private String coverUrl;
        private String bookName;
        private String chapterName;
        private boolean playing;

        public LockScreenDataEvent(String bookId, String coverUrl, String bookName, String chapterName, boolean playing) {
            this.bookId = bookId;
            this.coverUrl = coverUrl;
            this.bookName = bookName;
            this.chapterName = chapterName;
            this.playing = playing;
        }

        public String getBookId() {
            return bookId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getBookName() {
            return bookName;
        }

        public String getChapterName() {
            return chapterName;
        }

        public boolean isPlaying() {
            return playing;
        }
    }

    /**
     * Chapters were bought; the reader opens the book again.
     */
    public static class ReopenBookEvent {
    }
}
