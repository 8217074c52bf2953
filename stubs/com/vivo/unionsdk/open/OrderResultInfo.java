// Stand-in for the vivo union SDK (not served): the order a payment answer is about.
package com.vivo.unionsdk.open;

public class OrderResultInfo {

    private final String cpOrderNumber;

    public OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }
}
