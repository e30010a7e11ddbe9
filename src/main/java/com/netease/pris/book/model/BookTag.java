/*
 * Models a reader annotation over a span of book text, located by begin and end chapter id,
 * paragraph and word, and folds overlapping annotations together. mergeTags walks a list and hands
 * each later tag to tryMerge against an earlier one. When tryMerge succeeds it has already widened
 * the earlier tag in place, so mergeTags only removes the absorbed tag from the list and records
 * it in the caller's second list. tryMerge decides by paragraph ranges first and looks at word
 * positions only where the two spans meet in the same paragraph. It then joins comments with
 * mergeMarkText and selected text with mergeSelectText.
 */
package com.netease.pris.book.model;

import android.text.TextUtils;

import java.util.List;

public class BookTag {
    /**
     * Stays -1 until an id is assigned; equals compares only this field, so two tags that both
     * keep -1 are equal.
     */
    public long tagId = -1;

    public String bookId;

    // 选中的文字
    public String selectText;

    // 评论文字
    public String markText;

    public int type = 1;

    // 开始的文章id
    public String beginChapterId;

    // 开始的文章索引
    public int beginChapterIndex;

    // 开始的段落
    public int beginParagraph;

    // 开始的字
    public int beginWord;

    // 开始的字在段落中的索引
    public int beginWordIndex = -1;

    // 结束的文章id
    public String endChapterId;

    // 结束的文章索引
    public int endChapterIndex;

    // 结束的段落
    public int endParagraph;

    // 结束的字
    public int endWord;

    // 结束的字在段落中的索引
    public int endWordIndex = -1;

    public int tagColor;

    // 创建时间
    public long createTime;

    public float ratio;

    // 修改时间
    public long modificationTime;

    public String serviceId;

    /**
     * Set to "update" on the tag that survives a successful tryMerge; the absorbed tag is never
     * changed.
     */
    public String action;

    public long updateTime;

    /**
     * When mergeTags reaches a tag with this flag set, it stops choosing merge targets.
     */
    public boolean isLast;

    public BookTag() {

    }

    /**
     * Identity is the tag id alone; positions and text play no part.
     */
    public boolean equals(Object object) {
        return null != object && object instanceof BookTag && tagId == ((BookTag) object).tagId;
    }

    /**
     * Merges in place and returns the same bookTags list. updateTags is cleared first and then
     * receives every tag that was absorbed and removed, so both lists must be mutable. An empty
     * bookTags returns at once with updateTags left empty.
     */
    public static List<BookTag> mergeTags(List<BookTag> bookTags, List<BookTag> updateTags) {
        updateTags.clear();
        BookTag tag;
        BookTag source;
        for (int i = 0; i < bookTags.size(); i++) {
            tag = bookTags.get(i);
            // Tags from the first isLast tag onward are never used as targets, though the inner
            // loop can still absorb them into an earlier tag.
            if (tag.isLast)
                break;
            // Compares the target with every tag after it; j advances only on a failed merge,
            // because a removal shifts the next tag into slot j.
            for (int j = i + 1; j < bookTags.size();) {
                source = bookTags.get(j);
                if (tryMerge(tag, source)) {
                    bookTags.remove(j);
                    updateTags.add(source);
                    // A merge can widen the target, so tags already passed over may now overlap
                    // it, and restarting at i + 1 rechecks them. Example: the target spans
                    // paragraphs 1 to 3, B spans 5 to 7 and C spans 2 to 6, with B listed first. B
                    // fails, C widens the target to 6, and the restart lets B widen it to 7.
                    j = i + 1;
                } else {
                    j++;
                }
            }
        }
        return bookTags;
    }

    /**
     * Tries to fold tagRight into tagLeft and returns true on success. Only tagLeft changes: its
     * paragraph and word bounds grow toward the union, its action becomes "update", and comment
     * and selected text are joined. Each word index field is copied together with its word. The
     * chapter index fields are never touched, since both chapter ids must already match.
     */
    public static boolean tryMerge(BookTag tagLeft, BookTag tagRight) {
        boolean merged = false;
        // equals is called on tagLeft's ids, so they must be non-null; a null id on tagRight
        // simply fails the check.
        if (!tagLeft.beginChapterId.equals(tagRight.beginChapterId) || !tagLeft.endChapterId.equals(tagRight.endChapterId)) {
            return merged;
        }
        // Spans that share no paragraph are never merged, even when they sit in neighbouring
        // paragraphs.
        if (tagLeft.beginParagraph > tagRight.endParagraph || tagLeft.endParagraph < tagRight.beginParagraph) {
            return merged;
        }
        // Equal paragraph ranges land in this branch, never in the mirrored branch for right
        // containing left.
        if (tagLeft.beginParagraph <= tagRight.beginParagraph && tagLeft.endParagraph >= tagRight.endParagraph) {
            // 左侧标签的段落范围包含右侧
            if (tagLeft.beginParagraph < tagRight.beginParagraph && tagLeft.endParagraph > tagRight.endParagraph) {
                // Right lies strictly inside left's paragraphs, so left's bounds and selected text
                // stay as they are.
                tagLeft.action = "update";
                tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                merged = true;
            } else if (tagLeft.beginParagraph < tagRight.beginParagraph && tagLeft.endParagraph == tagRight.endParagraph) {
                // A single-paragraph right at left's last paragraph can start after left ends.
                // Example: left ends at word 10; right covering words 11 to 12 is rejected, 4 to
                // 12 extends left to 12, and 4 to 8 leaves the bounds alone.
                if (tagRight.beginParagraph == tagRight.endParagraph) {
                    if (tagLeft.endWord < tagRight.beginWord)
                        merged = false;
                    else if (tagLeft.endWord < tagRight.endWord) {
                        // Right reaches further in the shared paragraph, so left's end moves there
                        // and right's trailing text is appended after left's.
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        merged = true;
                    } else {
                        // Right ends at or before left's end word, so only the comment is merged.
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        merged = true;
                    }
                } else {
                    // Right starts in an earlier paragraph that left fully covers, so only the end
                    // words decide whether left grows.
                    if (tagLeft.endWord < tagRight.endWord) {
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        merged = true;
                    } else {
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        merged = true;
                    }
                }

            } else if (tagLeft.beginParagraph == tagRight.beginParagraph && tagLeft.endParagraph > tagRight.endParagraph) {
                // This mirrors the case above at the shared first paragraph: a right that ends
                // before left's begin word is rejected, and a right that starts earlier pulls
                // left's begin back.
                if (tagRight.beginParagraph == tagRight.endParagraph) {
                    if (tagLeft.beginWord > tagRight.endWord)
                        merged = false;
                    else if (tagLeft.beginWord > tagRight.beginWord) {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        // Right's text now comes first, so it is passed as the left argument of
                        // the overlap merge.
                        tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        merged = true;
                    } else {
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        merged = true;
                    }
                } else {
                    // For a multi-paragraph right, only the begin words decide whose start is
                    // kept.
                    if (tagLeft.beginWord > tagRight.beginWord) {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        merged = true;
                    } else {
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        merged = true;
                    }
                }
            } else if (tagLeft.beginParagraph == tagRight.beginParagraph && tagLeft.endParagraph == tagRight.endParagraph) {
                // Both tags sit in the same single paragraph, so word ranges are compared
                // directly: left covers right, right covers left, right runs past left's end, or
                // right starts before left. Disjoint words match none of these and merged stays
                // false. Example: left 0 to 3 and right 5 to 8 fail every test.
                if (tagLeft.beginParagraph == tagLeft.endParagraph) {
                    if (tagLeft.beginWord <= tagRight.beginWord && tagLeft.endWord >= tagRight.endWord) {
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        merged = true;
                    } else if (tagLeft.beginWord >= tagRight.beginWord && tagLeft.endWord <= tagRight.endWord) {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        // Right covers left, so right's selected text is already the whole span.
                        tagLeft.selectText = tagRight.selectText;
                        merged = true;
                    } else if (tagLeft.endWord >= tagRight.beginWord && tagLeft.beginWord < tagRight.beginWord) {
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        merged = true;
                    } else if (tagRight.endWord >= tagLeft.beginWord && tagRight.beginWord < tagLeft.beginWord) {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                        tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        merged = true;
                    }
                } else {
                    // The original word bounds are saved before widening, because the choice of
                    // selected text below depends on how the two spans first compared.
                    int leftBeginWord = tagLeft.beginWord;
                    int leftEndWord = tagLeft.endWord;
                    if (tagLeft.beginWord > tagRight.beginWord) {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                    }
                    if (tagLeft.endWord < tagRight.endWord) {
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                    }
                    tagLeft.action = "update";
                    tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                    // Left started later: right's text covers everything if left also ends no
                    // later; otherwise right's text is followed by left's.
                    if (leftBeginWord > tagRight.beginWord) {
                        if (leftEndWord <= tagRight.endWord) {
                            tagLeft.selectText = tagRight.selectText;
                        } else {
                            tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        }
                    } else if (leftBeginWord == tagRight.beginWord) {
                        if (leftEndWord <= tagRight.endWord) {
                            tagLeft.selectText = tagRight.selectText;
                        }
                    } else {
                        // Left started earlier: right's tail is appended when right ends no
                        // earlier; otherwise left already covers right and keeps its text.
                        if (leftEndWord <= tagRight.endWord) {
                            tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        }
                    }
                    merged = true;
                }
            }
        } else if (tagRight.beginParagraph <= tagLeft.beginParagraph && tagRight.endParagraph >= tagLeft.endParagraph) {
            // 右侧标签的段落范围包含左侧
            if (tagRight.beginParagraph < tagLeft.beginParagraph && tagRight.endParagraph > tagLeft.endParagraph) {
                // Right strictly covers left's paragraphs, so left takes all of right's bounds and
                // text, with right's comment placed first.
                tagLeft.beginParagraph = tagRight.beginParagraph;
                tagLeft.endParagraph = tagRight.endParagraph;
                tagLeft.beginWord = tagRight.beginWord;
                tagLeft.beginWordIndex = tagRight.beginWordIndex;
                tagLeft.endWord = tagRight.endWord;
                tagLeft.endWordIndex = tagRight.endWordIndex;
                tagLeft.action = "update";
                tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                tagLeft.selectText = tagRight.selectText;
                merged = true;
            } else if (tagRight.beginParagraph < tagLeft.beginParagraph && tagRight.endParagraph == tagLeft.endParagraph) {
                // Left is one paragraph at right's last paragraph. It is rejected if it starts
                // after right's end word; otherwise left takes right's start and the later of the
                // two end words.
                if (tagLeft.beginParagraph == tagLeft.endParagraph) {
                    if (tagLeft.beginWord > tagRight.endWord)
                        merged = false;
                    else if (tagLeft.endWord < tagRight.endWord) {
                        tagLeft.beginParagraph = tagRight.beginParagraph;
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = tagRight.selectText;
                        merged = true;
                    } else {
                        tagLeft.beginParagraph = tagRight.beginParagraph;
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        merged = true;
                    }
                } else {
                    // Left spans several paragraphs ending where right ends. Right starts earlier,
                    // so left always takes right's start and keeps the later end word.
                    if (tagLeft.endWord < tagRight.endWord) {
                        tagLeft.beginParagraph = tagRight.beginParagraph;
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = tagRight.selectText;
                        merged = true;
                    } else {
                        tagLeft.beginParagraph = tagRight.beginParagraph;
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                        merged = true;
                    }
                }
            } else if (tagRight.beginParagraph == tagLeft.beginParagraph && tagRight.endParagraph > tagLeft.endParagraph) {
                // Left is one paragraph at right's first paragraph. It is rejected if it ends
                // before right's begin word; otherwise left takes right's end paragraph and end
                // word, and right's begin word too when right starts no later.
                if (tagLeft.beginParagraph == tagLeft.endParagraph) {
                    if (tagLeft.endWord < tagRight.beginWord)
                        merged = false;
                    else if (tagLeft.beginWord < tagRight.beginWord) {
                        tagLeft.endParagraph = tagRight.endParagraph;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        merged = true;
                    } else {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.endParagraph = tagRight.endParagraph;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = tagRight.selectText;
                        merged = true;
                    }
                } else {
                    // The same rule applies to a multi-paragraph left: the begin words decide
                    // whose start is kept, and right's end is always taken.
                    if (tagLeft.beginWord < tagRight.beginWord) {
                        tagLeft.endParagraph = tagRight.endParagraph;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                        merged = true;
                    } else {
                        tagLeft.beginWord = tagRight.beginWord;
                        tagLeft.beginWordIndex = tagRight.beginWordIndex;
                        tagLeft.endParagraph = tagRight.endParagraph;
                        tagLeft.endWord = tagRight.endWord;
                        tagLeft.endWordIndex = tagRight.endWordIndex;
                        tagLeft.action = "update";
                        tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                        tagLeft.selectText = tagRight.selectText;
                        merged = true;
                    }
                }
            }
        } else if (tagLeft.beginParagraph < tagRight.beginParagraph && tagLeft.endParagraph >= tagRight.beginParagraph) {
            // Partial overlap with left starting first; since the containment branches failed,
            // right ends in a later paragraph than left. If they share more than one paragraph,
            // left simply takes right's end. If they meet in one paragraph, the words must touch
            // or overlap; for example, left ending at word 7 and right starting at word 7 merge.
            if (tagLeft.endParagraph > tagRight.beginParagraph) {
                tagLeft.endParagraph = tagRight.endParagraph;
                tagLeft.endWord = tagRight.endWord;
                tagLeft.endWordIndex = tagRight.endWordIndex;
                tagLeft.action = "update";
                tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                merged = true;
            } else if (tagLeft.endParagraph == tagRight.beginParagraph) {
                if (tagLeft.endWord >= tagRight.beginWord) {
                    tagLeft.endParagraph = tagRight.endParagraph;
                    tagLeft.endWord = tagRight.endWord;
                    tagLeft.endWordIndex = tagRight.endWordIndex;
                    tagLeft.action = "update";
                    tagLeft.markText = mergeMarkText(tagLeft, tagRight);
                    tagLeft.selectText = mergeSelectText(tagLeft, tagRight);
                    merged = true;
                }
            }
        } else if (tagRight.beginParagraph < tagLeft.beginParagraph && tagRight.endParagraph >= tagLeft.beginParagraph) {
            // Mirror case with right starting first: left takes right's start, and right's text
            // and comment come first.
            if (tagRight.endParagraph > tagLeft.beginParagraph) {
                tagLeft.beginParagraph = tagRight.beginParagraph;
                tagLeft.beginWord = tagRight.beginWord;
                tagLeft.beginWordIndex = tagRight.beginWordIndex;
                tagLeft.action = "update";
                tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                merged = true;
            } else if (tagRight.endParagraph == tagLeft.beginParagraph) {
                if (tagRight.endWord >= tagLeft.beginWord) {
                    tagLeft.beginParagraph = tagRight.beginParagraph;
                    tagLeft.beginWord = tagRight.beginWord;
                    tagLeft.beginWordIndex = tagRight.beginWordIndex;
                    tagLeft.action = "update";
                    tagLeft.markText = mergeMarkText(tagRight, tagLeft);
                    tagLeft.selectText = mergeSelectText(tagRight, tagLeft);
                    merged = true;
                }
            }
        }
        return merged;
    }

    /**
     * Appends right's text to left's while dropping the longest suffix of left that is also a
     * prefix of right. Example: "abcab" and "abxyz" overlap on "ab" and give "abcabxyz". If no
     * overlap is found, left's text is returned unchanged. An empty side yields the other side,
     * and two empty sides yield "".
     */
    private static String mergeSelectText(BookTag tagLeft, BookTag tagRight) {
        String selectText = "";
        if (TextUtils.isEmpty(tagLeft.selectText) && TextUtils.isEmpty(tagRight.selectText)) {
            return selectText;
        } else if (!TextUtils.isEmpty(tagLeft.selectText) && TextUtils.isEmpty(tagRight.selectText)) {
            return tagLeft.selectText;
        } else if (TextUtils.isEmpty(tagLeft.selectText) && !TextUtils.isEmpty(tagRight.selectText)) {
            return tagRight.selectText;
        }

        int countLeft = tagLeft.selectText.length();
        int countRight = tagRight.selectText.length();
        // Tries the longest possible overlap first and shrinks it, so the first match found is the
        // longest.
        for (int i = Math.min(countLeft, countRight); i >= 1; i--) {
            String s1 = tagLeft.selectText.substring(countLeft - i, countLeft);
            String s2 = tagRight.selectText.substring(0, i);
            if (s1.equals(s2)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(tagLeft.selectText).append(tagRight.selectText.substring(i, countRight));
                return buffer.toString();
            }
        }
        return tagLeft.selectText;
    }

    /**
     * Trims each comment and joins them with a comma, tagLeft's first; an empty side is dropped
     * and two empty sides give "". Example: " good " and "nice" give "good,nice".
     */
    private static String mergeMarkText(BookTag tagLeft, BookTag tagRight) {
        String markText = "";
        if (TextUtils.isEmpty(tagLeft.markText) && TextUtils.isEmpty(tagRight.markText)) {
            return markText;
        } else if (!TextUtils.isEmpty(tagLeft.markText) && TextUtils.isEmpty(tagRight.markText)) {
            return tagLeft.markText.trim();
        } else if (TextUtils.isEmpty(tagLeft.markText) && !TextUtils.isEmpty(tagRight.markText)) {
            return tagRight.markText.trim();
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(tagLeft.markText.trim()).append(",").append(tagRight.markText.trim());
            return buffer.toString();
        }
    }

    @Override
    public String toString() {
        // Debug text only; type, beginWordIndex, endWordIndex, ratio and isLast are left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append(" mID:").append(this.tagId);
        buffer.append(" mBookId:").append(this.bookId);
        buffer.append(" mSelectText:").append(this.selectText);
        buffer.append(" mMarkText:").append(this.markText);
        buffer.append(" mBeginChapterId:").append(this.beginChapterId);
        buffer.append(" mBeginChapterIndex:").append(this.beginChapterIndex);
        buffer.append(" mBeginParagraph:").append(this.beginParagraph);
        buffer.append(" mBeginWord:").append(this.beginWord);
        buffer.append(" mEndChapterId:").append(this.endChapterId);
        buffer.append(" mEndChapterIndex:").append(this.endChapterIndex);
        buffer.append(" mEndParagraph:").append(this.endParagraph);
        buffer.append(" mEndWord").append(this.endWord);
        buffer.append(" mTagColor").append(this.tagColor);
        buffer.append(" mCreateTime:").append(this.createTime);
        buffer.append(" mModificationTime:").append(this.modificationTime);
        buffer.append(" mServiceId:").append(this.serviceId);
        buffer.append(" mAction:").append(this.action);
        buffer.append(" mUpdateTime:").append(this.updateTime);
        return buffer.toString();
    }

}
