// Stand-in for Huawei HMS (not served): a signed-in Huawei account, as a successful sign-in would give it.
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private final int gender;
    private final String displayName;
    private final String openId;
    private final String avatarUriString;

    public AuthAccount(int gender, String displayName, String openId, String avatarUriString) {
        this.gender = gender;
        this.displayName = displayName;
        this.openId = openId;
        this.avatarUriString = avatarUriString;
    }

    public int getGender() {
        return gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
