// Stand-in for MobTech FlyVerify (not served): how the one-tap login page looks; the page never opens here, so nothing is kept.
package cn.fly.verify.datatype;

public class UiSettings {

    public static class Builder {

        public Builder setCheckboxImgId(int id) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setCusAgreementNameId1(int id) {
            return this;
        }

        public Builder setAgreementColorId(int id) {
            return this;
        }

        public Builder setCusAgreementColor1(int id) {
            return this;
        }

        public Builder setCusAgreementUrl1(String url) {
            return this;
        }

        public Builder setLoginBtnImgId(int id) {
            return this;
        }

        public Builder setLoginBtnTextId(String text) {
            return this;
        }

        public UiSettings build() {
            return new UiSettings();
        }
    }
}
