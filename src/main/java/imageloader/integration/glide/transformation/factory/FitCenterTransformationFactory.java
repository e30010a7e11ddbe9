/*
 * Maps the fit-center request onto Glide's built-in FitCenter transformation, so it can be picked
 * through the shared factory interface.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

public class FitCenterTransformationFactory implements IGlideTransformationFactory {
    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        // Context and params are ignored; a new FitCenter is created on every call.
        return new FitCenter();
    }
}
