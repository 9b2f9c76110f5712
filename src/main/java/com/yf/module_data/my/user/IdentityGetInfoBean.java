/*
 * The outer class holds no fields; only the nested DataBean carries data. Its eight String fields
 * have getters only, so Gson fills them by reflection from JSON keys of the same names. A key
 * missing from the JSON leaves its field null.
 */
package com.yf.module_data.my.user;

/**
 * A doctor's saved certification info; DataBean is filled from JSON with Gson.
 */
public class IdentityGetInfoBean {

    /**
     * Static nested class, so Gson can create it without an outer instance.
     */
    public static class DataBean {
        private String idCardImg;
        private String idCardBackImg;
        private String certificationImg;
        private String titleImg;
        private String licenseImg;
        private String idCardNumber;
        private String certificationNumber;
        private String title;

        public String getIdCardImg() {
            return idCardImg;
        }

        public String getIdCardBackImg() {
            return idCardBackImg;
        }

        public String getCertificationImg() {
            return certificationImg;
        }

        public String getTitleImg() {
            return titleImg;
        }

        public String getLicenseImg() {
            return licenseImg;
        }

        public String getIdCardNumber() {
            return idCardNumber;
        }

        public String getCertificationNumber() {
            return certificationNumber;
        }

        public String getTitle() {
            return title;
        }
    }
}
