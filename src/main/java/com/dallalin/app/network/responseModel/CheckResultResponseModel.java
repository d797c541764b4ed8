package com.dallalin.app.network.responseModel;

/**
 * Gson response of check_result (a quiz result). Its only receiver, APICalls.callCheckResultAPI,
 * passes the response on and no screen reads it, so it has no fields yet.
 */
public class CheckResultResponseModel {
}
