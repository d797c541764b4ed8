/*
 * Gson fills the nested DataBean, then its EnterpriseBean, straight from the JSON; no field
 * carries @SerializedName, so each JSON key must match its field name exactly, including the
 * underscores in owner_email and enterprise_logo.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of get_enterprise_data: the details shown on the enterprise's About tab.
 */
public class AboutEnterpriseResponseModel extends DataResponseModel<AboutEnterpriseResponseModel.DataBean> {

    /**
     * Wraps the enterprise.
     */
    public static class DataBean {

        private EnterpriseBean enterprise;

        /**
         * Null when the reply has no "enterprise" object, so callers check it before reading the
         * name or the logo.
         */
        public EnterpriseBean getEnterprise() {
            return enterprise;
        }

        public void setEnterprise(EnterpriseBean enterprise) {
            this.enterprise = enterprise;
        }

        /**
         * The enterprise's name, owner and logo.
         */
        public static class EnterpriseBean {

            private String name;
            private String owner_email;
            /**
             * Logo URL.
             */
            private String enterprise_logo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Renaming this field would change the JSON key Gson looks for, and the value would
             * then stay null.
             */
            public String getOwner_email() {
                return owner_email;
            }

            public void setOwner_email(String owner_email) {
                this.owner_email = owner_email;
            }

            public String getEnterprise_logo() {
                return enterprise_logo;
            }

            public void setEnterprise_logo(String enterprise_logo) {
                this.enterprise_logo = enterprise_logo;
            }
        }
    }
}
