package imageloader.core.loader;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 一次请求的执行策略,由具体的加载框架实现。url和uri先取自LoadModel,子类按图片来源选用其一
 */
public abstract class BaseRequestStrategy {
    protected String url;
    protected Uri uri;

    public BaseRequestStrategy(LoadModel loadModel) {
        this.url = loadModel.getPath();
        this.uri = loadModel.getUri();
    }

    // 网络图片,结果交给LoadCompleteCallback
    public abstract boolean getNetworkImageResult(LoadModel loadModel);

    public abstract boolean getNetworkImageOffNet(LoadModel loadModel);

    // 本地图片,结果交给LoadCompleteCallback
    public abstract boolean getLocalImageResult(LoadModel loadModel);

    // 网络图片显示到ImageView,先低质量后高质量
    public abstract boolean showNetworkImageWidthPriority(LoadModel loadModel);

    public abstract boolean showNetworkImageDirectly(LoadModel loadModel);

    public abstract boolean showNetworkImageOffNet(LoadModel loadModel);

    public abstract boolean showLocalImage(LoadModel loadModel);

    public abstract Bitmap syncGetBitmap(LoadModel loadModel);

    public abstract File syncGetFile(LoadModel loadModel);

    public abstract Bitmap syncGetBitmapOffNet(LoadModel loadModel);

    public abstract File syncGetFileOffNet(LoadModel loadModel);

    public abstract boolean existCache(LoadModel loadModel);

    /**
     * 同步加载的结果:加载线程填入结果后unlock,等待的线程在await返回后读取
     */
    public static class LockResult {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile Bitmap bitmap;
        private volatile boolean success;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        public Bitmap getResult() {
            return bitmap;
        }

        public void unlock() {
            latch.countDown();
        }

        public void await() throws InterruptedException {
            latch.await();
        }
    }
}
