// Stand-in for the vivo union SDK (not served): the order to pay, built with its Builder.
package com.vivo.unionsdk.open;

public class VivoPayInfo {

    private final String cpOrderNo;

    private VivoPayInfo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    /** Only the order number is kept: nothing sends the rest anywhere. */
    public static class Builder {

        private String cpOrderNo;

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            return this;
        }

        public Builder setProductDes(String productDes) {
            return this;
        }

        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            return this;
        }

        public Builder setExtUid(String extUid) {
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(cpOrderNo);
        }
    }
}
