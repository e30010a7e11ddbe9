/*
 * Turns any throwable from a request into the code, data and throwable that error callbacks
 * receive.
 */
package com.netease.network.model;

import java.net.ConnectException;

import retrofit2.HttpException;
import retrofit2.Response;

public class ResponseError {
    public int code;
    public Object data;

    //网络错误
    public Throwable throwable;

    //网络错误
    private ResponseError(Throwable throwable){
        this.throwable=throwable;
    }

    //数据转化错误
    private ResponseError(ConvertException e){
        this.code=e.code;
        this.data=e.data;
        this.throwable=e.getThrowable();
    }

    private void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "ErrorInfo[code:"+code+",data:"+data+"]";
    }
    //错误信息分析
    public  static ResponseError fromThrowable(Throwable throwable){
        // A retrofit HttpException gives its HTTP status, with the error body text as data. A
        // ConvertException gives its own code, data and cause. ConnectException gives -200,
        // anything else gives -100, both with the message as data. For example, a 404 with body
        // "not found" gives code 404 and data "not found".
        ResponseError errorInfo=new ResponseError(throwable);
        if(throwable instanceof HttpException){
            final Response<?> response=((HttpException)throwable).response();
            errorInfo.code=response.code();

            try{
                errorInfo.data=response.errorBody().string();
            }catch(Exception e){
                // If reading the error body fails, the status code stays and throwable becomes the
                // read failure.
                errorInfo.setThrowable(e);
            }
        }else if(throwable instanceof ConvertException) {
            // A new object replaces the one built above, taking throwable from getThrowable.
            errorInfo=new ResponseError((ConvertException)throwable);
        }else if(throwable instanceof ConnectException){
            errorInfo.code=-200;
            errorInfo.data=throwable.getMessage();
        }else{
            errorInfo.code=-100;
            errorInfo.data=throwable.getMessage();
        }
        return errorInfo;
    }
}
