/*
 * Builds a mask transformation from the MaskId entry of the params map. It uses 0 when the map is
 * null, the key is missing or the value is not an Integer.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class MaskTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        int maskId = 0;

        if (params != null) {
            if (params.containsKey(TransformHelper.Param.MaskId)) {

                try {
                    // A failed read is only printed; maskId stays 0 and is still passed to the
                    // transformation.
                    maskId = (int)params.get(TransformHelper.Param.MaskId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new MaskTransformation(maskId);
    }

}
