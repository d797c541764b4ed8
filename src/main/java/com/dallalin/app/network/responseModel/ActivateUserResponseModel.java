/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.dallalin.app.network.responseModel;

public class ActivateUserResponseModel {


}
