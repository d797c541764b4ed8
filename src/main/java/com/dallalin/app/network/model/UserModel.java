package com.dallalin.app.network.model;

/**
 * A user in AssignChecklistActivity's usersList. That screen only creates the empty list and never
 * reads or writes a member of its entries, so no field is declared here.
 */
public class UserModel {
}
