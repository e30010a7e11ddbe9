package com.cydanex.commonreader;

import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PageCountEntity;

import java.util.List;

/** Where the host stores chapter page counts, per layout settings, and loads chapters to count. */
public interface IPageCountHelp {
    List<PageCountEntity> getPageCountEntities(ConfigSet configSet);

    void savePageCount(PageCountEntity entity);

    int loadChapterContent(String chapterId, IGetChapterContentListener listener);
}
