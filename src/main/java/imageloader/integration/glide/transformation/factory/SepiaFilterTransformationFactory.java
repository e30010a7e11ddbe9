/*
 * Supplies a GPU sepia filter transformation for Glide, always built with the library's defaults.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;

public class SepiaFilterTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        // Context and params are unused; each call returns a new, identically built instance.
        return new SepiaFilterTransformation();
    }


}
