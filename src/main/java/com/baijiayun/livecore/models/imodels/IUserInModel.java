/*
 * Exposes one IUserModel accessor for implementors to provide.
 */
package com.baijiayun.livecore.models.imodels;

public interface IUserInModel {

    IUserModel getUser();
}
