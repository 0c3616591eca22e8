/*
 * Static entry point for WeChat. regToWx creates and registers the shared IWXAPI client with the
 * app id and must run before anything reads api. Login and URL sharing are forwarded to
 * WXEntryActivity.
 */
package com.utils;

import com.soulgames.toylandsaga.AppActivity;
import com.soulgames.toylandsaga.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat {
	
	public static IWXAPI api; 
	private static final String APP_ID  = "YOUR_WECHAT_APP_ID"; //微信分配的appid
	
	private WeChat(){
		
	}
	
	public static void regToWx(){
		api = WXAPIFactory.createWXAPI(AppActivity.getContext(), APP_ID, true);
		api.registerApp(APP_ID);     // 将该app注册到微信   
	}
	
    public static void sendAuthRequest() {
    	WXEntryActivity.sendAuthRequest();
    }
    
    public static void WXShareURL(String url){
    	WXEntryActivity.WXShareURL(url);
    	
    }
}
