package imageloader.core.transformation;

import java.util.Map;

/**
 * 一个待执行的变换:指定种类和参数,或自定义变换
 */
public class TransformationHolder {
    public TransformHelper.Func type;
    public Map<TransformHelper.Param, Object> params;
    public ITransformation customTransformation;

    public TransformationHolder(TransformHelper.Func type, Map<TransformHelper.Param, Object> params) {
        this.type = type;
        this.params = params;
    }

    public TransformationHolder(ITransformation customTransformation) {
        this.customTransformation = customTransformation;
    }
}
