/*
 * Builds a crop transformation sized by the Width and Height params and positioned by a CropType
 * ordinal. Each entry is read independently and keeps its default of 0, 0 or CENTER when missing
 * or unreadable. The context is not used.
 */
package imageloader.integration.glide.transformation.factory;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import imageloader.core.transformation.TransformHelper;

import java.util.Map;

import jp.wasabeef.glide.transformations.CropTransformation;

public class CropTransformationFactory implements IGlideTransformationFactory {

    @Override
    public Transformation<Bitmap> createTransformation(Context context, Map<TransformHelper.Param, Object> params) {

        int width = 0;
        int height = 0;
        // CENTER is kept unless a valid ordinal arrives below.
        CropTransformation.CropType cropType = CropTransformation.CropType.CENTER;

        if (params != null) {
            if (params.containsKey(TransformHelper.Param.Width)) {

                try {
                    width = (int)params.get(TransformHelper.Param.Width);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (params.containsKey(TransformHelper.Param.Height)) {

                try {
                    height = (int)params.get(TransformHelper.Param.Height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (params.containsKey(TransformHelper.Param.CropType)) {

                try {
                    // The value is used as an index into CropType.values(), in the enum's
                    // declaration order, so index 0 selects the first declared constant. A
                    // negative or too-large index throws ArrayIndexOutOfBoundsException, which is
                    // caught and leaves CENTER.
                    Integer cropTypeIndex = (int) params.get(TransformHelper.Param.CropType);

                    cropType = CropTransformation.CropType.values()[cropTypeIndex];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With a null or empty map this builds CropTransformation(0, 0, CENTER).
        return new CropTransformation(width,height,cropType);
    }




}
