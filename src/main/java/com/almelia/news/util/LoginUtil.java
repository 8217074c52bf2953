/*
 * Login check: true exactly when GlobleData.user is not null.
 */
package com.almelia.news.util;

import com.almelia.news.common.GlobleData;

public class LoginUtil {
    public static boolean hasLogin(){
        return GlobleData.user == null ? false : true;
    }
}
