/*
 * Read-only copy of the logged user's profile as the server returns it: id, auth token, personal
 * data and three consent flags; only the avatar can be changed on the client. RDSDataManager keeps
 * the current one and reads its id and token.
 */
package com.solterix.rds.library.model;

/**
 * The logged user's profile. profile_privacy_N is 1 when that consent is given.
 */
public class RDSUserDTO {

    private int rds_user_id;
    /**
     * loginWithUsername passes this token to startSession; a null token here makes the login
     * report failure.
     */
    private String rds_auth_token;
    private String rds_user_data_nome;
    private String rds_user_data_cognome;
    private String rds_user_data_nickname;
    private String rds_user_data_email;
    /**
     * Returned as received; RDSDataManager sends the birth date in yyyy-MM-dd form when it writes
     * the profile.
     */
    private String rds_user_data_date_birth;
    private String rds_user_data_tel;
    private String rds_user_data_town;
    private String rds_user_data_avatar;
    private int profile_privacy_2;
    private int profile_privacy_3;
    private int profile_privacy_4;

    public int getRds_user_id() {
        return rds_user_id;
    }

    public String getRds_auth_token() {
        return rds_auth_token;
    }

    public String getRds_user_data_nome() {
        return rds_user_data_nome;
    }

    public String getRds_user_data_cognome() {
        return rds_user_data_cognome;
    }

    public String getRds_user_data_nickname() {
        return rds_user_data_nickname;
    }

    public String getRds_user_data_email() {
        return rds_user_data_email;
    }

    public String getRds_user_data_date_birth() {
        return rds_user_data_date_birth;
    }

    public String getRds_user_data_tel() {
        return rds_user_data_tel;
    }

    public String getRds_user_data_town() {
        return rds_user_data_town;
    }

    public String getRds_user_data_avatar() {
        return rds_user_data_avatar;
    }

    /**
     * Lets the avatar be changed on the held object without reading the user again; every other
     * field is fixed once the object is built.
     */
    public void setRds_user_data_avatar(String rds_user_data_avatar) {
        this.rds_user_data_avatar = rds_user_data_avatar;
    }

    public int getProfile_privacy_2() {
        return profile_privacy_2;
    }

    public int getProfile_privacy_3() {
        return profile_privacy_3;
    }

    public int getProfile_privacy_4() {
        return profile_privacy_4;
    }
}
