/*
 * Provides a square crop transformation for Glide, built without any settings from the params map.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.CropSquareTransformation;

/** 按照短边进行等边裁剪 */
public class CropSquareTransformationFactory implements IGlideTransformationFactory {


    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        // Context and params are ignored; a new instance is returned on each call.
        return new CropSquareTransformation();
    }

}
