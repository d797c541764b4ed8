package com.dallalin.app.network.responseModel;

/**
 * Gson response of create_topic. The topic picker only checks that a body came back, then reloads
 * the topic list, so no field is read.
 */
public class CreateTopicResponseModel {
}
