package com.netease.service.book;

/**
 * Holds an error result's code, book id, message and detail. Only the message can be read back.
 */
public class CMReadErrorResult {
	private int code;
	private String message;
	private String detail;
	private String bookId;
	//结果信息
	public void setCode(int code){
		this.code = code;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	public void setDetail(String detail){
		this.detail = detail;
	}

	public void setBookId(String bookId){
		this.bookId = bookId;
	}
}
