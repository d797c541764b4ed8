package com.dallalin.app.network.responseModel;

/**
 * Reply of get_social_token. Its only caller, APICalls.GetSocialTokenAPI, passes the response on
 * without reading the body, so the class has no fields.
 */
public class SocialTokenResponseModel {
}
