/*
 * Builds the project's circular crop with a margin from the Margin and Color entries of the params
 * map, passing the context through. Each value starts at 0 and is read on its own.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;
import imageloader.integration.glide.transformation.CropCircleMarginTransformation;

import java.util.Map;

public class CropCircleMarginTransformationFactory implements IGlideTransformationFactory {


    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {

        int margin = 0;
        int color = 0;

        if (params != null) {
            // Each entry has its own try block, so a failed margin read does not stop the color
            // read below; for example, Margin given as a String leaves margin 0 while Color can
            // still be applied.
            if (params.containsKey(TransformHelper.Param.Margin)) {

                try {
                    margin = (int)params.get(TransformHelper.Param.Margin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (params.containsKey(TransformHelper.Param.Color)) {

                try {
                    color = (int)params.get(TransformHelper.Param.Color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Unlike most factories here, this one forwards the context to the transformation it
        // creates.
        return new CropCircleMarginTransformation(context,margin,color);
    }

}
