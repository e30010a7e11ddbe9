package com.cydanex.commonreader;

import java.util.List;

/** Tells which book names found in a chapter are books the host can show. */
public interface IShowBookNameHelp {
    void requestValidBookNames(String chapterId, List<String> names, IGetValidBookNamesCallback callback);
}
