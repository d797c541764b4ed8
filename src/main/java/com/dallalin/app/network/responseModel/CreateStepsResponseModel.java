package com.dallalin.app.network.responseModel;

/**
 * Response of create_step and update_step. StepsActivity and UploadServiceNew act on the HTTP
 * status code alone and read no field of the body, so none is mapped here.
 */
public class CreateStepsResponseModel {
}
