package com.netease.bookparser.book.formats.oeb;

/** A titled link of an OPF guide or tour. */
class Reference {
    final String title;
    final String href;

    Reference(String title, String href) {
        this.title = title;
        this.href = href;
    }
}
