package com.dallalin.app.network.responseModel;

/**
 * Reply of get_email_available. Its only caller, APICalls.callAvailableEmailAPI, passes the
 * response on without reading the body, so the class has no fields.
 */
public class EmailResponseModel {
}
