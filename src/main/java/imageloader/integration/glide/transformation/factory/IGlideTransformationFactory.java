package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

/**
 * 按参数创建一种Glide变换
 */
public interface IGlideTransformationFactory {
    Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params);
}
