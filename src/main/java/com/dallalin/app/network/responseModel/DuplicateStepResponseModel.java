package com.dallalin.app.network.responseModel;

/**
 * Response of duplicate_step. StepsActivity acts on the HTTP status code alone and reads no field
 * of the body, so none is mapped here.
 */
public class DuplicateStepResponseModel {
}
