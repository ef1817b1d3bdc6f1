// Stand-in for the Tencent Weibo SDK's OAuthV2 token (serializable, as OauthFile writes it).
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
}
