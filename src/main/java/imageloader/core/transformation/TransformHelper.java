package imageloader.core.transformation;

/**
 * 图片变换的种类和参数名
 */
public class TransformHelper {

    /**
     * 变换种类,每种对应一个变换工厂
     */
    public enum Func {
        Blur,
        BrightnessFilter,
        CenterCrop,
        ColorFilter,
        ContrastFilter,
        CropCircle,
        CropCircleMargin,
        CropSquare,
        Crop,
        FitCenter,
        GrayScale,
        InvertFilter,
        KuwaharaFilter,
        Mask,
        PixelationFilter,
        Rotate,
        RoundedCorners,
        SepiaFilter,
        SketchFilter,
        SwirlFilter,
        ToonFilter,
        VignetteFilter
    }

    /**
     * 变换参数名,值均为Integer
     */
    public enum Param {
        Radius,
        Margin,
        CornerType,
        Sampling,
        Width,
        Height,
        CropType,
        MaskId,
        Color,
        Rotate
    }
}
