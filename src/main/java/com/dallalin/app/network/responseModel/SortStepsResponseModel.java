package com.dallalin.app.network.responseModel;

/**
 * Response of sort_steps. StepsActivity acts on the HTTP status code alone (200 redraws the list in
 * its new order) and reads no field of the body, so none is mapped here.
 */
public class SortStepsResponseModel {
}
