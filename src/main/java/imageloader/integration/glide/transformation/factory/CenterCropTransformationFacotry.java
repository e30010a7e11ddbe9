/*
 * Maps the center-crop request onto Glide's built-in CenterCrop transformation, so it can be
 * picked through the same factory interface as the others.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

public class CenterCropTransformationFacotry implements IGlideTransformationFactory {
    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        // Context and params are ignored; a new CenterCrop is created on every call.
        return new CenterCrop();
    }
}
