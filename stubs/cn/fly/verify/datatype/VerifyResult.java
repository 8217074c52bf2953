// Stand-in for MobTech FlyVerify (not served): a one-tap login's token, with the carrier that gave it.
package cn.fly.verify.datatype;

public class VerifyResult {

    private final String operator;

    public VerifyResult(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
