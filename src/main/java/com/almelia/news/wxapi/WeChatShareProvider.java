package com.almelia.news.wxapi;

import androidx.core.content.FileProvider;

/**
 * 微信文件分享使用的FileProvider
 */
public class WeChatShareProvider extends FileProvider {
}
