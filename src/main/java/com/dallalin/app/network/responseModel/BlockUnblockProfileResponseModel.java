package com.dallalin.app.network.responseModel;

/**
 * Gson response of block_unblock_profile, which blocks or unblocks a profile for the signed-in
 * user. The message is shown in the confirmation dialog on success.
 */
public class BlockUnblockProfileResponseModel extends CommonResponse {
}
