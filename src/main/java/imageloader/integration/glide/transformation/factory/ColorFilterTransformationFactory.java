/*
 * Builds a color filter transformation whose color comes from the Color entry of the params map.
 * It defaults to 0 when the map is null, the key is absent or the value cannot be read.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class ColorFilterTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        int color = 0;

        if (params != null) {
            if (params.containsKey(TransformHelper.Param.Color)) {

                try {
                    // The cast unboxes an Integer, so a null value or another numeric type such as
                    // Long throws, is printed, and leaves color at 0.
                    color = (int)params.get(TransformHelper.Param.Color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new ColorFilterTransformation(color);
    }

}
