/*
 * A LinearLayout that reports itself to its ExposureListener once it has stayed exposed for
 * exposureDuration milliseconds. checkExposure asks the detector for a status and passes the
 * result to setExposureVisible, which posts an ExposureRunnable with a delay or removes it. The
 * runnable calls the listener and clears exposurePending. The exposed and exposurePending fields
 * are shared by these methods and decide whether a new show restarts the timer. Unless manual
 * compute is set, window visibility also drives the state, and a one-shot global layout listener
 * runs the first check.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.Exposuror;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.ExposureInfo;

public class ExposureLinearLayout extends LinearLayout implements Exposuror{


    /**
     * True from startExposure until the runnable runs or visibility drops.
     */
    private boolean exposurePending = false;
    private ExposureRunnable exposureRunnable = new ExposureRunnable();
    protected int exposureDuration = 500;
    protected int position;
    /**
     * Stays true after the report fires, so another report needs a hide and then a show.
     */
    protected boolean exposed;
    private boolean muted;
    private ExposureListener exposureListener;
    private ExposureDetector detector;
    private boolean manualCompute;

    /**
     * 手动计算曝光（不采用window可见性变化来计算）
     */
    public void setManulCompute(boolean manualCompute){
        this.manualCompute = manualCompute;
    }

    public ExposureLinearLayout(Context context) {
        this(context, null);
    }

    public ExposureLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureLinearLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers run before this body, so the listener already exists here. It removes
        // itself, so only the first layout pass triggers a check.
        getViewTreeObserver().addOnGlobalLayoutListener(reqCheckExposureListener);
    }



    /**
     * 毫秒为单位,默认500毫秒
     */
    public void setExposureDuration(int exposureDuration){
        this.exposureDuration = exposureDuration;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(!manualCompute){
            // With a detector and a visible window nothing happens here, and the decision is left
            // to checkExposure. Otherwise exposure follows the window, where visibility 0 means
            // visible.
            if (!canDetect(visibility)) {
                this.setExposureVisible(visibility == 0);
            }
        }
    }

    protected boolean canDetect(int visibility){
        return detector != null && visibility == 0;
    }


    /**
     * 设置监测器
     */
    public void setExposureDetector(ExposureDetector detector){
        this.detector = detector;
    }

    /**
     * 是否静默曝光事件
     */
    public void setMute(boolean muted){
        this.muted = muted;
        // Unmuting does not restart exposure; a later show or check is needed.
        if(muted) {
            this.setExposureVisible(false);
        }
    }

    public ExposureDetector getDetector(){
        return detector;
    }

    public void setExposureListener(ExposureListener listener){
        this.exposureListener = listener;
    }

    @Override
    public void setExposureVisible(boolean exposureVisible) {
        boolean realVisible = exposureVisible && !muted;
        // Restarts the timer on a state change, or on a repeated show while a report is still
        // pending.
        if(exposed != realVisible || (realVisible && exposurePending)){
            exposed = realVisible;
            if (exposed) {
                startExposure();
            } else {
                cancelExposure();
            }
        }
        if(!realVisible){
            exposurePending = false;
        }
    }


    protected void startExposure(){

        /*****************异步、延迟执行******************************/
        exposurePending = true;
        // The position is captured now, so a later setPosition does not change the queued report.
        exposureRunnable.setTargetPosition(position);
        // Removing first keeps at most one runnable queued. With 500 ms, a show at time t reports
        // at t+500 unless it is cancelled.
        cancelExposure();
        postDelayed(exposureRunnable,exposureDuration);
    }

    protected void cancelExposure(){
        removeCallbacks(exposureRunnable);
    }

    public void setPosition(int position){
        this.position = position;
    }

    /**
     * 根据已有信息查看是否满足曝光条件
     */
    @Override
    public void checkExposure(){
        if(detector != null){
            ExposureInfo info = detector.computeExposure(this);
            switch (info.getStatus()){
                case 1:
                    if(!exposed) {
                        // Taken from the detector before the show, so the runnable reports the
                        // row's position.
                        position = info.getPosition();
                        setExposureVisible(true);
                    }
                    break;
                case 0:
                    // Partly shown: the queued report is removed; a still pending exposure is reset
                    // so a later full show starts it again.
                    cancelExposure();
                    if (exposurePending) {
                        setExposureVisible(false);
                    }
                    break;
                // Treats -1 and any other status as not visible.
                default:
                    setExposureVisible(false);
            }
        }
    }


    private class ExposureRunnable implements Runnable{
        private int position;
        public void setTargetPosition(int position){
            this.position = position;
        }
        @Override
        public void run() {
            if(exposureListener != null){
                exposureListener.onExposure(ExposureLinearLayout.this,position);
            }
            exposurePending = false;
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener reqCheckExposureListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeGlobalOnLayoutListener(reqCheckExposureListener);
            checkExposure();

        }
    };
}
