/*
 * Builds a Glide blur transformation for the image loader. It reads the radius and sampling from
 * the params map, and falls back to the library's default blur when either value is missing or
 * unusable.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class BlurTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {

        if (params != null) {
            // Both keys must be present; if only one of them is given, the default blur is
            // returned.
            if (params.containsKey(TransformHelper.Param.Radius)
                    && params.containsKey(TransformHelper.Param.Sampling)) {

                // A null or non-Integer value throws inside this block and is printed, so the call
                // falls through to the default; for example, Radius 25 and Sampling 3 give
                // BlurTransformation(25, 3).
                try {
                    int radius = (int)params.get(TransformHelper.Param.Radius);
                    int sampling = (int)params.get(TransformHelper.Param.Sampling);

                    return new BlurTransformation(radius,sampling);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new BlurTransformation();
    }

}
