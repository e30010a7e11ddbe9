package imageloader.integration.glide.transformation.factory;

import imageloader.core.transformation.TransformHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * 每种变换对应的工厂
 */
public class TransformationFactoryManager {
    private static final Map<TransformHelper.Func, IGlideTransformationFactory> factories = new EnumMap<>(TransformHelper.Func.class);

    static {
        factories.put(TransformHelper.Func.Blur, new BlurTransformationFactory());
        factories.put(TransformHelper.Func.BrightnessFilter, new BrightnessFilterTransformationFactory());
        factories.put(TransformHelper.Func.CenterCrop, new CenterCropTransformationFacotry());
        factories.put(TransformHelper.Func.ColorFilter, new ColorFilterTransformationFactory());
        factories.put(TransformHelper.Func.ContrastFilter, new ContrastFilterTransformationFactory());
        factories.put(TransformHelper.Func.CropCircle, new CropCircleTransformationFactory());
        factories.put(TransformHelper.Func.CropCircleMargin, new CropCircleMarginTransformationFactory());
        factories.put(TransformHelper.Func.CropSquare, new CropSquareTransformationFactory());
        factories.put(TransformHelper.Func.Crop, new CropTransformationFactory());
        factories.put(TransformHelper.Func.FitCenter, new FitCenterTransformationFactory());
        factories.put(TransformHelper.Func.GrayScale, new GrayScaleTransformationFactory());
        factories.put(TransformHelper.Func.InvertFilter, new InvertFilterTransformationFactory());
        factories.put(TransformHelper.Func.KuwaharaFilter, new KuwaharaFilterTransformationFactory());
        factories.put(TransformHelper.Func.Mask, new MaskTransformationFactory());
        factories.put(TransformHelper.Func.PixelationFilter, new PixelationFilterTransformationFactory());
        factories.put(TransformHelper.Func.Rotate, new RotateTransformationFactory());
        factories.put(TransformHelper.Func.RoundedCorners, new RoundedCornersTransformationFactory());
        factories.put(TransformHelper.Func.SepiaFilter, new SepiaFilterTransformationFactory());
        factories.put(TransformHelper.Func.SketchFilter, new SketchFilterTransformationFactory());
        factories.put(TransformHelper.Func.SwirlFilter, new SwirlFilterTransformationFactory());
        factories.put(TransformHelper.Func.ToonFilter, new ToonFilterTransformationFactory());
        factories.put(TransformHelper.Func.VignetteFilter, new VignetteFilterTransformationFactory());
    }

    public static IGlideTransformationFactory getFactory(TransformHelper.Func func) {
        return factories.get(func);
    }
}
