/*
 * Builds a rounded-corners transformation from the Radius, Margin and CornerType params, with
 * defaults of radius 10, margin 0 and all corners. Margin and CornerType are read only when Radius
 * is present.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RoundedCornersTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        int radius = 10;
        int margin = 0;
        RoundedCornersTransformation.CornerType cornerType = RoundedCornersTransformation.CornerType.ALL;

        if (params != null) {
            if (params.containsKey(TransformHelper.Param.Radius)) {

                try {
                    // All three reads share one try block, so a failure keeps whatever was
                    // assigned before it. For example, Radius 20 with CornerType 99 gives radius
                    // 20, the given margin and ALL, because the out-of-range index throws.
                    radius = (int)params.get(TransformHelper.Param.Radius);
                    // If there is no Margin key, margin stays 0.
                    if (params.containsKey(TransformHelper.Param.Margin)) {
                        margin = (int)params.get(TransformHelper.Param.Margin);
                    }
                    if (params.containsKey(TransformHelper.Param.CornerType)) {
                        int mCornerType = (int) params.get(TransformHelper.Param.CornerType);
                        // The int is used as an ordinal into CornerType.values(), so its meaning
                        // follows the enum's declaration order.
                        cornerType = RoundedCornersTransformation.CornerType.values()[mCornerType];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With a null or empty map this yields RoundedCornersTransformation(10, 0, ALL).
        return new RoundedCornersTransformation(radius,margin,cornerType);
    }



}
