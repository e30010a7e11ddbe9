/*
 * Holds one bookmark or note position in a book, located by chapter id, an optional chapter index,
 * a paragraph and a word. It also provides a merge that removes repeated positions from a list in
 * place.
 */
package com.netease.pris.book.model;

import java.util.List;

public class BookMark {
    public int markId;
    public int paragraph;
    public int word;
    public String chapterId;
    public int chapterIndex;
    public String bookId;
    public String markText;
    public String note;
    public String remark;
    public long createTime;
    public long modificationTime;
    public float percent;
    public long extra;

    /**
     * Keeps the first of each group of duplicates in list order, removes the rest from list itself
     * and collects them in dumbsOut, which is cleared first. The returned list is the same object
     * that was passed in. Example: marks A, B, A2, where A2 duplicates A, leave list as A, B and
     * dumbsOut as A2.
     */
    public static List<BookMark> mergeDuplicates(List<BookMark> list, List<BookMark> dumbsOut) {
        dumbsOut.clear();

        for (int master = 0; master < list.size(); master++) {
            BookMark masterMark = list.get(master);
            int dumb = master + 1;
            while (dumb < list.size()) {
                BookMark dumbMark = list.get(dumb);
                if (isDuplicate(masterMark, dumbMark)) {
                    list.remove(dumb);
                    dumbsOut.add(dumbMark);
                    // Skips the increment because the removal shifts the next mark into index
                    // dumb.
                    continue;
                }

                dumb++;
            }
        }

        return list;
    }

    // chapter indexes are only compared when both marks have one
    private static boolean isDuplicate(BookMark a, BookMark b) {
        // A negative index counts as absent: indexes -1 and 3 pass this step, while 2 and 3 fail
        // it.
        boolean checkChapterIndex = (a.chapterIndex < 0 || b.chapterIndex < 0);
        boolean result = checkChapterIndex ? true : a.chapterIndex == b.chapterIndex;
        if (result) {
            result = a.chapterId.equals(b.chapterId) && a.paragraph == b.paragraph
                    && a.word == b.word;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID:").append(markId)
          .append(" BookId:").append(bookId)
          .append(" MarkText:").append(markText)
          .append(" ChapterId:").append(chapterId)
          .append(" ChapterIndex:").append(chapterIndex)
          .append(" Paragraph:").append(paragraph)
          .append(" Word:").append(word)
          .append(" CreateTime:").append(createTime)
          .append(" ModificationTime:").append(modificationTime)
          .append(" Percent:").append(percent);
        return sb.toString();
    }
}
