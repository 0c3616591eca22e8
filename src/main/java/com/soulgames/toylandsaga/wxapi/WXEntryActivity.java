/*
 * Builds WeChat SDK requests and passes each one to the shared WeChat.api: a sign-in request for
 * the user-info scope, and a share of a single web page link.
 */
package com.soulgames.toylandsaga.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.utils.WeChat;

public class WXEntryActivity extends Activity {

	public static void sendAuthRequest(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		WeChat.api.sendReq(req);
	}

	/**
	 * The url is passed on as given, with no check here for null or its form.
	 */
	public static void WXShareURL(String url){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = new WXMediaMessage(webpage);
		WeChat.api.sendReq(req);
	}
}
