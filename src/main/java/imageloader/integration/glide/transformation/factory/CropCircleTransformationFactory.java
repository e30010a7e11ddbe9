/*
 * Returns a circular crop transformation from the wasabeef transformations library, built with its
 * defaults.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CropCircleTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        // Context and params are unused, so every request yields a new crop of the same kind.
        return new CropCircleTransformation();
    }


}
