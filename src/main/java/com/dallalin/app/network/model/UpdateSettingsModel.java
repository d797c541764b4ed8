/*
 * The body nests one SettingBean under "setting"; with setting null the serialized body has no
 * "setting" key, and with percentage null it has an empty object under that key.
 */
package com.dallalin.app.network.model;

/**
 * Request body for update_settings: the settings of a quiz.
 */
public class UpdateSettingsModel {

    private SettingBean setting;

    public SettingBean getSetting() {
        return setting;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

    /**
     * Settings of the quiz.
     */
    public static class SettingBean {

        /**
         * Share of correct answers, from 0 to 100, that the quiz needs.
         */
        private Double percentage;

        public Double getPercentage() {
            return percentage;
        }

        /**
         * No range check happens here, so a value such as 150.0 is stored as given.
         */
        public void setPercentage(Double percentage) {
            this.percentage = percentage;
        }
    }
}
