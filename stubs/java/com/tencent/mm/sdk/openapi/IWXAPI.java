// Stands in for the WeChat SDK's IWXAPI (not served): only the member AppRegister calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** 将应用注册到微信；false 表示微信不在 */
	boolean registerApp(String appId);
}
