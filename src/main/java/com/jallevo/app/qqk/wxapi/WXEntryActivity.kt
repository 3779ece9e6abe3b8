/*
 * Empty subclass that inherits all its behaviour from WXCallbackActivity.
 */
package com.jallevo.app.qqk.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
