package com.dallalin.app.network.responseModel;

/**
 * Response of set_favorite_LM, which toggles a learning map's favorite flag. The lower-case class
 * name is the one its callers import. DallalinFragmentController acts on the HTTP status code
 * alone (200 flips the flag locally) and reads no field of the body, so none is mapped here.
 */
public class setLMFavoriteResponseModel {
}
