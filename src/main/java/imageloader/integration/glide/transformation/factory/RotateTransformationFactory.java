/*
 * Builds the project's rotate transformation, taking the angle from the Rotate param and
 * forwarding the context. The angle is 0 when the map is null, the key is absent or the value is
 * not an Integer.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;
import imageloader.integration.glide.transformation.RotateTransformation;

import java.util.Map;

public class RotateTransformationFactory implements IGlideTransformationFactory {


    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {
        int rotate = 0;

        if (params != null) {
            if (params.containsKey(TransformHelper.Param.Rotate)) {

                try {
                    // Only an Integer unboxes here; a Float such as 90.5f throws
                    // ClassCastException, is printed, and leaves rotate at 0.
                    rotate = (int)params.get(TransformHelper.Param.Rotate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new RotateTransformation(context,rotate);
    }


}
