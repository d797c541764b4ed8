package com.dallalin.app.network.responseModel;

/**
 * Response of delete_collection. Its callers act on the HTTP status code alone (200 returns to the
 * home screen) and read no field of the body, so none is mapped here.
 */
public class DeleteCollectionResponse {
}
