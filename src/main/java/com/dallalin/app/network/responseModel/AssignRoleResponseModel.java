/*
 * An empty reply type: with no fields, any JSON mapped onto it leaves nothing to read.
 */
package com.dallalin.app.network.responseModel;

public class AssignRoleResponseModel {
}
