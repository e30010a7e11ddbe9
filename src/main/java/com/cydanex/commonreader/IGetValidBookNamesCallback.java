package com.cydanex.commonreader;

import java.util.List;

/** The book names (《...》) of a chapter that the host knows as books. */
public interface IGetValidBookNamesCallback {
    void onGetValidBookNames(String chapterId, List<String> names);
}
