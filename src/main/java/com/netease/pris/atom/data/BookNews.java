package com.netease.pris.atom.data;

/**
 * The book news that results of types 2333/2334 carry to PRISCallback.onBookNewsLoaded. No request
 * of this version produces it and no listener reads its content, so it holds nothing yet.
 */
public class BookNews {
}
