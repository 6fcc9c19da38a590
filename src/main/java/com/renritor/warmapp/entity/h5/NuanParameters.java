/*
 * Bundles a type, a test id, a state code and description, and a target page url with two nested
 * parts. A NuanPo carries ids, a price and a valid time, and a NuanOrder wraps a ServiceOrder with
 * its source, description, type and success url. All values are Strings except the wrapped
 * ServiceOrder, and every accessor only stores or returns its field.
 */
package com.renritor.warmapp.entity.h5;

import com.pelleria.lib.util.entity.payment.ServiceOrder;

public class NuanParameters {
    private String type;

    /**
     * This testDId is separate from NuanPo's own testDId; setting one does not update the other.
     */
    private String testDId;

    private String stateDesc;
    private String stateCode;

    /**
     * 跳转的页面.
     */
    private String url;

    /**
     * po and order stay null until set; nothing here creates them.
     */
    private NuanPo po;

    private NuanOrder order;

    /**
     * NuanPo is a non-static inner class, so each instance holds a reference to an enclosing
     * NuanParameters and must be created through one, as in outer.new NuanPo(); the same holds for
     * NuanOrder.
     */
    public class NuanPo {
        private String testIId;
        private String testDId;
        /**
         * Price is kept as a String; parse it before any arithmetic.
         */
        private String price;
        private String serviceValidTime;

        public String getServiceValidTime() {
            return serviceValidTime;
        }

        public void setServiceValidTime(String serviceValidTime) {
            this.serviceValidTime = serviceValidTime;
        }

        public String getTestDId() {
            return testDId;
        }

        public void setTestDId(String testDId) {
            this.testDId = testDId;
        }

        public String getTestIId() {
            return testIId;
        }

        public void setTestIId(String testIId) {
            this.testIId = testIId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

    }

    public class NuanOrder {
        private String sourceId;
        private ServiceOrder order;
        private String orderDesc;
        private String orderType;
        private String successUrl;

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public ServiceOrder getOrder() {
            return order;
        }

        public void setOrder(ServiceOrder order) {
            this.order = order;
        }

        public String getOrderDesc() {
            return orderDesc;
        }

        public void setOrderDesc(String orderDesc) {
            this.orderDesc = orderDesc;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public void setSuccessUrl(String successUrl) {
            this.successUrl = successUrl;
        }

    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTestDId() {
        return testDId;
    }

    public void setTestDId(String testDId) {
        this.testDId = testDId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NuanPo getPo() {
        return po;
    }

    public void setPo(NuanPo po) {
        this.po = po;
    }

    /**
     * Returns the NuanOrder wrapper, not a ServiceOrder; the ServiceOrder is reached with
     * getOrder().getOrder(), which throws NullPointerException if no NuanOrder was set.
     */
    public NuanOrder getOrder() {
        return order;
    }

    public void setOrder(NuanOrder order) {
        this.order = order;
    }
}
