/*
 * Base for exposure detectors. It holds the shown-fraction threshold and the two vertical range
 * tests that subclasses use to classify a child against its container.
 */
package com.netease.exposurestatis.detector;

public abstract class BaseExposureDecetor implements ExposureDetector {

    // X%视频露出以后触发统计
    protected float exposureThreshold = 0.5f;

    /**
     * 是否露出足够的面积
     */
    protected boolean isOverlapEnough(int outerTop,int outerBottom,int innerTop,int innerBottom){
        boolean fullyContained = ((innerTop >= outerTop && innerBottom <= outerBottom) || (
                innerTop < outerTop && innerBottom > outerBottom));

        // Example with threshold 0.5: outer 0..100 and inner 60..140 give an overlap of 40 over a
        // height of 80, a ratio of 0.5, so the result is true.
        return (fullyContained) || (
                innerBottom > innerTop &&
                ((Math.min(outerBottom,innerBottom) - Math.max(outerTop,innerTop))*1.0f)/(innerBottom-innerTop) >= exposureThreshold);
    }

    /**
     * 是否完全在范围之外
     */
    protected boolean isOutsideRange(int outerTop,int outerBottom,int innerTop,int innerBottom){
        return innerTop > outerBottom || innerBottom < outerTop;
    }


}
