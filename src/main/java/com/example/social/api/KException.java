/*
 * Checked exception that carries an error code and a URL; the constructor leaves the two captcha
 * fields unset.
 */
package com.example.social.api;

public class KException extends Exception {
	
	public String url;
	public String captcha_img;
	public String captcha_sid;
	public int error_code;
	KException(int code, String message, String url){
		super(message);
		this.error_code = code;
		this.url = url;
	}
	
}
