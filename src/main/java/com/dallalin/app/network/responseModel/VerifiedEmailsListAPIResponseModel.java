/*
 * Maps data.verified_emails as a plain list of address strings inside the DataResponseModel
 * envelope.
 */
package com.dallalin.app.network.responseModel;

import java.util.List;

/**
 * Reply of get_verified_emails_list: the e-mail addresses the user has confirmed.
 */
public class VerifiedEmailsListAPIResponseModel extends DataResponseModel<VerifiedEmailsListAPIResponseModel.DataEntity> {

    /**
     * Wraps the address list.
     */
    public static class DataEntity {

        /**
         * Null, not empty, when the reply lacks the key.
         */
        private List<String> verified_emails;

        public List<String> getVerified_emails() {
            return verified_emails;
        }

        public void setVerified_emails(List<String> verified_emails) {
            this.verified_emails = verified_emails;
        }
    }
}
