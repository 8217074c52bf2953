// Stand-in for MobTech FlyVerify (not served): the events of the one-tap login page, which never opens here.
package cn.fly.verify;

public interface OAuthPageEventCallback {

    void initCallback(OAuthPageEventResultCallback result);

    /** Where the page's event handlers are given; no page opens, so none is kept or called. */
    class OAuthPageEventResultCallback {

        public void pageOpenCallback(Runnable callback) {
        }

        public void loginBtnClickedCallback(Runnable callback) {
        }

        public void agreementPageClosedCallback(Runnable callback) {
        }

        public void agreementPageOpenedCallback(Runnable callback) {
        }

        public void cusAgreement1ClickedCallback(Runnable callback) {
        }

        public void cusAgreement2ClickedCallback(Runnable callback) {
        }

        public void checkboxStatusChangedCallback(CheckboxStatusChangedCallback callback) {
        }

        public void pageCloseCallback(Runnable callback) {
        }
    }

    interface CheckboxStatusChangedCallback {
        void handle(boolean checked);
    }
}
