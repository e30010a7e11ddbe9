package imageloader.core.loader;

/**
 * 网络图片的磁盘缓存策略
 */
public enum CacheStrategy {
    // 不缓存
    NONE,
    // 仅缓存变换后的结果
    RESULT,
    // 仅缓存原图
    SOURCE,
    // 缓存原图和结果
    ALL
}
